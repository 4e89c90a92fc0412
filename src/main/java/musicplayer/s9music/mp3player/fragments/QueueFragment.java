/*
 * Shows the service's play queue. onCreateView builds the adapter, subscribes to
 * PlayerState.actions and starts a first load; every later queue-changed or meta-changed action
 * loads the queue again. A load turns MusicController's queue ids into songs on the io scheduler
 * and then replaces the adapter's list on the main thread. All subscriptions go into one
 * CompositeDisposable, which onDestroyView clears.
 */
package musicplayer.s9music.mp3player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.adapters.QueueAdapter;
import musicplayer.s9music.mp3player.loaders.SongLoader;
import musicplayer.s9music.mp3player.utils.ErrorLogger;
import musicplayer.s9music.mp3player.utils.PlayerState;

/**
 * The service's play queue as a list, read again whenever the queue or the current song changes.
 * A tap on a row plays it (QueueAdapter).
 */
public class QueueFragment extends Fragment {
    /**
     * Only these two actions trigger a reload; any other action on the stream is ignored.
     */
    private static final String QUEUE_CHANGED = "musicplayer.s9music.mp3player.queuechanged";
    private static final String META_CHANGED = "musicplayer.s9music.mp3player.metachanged";

    private RecyclerView recyclerView;
    private QueueAdapter queueAdapter;
    /**
     * Only the first non-empty load scrolls, so later reloads don't move the list away from where
     * the user scrolled it.
     */
    private boolean scrolledToCurrent;
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue, container, false);
        recyclerView = view.findViewById(R.id.queue_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        queueAdapter = new QueueAdapter((AppCompatActivity) getActivity(), new ArrayList<>());
        recyclerView.setAdapter(queueAdapter);

        // Called before subscribing, so that actions is ready to be observed.
        PlayerState.ensureInitialized();
        disposables.add(PlayerState.actions
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(intent -> {
                    if (QUEUE_CHANGED.equals(intent.getAction()) || META_CHANGED.equals(intent.getAction())) {
                        loadQueue();
                    }
                }, e -> ErrorLogger.log("QueueFragment", "Error receiving player events", e)));
        loadQueue();
        return view;
    }

    private void loadQueue() {
        // The application context is taken on the main thread so that the background callable
        // never has to call getActivity, which can be null once the fragment is detached.
        final Context context = getActivity().getApplicationContext();
        disposables.add(Single
                .fromCallable(() -> SongLoader.getSongsForIds(context, MusicController.getQueueIds()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(songs -> {
                    queueAdapter.setSongList(songs);
                    // The list is replaced wholesale, so every row is rebound rather than diffed.
                    queueAdapter.notifyDataSetChanged();
                    if (!scrolledToCurrent && !songs.isEmpty()) {
                        scrolledToCurrent = true;
                        Integer position = MusicController.getQueuePosition();
                        // Position 0 is already at the top, and the bounds check skips a stale
                        // position; for example, position 12 in a queue of 10 songs doesn't
                        // scroll.
                        if (position != null && position > 0 && position < songs.size()) {
                            recyclerView.scrollToPosition(position);
                        }
                    }
                }, e -> ErrorLogger.log("QueueFragment", "Error loading the queue", e)));
    }

    @Override
    public void onDestroyView() {
        // clear disposes the subscriptions but keeps the container usable, because the same
        // fragment can create its view again and add new ones.
        disposables.clear();
        // Lets the adapter end its own subscription.
        recyclerView.setAdapter(null);
        super.onDestroyView();
    }
}

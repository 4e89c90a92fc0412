/*
 * Toggles whether a song is in the favourites playlist in response to a broadcast, doing the work
 * off the main thread. onReceive reads an audio id from the extras and keeps the broadcast alive
 * with goAsync. On BackgroundExecutor it checks membership, removes or adds the song, and
 * refreshes the playlist and library only when a row changed. It then rebroadcasts the original
 * extras as a meta-changed intent and finishes the pending result.
 */
package musicplayer.s9music.mp3player.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import musicplayer.s9music.mp3player.data.FavouriteChecker;
import musicplayer.s9music.mp3player.helpers.LibraryUpdater;
import musicplayer.s9music.mp3player.helpers.PlaylistUpdater;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppUtils;

public class ToggleFavouriteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Intents without extras are ignored entirely, so no background work and no rebroadcast
        // happen for them.
        if (intent.getExtras() != null) {
            long audioId = intent.getExtras().getLong("");
            Log.e("ToggleFavouriteReceiver", "audioId:" + audioId);
            // Lets the broadcast stay active after onReceive returns, until finish() is called at
            // the end of the background task.
            final PendingResult pendingResult = goAsync();
            BackgroundExecutor.execute(() -> {
                // The playlist id is read before the toggle, so both branches update the same
                // playlist.
                long favouritePlaylistId = FavouriteChecker.getCurrentPlaylistId(context);
                if (FavouriteChecker.isFavourite(context, audioId)) {
                    Analytics.logEvent(context, "", "", "");
                    int rows = FavouriteChecker.removeFavourite(context, audioId);
                    // The playlist and library are refreshed only when the removal affected at
                    // least one row, and the add branch follows the same rule.
                    if (rows > 0) {
                        PlaylistUpdater.update(context, favouritePlaylistId);
                        LibraryUpdater.refresh(context);
                    }
                } else {
                    Analytics.logEvent(context, "", "", "");
                    if (FavouriteChecker.addFavourite(context, audioId) > 0) {
                        PlaylistUpdater.update(context, favouritePlaylistId);
                        LibraryUpdater.refresh(context);
                    }
                }
                if (intent.getExtras() != null) {
                    Log.e("ToggleFavouriteReceiver", AppUtils.bundleToString(intent.getExtras()));
                }
                Intent newIntent = new Intent("musicplayer.s9music.mp3player.metachanged");
                // All original extras, including the audio id, are copied onto the meta-changed
                // broadcast.
                newIntent.putExtras(intent.getExtras());
                context.sendBroadcast(newIntent);
                // Called last, so the broadcast stays active until the rebroadcast has been sent.
                pendingResult.finish();
            });
        }
    }
}

/*
 * Lets the user edit one song's title, album, artist and genre, and optionally replace its cover,
 * then writes the changes into Android's MediaStore. onCreate reads the Song extra and restores
 * the cover and dirty flags, then binds and themes the views. It calls loadAlbumArt, which in turn
 * fills the tag fields and starts the background genre lookup. A TextChangeWatcher on each field
 * reports edits through changeCallback, which reveals the save menu item; that item's visibility
 * then serves as the dirty flag for both saving and the back-press discard prompt. A new cover
 * goes from the image picker through UCrop into captureUri and coverPath. Saving updates the media
 * rows on a background thread, then finishAfterSave writes the cover; results that arrive while
 * the screen is paused are held in pendingSaveResult until onResume.
 */
package musicplayer.s9music.mp3player.activities;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.Config;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import musicplayer.s9music.mp3player.MusicController;
import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.loaders.SongLoader;
import musicplayer.s9music.mp3player.models.Genre;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.models.ThemeColorModel;
import musicplayer.s9music.mp3player.storage.StorageUtils;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.BitmapUtils;
import musicplayer.s9music.mp3player.utils.LocaleUtils;
import musicplayer.s9music.mp3player.utils.PlayerState;
import musicplayer.s9music.mp3player.utils.ThemeHelper;

/**
 * Themed through the app theme engine: getActivityTheme picks the light or dark style from the
 * "dark_theme" preference, and getATEKey supplies the key used for every Config colour lookup.
 */
public class SongTagEditorActivity extends ATEActivity implements com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer
{
    /**
     * Set to this in onCreate after the views are bound; the Glide loads, toasts, dialog and
     * analytics calls all use it.
     */
    private Context context;
    /**
     * Deserialized from the "song" extra. saveTags overwrites its title, album and artist in
     * memory so that updateLibraryAfterSave can publish the new values.
     */
    private Song song;

    private Unbinder unbinder;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    EditText titleEditText;
    @BindView(R.id.album)
    EditText albumEditText;
    @BindView(R.id.artist)
    EditText artistEditText;
    @BindView(R.id.genre)
    EditText genreEditText;
    @BindView(R.id.album_art)
    ImageView albumArt;
    @BindView(R.id.album_art_background)
    ImageView albumArtBackground;
    /**
     * Order matters: the last entry is the genre label, which the genre lookup hides together with
     * the genre field when there is no genre.
     */
    @BindViews({R.id.title_label, R.id.album_label, R.id.artist_label, R.id.genre_label})
    List<TextView> titleViews;
    private ProgressDialog progressDialog;
    private MenuItem saveMenuItem;
    /**
     * Destination file for the UCrop result. createCoverFile creates it once, and every later crop
     * reuses it; it is kept across recreation through the instance state.
     */
    private Uri captureUri;

    /**
     * Only ever holds the one path of the song being edited.
     */
    List<String> songPaths = new ArrayList<>();

    private static final String TAG = "SongTagEditorActivity";

    /**
     * Tag values as loaded from the Song, or from MediaStore for genre; saveTags compares the
     * trimmed field text against these. genre stays null until the lookup succeeds, which keeps
     * genreChanged false.
     */
    private String title, album, artist, genre;
    /**
     * Absolute path of the prepared cover file, set by createCoverFile. When it is non-null,
     * finishAfterSave writes it to the album art table.
     */
    private String coverPath;
    private boolean coverChanged, tagChanged;
    /**
     * True when recreated from saved state; showGenre then keeps the restored genre text instead
     * of overwriting it with the MediaStore value.
     */
    private boolean restoredFromState;

    /**
     * Holds the blur, genre, save and refresh subscriptions; it is disposed in onDestroy so their
     * callbacks stop once the activity is gone.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Its id is the row id used when renaming the genre; it becomes a placeholder with id -1 when
     * the lookup fails.
     */
    private Genre genreInfo;

    /**
     * Acts only on a dirty report and only after the menu exists. A later non-dirty report never
     * hides the item, so once shown the save item stays visible; if the menu is not created yet,
     * tagChanged is not set either.
     */
    private ChangeCallback changeCallback = dirty -> {
        if (saveMenuItem != null && dirty) {
            tagChanged = true;
            saveMenuItem.setVisible(true);
        }
    };
    /**
     * Tracks whether the activity is between onResume and onPause; whenResumed uses it to decide
     * whether to run a save result now or defer it.
     */
    private boolean resumed;
    /** A save's result that arrived while the screen was paused: onResume shows it. */
    private Runnable pendingSaveResult;

    /**
     * The Song goes in as a Serializable under "song", the same key that onCreate reads back.
     */
    public static Intent createIntent(Context context, Song song) {
        Intent intent = new Intent(context, SongTagEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("song", song);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Reads the default shared preferences; if "dark_theme" is missing it counts as false, which
     * gives the light style.
     */
    @Override
    public int getActivityTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean darkTheme = prefs.getBoolean("dark_theme", false);
        return darkTheme ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so resources resolve in the language chosen in AppSettings rather
        // than the system locale.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase,
                AppSettings.getInstance(newBase).getLanguage()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each guard below finishes and returns before setContentView, so a missing intent,
        // missing extras or a non-Song extra never reaches view binding.
        Intent intent = getIntent();

        if (intent == null) {
            finish();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        Serializable temp = bundle.getSerializable("song");
        if (temp == null || !(temp instanceof Song)) {
            finish();
            return;
        } else {
            // The cover and dirty flags are restored before the views exist, so loadAlbumArt shows
            // the cropped cover and onCreateOptionsMenu can re-show the save item.
            if (savedInstanceState != null) {
                restoredFromState = true;
                coverChanged = savedInstanceState.getBoolean("CoverChanged", false);
                tagChanged = savedInstanceState.getBoolean("TagChanged", false);
                captureUri = savedInstanceState.getParcelable("CaptureUri");
                coverPath = savedInstanceState.getString("CoverPath");
            }
            song = (Song) temp;
            songPaths.add(song.path);
            if (songPaths.isEmpty()) {
                finish();
                return;
            }
        }

        setContentView(R.layout.song_tag_editor);
        // Applied after setContentView, because it works on the inflated layout.
        if (ThemeColorModel.isDarkTheme(this))
            BaseThemedActivity.paintDark(this);
        // Binding must come before the three calls below, since each of them uses the bound views.
        unbinder = ButterKnife.bind(this);
        context = this;
        applyThemeColors();
        setupToolbar();
        // Besides the artwork, this also fills the tag fields through bindSongTags.
        loadAlbumArt();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The pending result is cleared before it runs, so it runs exactly once even if onResume
        // is called again.
        if (pendingSaveResult != null) {
            Runnable showResult = pendingSaveResult;
            pendingSaveResult = null;
            showResult.run();
        }
    }

    /** Shows a save's result now, or at the next onResume while the screen is paused. */
    private void whenResumed(Runnable showResult) {
        // Only one deferred result is held; a second result arriving while paused replaces the
        // first.
        if (resumed) {
            showResult.run();
        } else {
            pendingSaveResult = showResult;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back from savedInstanceState.
        outState.putParcelable("CaptureUri", captureUri);
        outState.putString("CoverPath", coverPath);
        outState.putBoolean("CoverChanged", coverChanged);
        outState.putBoolean("TagChanged", tagChanged);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending async callbacks before the views they touch are unbound.
        disposables.dispose();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public String getATEKey() {
        return ThemeHelper.getThemeKey(this);
    }

    private void loadAlbumArt() {
        // After a crop, the cropped file is shown; otherwise the album art URI is built from
        // song.albumId.
        Uri artworkUri = coverChanged && captureUri != null ? captureUri : AppUtils.getAlbumArtUri(song.albumId);
        Glide.with(context)
                .load(artworkUri)
                .placeholder(R.drawable.ic_music_default_big)
                .error(R.drawable.ic_music_default_big)
                .centerCrop()
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                           boolean isFirstResource) {
                        // If the artwork fails to load, the blurred background is built from the
                        // default drawable instead.
                        loadDefaultArt();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable>
                            target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The blur is computed on the io scheduler and set on the main thread. A
                        // failed cast, a null result or any thrown error goes to onError, where it
                        // is only logged, and the background then stays unchanged.
                        Disposable disposable = Single.create((SingleOnSubscribe<Drawable>) e -> {
                            try {
                                Drawable blurDrawable = BitmapUtils.createBlurredDrawable(
                                                ((GlideBitmapDrawable) resource).getBitmap(), SongTagEditorActivity.this, 2, 25,
                                        0x44000000);
                                if (blurDrawable != null)
                                    e.onSuccess(blurDrawable);
                                else
                                    e.onError(new NullPointerException("Create blur drawable failed."));
                            } catch (Throwable error) {
                                error.printStackTrace();
                                e.onError(error);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(drawable -> {
                            albumArtBackground.setImageDrawable(drawable);
                        }, error -> {
                            error.printStackTrace();
                        });
                        disposables.add(disposable);

                        // Returning false lets Glide still put the loaded image into albumArt.
                        return false;
                    }
                })
                .into(albumArt);
        // Tag fields and their watchers are only set up when the song has a path; otherwise the
        // fields stay empty.
        if (!TextUtils.isEmpty(song.path))
            bindSongTags();
    }

    private void loadDefaultArt() {
        // Loads with the application context, so the default-art request is tied to the
        // application's lifecycle rather than this activity's.
        Glide.with(getApplicationContext())
                .load(R.drawable.ic_music_default_big)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        Disposable disposable = Single.create((SingleOnSubscribe<Drawable>) e -> {
                            try {
                                Drawable blurDrawable = BitmapUtils.createBlurredDrawable(resource,SongTagEditorActivity.this, 2, 25,
                                        0x44000000);
                                if (blurDrawable != null)
                                    e.onSuccess(blurDrawable);
                                else
                                    e.onError(new NullPointerException("Create blur drawable failed."));
                            } catch (Throwable error) {
                                error.printStackTrace();
                                e.onError(error);
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(drawable -> {
                            albumArtBackground.setImageDrawable(drawable);
                        }, error -> {
                            error.printStackTrace();
                        });
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Each watcher is added after setText and takes the current text as its original, so filling
     * the fields is not reported as an edit.
     */
    private void bindSongTags() {
        title = song.title;
        album = song.album;
        artist = song.artist;

        titleEditText.setText(title);
        // Puts the cursor at the end of the loaded text.
        titleEditText.setSelection(titleEditText.getText().length());
        titleEditText.addTextChangedListener(new TextChangeWatcher(titleEditText, changeCallback));

        albumEditText.setText(album);
        albumEditText.setSelection(albumEditText.getText().length());
        albumEditText.addTextChangedListener(new TextChangeWatcher(albumEditText, changeCallback));

        artistEditText.setText(artist);
        artistEditText.setSelection(artistEditText.getText().length());
        artistEditText.addTextChangedListener(new TextChangeWatcher(artistEditText, changeCallback));


        // The genre query runs on a new thread and its result is handled on the main thread.
        Disposable disposable = loadGenreFromMediaStore()
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(genres -> {
                    // An empty genre name hides the genre field and its label. showGenre still
                    // runs, so genre becomes "" and the field still gets a watcher.
                    if (TextUtils.isEmpty(genres.name)) {
                        genreEditText.setVisibility(View.GONE);
                        titleViews.get(titleViews.size() - 1).setVisibility(View.GONE);
                    }
                    genreInfo = genres;
                    showGenre(genres.name);
                }, error -> {
                    // On failure a placeholder Genre with id -1 is stored. The genre field stays
                    // null, so saveTags never treats the genre as changed.
                    genreInfo = new Genre(-1, "", -1, 0);
                    genreEditText.setVisibility(View.GONE);
                    titleViews.get(titleViews.size() - 1).setVisibility(View.GONE);
                    error.printStackTrace();
                });
        disposables.add(disposable);
    }

    /**
     * The watcher is attached after the text is settled, so a restored genre text becomes the
     * watcher's original and does not count as a new edit.
     */
    private void showGenre(String genre) {
        this.genre = genre;
        if (!restoredFromState)
            genreEditText.setText(genre);

        genreEditText.setSelection(genreEditText.getText().length());
        genreEditText.addTextChangedListener(new TextChangeWatcher(genreEditText, changeCallback));
    }

    /**
     * Queries the genres linked to the song's audio id (songId cast to int) and reads only the
     * first row. With no cursor or no rows, the result is Genre(-1, "", -1, 0).
     */
    private Single<Genre> loadGenreFromMediaStore() {
        return Single.fromCallable(() -> {
            final String[] genreProjection = {"name", ""};
            final String genreEntryGenreName = "name";
            final String genreEntryGenreId = "";

            ContentResolver genreResolver = getContentResolver();
            Uri genreUri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) song.songId);
            Cursor genreCursor = genreResolver.query(genreUri, genreProjection, null, null, null);
            String genre = "";
            int genreId = -1;
            if (genreCursor != null) {
                try {
                    if (genreCursor.getCount() > 0) {
                        if (genreCursor.moveToNext()) {
                            genre = genreCursor.getString(genreCursor.getColumnIndex(genreEntryGenreName));
                            genreId = genreCursor.getInt(genreCursor.getColumnIndex(genreEntryGenreId));
                            // A null genre name becomes "", so callers can test the name with
                            // TextUtils.isEmpty.
                            if (genre == null) {
                                genre = "";
                            }
                        }
                    }
                } finally {
                    // The finally block closes the cursor even if reading a column throws.
                    genreCursor.close();
                }
            }
            return new Genre(genreId, genre, -1, 0);
        });
    }

    /**
     * In the light theme, labels get the secondary text colour and edit fields are tinted with a
     * control colour derived from the primary colour. In the dark theme, each field's underline is
     * filtered with the accent colour while focused and with the secondary colour otherwise.
     */
    private void applyThemeColors() {
        if (!ThemeColorModel.isDarkTheme(this)) {
            final int secondaryTextColor = Config.textColorSecondary(this, getATEKey());
            final int primaryTextColor = Config.textColorPrimary(this, getATEKey());

            ButterKnife.apply(titleViews, (view, index) -> {
                view.setTextColor(secondaryTextColor);
            });

            List<EditText> editTexts = new ArrayList<>();
            editTexts.add(titleEditText);
            editTexts.add(albumEditText);
            editTexts.add(artistEditText);
            editTexts.add(genreEditText);

            int editTextControlColor = AppUtils.getControlColor(Config.primaryColor(this, getATEKey()));
            ButterKnife.apply(editTexts, (editText, index) -> {
                com.afollestad.appthemeengine.util.TintHelper.setTint(editText, editTextControlColor, false);
                editText.setTextColor(primaryTextColor);
            });
        } else {
            final int secondaryTextColor = Config.textColorSecondary(this, getATEKey());
            final int primaryTextColor = Config.textColorPrimary(this, getATEKey());
            final int accentColor = getResources().getColor(R.color.colorAccentDarkTheme);

            List<EditText> editTexts = new ArrayList<>();
            editTexts.add(titleEditText);
            editTexts.add(albumEditText);
            editTexts.add(artistEditText);
            editTexts.add(genreEditText);

            // A single focus listener is shared by all four fields; it recolours whichever view
            // changed focus.
            View.OnFocusChangeListener listener = (v, f) -> {
                v.getBackground().setColorFilter(f ? accentColor : secondaryTextColor, PorterDuff.Mode.SRC_IN);
            };
            ButterKnife.apply(editTexts, (editText, index) -> {
                editText.setTextColor(primaryTextColor);
                // The initial filter is set from the current focus, because the listener only
                // fires when focus changes.
                editText.getBackground().setColorFilter(editText.hasFocus() ? accentColor : secondaryTextColor, PorterDuff.Mode.SRC_IN);
                editText.setOnFocusChangeListener(listener);
            });
        }
    }

    public void setupToolbar() {
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setTitle(getString(musicplayer.s9music.mp3player.R.string.edit_tags));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean retval = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(musicplayer.s9music.mp3player.R.menu.song_edit_menu, menu);
        // The save item is kept for changeCallback. It is shown here when restored flags say there
        // were edits, because changeCallback cannot show it before the menu exists.
        saveMenuItem = menu.findItem(musicplayer.s9music.mp3player.R.id.menu_save);
        if (saveMenuItem != null && (tagChanged || coverChanged))
            saveMenuItem.setVisible(true);
        return retval;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so that unsaved edits still trigger the discard prompt.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case musicplayer.s9music.mp3player.R.id.menu_save:
                Analytics.logEvent(context,"","","");
                validateAndSave();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validateAndSave() {
        // A title that is empty after trimming blocks the save and shows a toast; the other fields
        // may be empty.
        String title = titleEditText.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, R.string.title_is_null, Toast.LENGTH_SHORT).show();
            return;
        }
        saveTags();
    }

    @Override
    public void onBackPressed() {
        // A visible save item means there are unsaved edits, so the user is asked before leaving.
        if (saveMenuItem.isVisible()) {
            showDiscardDialog();
        } else
            super.onBackPressed();
    }

    private void showDiscardDialog() {
        // Any exception while building or showing the dialog is only logged, and the screen stays
        // open.
        try {
            new com.afollestad.materialdialogs.MaterialDialog.Builder(context)
                    .title(R.string.discard)
                    .content(R.string.tag_edit_discard_change)
                    .positiveText(R.string.button_ok)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive((dialog, which) -> {
                        finish();
                    })
                    .onNegative((dialog, which) -> {
                        Analytics.logEvent(context,"","","");
                        dialog.dismiss();
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress dialog is shown first. The body then reads the fields and writes to MediaStore
     * on a new thread. Success true leads to finishAfterSave, false leaves the screen open with an
     * error toast, and an error also finishes the activity.
     */
    private void saveTags() {
        showProgress();

        Disposable disposable = Single.create((SingleOnSubscribe<Boolean>) e -> {
            if (saveMenuItem.isVisible()) {
                String title = titleEditText.getText().toString().trim(),
                        album = albumEditText.getText().toString().trim(),
                        artist = artistEditText.getText().toString().trim(),
                        genre = genreEditText.getText().toString().trim();
                // A field counts as changed only when both the old and new values are non-null and
                // they differ after trimming. For example, an original title "Song" with field
                // text "Song " trims to "Song", so it is unchanged.
                boolean titleChanged = this.title != null && title != null && !this.title.equals(title),
                        albumChanged = this.album != null && album != null && !this.album.equals(album),
                        artistChanged = this.artist != null && artist != null && !this.artist.equals(artist),
                        genreChanged = this.genre != null && genre != null && !this.genre.equals(genre);

                // When no tag changed, it still reports success, so a cover-only edit goes on to
                // finishAfterSave and writes the cover.
                if (!(titleChanged || albumChanged || artistChanged || genreChanged)) {
                    e.onSuccess(true);
                    return;
                }

                ContentResolver contentResolver = getContentResolver();

                int modified;
                // Title, album and artist are written in one update of the Media table. The
                // in-memory Song is updated before the update's row count is known.
                if (titleChanged || albumChanged || artistChanged) {
                    ContentValues contentValues = new ContentValues();

                    if (artistChanged) {
                        Analytics.logEvent(context,"","","");
                        contentValues.put(MediaStore.Audio.Media.ARTIST, artist);
                        song.artist = artist;
                    }
                    if (albumChanged) {
                        Analytics.logEvent(context,"","","");
                        contentValues.put(MediaStore.Audio.Media.ALBUM, album);
                        song.album = album;
                    }
                    if (titleChanged) {
                        Analytics.logEvent(context,"","","");
                        contentValues.put(MediaStore.Audio.Media.TITLE, title);
                        song.title = title;
                    }
                    modified = contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues,
                            "", new String[]{song.songId + ""});

                    // If no row was updated, the result is false: the activity stays open with an
                    // error toast, and the genre is not attempted.
                    if (modified < 1) {
                        e.onSuccess(false);
                        return;
                    }
                }

                // Renames the genre row identified by genreInfo.id in the Genres table. A failed
                // rename is only logged, and the save still reports success.
                if (genreChanged) {
                    Analytics.logEvent(context,"","","");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.Audio.Genres.NAME, genre);
                    modified = contentResolver.update(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, contentValues,
                            "", new String[]{genreInfo.id + ""});
                    if (modified < 1) {
                        Log.e(TAG, "Update genre failed");
                    }
                }
                e.onSuccess(true);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Both outcomes go through whenResumed, so the toast, the dialog change and
                    // finish happen only while the screen is in the foreground.
                    whenResumed(() -> {
                        if (result) {
                            // Player state is refreshed only when the edited song is the one
                            // PlayerState currently reports as playing.
                            if (song.songId == PlayerState.currentSongId)
                                updateLibraryAfterSave();
                            finishAfterSave();
                        } else {
                            hideProgress();
                            Toast.makeText(context, musicplayer.s9music.mp3player.R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }, error -> {
                    // Unlike a false result, an error finishes the activity after the toast.
                    whenResumed(() -> {
                        hideProgress();
                        Toast.makeText(context, musicplayer.s9music.mp3player.R.string.tag_edit_error, Toast.LENGTH_LONG).show();
                        finish();
                    });
                    error.printStackTrace();
                });

        disposables.add(disposable);
    }

    private void updateLibraryAfterSave() {
        // MusicController.refresh runs on the background executor, and its disposable is tracked
        // so it is cancelled with the activity.
        disposables.add(BackgroundExecutor.execute(() -> {
            MusicController.refresh();
        }));
        // Publishes the edited Song so that songSubject subscribers see the new tags.
        PlayerState.currentSong = song;
        PlayerState.songSubject.onNext(PlayerState.currentSong);
    }

    private void showProgress() {
        // The dialog is created once and reused. It is not cancelable, so it cannot be dismissed
        // while a save is running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.saving_tags));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void finishAfterSave() {
        // No cover was prepared, so the tag save alone completes the edit.
        if (coverPath == null) {
            hideProgress();
            Toast.makeText(context, musicplayer.s9music.mp3player.R.string.tag_edit_success, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The cover is written on a new thread. On a false result or an error, the progress is
            // hidden and a toast shown, but the activity stays open.
            writeCoverToMediaStore().subscribe(result -> {
                if (result) {
                    hideProgress();
                    // Clears Glide's memory cache so that bitmaps cached for the old cover are not
                    // shown after the change.
                    Glide.get(this).clearMemory();
                    Analytics.logEvent(context,"","","");

                    Toast.makeText(context, musicplayer.s9music.mp3player.R.string.tag_edit_success, Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    hideProgress();
                    Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_LONG).show();
                    Analytics.logEvent(context,"","","");

                }
            }, error -> {
                hideProgress();
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_LONG).show();
                error.printStackTrace();
                Analytics.logEvent(context,"","","");

            });
        }
    }

    @OnClick(R.id.album_art)
    public void chooseAlbumArtwork() {
        pickImage();
    }

    /**
     * Uses ACTION_PICK when an app can handle it, and otherwise a GET_CONTENT chooser. Both use
     * request code 902, so onActivityResult handles them the same way.
     */
    private void pickImage() {
        try {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setType("image/*");
            if (pick.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(pick, 902);
            } else {
                pickImageFallback();
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickImageFallback();
        }
    }

    private void pickImageFallback() {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, null), 902);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result without data is handed to the superclass unhandled.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            switch (requestCode) {
                case 902:
                    // This local variable is the picked image's content URI, unrelated to the
                    // coverPath field; it is passed to UCrop as the crop source.
                    Uri coverPath = data.getData();
                    if (coverPath != null) {
                        startCrop(coverPath);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // Normally captureUri was already set by startCrop and UCrop wrote into it;
                    // only when it is null is the output URI taken from the result. Either way,
                    // the edit is marked dirty and the new cover is shown.
                    if (captureUri != null) {
                        changeCallback.onDirtyChanged(true);
                        coverChanged = true;
                        showCoverBlur(captureUri);
                    } else {
                        captureUri = UCrop.getOutput(data);
                        changeCallback.onDirtyChanged(true);
                        coverChanged = true;
                        showCoverBlur(captureUri);
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            if (cropError != null) {
                Log.e(TAG, "handleCropError: ", cropError);
                Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.change_cover_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates the destination only on the first crop and reuses it afterwards. The crop is square
     * (1:1), capped at 640 by 640, and saved as JPEG.
     */
    private void startCrop(Uri uri) {
        if (captureUri == null)
            captureUri = createCoverFile();

        UCrop uCrop = UCrop.of(uri, captureUri)
                .withAspectRatio(1.0f, 1.0f)
                .withMaxResultSize(640, 640);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setHideBottomControls(true);
        options.setShowCropFrame(true);
        uCrop.withOptions(options).start(this);
    }

    /**
     * The directory is named by the hashCode of title + "_" + artist under the cover directory.
     * For title "A" and artist "B" that is "A_B".hashCode(); before the tags are bound, both are
     * null and the name is "null_null". Existing files in the directory are deleted first, so only
     * the new file remains. The file is named by the current time in milliseconds with a
     * ".artwork" extension.
     */
    private Uri createCoverFile() {
        String filename = title + "_" + artist;
        File dirFile = new File(StorageUtils.getCoverDirectory(this) + filename.hashCode() + "/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        } else if (dirFile.isDirectory()) {
            String[] children = dirFile.list();
            for (String aChildren : children) {
                new File(dirFile, aChildren).delete();
            }
        }
        File file = new File(dirFile, System.currentTimeMillis() + ".artwork");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Setting coverPath here means finishAfterSave will write this file as the album's cover.
        coverPath = file.getAbsolutePath();

        return Uri.fromFile(file);
    }

    private void showCoverBlur(Uri coverUri) {
        // Both the memory and disk caches are skipped because the same captureUri is reused across
        // crops, so a cached load would show the previous crop.
        Glide.with(context.getApplicationContext()).load(coverUri).centerCrop().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).listener(new RequestListener<Uri, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Disposable disposable = Single.create((SingleOnSubscribe<Drawable>) e -> {
                    try {
                        Drawable blurDrawable = BitmapUtils.createBlurredDrawable(
                                        ((GlideBitmapDrawable) resource).getBitmap(), SongTagEditorActivity.this, 2, 25,
                                0x44000000);
                        if (blurDrawable != null)
                            e.onSuccess(blurDrawable);
                        else
                            e.onError(new NullPointerException("Create blur drawable failed."));
                    } catch (Throwable error) {
                        error.printStackTrace();
                        e.onError(error);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(drawable -> {
                    albumArtBackground.setImageDrawable(drawable);
                }, error -> {
                    error.printStackTrace();
                });
                disposables.add(disposable);

                return false;
            }
        }).into(albumArt);
    }

    /**
     * Writes the cover to the media store
     *
     * @return emits true if writing was successful, false otherwise
     */
    private Observable<Boolean> writeCoverToMediaStore() {
        // Reloads the song by id to get its current albumId. It deletes any existing album-art row
        // for that album, then inserts a row whose _data is coverPath. On success it records the
        // time in albumArtVersions for that album and clears Glide's disk cache; this runs on the
        // worker thread because Glide requires disk-cache clearing off the main thread.
        return Observable.fromCallable(() -> {
            Song song = SongLoader.getSongForId(this, this.song.songId);

            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getContentResolver();

            Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
            int deleted = contentResolver.delete(ContentUris.withAppendedId(sArtworkUri, song.albumId), null, null);
            Log.d(TAG, "No of album arts deleted is " + deleted);
            values.put(MediaStore.Audio.AlbumColumns.ALBUM_ID, song.albumId);
            values.put("_data", coverPath);
            Uri insertedUri = contentResolver.insert(sArtworkUri, values);
            boolean coverWriteSuccess = false;
            if (insertedUri != null) {
                coverWriteSuccess = true;
                PlayerState.albumArtVersions.put(song.albumId, System.currentTimeMillis());
                Log.d(TAG, "Inserted Uri is " + insertedUri);
                Glide.get(this).clearDiskCache();
            }
            return coverWriteSuccess;
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Notified by each TextChangeWatcher after every edit with whether that field now differs from
     * its original.
     */
    interface ChangeCallback {
        void onDirtyChanged(boolean isDirty);
    }

    /**
     * Compares a field's trimmed text with its untrimmed text at the moment the watcher was
     * attached. Only afterTextChanged does any work.
     */
    private static class TextChangeWatcher implements TextWatcher {

        private String originalText;
        private ChangeCallback callback;

        public TextChangeWatcher(EditText editText, ChangeCallback callback) {
            originalText = editText.getText().toString();
            Log.e(TAG, "Origin text:" + originalText);
            this.callback = callback;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String newText = editable.toString().trim();
            Log.e(TAG, "New text:" + newText);
            // Dirty means non-empty and different from the original. With an original "Rock",
            // typing "Rock " trims back to "Rock" and is not dirty, and clearing the field is not
            // dirty either. With an original " Rock", the trimmed "Rock" counts as dirty.
            boolean dirty = !TextUtils.isEmpty(newText) && !newText.equals(originalText);
            callback.onDirtyChanged(dirty);
        }
    }

}

/*
 * Background music playback service. It keeps a queue of media-store track ids with a current and
 * a next position, and it opens tracks through a player wrapper that falls back from the Android
 * player to the IJK player. It reports state to bound clients, the media session, a foreground
 * notification and broadcasts. Requests arrive through the binder, command intents, media buttons
 * and the screen and storage receivers, and most state changes become messages on two
 * HandlerThreads: one for player callbacks, focus and fades, the other for opening tracks,
 * notifications and delayed change events. Queue, position and modes are saved to preferences and
 * a playlist store and restored on create, and an idle alarm stops the service when nothing uses
 * it.
 */
package musicplayer.s9music.mp3player;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;
import android.widget.RemoteViews;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Random;
import java.util.TreeSet;

import com.zjsoft.funnyad.effects.DisplayUtils;

import musicplayer.s9music.mp3player.activities.LockScreenActivity;
import musicplayer.s9music.mp3player.helpers.MediaButtonIntentReceiver;
import musicplayer.s9music.mp3player.helpers.MusicPlaybackTrack;
import musicplayer.s9music.mp3player.helpers.ServiceHandler;
import musicplayer.s9music.mp3player.lastfmapi.LastfmClient;
import musicplayer.s9music.mp3player.lastfmapi.models.LastfmUserSession;
import musicplayer.s9music.mp3player.lastfmapi.models.ScrobbleQuery;
import musicplayer.s9music.mp3player.models.Song;
import musicplayer.s9music.mp3player.permission.PermissionChecker;
import musicplayer.s9music.mp3player.provider.PlaybackDao;
import musicplayer.s9music.mp3player.provider.RecentHistoryDao;
import musicplayer.s9music.mp3player.provider.SongPlayCountDao;
import musicplayer.s9music.mp3player.tasks.BackgroundExecutor;
import musicplayer.s9music.mp3player.utils.Analytics;
import musicplayer.s9music.mp3player.utils.AppUtils;
import musicplayer.s9music.mp3player.utils.ErrorLogger;
import musicplayer.s9music.mp3player.utils.FullScreenLauncher;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@SuppressLint("NewApi")
public class MusicService extends Service implements ServiceHandler.Callback {

  private static final String TAG = "MusicPlaybackService";

  /**
   * Name of the private preferences file that holds the saved queue position, seek position,
   * repeat and shuffle modes, storage id and total played seconds.
   */
  private static final String DB_PREF_NAME = "Service";

  // 播放结束后多长时间自动关闭
  private static final long IDLE_DELAY = 300000;

  // 媒体可能未准备好，在后台重新加载的时间间隔
  private static final int RELOAD_INTERVAL = 3000;

  /**
   * Message codes for playbackHandler, which runs on playerThread: end of track, gapless switch to
   * the prepared successor, wake lock release, player error, focus change and the two volume fade
   * steps.
   */
  private static final int TRACK_ENDED = 1;
  private static final int TRACK_WENT_TO_NEXT = 2;
  private static final int RELEASE_WAKELOCK = 3;
  private static final int TRACK_ERROR = 4;
  private static final int MEDIA_FOCUS_CHANGED = 5;
  private static final int FADE_DOWN = 6;
  private static final int FADE_UP = 7;

  /**
   * Message codes handled by handleMessage below after being posted to dbPlayHandler; several
   * senders check hasMessages first, so at most one of that code is pending.
   */
  private static final int MSG_SET_NEXT_DATA_SOURCE = 100;
  private static final int MSG_OPEN_CURRENT = 101;
  private static final int MSG_NOTIFY_CHANGE = 102;
  private static final int MSG_START_PLAYBACK = 103;
  private static final int MSG_UPDATE_NOTIFICATION = 104;
  private static final int MSG_BITMAP_CHANGE = 105;

  /**
   * Sleep timer polling, and the single delayed retry of the restore when the saved track row
   * could not be found yet.
   */
  private static final int MSG_SLEEP_TIMER = 110;
  private static final int MSG_RESTORE_DATA = 111;

  // Sent to the bound clients when the player becomes inactive
  private static final int CMD_PLAYER_INACTIVE = 8192;

  // 延迟通知的基准时间
  private static final int ACTION_DELAY = 100;

  /**
   * Cap shared by playHistory, which drops its oldest entry once it grows past this, and
   * ShuffleSelector, which trims half of its record when it reaches this size.
   */
  private static final int MAX_HISTORY_SIZE = 1000;

  /**
   * Values exchanged with clients through getShuffleMode and setShuffleMode and saved under
   * shufflemode; restoreState maps any other saved value to SHUFFLE_NONE.
   */
  private static final int SHUFFLE_NONE = 0;
  private static final int SHUFFLE_NORMAL = 1;
  private static final int SHUFFLE_AUTO = 2;

  /**
   * Repeat values; toggleRepeat only alternates between none and repeat-current, so REPEAT_ALL
   * comes only from setRepeatMode or a restored preference.
   */
  private static final int REPEAT_NONE = 0;
  private static final int REPEAT_CURRENT = 1;
  private static final int REPEAT_ALL = 2;

  /**
   * Actions accepted by commandReceiver and onStartCommand; SERVICECMD carries the actual request
   * in the command extra, such as next, previous, togglepause, pause, play or stop.
   */
  private static final String SERVICECMD = "musicplayer.s9music.mp3player.musicservicecommand";
  private static final String TOGGLEPAUSE_ACTION = "musicplayer.s9music.mp3player.togglepause";
  private static final String PAUSE_ACTION = "musicplayer.s9music.mp3player.pause";
  private static final String STOP_ACTION = "musicplayer.s9music.mp3player.stop";
  private static final String NEXT_ACTION = "fmusicplayer.s9music.mp3player.next";
  private static final String PREV_ACTION = "musicplayer.s9music.mp3player.previous";
  private static final String PREV_FORCE_ACTION = "musicplayer.s9music.mp3player.previous.force";
  private static final String REPEAT_ACTION = "musicplayer.s9music.mp3player.repeat";
  private static final String SHUFFLE_ACTION = "musicplayer.s9music.mp3player.shuffle";
  /**
   * SHUTDOWN, DELETE_NOTIFICATION, CLOSE_NOTIFICATION and REFRESH are not in commandReceiver's
   * filter, so they reach handleCommandIntent only through onStartCommand; USER_PRESENT and
   * TRACK_ERROR_ACTION are only sent out by this service.
   */
  private static final String SHUTDOWN = "musicplayer.s9music.mp3player.shutdown";
  private static final String DELETE_NOTIFICATION = "musicplayer.s9music.mp3player.delete_notification";
  private static final String CLOSE_NOTIFICATION = "musicplayer.s9music.mp3player.close_notification";
  private static final String REFRESH = "musicplayer.s9music.mp3player.refresh";
  private static final String USER_PRESENT = "musicplayer.s9music.mp3player.user_present";
  private static final String TRACK_ERROR_ACTION = "musicplayer.s9music.mp3player.trackerror";

  /**
   * Change events: each constant serves as the message object that postNotifyChange deduplicates
   * on and as the action of the broadcasts sent by notifyChange; POSITION_CHANGED only updates the
   * media session.
   */
  private static final String META_CHANGED = "musicplayer.s9music.mp3player.metachanged";
  private static final String QUEUE_CHANGED = "musicplayer.s9music.mp3player.queuechanged";
  private static final String PLAYSTATE_CHANGED = "musicplayer.s9music.mp3player.playstatechanged";
  private static final String POSITION_CHANGED = "musicplayer.s9music.mp3player.positionchanged";
  private static final String SHUFFLEMODE_CHANGED = "musicplayer.s9music.mp3player.shufflemodechanged";
  private static final String REPEATMODE_CHANGED = "musicplayer.s9music.mp3player.repeatmodechanged";
  private static final String PLAYLIST_CHANGED = "musicplayer.s9music.mp3player.playlistchanged";

  /**
   * Columns read for the current track; readTrackColumns caches them by name, and
   * openTitleOnlyCursor builds a MatrixCursor with exactly these eight columns, with the title in
   * the fourth.
   */
  private static final String[] TRACK_COLUMNS = new String[] {
      MediaStore.Audio.Media._ID, AudioColumns.ARTIST, AudioColumns.ALBUM, MediaStore.Audio.Media.TITLE, AudioColumns.DATA,
      MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID
  };

  /**
   * Columns read from the albums table for the album of the current track; getAlbumArtist reads
   * the artist entry.
   */
  private static final String[] ALBUM_COLUMNS = new String[] {
      MediaStore.Audio.Media.ALBUM,
      MediaStore.Audio.Media.ARTIST,
      "maxyear"
  };

  private static final String[] SONG_SUMMARY_COLUMNS = new String[] {
      MediaStore.Audio.Media._ID,
      MediaStore.Audio.Media.ALBUM_ID,
      MediaStore.Audio.Media.TITLE,
      MediaStore.Audio.Media.ARTIST,
      MediaStore.Audio.Media.DURATION
  };

  /**
   * Values of the current track row copied out of trackCursor by readTrackColumns, so the getters
   * read these arrays instead of the cursor; all null while no track row is loaded.
   */
  private final String[] trackColumnValues = new String[TRACK_COLUMNS.length];
  /**
   * Maps a column name to its cursor index, which is also used as the index into
   * trackColumnValues; the two agree because every track cursor is queried or built with
   * TRACK_COLUMNS as its projection, in the same order.
   */
  private final HashMap<String, Integer> trackColumnIndex = new HashMap<>(TRACK_COLUMNS.length);

  /**
   * Album counterparts of the track cache, filled by readAlbumColumns under the same rule that the
   * cursor index equals the array position.
   */
  private final String[] albumColumnValues = new String[ALBUM_COLUMNS.length];
  private final HashMap<String, Integer> albumColumnIndex = new HashMap<>(ALBUM_COLUMNS.length);

  /**
   * Artist name matched by queryUnknownArtistId when updateFormatMetadata picks an artist id for
   * retagged files.
   */
  static String unknownArtist = "<unknown>";

  /**
   * Used to interact with the core service from external components
   */
  private final IBinder binder = new MusicServiceBinder(this);

  /**
   * True between onBind or onRebind and onUnbind; while it is true, stopIfIdle leaves the
   * foreground but neither saves nor stops the service.
   */
  private boolean bound = false;

  // 播放列表和历史
  private final ArrayList<MusicPlaybackTrack> playlist = new ArrayList<>(100);
  /**
   * Entries played before the current one, newest last: queue positions added by
   * setQueuePositionWithHistory and, in auto shuffle, indexes into allSongIds added by
   * fillShuffleQueue. Normal shuffle uses it to avoid repeats and to step back, and removeTracks
   * shifts or drops its positions when the queue shrinks. Being static, it outlives one service
   * instance.
   */
  private static LinkedList<Integer> playHistory = new LinkedList<>();
  /**
   * Shared random picker; because it is static, its record of recent picks is kept across service
   * instances.
   */
  private static final ShuffleSelector shuffleSelector = new ShuffleSelector();
  /**
   * Single-row cursors for the current track and its album, or null. They are volatile because
   * worker threads and player callbacks test them outside the service lock, and closeCursors
   * re-reads the cached values whenever one is closed.
   */
  private volatile Cursor trackCursor, albumCursor;

  // 当前状态
  private boolean playing = false;
  /**
   * Set by handlePlay once the player has really been started; setPlaying clears it whenever
   * playback stops, and a mismatch between started and playing lets setPlaying run again even when
   * playing itself does not change.
   */
  private boolean started = false;
  /**
   * Last foreground decision made by updateForeground; the next call compares against it to decide
   * whether to stop the foreground or cancel the notification.
   */
  private int foregroundState = State.HANDLE_NOTHING;
  /**
   * Time the notification was first built, reused as its timestamp; 0 means none is shown or the
   * user dismissed or closed it, which lets a paused service leave the foreground at the next
   * updateForeground.
   */
  private long notificationTime = 0;

  /**
   * False from a storage eject until the next mount; saveQueue does nothing meanwhile, so the
   * saved queue stays as it was while its files are unreachable.
   */
  private boolean storageReady = true;

  // 焦点互斥
  private boolean resumeAfterFocus = false;
  private boolean focusLossPaused = false;

  // 当前播放位置和下一首的位置
  private int playPos = -1;
  /**
   * Queue index of the track chosen to follow the current one, or -1; set by setNextPosition and
   * read when the player reports a switch to its prepared successor.
   */
  private int nextPos = -1;

  // 媒体加载失败时的重试次数
  private int retryCount = 0;

  // 存储挂载的次数
  private int changeCount = 0;
  private int shuffleMode = SHUFFLE_NONE;
  private int repeatMode = REPEAT_NONE;

  /**
   * Start id of the latest onStartCommand, passed to stopSelf so that a newer start request keeps
   * the service running.
   */
  private int lastStartId = -1;

  /**
   * Created in onCreate before anything that can open a track; its isPrepared result tells whether
   * a playable source is loaded, and many getters return -1, 0 or null without it.
   */
  private MediaPlayerWrapper player;
  /**
   * Path or URI last handed to the player by openFile; stopPlayback clears it.
   */
  private String currentPath;

  private MediaSessionCompat mediaSession;
  private ComponentName mediaButtonReceiver;
  private AudioManager audioManager;

  private SharedPreferences prefs;
  /**
   * Sleep timer: sleepTimerAt is the wall-clock millisecond at which playback pauses, or -1 when
   * off; a sleepTrackId of 0 or more means pausing at the end of that track, and getSleepRemaining
   * then measures the track's remaining time instead.
   */
  private long sleepTimerAt = -1;
  private long sleepTrackId = -1;

  // A delayed restore has already been scheduled
  private boolean loadPending = false;
  /**
   * Media provider fs_id of the current external storage, or 0 when it can't be read; it is saved
   * with the full queue and compared on restore, so a queue is reloaded only onto the storage it
   * was saved from.
   */
  private int storageId;

  /**
   * Whether album art goes into the media session metadata; clients change it through setShowArt.
   */
  private boolean showArt;

  private ContentObserver mediaObserver;

  /**
   * Ids of every music row in the library, loaded by loadAllSongIds for auto shuffle;
   * fillShuffleQueue indexes into it, so auto shuffle is entered only after a successful load.
   */
  private long[] allSongIds = null;

  private PlaybackDao playlistStore;
  private SongPlayCountDao playCountStore;
  private RecentHistoryDao trackStatsStore;

  private NotificationManagerCompat notificationManager;

  // audio session last handed to the equalizer
  private int lastEqualizerSession = -1;

  /**
   * Recreated in each onCreate; restore and save write their position checks to it.
   */
  private static ErrorLogger logger;

  /**
   * Partial wake lock that is not reference counted, taken for up to 30 seconds after a track
   * completes without a prepared successor and released by RELEASE_WAKELOCK or onDestroy.
   */
  private PowerManager.WakeLock wakeLock;

  /**
   * Created on the thread running onCreate, the main thread, so the notification update posted
   * through it runs there.
   */
  private Handler mainHandler;

  /**
   * playerThread runs PlaybackHandler for completion, errors, focus and fades; dbPlayThread runs
   * the MSG_ codes handled by handleMessage.
   */
  private HandlerThread playerThread;
  private HandlerThread dbPlayThread;

  private PlaybackHandler playbackHandler;
  private ServiceHandler<MusicService> dbPlayHandler;

  /**
   * Monitor that guards only clients, kept separate from the lock on the service itself.
   */
  private byte[] clientsLock = new byte[0];
  /**
   * Messengers of bound clients that receive CMD_PLAYER_INACTIVE; a client whose send fails is
   * removed during the broadcast.
   */
  private ArrayList<Messenger> clients;

  /**
   * Moves each focus change onto playbackHandler with the change code as arg1, so focus handling
   * runs on the player thread under the service lock, serialized with the fades.
   */
  private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange(final int focusChange) {
      playbackHandler.obtainMessage(MEDIA_FOCUS_CHANGED, focusChange, 0).sendToTarget();
    }
  };

  /**
   * Storage mount receiver, created once by registerMediaReceiver and unregistered in onDestroy.
   */
  private BroadcastReceiver mediaMountReceiver = null;

  // 屏幕锁屏相关。灭屏时打开锁屏界面，解锁时检测是否为安全锁屏
  private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Screen off while playing opens the lock screen activity; screen off while paused tells
      // clients the player is inactive unless the notification is still meant to stay.
      if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        if (isPlaying()) {
          Intent intent1 = new Intent(MusicService.this, LockScreenActivity.class);
          intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent1);
        } else {
          // This is the exact negation of updateForeground's keep-foreground test, so clients hear
          // of inactivity exactly when the notification would be dropped.
          if (!shouldKeepForeground() || notificationTime == 0) {
            Message message = Message.obtain(null, CMD_PLAYER_INACTIVE);
            broadcastToClients(message);
          }
        }
      } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
        Log.e(TAG, "User Present");
        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (km.isKeyguardSecure()) { // 手势和密码锁屏
          context.sendBroadcast(new Intent(USER_PRESENT));
        }
      }
    }
  };

  // 播放控制命令的广播
  private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      // The command runs on BackgroundExecutor rather than on the thread delivering the broadcast,
      // and its disposable is kept so onDestroy can dispose pending work.
      disposables.add(BackgroundExecutor.submit(() -> handleCommandIntent(intent)));
    }
  };

  /**
   * Alarm and PendingIntent that deliver the SHUTDOWN action back to onStartCommand.
   */
  private AlarmManager alarmManager;
  private PendingIntent shutdownIntent;

  /**
   * True while the idle alarm is set, so cancelShutdown only calls the alarm manager when there is
   * something to cancel.
   */
  private boolean shutdownScheduled;
  /**
   * Wall-clock time playback last stopped; shouldKeepForeground keeps the notification for
   * IDLE_DELAY after it.
   */
  private long pausedAtMillis;
  private CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Returns the artist id of the first audio row whose artist equals unknownArtist, or null when
   * no row matches or the query returns null.
   */
  static String queryUnknownArtistId(ContentResolver contentResolver) {
    String artistColumn = AudioColumns.ARTIST_ID;
    String where = AudioColumns.ARTIST + "=?";
    String[] whereArgs = {unknownArtist};
    Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
        artistColumn
    }, where, whereArgs, null);
    if (cursor != null) {
      String id = null;
      if (cursor.moveToFirst()) {
        id = cursor.getString(0);
      }
      cursor.close();
      return id;
    }
    return null;
  }

  /**
   * Returns the album id of the first audio row whose album name equals folderName, or null;
   * updateFormatMetadata passes a folder name to find an album with that name.
   */
  static String queryAlbumIdByName(ContentResolver contentResolver, String folderName) {
    String albumColumn = AudioColumns.ALBUM_ID;
    String where = AudioColumns.ALBUM + "=?";
    String[] whereArgs = {folderName};
    Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
        albumColumn
    }, where, whereArgs, null);
    if (cursor != null) {
      String id = null;
      if (cursor.moveToFirst()) {
        id = cursor.getString(0);
      }
      cursor.close();
      return id;
    }
    return null;
  }

  /**
   * Runs updateFormatMetadata for files ending in .ape.
   */
  public static void updateApeMetadata(Context context) {
    updateFormatMetadata(context, "ape");
  }

  /**
   * Marks files with the given extension as music in the media store: rows whose path ends in a
   * dot plus the extension and whose media type is not 2 get is_music 1, media type 2 and mime
   * type audio/extension. For example, ape matches paths like %.ape and sets audio/ape. An
   * unknown-artist id and a folder album id are added when found.
   */
  public static void updateFormatMetadata(Context context, String extension) {
    ContentResolver contentResolver = context.getContentResolver();
    ContentValues values = new ContentValues(5);
    values.put(AudioColumns.IS_MUSIC, 1);
    values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, 2);
    values.put(MediaStore.Files.FileColumns.MIME_TYPE, "audio/" + extension);
    String where = MediaStore.Files.FileColumns.DATA + " like ? and " + MediaStore.Files.FileColumns.MEDIA_TYPE + " != ?";
    String[] whereArgs = {
        "%." + extension, "2"
    };

    String[] cols = new String[] {
        "bucket_display_name"
    };
    // The closing parenthesis turns the selection into a grouping by folder
    String groupBySelection = MediaStore.Files.FileColumns.DATA + " like ? and " + MediaStore.Files.FileColumns.MEDIA_TYPE + " != ?) group by (?";
    String[] params = new String[] {
        "%." + extension, "2", "bucket_display_name"
    };
    // The query is used only for its folder rows; with no rows, no update is made.
    Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), cols, groupBySelection, params, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        // The artist id is looked up once and shared, while each folder gets its own copy of
        // values so one folder's album id does not carry into the next.
        String id = queryUnknownArtistId(contentResolver);
        if (id != null) {
          values.put(AudioColumns.ARTIST_ID, id);
        }
        do {
          ContentValues albumValues = new ContentValues(values);
          String folderId = queryAlbumIdByName(contentResolver, cursor.getString(0));
          if (folderId != null) {
            albumValues.put(AudioColumns.ALBUM_ID, folderId);
          }
          contentResolver.update(MediaStore.Files.getContentUri("external"), albumValues, where, whereArgs);
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
  }

  /**
   * A binding client cancels the pending idle shutdown; the same binder object is returned for
   * every bind.
   */
  @Override
  public IBinder onBind(final Intent intent) {
    cancelShutdown();

    bound = true;

    return binder;
  }

  /**
   * When the last client unbinds, the full queue is saved in the background. If nothing plays and
   * no resume after focus is pending, the service schedules the idle shutdown when it still has a
   * queue or a pending track end, and otherwise stops at once. Returning true makes the system
   * call onRebind on the next bind.
   */
  @Override
  public boolean onUnbind(final Intent intent) {
    bound = false;

    BackgroundExecutor.submit(() -> saveQueue(true));

    if (!playing && !resumeAfterFocus) {
      // Nothing is playing anymore, release the notification

      if (playlist.size() > 0 || playbackHandler.hasMessages(TRACK_ENDED)) {
        scheduleShutdown();
      } else {
        stopSelf(lastStartId);
      }
    }

    return true;
  }

  @Override
  public void onRebind(final Intent intent) {
    cancelShutdown();

    bound = true;
  }

  /**
   * Order matters: the handlers, threads and preferences exist before the player gets its handler,
   * and the shutdown alarm is created before restoreIfPermitted, whose open path can call
   * scheduleShutdown.
   */
  @Override
  public void onCreate() {
    super.onCreate();

    logger = ErrorLogger.create(this);
    logger.log("Music service on create");

    notificationManager = NotificationManagerCompat.from(this);

    playlistStore = PlaybackDao.getInstance();
    playCountStore = SongPlayCountDao.getInstance();
    trackStatsStore = RecentHistoryDao.getInstance();

    playerThread = new HandlerThread("MusicPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);
    playerThread.start();

    dbPlayThread = new HandlerThread("MusicPlayerDbPlayHandler", Process.THREAD_PRIORITY_BACKGROUND);
    dbPlayThread.start();

    playbackHandler = new PlaybackHandler(this, playerThread.getLooper());
    dbPlayHandler = new ServiceHandler<>(this, dbPlayThread.getLooper());

    clients = new ArrayList<>(4);

    // The media session exists only from Lollipop on, so the uses of mediaSession below check the
    // version or null as well.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      initMediaSession();
    }

    prefs = getSharedPreferences(DB_PREF_NAME, MODE_PRIVATE);
    // Total played seconds persist across restarts; playStartSeconds of -1 means no playing
    // interval is being timed.
    playedSeconds = prefs.getLong("played_time", 0L);
    playStartSeconds = -1;

    // The player is built before anything that can open a song (the restore, a start command or
    // a bound client) runs.
    player = new MediaPlayerWrapper(this);
    player.setHandler(playbackHandler);

    mainHandler = new Handler();
    // Receivers and the observer are registered off the main thread; audioManager is assigned
    // inside registerMediaButtonReceiver, so it stays null until this task has run.
    disposables.add(BackgroundExecutor.submit(() -> {
      registerMediaButtonReceiver();
      registerMediaReceiver();
      registerCommandReceiver();
      registerScreenReceiver();
      registerMediaObserver();
    }));

    PowerManager powerManage = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Initialize the wake lock
    wakeLock = powerManage.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
    // With reference counting off, one release frees the lock however often it was acquired.
    wakeLock.setReferenceCounted(false);

    initShutdownAlarm();
    restoreIfPermitted();
  }

  private void registerCommandReceiver() {
    // Initialize the filter and register the command Receiver
    final IntentFilter iF = new IntentFilter();
    iF.addAction(SERVICECMD);
    iF.addAction(TOGGLEPAUSE_ACTION);
    iF.addAction(PAUSE_ACTION);
    iF.addAction(STOP_ACTION);
    iF.addAction(NEXT_ACTION);
    iF.addAction(PREV_ACTION);
    iF.addAction(PREV_FORCE_ACTION);
    iF.addAction(REPEAT_ACTION);
    iF.addAction(SHUFFLE_ACTION);
    registerReceiver(commandReceiver, iF);
  }

  /**
   * Also assigns audioManager, which handlePlay, stopIfIdle and onDestroy use for audio focus.
   */
  private void registerMediaButtonReceiver() {
    audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

    mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
    audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
  }

  private void registerScreenReceiver() {
    final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    filter.addAction(Intent.ACTION_USER_PRESENT);
    registerReceiver(screenReceiver, filter);
  }

  /**
   * Builds the PendingIntent that restarts this service with SHUTDOWN and arms it right away, so a
   * started service that is never used stops after IDLE_DELAY.
   */
  private void initShutdownAlarm() {
    final Intent shutdownIntn = new Intent(this, MusicService.class);
    shutdownIntn.setAction(SHUTDOWN);

    alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    shutdownIntent = PendingIntent.getService(this, 0, shutdownIntn, 0);

    scheduleShutdown();
  }

  /**
   * Watches the internal and external audio tables, including descendant URIs; the observer's
   * callbacks run on playbackHandler's thread.
   */
  private void registerMediaObserver() {
    mediaObserver = new MediaObserver(playbackHandler);
    getContentResolver().registerContentObserver(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, true, mediaObserver);
    getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
  }

  /**
   * Refreshes storageId from the media provider; restoreState calls it before comparing with the
   * saved id.
   */
  private void updateCardId() {
    storageId = queryCardId();
  }

  /**
   * Session transport controls map onto the same methods as command intents; onPause and onStop
   * clear resumeAfterFocus so a later focus gain does not restart playback.
   */
  private void initMediaSession() {
    mediaSession = new MediaSessionCompat(this, "Music Player");
    mediaSession.setCallback(new MediaSessionCompat.Callback() {
      @Override
      public void onPause() {
        pause();
        resumeAfterFocus = false;
      }

      // A media button event is copied and sent as a broadcast aimed at the
      // MediaButtonIntentReceiver component; returning true marks the event as handled.
      @Override
      public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        Intent intent = new Intent(mediaButtonEvent);
        intent.setComponent(mediaButtonReceiver);
        sendBroadcast(intent);

        return true;
      }

      @Override
      public void onPlay() {
        play();
      }

      @Override
      public void onSeekTo(long pos) {
        seekTo(pos);
      }

      @Override
      public void onSkipToNext() {
        next(true);
      }

      @Override
      public void onSkipToPrevious() {
        previous(false);
      }

      // Stop is a pause rewound to the start, followed by stopIfIdle, which may leave the
      // foreground and end the service.
      @Override
      public void onStop() {
        pause();
        resumeAfterFocus = false;
        seekTo(0);
        stopIfIdle();
      }
    });
    // handles media buttons and transport controls
    mediaSession.setFlags(3);
  }

  /**
   * Teardown runs inside a try so that a failing step does not skip the wake lock release and the
   * super call; disposables are disposed first, before the threads, player and receivers go away.
   */
  @Override
  public void onDestroy() {
    try {
      disposables.clear();

      if (player != null) {
        EqualizerService.updateAudioSession(this, true, getAudioSessionId());
      }
      stopService(new Intent(this, EqualizerService.class));

      // Folds any running playing interval into the total and persists it.
      updatePlayedTime(playing, false, true);

      alarmManager.cancel(shutdownIntent);

      // Pending messages on both handlers are dropped before the threads quit and before the
      // player is released below.
      playbackHandler.removeCallbacksAndMessages(null);
      dbPlayHandler.removeCallbacksAndMessages(null);

      if (AppUtils.supportsQuitSafely()) {
        playerThread.quitSafely();
        dbPlayThread.quitSafely();
      } else {
        playerThread.quit();
        dbPlayThread.quit();
      }

      // Release the player
      if (player != null) {
        player.release();
      }

      // Remove the audio focus listener and lock screen controls
      if (audioManager != null) {
        audioManager.abandonAudioFocus(focusListener);
      }
      if (mediaSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mediaSession.release();
      }

      if (mediaObserver != null) {
        getContentResolver().unregisterContentObserver(mediaObserver);
      }

      // Close the cursor
      closeCursors();

      // Unregister the receiver
      try {
        unregisterReceiver(commandReceiver);
        unregisterReceiver(screenReceiver);
      } catch (Throwable ignored) {
        ignored.printStackTrace();
      }
      if (mediaMountReceiver != null) {
        unregisterReceiver(mediaMountReceiver);
        mediaMountReceiver = null;
      }

      synchronized (clientsLock) {
        clients.clear();
      }

    } catch (Throwable error) {
      error.printStackTrace();
    }
    wakeLock.release();

    super.onDestroy();
  }

  /**
   * Each start records its id and re-arms the idle alarm, except SHUTDOWN, which is the alarm
   * itself firing and only runs stopIfIdle. Commands run on BackgroundExecutor, and on versions
   * with runtime permissions only when storage read permission is granted; media-button intents
   * are also passed to MediaButtonIntentReceiver. START_NOT_STICKY means the system does not
   * recreate the service by itself after killing it.
   */
  @Override
  public int onStartCommand(final Intent intent, final int flags, final int startId) {
    lastStartId = startId;

    if (intent != null) {
      if (SHUTDOWN.equals(intent.getAction())) {
        shutdownScheduled = false;
        disposables.add(BackgroundExecutor.submit(this::stopIfIdle));
        return START_NOT_STICKY;
      }

      if (AppUtils.needsRuntimePermission()) {
        if (PermissionChecker.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
          disposables.add(BackgroundExecutor.submit(() -> handleCommandIntent(intent)));
        }
      } else {
        disposables.add(BackgroundExecutor.submit(() -> handleCommandIntent(intent)));
      }
    }

    scheduleShutdown();

    final boolean fromMediaButton = intent != null
        && intent.getBooleanExtra("frommediabutton", false);
    if (fromMediaButton) {
      MediaButtonIntentReceiver.handleIntent(intent);
    }

    return START_NOT_STICKY;
  }

  /**
   * Submits the current artist and title only when a user session exists; the timestamp is in
   * seconds, now minus the track duration, for example 10,000,000 ms now and a 200,000 ms track
   * give 9,800 s.
   */
  void scrobble() {
    if (LastfmUserSession.getSession(this) != null) {
      Log.d("Scrobble", "to LastFM");
      LastfmClient client = LastfmClient.get(this);
      client.scrobble(new ScrobbleQuery(getArtist(), getTitle(), (System.currentTimeMillis() - getDuration()) / 1000));
    }
  }

  /**
   * Does nothing while playing, while a resume after focus is pending or while a track end is
   * still queued. Otherwise it leaves the foreground, gives up focus and deactivates the session;
   * when no client is bound it also saves the full queue on a single-thread scheduler and then
   * stops the service on the main thread, whether or not saving succeeded.
   */
  private void stopIfIdle() {
    if (!isPlaying() && !resumeAfterFocus && !playbackHandler.hasMessages(TRACK_ENDED)) {
      stopForegroundService();

      audioManager.abandonAudioFocus(focusListener);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mediaSession.setActive(false);
      }

      if (bound) {
        return;
      }

      Disposable disposable = Completable.fromAction(() -> saveQueue(true))
          .subscribeOn(Schedulers.single())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(() -> stopSelf(lastStartId), e -> {
            e.printStackTrace();
            stopSelf(lastStartId);
          });
      disposables.add(disposable);
    }
  }

  /**
   * Takes the request from the action, or from the command extra when the action is SERVICECMD,
   * and runs the matching control; the Sender extra only picks an analytics label for the
   * notification and the two widget kinds.
   */
  private void handleCommandIntent(final Intent intent) {
    final String action = intent.getAction();
    final String command = SERVICECMD.equals(action) ? intent.getStringExtra("command") : null;
    final String sender = intent.getStringExtra("Sender");
    Log.e(TAG, "handleCommandIntent: action = " + action + ", command = " + command);
    if ("next".equals(command) || NEXT_ACTION.equals(action)) {
      if ("Notification".equals(sender)) {
        Analytics.logEvent(this, "通知栏播放器", "下一曲", "");
      } else if ("SmallWidget".equals(sender)) {
        Analytics.logEvent(this, "小插件播放器", "下一曲", "");
      } else if ("StandardWidget".equals(sender)) {
        Analytics.logEvent(this, "标准小插件播放器", "下一曲", "");
      }
      next(true);
    } else if ("previous".equals(command) || PREV_ACTION.equals(action)
        || PREV_FORCE_ACTION.equals(action)) {
      if ("Notification".equals(sender)) {
        Analytics.logEvent(this, "通知栏播放器", "上一曲", "");
      } else if ("SmallWidget".equals(sender)) {
        Analytics.logEvent(this, "小插件播放器", "上一曲", "");
      } else if ("StandardWidget".equals(sender)) {
        Analytics.logEvent(this, "标准小插件播放器", "上一曲", "");
      }
      previous(PREV_FORCE_ACTION.equals(action));
    } else if ("togglepause".equals(command) || TOGGLEPAUSE_ACTION.equals(action)) {
      if (isPlaying()) {
        if ("Notification".equals(sender)) {
          Analytics.logEvent(this, "通知栏播放器", "暂停", "");
        } else if ("SmallWidget".equals(sender)) {
          Analytics.logEvent(this, "小插件播放器", "暂停", "");
        } else if ("StandardWidget".equals(sender)) {
          Analytics.logEvent(this, "标准小插件播放器", "暂停", "");
        }
        pause();
        // Clearing resumeAfterFocus makes a user pause final, so a later focus gain does not
        // restart playback.
        resumeAfterFocus = false;
      } else {
        if ("Notification".equals(sender)) {
          Analytics.logEvent(this, "通知栏播放器", "播放", "");
        } else if ("SmallWidget".equals(sender)) {
          Analytics.logEvent(this, "小插件播放器", "播放", "");
        } else if ("StandardWidget".equals(sender)) {
          Analytics.logEvent(this, "标准小插件播放器", "播放", "");
        }
        play();
      }
    } else if ("pause".equals(command) || PAUSE_ACTION.equals(action)) {
      pause();
      resumeAfterFocus = false;
    } else if ("play".equals(command)) {
      play();
    } else if ("stop".equals(command) || STOP_ACTION.equals(action)) {
      pause();
      resumeAfterFocus = false;
      seekTo(0);
      stopIfIdle();
    } else if (REPEAT_ACTION.equals(action)) {
      toggleRepeat();
    } else if (SHUFFLE_ACTION.equals(action)) {
      toggleShuffle();
    } else if (DELETE_NOTIFICATION.equals(action)) {
      // A swiped-away notification only loses its timestamp, which lets the next updateForeground
      // take a paused service out of the foreground.
      notificationTime = 0;
    } else if (CLOSE_NOTIFICATION.equals(action)) {
      if ("Notification".equals(sender)) {
        Analytics.logEvent(this, "通知栏播放器", "关闭", "");
      }
      notificationTime = 0;
      pause();
    } else if (REFRESH.equals(action)) {
      refresh();
    }
  }

  /**
   * Coalesces notification updates: at most one MSG_UPDATE_NOTIFICATION is pending, sent 200 ms
   * later (ACTION_DELAY * 2), and handleMessage then runs updateForeground on the main thread.
   */
  private void scheduleNotificationUpdate() {
    if (!dbPlayHandler.hasMessages(MSG_UPDATE_NOTIFICATION)) {
      Message msg = Message.obtain(dbPlayHandler, MSG_UPDATE_NOTIFICATION);
      dbPlayHandler.sendMessageDelayed(msg, ACTION_DELAY * 2);
    }
  }

  /**
   * Decides whether the service belongs in the foreground: when playing, or when paused within
   * IDLE_DELAY with a notification still shown. Leaving the foreground calls stopForeground and
   * removes the notification when the new state is HANDLE_NOTHING; in the foreground, every call
   * rebuilds the notification and calls startForeground again, which refreshes its content. The
   * notification id is the service's hashCode, the same id stopForegroundService cancels.
   */
  private void updateForeground() {
    synchronized (MusicService.this) {
      final int oldState = foregroundState;
      if (isPlaying()) {
        foregroundState = State.HANDLE_START_FORE;
      } else {
        if (shouldKeepForeground() && notificationTime != 0) {
          foregroundState = State.HANDLE_START_FORE;
        } else {
          foregroundState = State.HANDLE_NOTHING;
        }
      }
      final int notificationId = hashCode();
      if (oldState != foregroundState) {
        if (oldState == State.HANDLE_START_FORE) {

          if (AppUtils.isAtLeastOreo()) {
            stopForeground((foregroundState == State.HANDLE_NOTHING));
          } else {
            stopForeground((
                foregroundState == State.HANDLE_NOTHING
                    || foregroundState == State.HANDLE_STOP_FORE));
          }
        } else if (foregroundState == State.HANDLE_NOTHING) {
          notificationManager.cancel(notificationId);
          notificationTime = 0;
        }
      }
      if (foregroundState == State.HANDLE_START_FORE) {
        Notification notification = buildNotification(notificationId);

        startForeground(notificationId, notification);
      } else if (foregroundState == State.HANDLE_STOP_FORE) {
        Notification notification = buildNotification(notificationId);
        notificationManager.notify(notificationId, notification);
      }
    }
  }

  /**
   * Leaves the foreground without checking any state, removes the notification and resets the
   * bookkeeping so the next updateForeground starts fresh.
   */
  private void stopForegroundService() {
    stopForeground(true);
    notificationManager.cancel(hashCode());
    notificationTime = 0;
    foregroundState = State.HANDLE_NOTHING;
  }

  /**
   * Returns 0 without storage read permission on versions that need runtime permission, otherwise
   * the fs_id from queryFsId.
   */
  private int queryCardId() {
    if (AppUtils.needsRuntimePermission()) {
      if (PermissionChecker.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
        return queryFsId();
      } else {
        return 0;
      }
    }
    return queryFsId();
  }

  /**
   * Reads the first column of the media provider's fs_id URI; a null cursor, an empty result or
   * any exception gives 0.
   */
  private int queryFsId() {
    int id = 0;
    try {
      Cursor cursor = getContentResolver().query(Uri.parse("content://media/external/fs_id"), null, null, null, null);
      if (null != cursor) {
        id = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        cursor.close();
      } else {
        id = 0;
      }
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
    return id;
  }

  /**
   * Stops and goes idle, then posts queue and metadata events so clients redraw without a current
   * track.
   */
  public void onMediaEjected(String path) {
    stopPlayback(true);
    postNotifyChange(QUEUE_CHANGED);
    postNotifyChange(META_CHANGED);
  }

  // 监听SD卡插拔
  public void registerMediaReceiver() {
    // Registers only once; the file data scheme is required because mount and eject broadcasts
    // carry the volume as a file URI, and a filter without a scheme would not match them.
    if (mediaMountReceiver == null) {
      mediaMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action = intent.getAction();
          if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            // The queue is saved before storageReady turns false, since saveQueue does nothing
            // afterwards.
            saveQueue(true);
            storageReady = false;
            onMediaEjected(intent.getData().getPath());
          } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // changeCount lets clients notice a remount through getChangeCount, and clearing
            // loadPending lets the restore schedule its retry again.
            changeCount++;
            storageId = queryCardId();
            loadPending = false;
            restoreIfPermitted();
            storageReady = true;
            postNotifyChange(QUEUE_CHANGED);
            postNotifyChange(META_CHANGED);
          }
        }
      };
      IntentFilter iFilter = new IntentFilter();
      iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
      iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
      iFilter.addDataScheme("file");
      registerReceiver(mediaMountReceiver, iFilter);
    }
  }

  /**
   * Sets, or moves, the one-shot idle alarm to IDLE_DELAY (300000 ms, five minutes) from now on
   * the elapsed-time clock, waking the device; a new call replaces the previous alarm because the
   * same PendingIntent is used.
   */
  private void scheduleShutdown() {
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + IDLE_DELAY, shutdownIntent);
    shutdownScheduled = true;
  }

  private void cancelShutdown() {
    if (shutdownScheduled) {
      alarmManager.cancel(shutdownIntent);
      shutdownScheduled = false;
    }
  }

  /**
   * Unloads the current track by resetting a prepared player and clearing the path and cursors.
   * With goToIdle it also marks playback stopped and tells bound clients; without it the playing
   * flag is left alone for callers that open another track right after.
   */
  private synchronized void stopPlayback(final boolean goToIdle) {
    TimingLogger logger = new TimingLogger("TEST", "stop " + goToIdle);
    if (player.isPrepared()) {
      player.reset();
    }
    logger.addSplit("player stop");

    currentPath = null;
    closeCursors();
    logger.addSplit("closeCursor");

    if (goToIdle) {
      setPlaying(false, false);

      // Notify UI about this
      broadcastToClients(Message.obtain(null, CMD_PLAYER_INACTIVE));
    }
    logger.addSplit("end");
    logger.dumpToLog();
  }

  // 播放列表强制变化，可能导致切歌
  private int removeTracks(int first, int last) {
    // Removes queue entries first..last inclusive and returns how many went, 0 when last < first.
    // Later positions move down by that count, both playPos and the playHistory entries, and
    // history entries inside the range are dropped. Example: ten tracks, playPos 7, removing 2..4
    // removes 3, playPos becomes 4, a history entry 3 is dropped and an entry 6 becomes 3.
    boolean gotoNext = false;
    int numRemoved;

    synchronized (this) {

      if (last < first) {
        return 0;
      }

      if (first < 0) {
        first = 0;
      } else if (last >= playlist.size()) {
        last = playlist.size() - 1;
      }

      // When the range covers the current track, playPos moves to first, which after removal holds
      // the track that followed the range.
      if (first <= playPos && playPos <= last) {
        playPos = first;
        gotoNext = true;
      } else if (playPos > last) {
        playPos -= last - first + 1;
      }

      numRemoved = last - first + 1;

      // Removing the whole queue clears it outright and resets both positions and the history.
      if (first == 0 && last == playlist.size() - 1) {
        playPos = -1;
        nextPos = -1;

        playlist.clear();
        playHistory.clear();
      } else {
        for (int i = 0; i < numRemoved; i++) {
          playlist.remove(first);
        }

        ListIterator<Integer> positionIterator = playHistory.listIterator();

        while (positionIterator.hasNext()) {
          int pos = positionIterator.next();

          if (pos >= first && pos <= last) {
            positionIterator.remove();
          } else if (pos > last) {
            positionIterator.set(pos - numRemoved);
          }
        }
      }

      // With the current track gone, an empty queue stops and goes idle; otherwise shuffle modes
      // pick a new position, sequential play wraps to 0 past the end, and the new track is opened
      // asynchronously and restarted if it was playing.
      if (gotoNext) {
        if (playlist.size() == 0) {
          stopPlayback(true);
          playPos = -1;
          closeCursors();
        } else {
          if (shuffleMode != SHUFFLE_NONE) {
            playPos = getNextPosition(true);
          } else if (playPos >= playlist.size()) {
            playPos = 0;
          }

          boolean wasPlaying = isPlaying();

          stopPlayback(false);

          requestOpenCurrent();

          if (wasPlaying) {
            play();
          }
        }

        postNotifyChange(META_CHANGED);
      }
    }

    return numRemoved;
  }

  /**
   * Should be synchronized by the caller
   *
   * @param trackId 要加入的歌曲Id
   * @param position 从那个位置插入，小于0时替换整个列表，Integer.MAX_VALUE表示追加
   */
  private void enqueueTracks(long[] trackId, int position, final long sourceId, final AppUtils.SourceType sourceType) {

    // Inserts one MusicPlaybackTrack per id, carrying its index in the id array, as one block at
    // position clamped to the queue size. A track already queued, found through indexOf and
    // MusicPlaybackTrack.equals, is moved: when inserting, the old copy is removed and position
    // and playPos shift if it sat before them; when appending, only copies before playPos move to
    // the end and the rest are skipped. Example: appending [5] to [5,6,7] with playPos 2 gives
    // [6,7,5] and playPos 1.
    int trackLen = trackId.length;
    boolean append = position == Integer.MAX_VALUE;

    if (position < 0) {
      playlist.clear();
      position = 0;
    }

    playlist.ensureCapacity(playlist.size() + trackLen);

    if (position > playlist.size()) {
      position = playlist.size();
    }

    // New tracks are collected first so that the whole block is added with one addAll.
    ArrayList<MusicPlaybackTrack> tracks = new ArrayList<>(trackLen);
    for (int i = 0; i < trackId.length; i++) {
      final MusicPlaybackTrack track = new MusicPlaybackTrack(trackId[i], sourceId, sourceType, i);
      int idx = playlist.indexOf(track);

      if (idx >= 0) {//已有相同的
        if (!append) {
          playlist.remove(idx);
          if (idx < position) {
            //上移
            position--;
            if (idx < playPos) {
              // Moving item below play position up one
              playPos--;
            }
          }
          tracks.add(track);
        } else if (idx < playPos) {//追加
          playPos--;
          playlist.remove(idx);//删除已有的，添加到最后
          position--;
          tracks.add(track);
        }
      } else {
        tracks.add(track);
      }
    }
    playlist.addAll(position, tracks);

    // An empty result, such as replacing the queue with an empty id array, closes the cursors and
    // announces that the metadata is gone.
    if (playlist.size() == 0) {
      closeCursors();
      postNotifyChange(META_CHANGED);
    }
  }

  /**
   * Re-reads the row of the queue's current id from the media store; without a current track the
   * id is -1 and no row is found.
   */
  private void reloadCurrentTrackCursor() {
    updateTrackCursorById(getCurrentTrackId());
  }

  /**
   * The selection embeds the numeric id directly, so no selection arguments are needed.
   */
  private void updateTrackCursorById(long targetId) {
    updateTrackCursor(BaseColumns._ID + "=" + targetId, null);
  }

  /**
   * Copies the current trackCursor row into trackColumnValues, or clears the cache when there is
   * no cursor. The three id columns all end in _id, so a null id becomes -1 and the Long.parseLong
   * calls in the getters still work; for example a row with no album id makes getAlbumId return
   * -1.
   */
  private void readTrackColumns() {
    if (trackCursor == null) {
      Arrays.fill(trackColumnValues, null);

      trackColumnIndex.clear();
    } else {
      for (int i = 0; i < TRACK_COLUMNS.length; i++) {
        int index = trackCursor.getColumnIndex(TRACK_COLUMNS[i]);

        trackColumnIndex.put(TRACK_COLUMNS[i], index);
        trackColumnValues[i] = trackCursor.getString(index);

        if (trackColumnValues[i] == null && TRACK_COLUMNS[i].endsWith("_id")) {
          trackColumnValues[i] = "-1";
        }
      }
    }
  }

  /**
   * Replaces both cursors: the track row matching the selection is read under the service lock, a
   * failure is only printed and leaves no track row, and the album cursor is then refreshed from
   * the new album id.
   */
  private void updateTrackCursor(String selection, String[] selectionValues) {
    TimingLogger logger = new TimingLogger("TEST", "updateCursor");
    synchronized (this) {
      try {
        closeCursors();
        trackCursor = queryFirstRow(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TRACK_COLUMNS, selection, selectionValues);
        readTrackColumns();
      } catch (Throwable ex) {
        ex.printStackTrace();
      }
    }

    logger.addSplit("updateCursor");
    updateAlbumCursor();
    logger.addSplit("updateAlbumCursor");
    logger.dumpToLog();
  }

  /**
   * Same as updateTrackCursor for a URI naming one track directly; exceptions here are not caught
   * and reach openFile's caller.
   */
  private void updateTrackCursorFromUri(Uri trackUri) {
    synchronized (this) {
      closeCursors();
      trackCursor = queryFirstRow(trackUri, TRACK_COLUMNS, null, null);
      readTrackColumns();
    }

    updateAlbumCursor();
  }

  private void readAlbumColumns() {
    if (albumCursor == null) {
      Arrays.fill(albumColumnValues, null);

      albumColumnIndex.clear();
    } else {
      for (int i = 0; i < ALBUM_COLUMNS.length; i++) {
        int index = albumCursor.getColumnIndex(ALBUM_COLUMNS[i]);

        albumColumnIndex.put(ALBUM_COLUMNS[i], index);
        albumColumnValues[i] = albumCursor.getString(index);
      }
    }
  }

  /**
   * Looks up the album of the current track; an album id below 0, including the -1 used when there
   * is no track row or no album id, leaves no album cursor. The callers close the previous album
   * cursor beforehand.
   */
  private void updateAlbumCursor() {
    long albumId = getAlbumId();

    if (albumId >= 0)
      albumCursor = queryFirstRow(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, ALBUM_COLUMNS, BaseColumns._ID + "=" + albumId, null);
    else albumCursor = null;

    readAlbumColumns();
  }

  /**
   * Returns the cursor positioned on its first row, or null when the query returns null or no
   * rows, closing the empty cursor itself.
   */
  private Cursor queryFirstRow(Uri url, String[] projection, String selection, String[] selectionArgs) {
    Cursor cursor = getContentResolver().query(url, projection, selection, selectionArgs, null);

    if (cursor != null) {
      if (!cursor.moveToFirst()) {
        cursor.close();
        cursor = null;
      }
    }

    return cursor;
  }

  /**
   * Each closed cursor also re-runs its read method, keeping the cached values in step so the
   * getters return null or -1.
   */
  private synchronized void closeCursors() {
    if (trackCursor != null) {
      trackCursor.close();
      trackCursor = null;
      readTrackColumns();
    }

    if (albumCursor != null) {
      albumCursor.close();
      albumCursor = null;
      readAlbumColumns();
    }
  }

  /**
   * Opens the current track on dbPlayThread and prepares the one after it.
   */
  private void requestOpenCurrent() {
    scheduleOpenCurrent(true);
  }

  /**
   * Posts MSG_OPEN_CURRENT with arg1 1 or 0 and no deduplication, so each call opens once; callers
   * set playPos before calling, and the open happens later on dbPlayThread.
   */
  private void scheduleOpenCurrent(boolean openNext) {
    Message msg = Message.obtain(dbPlayHandler, MSG_OPEN_CURRENT, openNext ? 1 : 0, 0);
    msg.sendToTarget();
  }

  /**
   * Called to open a new file as the current track and prepare the next for
   * playback
   */
  private void openCurrentAndMaybeNext(final boolean openNext) {
    // Runs under the service lock on dbPlayThread. An empty queue or an out-of-range playPos
    // returns with nothing opened. Otherwise the current track is unloaded, its row looked up and
    // its data path opened; if that fails, tracks chosen by getNextPosition(false) are tried until
    // one opens, the queue has a single entry, there is no next position, or retryCount passes 10.
    TimingLogger logger = new TimingLogger("TEST", "handleOpenCurrentAndMaybeNext " + openNext);
    synchronized (this) {
      closeCursors();

      if (playlist.size() == 0 || playPos < 0 || playPos >= playlist.size()) {
        logger.dumpToLog();
        return;
      }

      boolean wasInit = !player.isPrepared();

      stopPlayback(false);
      logger.addSplit("stop");

      updateTrackCursorById(playlist.get(playPos).trackId);
      logger.addSplit("updateCursor");

      boolean openFailed;
      while (true) {
        // A missing row counts as a failed open in the same way as a file the player cannot
        // prepare.
        if (trackCursor != null && openFile(getDataPath())) {
          openFailed = false;
          break;
        }
        // if we get here then opening the file failed. We can close the
        // cursor now, because
        // we're either going to create a new one next, or stop trying
        closeCursors();
        // retryCount is reset by a successful openFile and when this loop gives up, so it counts
        // consecutive failures across the tracks tried.
        if (retryCount++ >= 10 || playlist.size() <= 1) {
          retryCount = 0;
          Log.w(TAG, "Failed to open file for playback");
          openFailed = true;
          break;
        }
        int pos = getNextPosition(false);
        if (pos < 0) {
          openFailed = true;
          break;
        }
        playPos = pos;
        stopPlayback(false);
        playPos = pos;
        updateTrackCursorById(playlist.get(playPos).trackId);
      }
      logger.addSplit("openFile");

      // On failure the idle alarm is armed and a playing flag is cleared with a state event; on
      // success the next track is prepared when asked.
      if (openFailed) {
        scheduleShutdown();

        if (playing) {
          playing = false;

          postNotifyChange(PLAYSTATE_CHANGED);
        }
      } else if (openNext) {
        // preparing the next track
        prepareNextTrack();
      }

      // wasInit is true when the player held nothing before, so metadata is announced here only
      // for a first successful load; most callers post META_CHANGED themselves.
      if (wasInit && player.isPrepared()) {
        postNotifyChange(META_CHANGED);
      }
    }
    logger.addSplit("end");
    logger.dumpToLog();
  }

  /**
   * Announces an unplayable track with its name in the trackname extra; callers pass the title or,
   * without one, the path.
   */
  private void broadcastTrackError(String title) {
    Intent intent = new Intent(TRACK_ERROR_ACTION);
    intent.putExtra("trackname", title);
    sendBroadcast(intent);
  }

  /**
   * Picks the queue index to play after the current one, or -1 for none; force marks a user skip,
   * which ignores repeat-current and wraps at the end without repeat-all.
   */
  private int getNextPosition(final boolean force) {
    if (playlist == null || playlist.isEmpty()) {
      return -1;
    }

    if (!force && repeatMode == REPEAT_CURRENT) {
      return playPos >= 0 ? playPos : 0;

    } else if (shuffleMode == SHUFFLE_NORMAL) {
      // Normal shuffle counts how often each position appears in playHistory plus the current one
      // and picks at random among the least counted. Example: four tracks, history [0,2] and
      // playPos 1 give counts [1,1,1,0], so 3 is chosen.
      final int size = playlist.size();
      final int[] counts = new int[size];

      for (int i = 0; i < size; i++) {
        counts[i] = 0;
      }

      final int playHistorySize = playHistory.size();
      for (int i = 0; i < playHistorySize; i++) {
        final int pos = playHistory.get(i);
        if (pos >= 0 && pos < size) {
          counts[pos] += 1;
        }
      }

      if (playPos >= 0 && playPos < size) {
        counts[playPos] += 1;
      }

      int nextCount = Integer.MAX_VALUE;
      int newNumSongsLeft = 0;

      for (int i = 0; i < counts.length; i++) {
        if (counts[i] < nextCount) {
          nextCount = counts[i];
          newNumSongsLeft = 1;
        } else if (counts[i] == nextCount) {
          newNumSongsLeft += 1;
        }
      }

      // When every position has been played equally and at least once, the round is complete:
      // without repeat-all or force this returns -1, otherwise a new round picks among all tracks.
      // Example: three tracks each counted once return -1 under REPEAT_NONE.
      if (nextCount > 0 && newNumSongsLeft == size && repeatMode != REPEAT_ALL && !force) {
        return -1;
      }

      // nextPosition is an index among the tied positions; the loop walks to that one among those
      // with the lowest count.
      int nextPosition = shuffleSelector.nextIndex(newNumSongsLeft);

      for (int i = 0; i < counts.length; i++) {
        if (counts[i] == nextCount) {
          if (nextPosition == 0) {
            return i;
          } else {
            nextPosition -= 1;
          }
        }
      }

      return -1;

    } else if (shuffleMode == SHUFFLE_AUTO) {
      // Auto shuffle tops up the queue with random library tracks and moves to the following
      // entry; fillShuffleQueue may first remove early entries, which shifts playPos.
      fillShuffleQueue();
      return playPos + 1;

    } else {
      // Sequential play: at the last track it stops without repeat-all or force, otherwise wraps
      // to 0. Example: five tracks and playPos 4 give -1 under REPEAT_NONE and 0 under REPEAT_ALL.
      if (playPos >= playlist.size() - 1) {
        if (repeatMode == REPEAT_NONE && !force) {
          return -1;
        } else if (repeatMode == REPEAT_ALL || force) {
          return 0;
        }
      } else {
        return playPos + 1;
      }
    }

    return -1;
  }

  /**
   * Computes the natural next position, without force, and hands it to setNextPosition.
   */
  private void prepareNextTrack() {
    setNextPosition(getNextPosition(false));
  }

  /**
   * Stores pos and schedules MSG_SET_NEXT_DATA_SOURCE unless one is already pending; a pending
   * message keeps its timing but reads the updated nextPos when it runs.
   */
  private synchronized void setNextPosition(int pos) {
    nextPos = pos;

    if (!dbPlayHandler.hasMessages(MSG_SET_NEXT_DATA_SOURCE)) {
      Message msg = Message.obtain(dbPlayHandler, MSG_SET_NEXT_DATA_SOURCE);
      long delay = 0L;
      // Prepare the next track at once only when the current one is about to end
      if (!player.isPrepared() || 5 * 1000 <= player.getDuration() - player.getCurrentPosition()) {
        // Example: a 200000 ms track at 196000 ms has 4000 ms left, so the next source is set at
        // once; at 100000 ms, or with nothing prepared, it waits 5000 ms.
        delay = 5 * 1000;
      }
      dbPlayHandler.sendMessageDelayed(msg, delay);
    }
  }

  /**
   * Runs on a fresh thread started by handleMessage; gives the player a content URI for the track
   * at nextPos, the external audio URI plus a slash and the id, or clears the successor when
   * nextPos is out of range.
   */
  private void setNextDataSource() {
    synchronized (this) {
      if (nextPos < 0 || playlist == null || nextPos >= playlist.size()) {
        player.setNext(null);
        return;
      }

      final long id = playlist.get(nextPos).trackId;
      player.setNext(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);
    }
  }

  /**
   * Fills allSongIds with the ids of every row flagged is_music and returns true; an empty
   * library, a null cursor or a runtime error returns false and leaves allSongIds unchanged.
   */
  private boolean loadAllSongIds() {
    Cursor cursor = null;

    try {
      cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
          MediaStore.Audio.Media._ID
      }, AudioColumns.IS_MUSIC + "=1", null, null);

      if (cursor != null && cursor.getCount() != 0) {
        final int len = cursor.getCount();
        final long[] list = new long[len];

        for (int i = 0; i < len; i++) {
          cursor.moveToNext();
          list[i] = cursor.getLong(0);
        }

        allSongIds = list;
        return true;
      }
    } catch (final RuntimeException ignored) {
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }

  /**
   * Keeps the auto-shuffle queue short and topped up: once playPos passes 10, the entries before
   * playPos - 8 are removed, leaving eight before the current one, then random library tracks are
   * appended until seven entries remain from playPos on. Example: 12 entries at playPos 8 get 7 -
   * (12 - 8) = 3 more; an empty queue with playPos -1 gets 6. allSongIds must be loaded first.
   */
  private void fillShuffleQueue() {
    boolean plChanged = false;
    if (playPos > 10) {
      removeTrackRange(0, playPos - 9);
      plChanged = true;
    }

    final int fillSize = 7;
    int numToAdd = fillSize - (playlist.size() - (playPos < 0 ? -1 : playPos));

    for (int i = 0; i < numToAdd; i++) {
      // Look back over a shrinking part of the history until an unplayed song is found
      int special = playHistory.size();

      int trackNumToAdd;

      for (;;) {
        trackNumToAdd = shuffleSelector.nextIndex(allSongIds.length);

        if (!wasRecentlyPlayed(trackNumToAdd, special)) {
          break;
        }

        // Halving the look-back ensures the search ends: it reaches 0, where wasRecentlyPlayed
        // answers false. Example: 40 history entries are checked back 40, then 20, 10, 5, 2, 1,
        // and then any pick is accepted.
        special = special / 2;
      }

      // The picked library index is recorded in playHistory, dropping the oldest entry once past
      // MAX_HISTORY_SIZE.
      playHistory.add(trackNumToAdd);

      if (playHistory.size() > MAX_HISTORY_SIZE) {
        playHistory.remove(0);
      }

      playlist.add(new MusicPlaybackTrack(allSongIds[trackNumToAdd], -1, AppUtils.SourceType.NA, -1));
      plChanged = true;
    }

    if (plChanged) {
      postNotifyChange(QUEUE_CHANGED);
    }
  }

  /**
   * True when index is among the last lookBack entries of playHistory, lookBack being capped at
   * the history size; 0 checks nothing.
   */
  private boolean wasRecentlyPlayed(final int index, int lookBack) {
    if (lookBack == 0) {
      return false;
    }

    final int historySize = playHistory.size();
    if (historySize < lookBack) {
      lookBack = historySize;
    }

    final int lastIndex = historySize - 1;
    for (int i = 0; i < lookBack; i++) {
      if (playHistory.get(lastIndex - i) == index) {
        return true;
      }
    }
    return false;
  }

  /**
   * Sends a change event 200 ms later and skips it when the same event is already pending, so
   * bursts collapse into one; the pending check compares the object by identity, which works
   * because callers pass the shared string constants.
   */
  private void postNotifyChange(final String what) {
    if (!dbPlayHandler.hasMessages(MSG_NOTIFY_CHANGE, what)) {
      Message msg = Message.obtain(dbPlayHandler, MSG_NOTIFY_CHANGE, what);
      dbPlayHandler.sendMessageDelayed(msg, ACTION_DELAY * 2);
    }
  }

  /**
   * Runs on its own thread under the service lock. It schedules a media session update first, and
   * POSITION_CHANGED stops there. Other events are broadcast with the current id, artist, album,
   * album id, title, playing flag and Song parcel, and again under the stock music action names;
   * then plays are recorded on META_CHANGED, the queue is saved, the next track is re-prepared
   * after a queue change while playing, and the notification follows PLAYSTATE_CHANGED.
   */
  private void notifyChange(final String what) {
    synchronized (this) {
      if (player == null) {
        return;
      }
      TimingLogger logger = new TimingLogger("TEST", "threadNotifyChange " + what);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        scheduleMediaSessionUpdate(what);
      }
      logger.addSplit("updateMediaSession");

      if (what.equals(POSITION_CHANGED)) {
        logger.addSplit("POSITION_CHANGED");
        logger.dumpToLog();
        return;
      }

      final Intent intent = new Intent(what);
      intent.putExtra("id", getCurrentTrackId());
      intent.putExtra("artist", getArtist());
      intent.putExtra("album", getAlbumName());
      intent.putExtra("albumid", getAlbumId());
      intent.putExtra("track", getTitle());
      intent.putExtra("playing", isPlaying());

      final Intent songIntent = new Intent(intent);
      Bundle bundle = new Bundle();
      bundle.putParcelable("song", getCurrentSong());
      songIntent.putExtras(bundle);
      logger.addSplit("makeStickyBroadcast 1");
      Log.d(TAG, "refresh notification");
      sendBroadcast(songIntent);
      logger.addSplit("sendStickyBroadcast 1");

      // Same broadcast under the stock music player's action names
      final Intent musicIntent = new Intent(intent);
      musicIntent.setAction(what.replace("musicplayer.s9music.mp3player", "com.android.music"));
      logger.addSplit("makeStickyBroadcast 2");
      sendBroadcast(musicIntent);
      logger.addSplit("sendStickyBroadcast 2");

      // Each META_CHANGED that survives the 200 ms coalescing adds the current track to recent
      // history and one play to its count.
      if (what.equals(META_CHANGED)) {
        try {
          trackStatsStore.addTrack(this, getCurrentTrackId());
          playCountStore.increasePlayCount(this, getCurrentTrackId());
        } catch (Throwable ex) {
          ex.printStackTrace();
        }
      }

      if (what.equals(QUEUE_CHANGED)) {
        BackgroundExecutor.submit(() -> saveQueue(true));
        if (isPlaying()) {
          // In shuffle modes an already chosen nextPos is kept, so a queue edit leaves the
          // upcoming track as it was; otherwise it is recomputed.
          if (nextPos >= 0 && nextPos < playlist.size() && getShuffleMode() != SHUFFLE_NONE) {
            setNextPosition(nextPos);
          } else {
            prepareNextTrack();
          }
        }
      } else {
        BackgroundExecutor.submit(() -> saveQueue(false));
      }
      logger.addSplit(what);

      if (what.equals(PLAYSTATE_CHANGED)) {
        scheduleNotificationUpdate();
      }
      logger.addSplit("updateNotification");
      logger.dumpToLog();
    }
  }

  /**
   * Replaces any pending MSG_BITMAP_CHANGE, so only the last event posted within 200 ms reaches
   * updateMediaSession.
   */
  private void scheduleMediaSessionUpdate(final String what) {
    if (dbPlayHandler.hasMessages(MSG_BITMAP_CHANGE)) {
      dbPlayHandler.removeMessages(MSG_BITMAP_CHANGE);
    }
    Message msg = Message.obtain(dbPlayHandler, MSG_BITMAP_CHANGE, what);
    dbPlayHandler.sendMessageDelayed(msg, ACTION_DELAY * 2);
  }

  /**
   * Runs on a fresh thread. META_CHANGED and QUEUE_CHANGED load the album art at 150 dp with
   * Glide's blocking get, then set the full metadata and playback state; PLAYSTATE_CHANGED and
   * POSITION_CHANGED only set the playback state; any other event changes nothing. A failed art
   * load leaves the art null.
   */
  private void updateMediaSession(final String what) {
    if (!what.equals(PLAYSTATE_CHANGED) && !what.equals(POSITION_CHANGED)) {
      if (what.equals(META_CHANGED) || what.equals(QUEUE_CHANGED)) {
        Bitmap albumArt;
        try {
          int artSize = DisplayUtils.dpToPx(this, 150.0f);
          albumArt = com.bumptech.glide.Glide.with(getApplicationContext()).load(AppUtils.getAlbumArtUri(getAlbumId())).asBitmap().into(artSize, artSize).get();
        } catch (Exception e) {
          e.printStackTrace();
          albumArt = null;
        }
        if (albumArt != null) {
          Bitmap.Config config = albumArt.getConfig();
          // The loaded bitmap is copied as immutable, keeping its config or using ARGB_8888 when
          // it reports none, so the session receives its own bitmap.
          albumArt = albumArt.copy(config == null ? Bitmap.Config.ARGB_8888 : config, false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          synchronized (this) {
            int playState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            // TRACK_NUMBER is the 1-based queue position and NUM_TRACKS the queue length; the art
            // is omitted when showArt is false.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString("android.media.metadata.ARTIST", getArtist())
                .putString("android.media.metadata.ALBUM_ARTIST", getAlbumArtist())
                .putString("android.media.metadata.ALBUM", getAlbumName())
                .putString("android.media.metadata.TITLE", getTitle())
                .putLong("android.media.metadata.DURATION", getDuration())
                .putLong("android.media.metadata.TRACK_NUMBER", getQueuePosition() + 1)
                .putLong("android.media.metadata.NUM_TRACKS", getQueueLength())
                .putString("android.media.metadata.GENRE", getGenre())
                .putBitmap("android.media.metadata.ALBUM_ART", !showArt ? null : albumArt)
                .build());
            // The position is captured at this moment with speed 1.0, from which controllers
            // extrapolate the playing position.
            mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(playState, getPosition(), 1.0f).setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());
          }
        }
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      synchronized (this) {
        int playState = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(playState, getPosition(), 1.0f).setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT).build());
      }
    }
  }

  private void setVectorImage(Context context, RemoteViews views, int viewId, int drawableId) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      views.setImageViewResource(viewId, drawableId);
    } else {
      // Older RemoteViews can't inflate vector drawables, draw them into a bitmap
      Drawable drawable = VectorDrawableCompat.create(context.getResources(), drawableId, null);
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      views.setImageViewBitmap(viewId, bitmap);
    }
  }

  /**
   * Builds the custom notification: tapping opens the launch activity tagged as coming from the
   * notification, and the four buttons send toggle, next, close and forced previous to this
   * service. The play button icon follows isPlaying, notificationTime is set on the first build
   * and reused as the timestamp, and swiping the notification away sends DELETE_NOTIFICATION.
   */
  private Notification buildNotification(int notificationId) {
    Intent intent = FullScreenLauncher.getLaunchIntent(this);
    intent.putExtra("Sender", "Notification");
    // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
    // intent's extras.
    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
    views.setOnClickPendingIntent(R.id.iv_play_pause, buildServiceIntent(TOGGLEPAUSE_ACTION));
    views.setOnClickPendingIntent(R.id.iv_next, buildServiceIntent(NEXT_ACTION));
    views.setOnClickPendingIntent(R.id.iv_close, buildServiceIntent(CLOSE_NOTIFICATION));
    views.setOnClickPendingIntent(R.id.iv_pre, buildServiceIntent(PREV_FORCE_ACTION));
    views.setTextViewText(R.id.tv_text1, getTitle());
    views.setTextViewText(R.id.tv_text2, getArtist());
    if (isPlaying()) {
      setVectorImage(this, views, R.id.iv_play_pause, R.drawable.icon_pause_vector);
    } else {
      setVectorImage(this, views, R.id.iv_play_pause, R.drawable.icon_play_vector);
    }
    setVectorImage(this, views, R.id.iv_pre, R.drawable.icon_pre_vector);
    setVectorImage(this, views, R.id.iv_next, R.drawable.icon_next_vector);
    setVectorImage(this, views, R.id.iv_close, R.drawable.icon_close_vector);
    setVectorImage(this, views, R.id.iv_icon, R.drawable.ic_default_transparent_song_icon);

    Uri artUri = AppUtils.getAlbumArtUri(getAlbumId());
    int iconSize = DisplayUtils.dpToPx(this, 70.0f);
    if (notificationTime == 0) {
      notificationTime = System.currentTimeMillis();
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_notification).setContent(views).setContentIntent(contentIntent).setWhen(notificationTime)
        .setDeleteIntent(buildServiceIntent(DELETE_NOTIFICATION));
    if (AppUtils.needsNotificationWorkaround()) {
      builder.setShowWhen(false);
    }
    Notification notification = builder.build();

    // The album art is loaded asynchronously into the notification's icon view
    com.bumptech.glide.request.target.NotificationTarget target = new com.bumptech.glide.request.target.NotificationTarget(this, views, R.id.iv_icon, notification, notificationId);
    com.bumptech.glide.Glide.with(this).load(artUri).asBitmap().override(iconSize, iconSize).dontAnimate().into(target);
    return notification;
  }

  /**
   * These PendingIntents share request code 0 but differ by action, so each button gets its own;
   * the Sender extra selects the analytics label in handleCommandIntent.
   */
  private final PendingIntent buildServiceIntent(final String action) {
    ComponentName serviceName = new ComponentName(this, MusicService.class);
    Intent intent = new Intent(action);
    intent.setComponent(serviceName);
    intent.putExtra("Sender", "Notification");
    return PendingIntent.getService(this, 0, intent, 0);
  }

  /**
   * Writes the restorable state. With full, the queue and, in shuffle modes, a copy of playHistory
   * go to the playlist store on the io scheduler, and the storage id is saved. Every call stores
   * the position, the seek position when the player is prepared, and both modes; nothing is
   * written while storage is ejected.
   */
  private void saveQueue(final boolean full) {
    if (!storageReady) {
      return;
    }

    SharedPreferences.Editor editor = prefs.edit();
    if (full) {
      Completable.fromAction(() -> {
        // The history copy is made when the io task runs, and the store receives the copy rather
        // than the live list.
        LinkedList<Integer> history = new LinkedList<>(playHistory);
        playlistStore.savePlaylist(this, playlist, shuffleMode == SHUFFLE_NONE ? null : history);
      }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
      }, e -> e.printStackTrace());
      editor.putInt("cardid", storageId);
    }
    logger.log("Saved current pos is:" + playPos + " song name:" + getTitle());
    editor.putInt("curpos", playPos);
    if (player.isPrepared()) {
      editor.putLong("seekpos", player.getCurrentPosition());
    }
    editor.putInt("repeatmode", repeatMode);
    editor.putInt("shufflemode", shuffleMode);
    editor.apply();
  }

  /**
   * Restores whenever runtime permissions don't apply, and with READ_EXTERNAL_STORAGE granted
   * where they do.
   */
  private void restoreIfPermitted() {
    if (AppUtils.needsRuntimePermission()) {
      if (PermissionChecker.hasPermission(this, "android.permission.READ_EXTERNAL_STORAGE")) {
        restoreInBackground();
      }
    } else {
      restoreInBackground();
    }
  }

  /**
   * Runs restoreState on the single-thread scheduler and, on success, posts queue and metadata
   * events from the main thread; errors are only printed.
   */
  private void restoreInBackground() {
    Disposable disposable = Completable.fromAction(this::restoreState).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
      postNotifyChange(QUEUE_CHANGED);
      postNotifyChange(META_CHANGED);
    }, e -> {
      e.printStackTrace();
    });
    disposables.add(disposable);
  }

  /**
   * Loads the saved queue only when the saved storage id matches the current one. A saved position
   * outside the queue, or a current track the player cannot open, clears the queue. If the track
   * row is missing, one retry of the whole restore is scheduled after RELOAD_INTERVAL (3000 ms).
   * Then the seek position is clamped and the repeat and shuffle modes validated, auto shuffle
   * falling back to none when the library can't be loaded.
   */
  private void restoreState() {
    try {
      // Media-store corrections for .ape files run before the queue rows are looked up.
      updateApeMetadata(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    updateCardId();
    int id = storageId;
    logger.log("card id is:" + id);
    // Without a saved id, id stays equal to storageId and the queue is loaded.
    if (prefs.contains("cardid")) {
      id = prefs.getInt("cardid", ~storageId);
      logger.log("saved card id is:" + id);
    }

    if (id == storageId) {
      playlist.clear();
      playlist.addAll(playlistStore.loadPlaylist(this));
    }
    logger.log("Playlist size is :" + playlist.size());

    if (playlist.size() > 0) {
      final int pos = prefs.getInt("curpos", 0);
      if (pos < 0 || pos >= playlist.size()) {
        logger.log("Playlist is cleared due to position:" + pos);
        playlist.clear();
        return;
      }
      playPos = pos;
      updateTrackCursorById(playlist.get(playPos).trackId);
      if (trackCursor == null) {
        if (!loadPending) {
          loadPending = true;
          dbPlayHandler.sendEmptyMessageDelayed(MSG_RESTORE_DATA, RELOAD_INTERVAL);
        }
      }

      synchronized (this) {
        closeCursors();
        // A retryCount of 20 makes openCurrentAndMaybeNext give up on the first failure, so a
        // restore never moves on to a different track.
        retryCount = 20;
        openCurrentAndMaybeNext(true);
        if (!player.isPrepared()) {
          logger.log("Playlist is cleared due to player not initialized:");
          playlist.clear();
          return;
        }
      }

      long seekPosition = prefs.getLong("seekpos", 0);

      // A saved position outside the track restarts at 0; for example seekpos 250000 in a 200000
      // ms track starts at 0.
      seekTo(
          seekPosition < 0 || seekPosition >= getDuration() ? 0 : seekPosition);

      int repeatMode = prefs.getInt("repeatmode", REPEAT_NONE);

      if (repeatMode != REPEAT_ALL && repeatMode != REPEAT_CURRENT) {
        repeatMode = REPEAT_NONE;
      }
      this.repeatMode = repeatMode;

      int shuffleMode = prefs.getInt("shufflemode", SHUFFLE_NONE);
      if (shuffleMode != SHUFFLE_AUTO && shuffleMode != SHUFFLE_NORMAL) {
        shuffleMode = SHUFFLE_NONE;
      }

      if (shuffleMode != SHUFFLE_NONE) {
        // Shuffle history is restored for both shuffle modes, sized against the restored queue.
        playHistory = playlistStore.loadShuffleHistory(this, playlist.size());
      }

      if (shuffleMode == SHUFFLE_AUTO && !loadAllSongIds()) {
        shuffleMode = SHUFFLE_NONE;
      }

      this.shuffleMode = shuffleMode;
    }

    logger.log("Play pos after reload is:" + playPos + " song name:" + getTitle() + " song id:" + getCurrentTrackId());
  }

  /**
   * Opens path as the current track and returns whether the player prepared it. With no row
   * loaded, the path picks the lookup: a media-store audio URI, a files URI read by id, a
   * downloads URI redirected to its media-provider URI or shown by title only, or a plain path
   * matched against the data column. A lookup that finds a row replaces the queue with that one
   * track; failure broadcasts a track error and goes idle.
   */
  public boolean openFile(final String path) {
    synchronized (this) {
      if (path == null) {
        return false;
      }

      if (trackCursor == null) {
        Uri uri = Uri.parse(path);
        long trackId = -1;
        try {
          // The last path segment counts as a media-store id only if it parses as a number;
          // otherwise trackId stays -1 and the two media-store branches below are skipped.
          trackId = Long.valueOf(uri.getLastPathSegment());
        } catch (NumberFormatException ex) {
          // not a media store id
        }
        boolean pathMatched;
        if (trackId != -1 && path.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
          updateTrackCursorFromUri(uri);
          pathMatched = true;
        } else if (trackId != -1 && path.startsWith(MediaStore.Files.getContentUri("external").toString())) {
          updateTrackCursorById(trackId);
          pathMatched = true;
        } else if (path.startsWith("content://downloads/")) {
          // If the download was scanned by the media scanner it has a media provider uri
          String mpUri = queryUriColumn(this, uri, "mediaprovider_uri");
          if (!TextUtils.isEmpty(mpUri)) {
            // The recursive call still sees no row loaded, so it takes one of the other branches
            // for the media-provider URI.
            if (openFile(mpUri)) { // try to open again if we find it
              postNotifyChange(META_CHANGED);
              return true;
            }
            return false;
          }
          // Use the title if we can't find a path to the file.
          openTitleOnlyCursor(this, uri);
          // A title-only download leaves the queue untouched.
          pathMatched = false;
        } else {
          updateTrackCursor(AudioColumns.DATA + "=?", new String[] {
              path
          });
          pathMatched = true;
        }

        try {
          if (trackCursor != null && pathMatched) {
            playlist.clear();
            playlist.add(new MusicPlaybackTrack(getAudioId(), -1, AppUtils.SourceType.NA, -1));
            postNotifyChange(QUEUE_CHANGED);
            playPos = 0;
            playHistory.clear();
          }
        } catch (UnsupportedOperationException ex) {
          // keep going with the opened file
        }
      }

      // 打开新文件时取消待处理的下一首准备
      if (dbPlayHandler.hasMessages(MSG_SET_NEXT_DATA_SOURCE)) {
        dbPlayHandler.removeMessages(MSG_SET_NEXT_DATA_SOURCE);
      }
      currentPath = path;
      player.open(currentPath);
      // retryCount is reset only on success, so openCurrentAndMaybeNext can count failures across
      // the tracks it tries.
      if (player.isPrepared()) {
        retryCount = 0;
        return true;
      } else {
        final String title = getTitle();
        broadcastTrackError(!TextUtils.isEmpty(title) ? title : path);
        stopPlayback(true);

        return false;
      }
    }
  }

  // 构建临时表结构，容纳title
  private void openTitleOnlyCursor(final Context context, final Uri fromServiceUri) {
    // Replaces the cursors with a one-row MatrixCursor holding only the download's title, so
    // getTitle works while ids read as -1 and other fields as null.
    synchronized (MusicService.this) {
      closeCursors();

      MatrixCursor cursor = new MatrixCursor(TRACK_COLUMNS);
      cursor.addRow(new Object[] {
          null, null, null, queryUriColumn(this, fromServiceUri, "title"), null, null, null, null
      }); // total 8
      trackCursor = cursor;

      trackCursor.moveToFirst();
      readTrackColumns();
    }
  }

  // 读取Uri中的某一列
  private String queryUriColumn(final Context context, final Uri uri, final String key) {
    // Returns the first row's value of column key from uri, or null when the query returns null or
    // no rows; the finally block closes the cursor on every path.
    Cursor downloadCursor = null;
    try {
      final String[] queryCols = new String[] {
          key,
      };
      downloadCursor = context.getContentResolver().query(uri, queryCols,
          null, null, null);
      if (downloadCursor == null || !downloadCursor.moveToFirst()) {
        return null;
      }
      return downloadCursor.getString(0);
    } finally {
      if (downloadCursor != null) {
        downloadCursor.close();
      }
    }
  }

  public int getAudioSessionId() {
    synchronized (this) {
      return player.getAudioSessionId();
    }
  }

  /**
   * Number of storage mounts seen by the mount receiver.
   */
  public int getChangeCount() {
    return changeCount;
  }

  //========= Shuffle Mode listener start===========
  public int getShuffleMode() {
    return shuffleMode;
  }

  /**
   * Applies mode when it differs from the current one, or on any call while the queue is empty.
   * Auto shuffle replaces the queue with random library tracks and plays from the first, or falls
   * back to none when no music is found; other modes only recompute the next track. The modes are
   * then saved and SHUFFLEMODE_CHANGED posted, except on the auto path, which posts META_CHANGED.
   */
  public void setShuffleMode(final int mode) {

    synchronized (this) {
      if (shuffleMode != mode || playlist.size() <= 0) {
        shuffleMode = mode;
        if (shuffleMode == SHUFFLE_AUTO) {
          if (loadAllSongIds()) {
            logger.log("play list cleared due to make auto shuffle mode");
            playlist.clear();
            fillShuffleQueue();
            playPos = 0;
            requestOpenCurrent();
            play();
            postNotifyChange(META_CHANGED);
            return;
          } else {
            shuffleMode = SHUFFLE_NONE;
          }
        } else {
          prepareNextTrack();
        }
        saveQueue(false);
        postNotifyChange(SHUFFLEMODE_CHANGED);
      }
    }
  }

  //========= Shuffle Mode listener end===========

  //========= Repeat Mode listener start===========
  public int getRepeatMode() {
    return repeatMode;
  }

  /**
   * The next track is recomputed because the repeat mode changes what getNextPosition returns.
   */
  public void setRepeatMode(final int repeatMode) {
    synchronized (this) {
      this.repeatMode = repeatMode;
      prepareNextTrack();
      saveQueue(false);
      postNotifyChange(REPEATMODE_CHANGED);
    }
  }
  //========= Repeat Mode listener end===========

  /*===PlayList related methods===*/

  public int removeTrackById(final long id) {
    // Removes every entry with this id one at a time through removeTracks, stepping i back after
    // each removal so the entry that moved into i is checked too; returns the number removed.
    int result = 0;
    synchronized (this) {
      int i = 0;
      while (i < playlist.size()) {
        if (playlist.get(i).trackId == id) {
          result += removeTracks(i, i);
          i--;
        }
        i++;
      }
    }
    if (result > 0) {
      postNotifyChange(QUEUE_CHANGED);
    }
    return result;
  }

  /**
   * Removes the entry only when the position still holds this id, so a stale position from a
   * client removes nothing.
   */
  public boolean removeTrackIfMatches(final long id, final int position) {
    boolean result = false;
    synchronized (this) {
      if (position >= 0 && position < playlist.size() && playlist.get(position).trackId == id) {
        result = removeTrackRange(position, position) > 0;
      }
    }
    return result;
  }

  /**
   * Public form of removeTracks that also posts QUEUE_CHANGED when anything was removed.
   */
  public int removeTrackRange(final int first, final int last) {
    final int result = removeTracks(first, last);
    if (result > 0) {
      postNotifyChange(QUEUE_CHANGED);
    }
    return result;
  }

  public int getQueuePosition() {
    synchronized (this) {
      return playPos;
    }
  }

  /**
   * Jumps to index without recording history: the current track is unloaded, index opened
   * asynchronously and played. An index outside the queue makes the open return without loading
   * anything. Auto shuffle then tops up the queue.
   */
  public void setQueuePosition(final int index) {
    synchronized (this) {
      stopPlayback(false);
      playPos = index;
      requestOpenCurrent();
      play();

      postNotifyChange(META_CHANGED);
      if (shuffleMode == SHUFFLE_AUTO) {
        fillShuffleQueue();
      }
    }
  }

  public int getHistorySize() {
    synchronized (this) {
      return playHistory.size();
    }
  }

  /**
   * Returns -1 for a position outside the history.
   */
  public int getHistoryAt(int pos) {
    synchronized (this) {
      return pos >= 0 && pos < playHistory.size() ? playHistory.get(pos) : -1;
    }
  }

  public int[] getHistoryArray() {
    synchronized (this) {
      int[] array = new int[playHistory.size()];
      for (int i = 0; i < playHistory.size(); i++) {
        array[i] = playHistory.get(i);
      }
      return array;
    }
  }

  /**
   * Id of the loaded track row, as opposed to getCurrentTrackId, which reads the queue; -1 without
   * a row.
   */
  public long getAudioId() {
    return trackCursor == null ? -1 : Long.parseLong(trackColumnValues[trackColumnIndex.get(BaseColumns._ID)]);
  }

  /**
   * These getters read the cached row under the service lock and return null, or -1 for ids, when
   * no track row is loaded.
   */
  public String getDataPath() {
    synchronized (this) {
      return trackCursor == null ? null : trackColumnValues[trackColumnIndex.get(AudioColumns.DATA)];
    }
  }

  public String getAlbumName() {
    synchronized (this) {
      return trackCursor == null ? null : trackColumnValues[trackColumnIndex.get(AudioColumns.ALBUM)];
    }
  }

  public String getTitle() {
    synchronized (this) {
      return trackCursor == null ? null : trackColumnValues[trackColumnIndex.get(MediaStore.Audio.Media.TITLE)];
    }
  }

  /**
   * Looks up the genres of the queue's current id through the platform genre URI for that audio id
   * and returns the first name, or null; the id is narrowed to int for that call.
   */
  public String getGenre() {
    synchronized (this) {
      if (trackCursor == null || playPos < 0 || playPos >= playlist.size()) {
        return null;
      }
      Cursor cursor = null;
      try {
        String[] mCursorCols = new String[] {
            "name"
        };
        Uri uri = MediaStore.Audio.Genres.getContentUriForAudioId("external", (int) playlist.get(playPos).trackId);
        cursor = getContentResolver().query(uri, mCursorCols, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
          return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
      return null;
    }
  }

  public String getArtist() {
    synchronized (this) {
      return trackCursor == null ? null : trackColumnValues[trackColumnIndex.get(AudioColumns.ARTIST)];
    }
  }

  /**
   * Album artist from the album row, null when no album row is loaded.
   */
  public String getAlbumArtist() {
    synchronized (this) {
      return albumCursor == null ? null : albumColumnValues[albumColumnIndex.get(MediaStore.Audio.Media.ARTIST)];
    }
  }

  public long getAlbumId() {
    synchronized (this) {
      return trackCursor == null ? -1 : Long.parseLong(trackColumnValues[trackColumnIndex.get(AudioColumns.ALBUM_ID)]);
    }
  }

  public long getArtistId() {
    synchronized (this) {
      return trackCursor == null ? -1 : Long.parseLong(trackColumnValues[trackColumnIndex.get(AudioColumns.ARTIST_ID)]);
    }
  }

  public Song getCurrentSong() {
    synchronized (this) {
      if (trackCursor == null) {
        return null;
      }

      long id = Long.parseLong(trackColumnValues[trackColumnIndex.get(BaseColumns._ID)]);
      long albumId = Long.parseLong(trackColumnValues[trackColumnIndex.get(AudioColumns.ALBUM_ID)]);
      long artistId = Long.parseLong(trackColumnValues[trackColumnIndex.get(AudioColumns.ARTIST_ID)]);
      String albumName = trackColumnValues[trackColumnIndex.get(AudioColumns.ALBUM)];
      String artistName = trackColumnValues[trackColumnIndex.get(AudioColumns.ARTIST)];
      String title = trackColumnValues[trackColumnIndex.get(MediaStore.Audio.Media.TITLE)];
      String path = trackColumnValues[trackColumnIndex.get(AudioColumns.DATA)];

      //currently not set year and track fields
      final Song song = new Song(id, albumId, artistId, title, artistName,
          albumName, (int) getDuration(), 0, 0, path);

      return song;
    }
  }

  /**
   * Id from the queue at playPos, or -1 when there is none or the player is not prepared.
   */
  public long getCurrentTrackId() {
    final MusicPlaybackTrack track = getCurrentTrack();
    return track != null ? track.trackId : -1;
  }

  public MusicPlaybackTrack getCurrentTrack() {
    return getTrackAt(playPos);
  }

  /**
   * Returns null while the player is not prepared, even for a valid index, so notifyChange and
   * binder callers see no current track while a track loads.
   */
  public synchronized MusicPlaybackTrack getTrackAt(int index) {
    if (index >= 0 && index < playlist.size() && player.isPrepared()) {
      return playlist.get(index);
    }

    return null;
  }

  public long getNextTrackId() {
    synchronized (this) {
      if (nextPos < 0 || nextPos >= playlist.size() || !player.isPrepared()) {
        return -1;
      }
      return playlist.get(nextPos).trackId;
    }
  }

  /**
   * Looks at the previous position without popping shuffle history.
   */
  public long getPreviousId() {
    synchronized (this) {
      if (!player.isPrepared()) return -1;
      final int pos = getPreviousPosition(false);

      if (pos < 0 || pos >= playlist.size()) return -1;

      return playlist.get(pos).trackId;
    }
  }

  /**
   * Clamps the target into 0..duration and seeks, returning the clamped target rather than the
   * position the player reached, or -1 when nothing is prepared. Example: 250000 in a 200000 ms
   * track seeks to 200000.
   */
  public long seekTo(long desiredPos) {
    synchronized (this) {
      long result = -1;
      if (!player.isPrepared()) return result;

      if (desiredPos < 0) desiredPos = 0;
      else if (desiredPos > player.getDuration()) desiredPos = player.getDuration();

      result = player.seekTo(desiredPos);
      postNotifyChange(POSITION_CHANGED);

      return result;
    }
  }

  /**
   * Seeks relative to the current position across track boundaries: a negative result goes to the
   * previous track and seeks back from its end, and one past the end goes to the next track and
   * carries the overshoot. Example: at 3000 ms in a 200000 ms track, +199000 gives 202000, so next
   * and seek to 2000.
   */
  public void seekBy(long msDown) {
    synchronized (this) {
      if (!player.isPrepared()) {
        return;
      }

      final long newPos = getPosition() + msDown;
      final long curDuration = getDuration();

      if (newPos < 0) {
        // move to previous
        previous(true);
        seekTo(newPos + getDuration());
      } else if (newPos >= curDuration) {
        // move to next
        next(true);
        seekTo(newPos - curDuration);
      } else {
        // move together
        seekTo(newPos);
      }
    }
  }

  /**
   * 0 whenever nothing is prepared.
   */
  public long getPosition() {
    if (player.isPrepared()) return player.getCurrentPosition();
    return 0;
  }

  public long getDuration() {
    if (player.isPrepared()) return player.getDuration();
    return 0;
  }

  public long[] getQueueIds() {
    synchronized (this) {
      final int len = playlist.size();
      final long[] list = new long[len];

      for (int i = 0; i < len; i++) {
        list[i] = playlist.get(i).trackId;
      }

      return list;
    }
  }

  public long getTrackIdAt(int position) {
    synchronized (this) {
      if (position >= 0 && position < playlist.size()) {
        return playlist.get(position).trackId;
      }

      return -1;
    }
  }

  public int getQueueLength() {
    synchronized (this) {
      return playlist.size();
    }
  }

  /**
   * Reflects the requested state: startPlayback sets it before the player actually starts, and
   * handlePlay can clear it again.
   */
  public boolean isPlaying() {
    return playing;
  }

  /**
   * Acts only on a real change, or when playing and started disagree. Stopping clears started,
   * folds and saves the played time, arms the idle alarm and notes the pause time; notify posts
   * PLAYSTATE_CHANGED. Example: startPlayback sets playing while started is false, so handlePlay's
   * setPlaying(true, true) still runs and posts the state change.
   */
  private void setPlaying(final boolean isPlaying, boolean notify) {
    if (!isPlaying) started = false;

    if (playing != isPlaying || started != playing) {
      //仅在状态变化的时候保存，多次触发保存无意义

      // Set playing state
      updatePlayedTime(playing, isPlaying, !isPlaying);
      playing = isPlaying;

      //更新定时器
      if (!playing) {
        scheduleShutdown();
        pausedAtMillis = System.currentTimeMillis();
      }

      if (notify) {
        postNotifyChange(PLAYSTATE_CHANGED);
      }
    }
  }

  /**
   * True while playing or within IDLE_DELAY (five minutes) of the last pause; pausedAtMillis
   * starts at 0, so before any pause this is false unless playing.
   */
  private boolean shouldKeepForeground() {
    return isPlaying() || (System.currentTimeMillis() - pausedAtMillis < IDLE_DELAY);
  }

  /**
   * Replaces the queue with the given tracks and opens one of them
   *
   * @param list 歌曲Id列表
   * @param position 歌曲在列表中的位置，小于0时随机选择
   * @param sourceId Source data id
   * @param sourceType 来源信息
   */
  public void openQueue(final long[] list, int position, final long sourceId, final AppUtils.SourceType sourceType) {
    // Replaces the queue only when the ids differ from it in order or length, then sets playPos, a
    // random index when position is negative, clears shuffle history and opens the track
    // asynchronously. Auto shuffle becomes normal shuffle. Playback is not started here; when the
    // notification is still meant to show, playing is set false directly and the notification
    // refreshed.
    TimingLogger logger = new TimingLogger("TEST", "open " + position + "  " + System.currentTimeMillis());
    synchronized (this) {
      if (shuffleMode == SHUFFLE_AUTO) {
        shuffleMode = SHUFFLE_NORMAL;
      }

      final long oldId = getCurrentTrackId();
      final int listlength = list.length;
      boolean newlist = true;
      if (playlist.size() == listlength) {
        newlist = false;
        for (int i = 0; i < listlength; i++) {
          if (list[i] != playlist.get(i).trackId) {
            newlist = true;
            break;
          }
        }
      }
      logger.addSplit("check newlist " + newlist);

      //更新列表内容
      if (newlist) {
        enqueueTracks(list, -1, sourceId, sourceType);
        postNotifyChange(QUEUE_CHANGED);
      }
      logger.addSplit("process newlist");

      //更新当前位置
      if (position >= 0) {
        playPos = position;
      } else {
        playPos = shuffleSelector.nextIndex(playlist.size());
      }
      playHistory.clear();
      logger.addSplit("misc");

      //打开和播放
      requestOpenCurrent();
      logger.addSplit("openCurrentAndNext");
      // getCurrentTrackId already reads the queue at the new playPos here, before the open has
      // run, and gives -1 while the player is unprepared.
      if (oldId != getCurrentTrackId()) {
        postNotifyChange(META_CHANGED);
      }

      if (shouldKeepForeground()) {
        this.playing = false;
        scheduleNotificationUpdate();
      }
      logger.addSplit("notify change " + (oldId != getCurrentTrackId()));

    }

    logger.dumpToLog();
  }

  /**
   * Stops playback
   */
  public void stop() {
    stopPlayback(true);
  }

  /**
   * Starts or resumes playback
   */
  public void play() {
    startPlayback(true);
  }

  /**
   * Starts or resumes playback
   */
  public void startPlayback(boolean fromPlay) {
    // Marks playing at once, without notifying, so isPlaying answers true immediately; the real
    // start is left to handlePlay on dbPlayThread, and fromPlay selects between recomputing the
    // next track and reusing nextPos.
    setPlaying(true, false);
    Message msg = Message.obtain(dbPlayHandler, MSG_START_PLAYBACK, fromPlay ? 1 : 0, 0);
    msg.sendToTarget();
  }

  /**
   * Starts playback on dbPlayThread; without audio focus nothing is started. It moves the
   * equalizer to a new audio session, activates the media session, prepares the next track and
   * refreshes an end-of-track sleep timer. A prepared player is started with a fade in; an empty
   * queue switches to auto shuffle over the library; otherwise the playing flag is cleared.
   */
  private void handlePlay(boolean fromPlay) {
    TimingLogger logger = new TimingLogger("TEST", "handlePlay " + fromPlay);

    final int status = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
      logger.dumpToLog();
      return;
    }
    logger.addSplit("request audio focus");

    logger.addSplit("sendBroadcast");

    // init equalizer for current mediaPlayer
    final int audioSessionId = getAudioSessionId();
    Log.e(TAG, "play song:" + audioSessionId + " last:" + lastEqualizerSession);

    if (audioSessionId != lastEqualizerSession) {
      Log.e(TAG, "Start equalizer");
      if (lastEqualizerSession != -1) {
        EqualizerService.updateAudioSession(this, false, lastEqualizerSession);
        EqualizerService.updateAudioSession(this, true, lastEqualizerSession);
      }

      EqualizerService.updateAudioSession(this, false, audioSessionId);
      EqualizerService.startWithSession(this, true, audioSessionId);

      lastEqualizerSession = audioSessionId;
    }
    logger.addSplit("reInitializeEffects");

    audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

    synchronized (this) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mediaSession.setActive(true);
      }
      logger.addSplit("mediaSession");

      if (fromPlay) {
        prepareNextTrack();
      } else {
        setNextPosition(nextPos);
      }
      logger.addSplit("setNextTrack");

      if (sleepTrackId >= 0) {
        if (getCurrentTrackId() == sleepTrackId && player.isPrepared()) {
          // The end-of-track target time is recomputed from the current position on each start,
          // and a different track cancels the timer.
          sleepTimerAt = System.currentTimeMillis() + player.getDuration() - player.getCurrentPosition();
        } else {
          sleepTrackId = -1;
          sleepTimerAt = -1;
        }
      }

      if (player.isPrepared()) {
        long duration = player.getDuration();

        // Starting within the last 2000 ms of a track longer than 2000 ms moves to the next track
        // first, unless repeating the current one. Example: a 180000 ms track at 178500 ms moves
        // on.
        if (repeatMode != REPEAT_CURRENT && duration > 2000 && player.getCurrentPosition() >= duration - 2000) {
          next(true);
        }
        logger.addSplit("gotoNext");

        player.start();
        logger.addSplit("start");

        // Remove fading down message and fade the volume up
        playbackHandler.removeMessages(FADE_DOWN);
        // FADE_UP raises the volume by 0.01 every 10 ms, so from 0 after a focus regain it takes
        // about a second to reach full volume.
        playbackHandler.sendEmptyMessage(FADE_UP);

        setPlaying(true, true);

        started = true;
        logger.addSplit("misc");

        cancelShutdown();
        logger.addSplit("cancelShutdown");

        // Update the notification
        scheduleNotificationUpdate();
        logger.addSplit("updateNotification");

        postNotifyChange(META_CHANGED);
        logger.addSplit("notifyChange");

      } else if (playlist.size() <= 0) {
        // This is mostly so that if you press 'play' on a bluetooth device
        // the music will play your entire music library.
        setPlaying(false, false);
        setShuffleMode(SHUFFLE_AUTO);
      } else {
        setPlaying(false, false);
      }
      logger.addSplit("end");
      logger.dumpToLog();

    }
  }

  /**
   * Temporarily pauses playback.
   */
  public void pause() {
    // Cancels any fade-in and, when playing, closes the audio effect control session for the
    // player's session, pauses the player and posts metadata and state changes; when already
    // paused it only refreshes the notification.
    synchronized (this) {
      playbackHandler.removeMessages(FADE_UP);
      if (playing) {
        final Intent intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
        sendBroadcast(intent);

        player.pause();
        postNotifyChange(META_CHANGED);
        setPlaying(false, true);
      } else {
        scheduleNotificationUpdate();
      }
    }
  }

  /**
   * Changes from the current track to the next track
   */
  public void next(boolean force) {
    // Moves to getNextPosition(force): an empty queue only arms the idle alarm, no next position
    // ends the playing state, and otherwise the current track is unloaded, the position recorded
    // in shuffle history, and the new one opened asynchronously and played.
    synchronized (this) {
      if (playlist.size() <= 0) {
        scheduleShutdown();
        return;
      }

      int pos = getNextPosition(force);

      if (pos < 0) {
        setPlaying(false, true);
        return;
      }

      stopPlayback(false);

      setQueuePositionWithHistory(pos);

      requestOpenCurrent();

      play();
      postNotifyChange(META_CHANGED);
    }
  }

  /**
   * In shuffle modes the position being left goes into playHistory, which drops its oldest entry
   * past 1000, and then playPos is set.
   */
  public void setQueuePositionWithHistory(int pos) {
    synchronized (this) {
      if (shuffleMode != SHUFFLE_NONE) {
        playHistory.add(playPos);
        if (playHistory.size() > 1000) {
          playHistory.remove(0);
        }
      }

      playPos = pos;
    }
  }

  /**
   * Moves to the previous position, popping it from history in normal shuffle, opens it without
   * preparing a successor and plays; play's handlePlay prepares the next track afterwards. Nothing
   * happens when there is no previous position.
   */
  public void previous(boolean forcePrevious) {
    synchronized (this) {
      final int pos = getPreviousPosition(true);

      if (pos >= 0) {
        playPos = pos;
        stopPlayback(false);

        scheduleOpenCurrent();
        play();
        postNotifyChange(META_CHANGED);
      }
    }
  }

  /**
   * Normal shuffle returns the last history entry, removing it when asked, or -1 for an empty
   * history; other modes step back one and wrap from 0 to the last index. Example: five tracks at
   * playPos 0 give 4, and an empty queue gives -1.
   */
  public int getPreviousPosition(boolean removeFromHistory) {
    synchronized (this) {
      if (shuffleMode == SHUFFLE_NORMAL) {
        final int historySize = playHistory.size();

        if (historySize == 0) {
          return -1;
        }

        final Integer position = playHistory.get(historySize - 1);

        if (removeFromHistory) {
          playHistory.remove(historySize - 1);
        }

        return position.intValue();

      } else {
        if (playPos > 0) {
          return playPos - 1;
        } else {
          return playlist.size() - 1;
        }
      }
    }
  }

  /**
   * Opens the current track without preparing the next one.
   */
  private void scheduleOpenCurrent() {
    scheduleOpenCurrent(false);
  }

  /**
   * Moves the item at index1 to index2.
   *
   * @param from The index of the item to move.
   * @param to The index to move the item to.
   */
  public void moveTrack(int from, int to) {
    // Indexes at or past the end are clamped to the last one. playPos follows the moved track, or
    // shifts by one when the move passes over it. Example: from 2 to 5 turns playPos 4 into 3 and
    // playPos 2 into 5; from 5 to 2 turns playPos 3 into 4.
    synchronized (this) {

      if (from >= playlist.size()) {
        from = playlist.size() - 1;
      }

      if (to >= playlist.size()) {
        to = playlist.size() - 1;
      }

      if (from == to) {
        return;
      }

      final MusicPlaybackTrack track = playlist.remove(from);

      if (from < to) {
        playlist.add(to, track);
        if (playPos == from) {
          playPos = to;
        } else if (playPos >= from && playPos <= to) {
          playPos--;
        }
      } else if (to < from) {
        playlist.add(to, track);
        if (playPos == from) {
          playPos = to;
        } else if (playPos >= to && playPos <= from) {
          playPos++;
        }
      }

      postNotifyChange(QUEUE_CHANGED);
    }
  }

  /**
   * @param list The list to enqueue
   * @param action 2 inserts after the current track, anything else appends
   * @param sourceId The source
   * @param sourceType The source type
   */
  public void enqueueNext(long[] list, final int action, final long sourceId, final AppUtils.SourceType sourceType) {

    // Action 2 inserts right after the current track when another track follows it and makes the
    // first inserted track the next one; otherwise, including when the current track is last, the
    // ids are appended. With no current position, playback then starts from the first entry.
    synchronized (this) {
      if (action == 2 && playPos + 1 < playlist.size()) {
        enqueueTracks(list, playPos + 1, sourceId, sourceType);
        nextPos = playPos + 1;
        postNotifyChange(QUEUE_CHANGED);
      } else {
        enqueueTracks(list, Integer.MAX_VALUE, sourceId, sourceType);
        postNotifyChange(QUEUE_CHANGED);
      }

      // Start playing if nothing was selected yet
      if (playPos < 0) {
        playPos = 0;

        requestOpenCurrent();
        play();
        postNotifyChange(META_CHANGED);
      }
    }
  }

  /**
   * Cycles only between none and repeat-current, and turning repeat-current on also switches
   * shuffle off.
   */
  private void toggleRepeat() {
    if (repeatMode == REPEAT_NONE) {
      setRepeatMode(REPEAT_CURRENT);
      if (shuffleMode != SHUFFLE_NONE) {
        setShuffleMode(SHUFFLE_NONE);
      }
    } else {
      setRepeatMode(REPEAT_NONE);
    }
  }

  /**
   * Turns normal or auto shuffle off, or turns none into normal shuffle.
   */
  private void toggleShuffle() {
    if (shuffleMode == SHUFFLE_NONE) {
      setShuffleMode(SHUFFLE_NORMAL);
    } else if (shuffleMode == SHUFFLE_NORMAL || shuffleMode == SHUFFLE_AUTO) {
      setShuffleMode(SHUFFLE_NONE);
    }
  }

  /**
   * Refresh the queue
   */
  public void refresh() {
    // REFRESH goes through notifyChange like the other events, so it is broadcast with the current
    // track extras and saves the queue.
    postNotifyChange(REFRESH);
  }

  /**
   * Indicate data set of playlist changes
   */
  public void playlistChanged() {
    postNotifyChange(PLAYLIST_CHANGED);
  }

  /**
   * Posting META_CHANGED rebuilds the session metadata with or without art.
   */
  public void setShowArt(boolean showAlbumCover) {
    showArt = showAlbumCover;
    postNotifyChange(META_CHANGED);
  }

  /**
   * Handles the MSG_ codes posted to dbPlayHandler. Opening a track and starting playback run on
   * dbPlayThread itself; setting the next source, change events and media session updates each run
   * on a newly started thread; the notification update is posted to the main thread.
   */
  @Override
  public void handleMessage(Message msg) {

    switch (msg.what) {
      case MSG_SET_NEXT_DATA_SOURCE:
        new Thread() {
          @Override
          public void run() {
            setNextDataSource();
          }
        }.start();
        break;

      case MSG_OPEN_CURRENT:
        openCurrentAndMaybeNext(msg.arg1 != 0);
        break;

      case MSG_NOTIFY_CHANGE: {
        final String what = (String) msg.obj;
        new Thread() {
          @Override
          public void run() {
            notifyChange(what);
          }
        }.start();
        break;
      }

      case MSG_START_PLAYBACK:
        handlePlay(msg.arg1 != 0);
        break;

      case MSG_UPDATE_NOTIFICATION:
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            updateForeground();
          }
        });
        break;

      case MSG_BITMAP_CHANGE: {
        final String what = (String) msg.obj;
        new Thread() {
          @Override
          public void run() {
            updateMediaSession(what);
          }
        }.start();
        break;
      }

      case MSG_SLEEP_TIMER:
        // At or past the deadline playback pauses and the timer is cleared. A wall-clock timer
        // with more than a second left sleeps until 500 ms before the end; later checks and track
        // timers poll every 500 ms. Example: 600000 ms left waits 599500 ms, then polls until it
        // expires.
        if (sleepTimerAt > 0) {
          final long remaining = getSleepRemaining();

          if (remaining <= 0) {
            pause();

            sleepTimerAt = -1;
            sleepTrackId = -1;
          } else {
            if (sleepTrackId < 0 && remaining > 1000) {
              dbPlayHandler.sendEmptyMessageDelayed(MSG_SLEEP_TIMER, remaining - 500);
            } else {
              dbPlayHandler.sendEmptyMessageDelayed(MSG_SLEEP_TIMER, 500);
            }
          }
        }
        break;

      case MSG_RESTORE_DATA:
        // loadPending stays true after this retry, so restoreState schedules no further retry
        // until a storage mount clears it.
        restoreIfPermitted();
        break;

      default:
        break;
    }
  }

  // Part of sleep timer
  public void setSleepTimer(long duration) {
    // A positive duration pauses after that many milliseconds; a negative one while playing pauses
    // at the end of the current track; anything else, or a track with no time left, cancels the
    // timer. The handler then checks the timer at once.
    boolean success = true;
    if (duration > 0) {
      sleepTimerAt = System.currentTimeMillis() + duration;
      sleepTrackId = -1;
    } else if (duration < 0 && isPlaying()) {
      final long seek = getDuration() - getPosition();

      if (seek > 0) {
        sleepTimerAt = System.currentTimeMillis() + seek;
        sleepTrackId = getCurrentTrackId();
      } else {
        success = false;
      }
    } else {
      success = false;
    }

    if (!success) {
      sleepTimerAt = -1;
      sleepTrackId = -1;
    }

    dbPlayHandler.sendEmptyMessage(MSG_SLEEP_TIMER);
  }

  /**
   * Milliseconds until the timer pauses playback: for a track timer the track's remaining time, or
   * -1 once another track plays; otherwise the deadline minus now, which is negative when no timer
   * is set because sleepTimerAt is then -1.
   */
  public synchronized long getSleepRemaining() {
    if (sleepTrackId >= 0 && sleepTimerAt > 0) {
      if (player.isPrepared() && getCurrentTrackId() == sleepTrackId) {
        return player.getDuration() - player.getCurrentPosition();
      } else {
        return -1;
      }
    } else {
      return sleepTimerAt - System.currentTimeMillis();
    }
  }

  /**
   * Adds each Messenger once, using equals to spot duplicates.
   */
  public void addClient(Messenger messenger) {
    synchronized (clientsLock) {
      if (!clients.contains(messenger)) {
        clients.add(messenger);
      }
    }
  }

  public void removeClient(Messenger messenger) {
    synchronized (clientsLock) {
      clients.remove(messenger);
    }
  }

  public void setMediaSessionActive(boolean active) {
    if (mediaSession != null) {
      mediaSession.setActive(active);
    }
  }

  /**
   * playedSeconds is the running total in seconds; playStartSeconds is when the current playing
   * interval began, or -1.
   */
  private long playStartSeconds, playedSeconds;

  /**
   * Folds the running interval into the total without saving and restarts it at now while playing.
   */
  public long getPlayedTime() {
    updatePlayedTime(playing, playing, false);
    return playedSeconds;
  }

  /**
   * If wasPlaying, adds now minus playStartSeconds to the total and restarts the interval at now;
   * a stopped state then clears the start and a playing one sets it if unset, and storeValue
   * persists the total. Example: start 1000 s, now 1060 s and wasPlaying adds 60 s.
   */
  private synchronized void updatePlayedTime(boolean wasPlaying, boolean isPlaying, boolean storeValue) {
    long now = System.currentTimeMillis() / 1000;

    if (wasPlaying) {
      if (playStartSeconds > 0 && now > playStartSeconds) {
        playedSeconds += now - playStartSeconds;
      }
      playStartSeconds = now;
    }

    if (!isPlaying) {
      playStartSeconds = -1;
    } else {
      if (playStartSeconds < 0) {
        playStartSeconds = now;
      }
    }

    if (storeValue) {
      prefs.edit().putLong("played_time", playedSeconds).apply();
    }
  }

  /**
   * Sends a fresh copy of message to each client, removing any whose send throws RemoteException,
   * then recycles the original, so callers must not reuse message afterwards.
   */
  private void broadcastToClients(Message message) {
    synchronized (clientsLock) {
      Iterator<Messenger> iterator = clients.iterator();

      while (iterator.hasNext()) {
        Message messageCopy = Message.obtain(message);

        try {
          iterator.next().send(messageCopy);
        } catch (RemoteException ignored) {
          iterator.remove();

          messageCopy.recycle();
        }
      }
    }

    message.recycle();
  }

  /**
   * Random index source over a given range; each pick is remembered in history and recentSet, and
   * when history reaches MAX_HISTORY_SIZE the oldest half leaves both.
   */
  private static final class ShuffleSelector {
    private final LinkedList<Integer> history = new LinkedList<>();
    private final TreeSet<Integer> recentSet = new TreeSet<>();
    private final Random random = new Random();
    private int lastPick;

    public ShuffleSelector() {
    }

    /**
     * randomRange must be positive, since Random.nextInt throws otherwise.
     */
    public int nextIndex(int randomRange) {
      int next;
      do {
        next = random.nextInt(randomRange);
      } while (next == lastPick && randomRange > 1 && !recentSet.contains(next));

      lastPick = next;
      history.add(lastPick);
      recentSet.add(lastPick);

      trimHistory();

      return next;
    }

    private void trimHistory() {
      if (!history.isEmpty() && history.size() >= MAX_HISTORY_SIZE) {
        // Math.max keeps at least one removal per trim; with 1000 this removes 500.
        for (int i = 0; i < Math.max(1, MAX_HISTORY_SIZE / 2); i++) {
          recentSet.remove(history.removeFirst());
        }
      }
    }
  }

  /**
   * Holds the current IMediaPlayer and an optional prepared successor. Each open tries the Android
   * player first and falls back to the IJK player when preparing fails; prepared tells whether the
   * current player holds a usable source. Completion and error callbacks report through handler
   * with the TRACK_ codes, and the service is held only through a weak reference.
   */
  private static final class MediaPlayerWrapper implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    private final WeakReference<MusicService> serviceRef;

    private IMediaPlayer player;

    private IMediaPlayer nextPlayer;

    private String nextPath;

    private String pendingPath;

    private boolean prepared = false;
    /**
     * True while a synchronous prepare runs; getDuration and getCurrentPosition then answer 0 for
     * the IJK player.
     */
    private volatile boolean preparing = false;

    private Handler handler;

    public MediaPlayerWrapper(MusicService service) {
      serviceRef = new WeakReference<>(service);
      player = createPlayer(false, service);
    }

    /**
     * forceNative selects IjkMediaPlayer, otherwise AndroidMediaPlayer; both are asked to hold a
     * partial wake lock while playing.
     */
    private IMediaPlayer createPlayer(boolean forceNative, MusicService service) {
      // 替换解码器
      IMediaPlayer iplayer;
      if (forceNative) {
        iplayer = new IjkMediaPlayer();
      } else {
        iplayer = new AndroidMediaPlayer();
      }

      iplayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
      return iplayer;
    }

    public void open(String path) {
      openInternal(path, false);
    }

    /**
     * Prepares path on the current player, first replacing an IJK player with an Android one
     * unless forced. If the Android player fails, it is released and the call repeats once with a
     * new IJK player; a failure there leaves prepared false. A success clears any successor.
     */
    public void openInternal(String path, boolean forceNative) {
      try {
        preparing = true;
        pendingPath = path;
        if (!forceNative && (player instanceof IjkMediaPlayer)) {
          player.release();
          player = createPlayer(false, serviceRef.get());
        }

        prepared = prepareSource(player, path);
        preparing = false;

        if (prepared) {
          setNext(null);
        } else {
          // Retry with the native player when the Android one fails
          if (!forceNative && (player instanceof AndroidMediaPlayer)) {
            player.release();
            player = createPlayer(true, serviceRef.get());
            openInternal(pendingPath, true);
          }
        }

      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }

    /**
     * Resets the player, sets a content URI or file path and prepares synchronously; any exception
     * returns false, and the listeners are attached only after success.
     */
    private boolean prepareSource(IMediaPlayer player, String path) {
      try {
        player.reset();

        // 临时避免双加载
        if (player instanceof IjkMediaPlayer) {
          ((IjkMediaPlayer) player).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
        }

        player.setOnPreparedListener(null);

        if (path.startsWith("content://")) {
          player.setDataSource(serviceRef.get(), Uri.parse(path));
        } else {
          player.setDataSource(path);
        }

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.prepare();
      } catch (final IOException e) {
        e.printStackTrace();
        return false;
      } catch (final IllegalArgumentException e) {
        e.printStackTrace();
        return false;
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }

      player.setOnCompletionListener(this);
      player.setOnErrorListener(this);
      return true;
    }

    public void setNext(String path) {
      setNextInternal(path, false);
    }

    /**
     * Detaches and releases any previous successor, then for a non-null path prepares a new player
     * on the same audio session and chains it with setNextMediaPlayer. A failing Android successor
     * is retried with IJK; that one is not chained but kept as nextPlayer, and onCompletion
     * switches to it and starts it.
     */
    public void setNextInternal(String path, boolean forceNative) {
      nextPath = null;
      if (player != null) {
        try {
          player.setNextMediaPlayer(null);
        } catch (IllegalArgumentException e) {
          Log.i(TAG, "Next media player is current one, continuing");
        } catch (IllegalStateException e) {
          Log.e(TAG, "Media player not initialized!");
          // An IllegalStateException here means the current player has no source, and nothing else
          // is changed.
          return;
        }
        if (nextPlayer != null) {
          nextPlayer.release();
          nextPlayer = null;
        }

        if (path != null) {
          nextPlayer = createPlayer(forceNative, serviceRef.get());
          nextPlayer.setAudioSessionId(getAudioSessionId());

          try {
            if (prepareSource(nextPlayer, path)) {
              nextPath = path;
              player.setNextMediaPlayer(nextPlayer);
            } else {
              boolean prepared = false;
              if (nextPlayer instanceof AndroidMediaPlayer) {
                nextPlayer.release();
                nextPlayer = createPlayer(true, serviceRef.get());
                prepared = prepareSource(nextPlayer, path);
              }
              if (!prepared && nextPlayer != null) {
                nextPlayer.release();
                nextPlayer = null;
              }
            }

          } catch (IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
          }
        }
      }
    }

    public void setHandler(Handler handler) {
      this.handler = handler;
    }

    public boolean isPrepared() {
      return prepared;
    }

    public void start() {
      try {
        player.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    public void reset() {
      player.reset();
      prepared = false;
    }

    public void release() {
      player.release();
      prepared = false;
    }

    public void pause() {
      try {
        player.pause();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    public long getDuration() {
      long out = 0;
      try {
        if (!(player instanceof IjkMediaPlayer) || !preparing) {
          out = player.getDuration();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return out;
    }

    public long getCurrentPosition() {
      long out = 0;
      try {
        // IJK在prepare期间无法读取位置
        if (!(player instanceof IjkMediaPlayer) || !preparing) {
          out = player.getCurrentPosition();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return out;
    }

    /**
     * Returns the requested position even when the seek throws.
     */
    public long seekTo(long whereto) {
      try {
        player.seekTo((int) whereto);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return whereto;
    }

    public void setVolume(float vol) {
      try {
        player.setVolume(vol, vol);
      } catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }

    public int getAudioSessionId() {
      int out = 0;
      try {
        out = player.getAudioSessionId();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return out;
    }

    /**
     * Only a dead media server is handled: the player is replaced with a new Android one and
     * TRACK_ERROR with the current id and title is posted 2000 ms later; true is returned only in
     * that case.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
      Log.w(TAG, "Music Server Error what: " + what + " extra: " + extra);

      boolean listenerInstalled = true;
      MusicService service = serviceRef.get();

      switch (what) {
        // Server died
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
          // Creates new player and load data
          TrackInfo out = new TrackInfo(service.getCurrentTrackId(), service.getTitle());
          // The player is rebuilt, and the service handles the song 2000 ms later through TRACK_ERROR.
          prepared = false;
          player.release();
          player = createPlayer(false, service);
          Message msg = handler.obtainMessage(TRACK_ERROR, out);
          handler.sendMessageDelayed(msg, 2000);
          break;

        // Unknown error
        default:
          listenerInstalled = false;
          break;
      }
      return listenerInstalled;
    }

    /**
     * With a successor ready, the finished player is released on the io scheduler and, back on the
     * main thread, the successor becomes current and TRACK_WENT_TO_NEXT is sent; it is started
     * here unless both are Android players.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
      if ((mp == player) && (nextPlayer != null)) {
        // Two Android players chain by themselves, otherwise the next one is started here
        boolean checkSafeRelease = (!(player instanceof AndroidMediaPlayer) || !(nextPlayer instanceof AndroidMediaPlayer));

        Completable.fromAction(() -> {
          player.release();
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(() -> {
              if (nextPlayer != null) {//nextPlayer may be set to null by other thread
                player = nextPlayer;

                nextPath = null;
                nextPlayer = null;

                handler.sendEmptyMessage(TRACK_WENT_TO_NEXT);

                if (checkSafeRelease) {
                  player.start();
                }
              }
            }, e -> {
              e.printStackTrace();
            });
      } else {
        // Acquire a temporary wakelock, since when we return from
        // this callback the MediaPlayer will release its wakelock
        // and allow the device to go to sleep.
        // This temporary wakelock is released when the RELEASE_WAKELOCK
        // message is processed, but just in case, put a timeout on it.
        serviceRef.get().wakeLock.acquire(30000L);
        handler.sendEmptyMessage(TRACK_ENDED);
        handler.sendEmptyMessage(RELEASE_WAKELOCK);
      }
    }
  }

  /**
   * Payload of TRACK_ERROR.
   */
  private static final class TrackInfo {
    public long trackId;
    public String title;

    // trackId for the removal of the track
    // title for the broadcast message
    public TrackInfo(long track, String title) {
      trackId = track;
      this.title = title;
    }
  }

  /**
   * Handles player and focus events on playerThread under the service lock; volume is the fade
   * level it last applied, from 0 after a resume to 1.0.
   */
  private static final class PlaybackHandler extends Handler {
    private final WeakReference<MusicService> serviceRef;
    private float volume = 1.0f;

    public PlaybackHandler(final MusicService service, final Looper looper) {
      super(looper);
      serviceRef = new WeakReference<MusicService>(service);
    }

    @Override
    public void handleMessage(final Message msg) {
      final MusicService service = serviceRef.get();

      // Every message is ignored while there is no player. An unprepared one still gets them: a
      // track error, a wakelock release or a focus change arrives while it is loading.
      if (service == null || service.player == null) {
        return;
      }
      synchronized (service) {
        switch (msg.what) {
          case TRACK_ENDED:
            // A finished track is scrobbled, then restarted under repeat-current or followed by
            // next(false), which stops at the end of the queue without repeat-all.
            service.scrobble();

            if (service.repeatMode == REPEAT_CURRENT) {
              service.seekTo(0);
              service.play();
            } else {
              service.next(false);
            }
            break;

          case TRACK_WENT_TO_NEXT:
            // The player has already switched to nextPos, so the queue position follows it with
            // history, the following track is prepared and the row cursor reloaded for the new
            // position.
            service.scrobble();
            service.setQueuePositionWithHistory(service.nextPos);
            service.prepareNextTrack();

            if (service.trackCursor != null) {
              service.trackCursor.close();
              service.trackCursor = null;
              service.readTrackColumns();
            }

            if (service.playPos >= 0 && service.playPos < service.playlist.size()) {
              service.updateTrackCursorById(service.playlist.get(service.playPos).trackId);
            }

            service.postNotifyChange(META_CHANGED);
            service.scheduleNotificationUpdate();
            break;

          case RELEASE_WAKELOCK:
            service.wakeLock.release();
            break;

          // An error while playing broadcasts the title and removes every queue entry with that
          // id, which moves playback on if it was current; while paused the current track is
          // reopened.
          case TRACK_ERROR:
            if (service.isPlaying()) {
              final TrackInfo trackInfo = (TrackInfo) msg.obj;

              service.broadcastTrackError(trackInfo.title);
              service.removeTrackById(trackInfo.trackId);
              break;
            }
            service.requestOpenCurrent();
            break;

          case MEDIA_FOCUS_CHANGED:
            switch (msg.arg1) {
              // Ducking lowers the volume by 0.05 every 10 ms down to 0.2, about 16 steps from
              // full volume.
              case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                removeMessages(FADE_UP);
                sendEmptyMessage(FADE_DOWN);
                break;

              case AudioManager.AUDIOFOCUS_LOSS:
              case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // A transient loss while playing arms resumeAfterFocus and a permanent loss clears
                // it; when already paused the flag is left as it was.
                if (service.isPlaying()) {
                  service.resumeAfterFocus = msg.arg1 == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
                }
                service.pause();
                break;

              case AudioManager.AUDIOFOCUS_GAIN:
                if (!service.isPlaying() && service.resumeAfterFocus) {
                  service.resumeAfterFocus = false;
                  // Resuming starts from silence, and handlePlay's FADE_UP then raises the volume
                  // over about a second.
                  volume = 0.0f;
                  service.player.setVolume(volume);

                  service.play();
                } else {
                  removeMessages(FADE_DOWN);
                  sendEmptyMessage(FADE_UP);
                }
                break;

              default:
                break;
            }
            break;

          case FADE_DOWN:
            volume -= 0.05f;
            if (volume > 0.2f) {
              sendEmptyMessageDelayed(FADE_DOWN, 10);
            } else {
              volume = 0.2f;
            }
            service.player.setVolume(volume);
            break;

          case FADE_UP:
            // Each step adds 0.01 and re-posts itself every 10 ms until full volume.
            volume += 0.01f;
            if (volume < 1.0f) {
              sendEmptyMessageDelayed(FADE_UP, 10);
            } else {
              volume = 1.0f;
            }
            service.player.setVolume(volume);
            break;

          default:
            break;
        }
      }
    }
  }

  /**
   * Content observer for the audio tables; each refresh runs on the handler given to it, 500 ms
   * after the last change in a burst.
   */
  private class MediaObserver extends ContentObserver implements Runnable {
    private Handler handler;

    public MediaObserver(Handler handler) {
      super(handler);
      this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
      // 多次变化只执行一次刷新
      handler.removeCallbacks(this);
      handler.postDelayed(this, 500);
    }

    @Override
    public void run() {
      Log.e("ELEVEN", "calling refresh!");
      MusicService.this.refresh();
    }
  }

  /**
   * Foreground states compared by updateForeground.
   */
  private static final class State {
    private static final int HANDLE_NOTHING = 0;
    private static final int HANDLE_START_FORE = 1;
    private static final int HANDLE_STOP_FORE = 2;
  }

  /**
   * Binder for clients; most calls forward to the service through a weak reference, and the
   * equalizer and effect methods return fixed values or do nothing.
   */
  private static final class MusicServiceBinder extends IMusicService.Stub {
    private final WeakReference<MusicService> serviceRef;

    private MusicServiceBinder(final MusicService service) {
      serviceRef = new WeakReference<>(service);
    }

    @Override
    public void openFile(final String path) throws RemoteException {
      serviceRef.get().openFile(path);
    }

    @Override
    public void openQueue(final long[] list, final int position, long sourceId, int sourceType) throws RemoteException {
      serviceRef.get().openQueue(list, position, sourceId, AppUtils.SourceType.fromId(sourceType));
    }

    @Override
    public void stop() throws RemoteException {
      serviceRef.get().stop();
    }

    @Override
    public void pause() throws RemoteException {
      serviceRef.get().pause();
    }

    @Override
    public void play() throws RemoteException {
      serviceRef.get().play();
    }

    @Override
    public void previous(final boolean forcePrevious) throws RemoteException {
      serviceRef.get().previous(forcePrevious);
    }

    /**
     * A next request from a client is always a forced skip.
     */
    @Override
    public void next() throws RemoteException {
      serviceRef.get().next(true);
    }

    @Override
    public void enqueueNext(final long[] list, final int action, long sourceId, int sourceType) throws RemoteException {
      serviceRef.get().enqueueNext(list, action, sourceId, AppUtils.SourceType.fromId(sourceType));
    }

    @Override
    public void moveTrack(final int from, final int to) throws RemoteException {
      serviceRef.get().moveTrack(from, to);
    }

    @Override
    public void refresh() throws RemoteException {
      serviceRef.get().refresh();
    }

    @Override
    public void playlistChanged() throws RemoteException {
      serviceRef.get().playlistChanged();
    }

    @Override
    public boolean isPlaying() throws RemoteException {
      return serviceRef.get().isPlaying();
    }

    @Override
    public long[] getQueueIds() throws RemoteException {
      return serviceRef.get().getQueueIds();
    }

    @Override
    public long getTrackIdAt(final int position) throws RemoteException {
      return serviceRef.get().getTrackIdAt(position);
    }

    @Override
    public int getQueueLength() throws RemoteException {
      return serviceRef.get().getQueueLength();
    }

    @Override
    public int getHistoryAt(final int position) throws RemoteException {
      return serviceRef.get().getHistoryAt(position);
    }

    @Override
    public int getHistorySize() throws RemoteException {
      return serviceRef.get().getHistorySize();
    }

    @Override
    public int[] getHistoryArray() throws RemoteException {
      return serviceRef.get().getHistoryArray();
    }

    @Override
    public long getDuration() throws RemoteException {
      return serviceRef.get().getDuration();
    }

    @Override
    public long getPosition() throws RemoteException {
      return serviceRef.get().getPosition();
    }

    @Override
    public long seekTo(final long position) throws RemoteException {
      return serviceRef.get().seekTo(position);
    }

    @Override
    public void seekBy(final long interval) throws RemoteException {
      serviceRef.get().seekBy(interval);
    }

    @Override
    public long getCurrentTrackId() throws RemoteException {
      return serviceRef.get().getCurrentTrackId();
    }

    @Override
    public MusicPlaybackTrack getCurrentTrack() throws RemoteException {
      return serviceRef.get().getCurrentTrack();
    }

    @Override
    public MusicPlaybackTrack getTrackAt(final int position) throws RemoteException {
      return serviceRef.get().getTrackAt(position);
    }

    @Override
    public long getNextTrackId() throws RemoteException {
      return serviceRef.get().getNextTrackId();
    }

    @Override
    public long getPreviousId() throws RemoteException {
      return serviceRef.get().getPreviousId();
    }

    @Override
    public long getArtistId() throws RemoteException {
      return serviceRef.get().getArtistId();
    }

    @Override
    public long getAlbumId() throws RemoteException {
      return serviceRef.get().getAlbumId();
    }

    @Override
    public String getArtist() throws RemoteException {
      return serviceRef.get().getArtist();
    }

    @Override
    public String getTitle() throws RemoteException {
      return serviceRef.get().getTitle();
    }

    @Override
    public String getAlbumName() throws RemoteException {
      return serviceRef.get().getAlbumName();
    }

    @Override
    public String getDataPath() throws RemoteException {
      return serviceRef.get().getDataPath();
    }

    @Override
    public Song getCurrentSong() throws RemoteException {
      return serviceRef.get().getCurrentSong();
    }

    @Override
    public int getQueuePosition() throws RemoteException {
      return serviceRef.get().getQueuePosition();
    }

    @Override
    public void setQueuePosition(final int position) throws RemoteException {
      serviceRef.get().setQueuePosition(position);
    }

    @Override
    public int getShuffleMode() throws RemoteException {
      return serviceRef.get().getShuffleMode();
    }

    @Override
    public void setShuffleMode(final int shuffleMode) throws RemoteException {
      serviceRef.get().setShuffleMode(shuffleMode);
    }

    @Override
    public int getRepeatMode() throws RemoteException {
      return serviceRef.get().getRepeatMode();
    }

    @Override
    public void setRepeatMode(final int repeatMode) throws RemoteException {
      serviceRef.get().setRepeatMode(repeatMode);
    }

    @Override
    public int removeTrackRange(final int first, final int last) throws RemoteException {
      return serviceRef.get().removeTrackRange(first, last);
    }

    @Override
    public int removeTrackById(final long id) throws RemoteException {
      return serviceRef.get().removeTrackById(id);
    }

    @Override
    public boolean removeTrackIfMatches(final long id, final int position) throws RemoteException {
      return serviceRef.get().removeTrackIfMatches(id, position);
    }

    @Override
    public int getChangeCount() throws RemoteException {
      return serviceRef.get().getChangeCount();
    }

    @Override
    public int getAudioSessionId() throws RemoteException {
      return serviceRef.get().getAudioSessionId();
    }

    @Override
    public void setShowArt(final boolean showAlbumArt) {
      serviceRef.get().setShowArt(showAlbumArt);
    }

    @Override
    public int getEqualizerState() throws RemoteException {
      return 0;
    }

    @Override
    public int getEqualizerPreset() throws RemoteException {
      return 0;
    }

    @Override
    public void setEqualizerPreset(final int on, final int presetNum) throws RemoteException {

    }

    @Override
    public int getBandLevel(final int band) throws RemoteException {
      return 0;
    }

    @Override
    public int getBandCount() throws RemoteException {
      return 0;
    }

    @Override
    public int getPresetCount() throws RemoteException {
      return 0;
    }

    @Override
    public String getPresetName(int position) throws RemoteException {
      return "";
    }

    @Override
    public int getFirstId() throws RemoteException {
      return MusicUtils.getFirstId();
    }

    @Override
    public void setFirstId(int pos) throws RemoteException {

    }

    @Override
    public int getSecondId() throws RemoteException {
      return MusicUtils.getSecondId();
    }

    @Override
    public int getEffectLevel() throws RemoteException {
      return 0;
    }

    @Override
    public void setSecondId(int pos) throws RemoteException {

    }

    @Override
    public int getEffectMinLevel() throws RemoteException {
      return 0;
    }

    @Override
    public int getEffectMaxLevel() throws RemoteException {
      return 0;
    }

    @Override
    public void resetBand(int band) throws RemoteException {

    }

    @Override
    public int getSelectedPreset() throws RemoteException {
      return -1;
    }

    @Override
    public boolean isFocusLossPaused() throws RemoteException {
      return serviceRef.get().focusLossPaused;
    }

    @Override
    public void setEffectsStopped(boolean stop) throws RemoteException {

    }

    @Override
    public void setEffectsFlag(boolean flag) throws RemoteException {

    }

    @Override
    public void setEffectValue(int value) throws RemoteException {

    }

    @Override
    public void setSleepTimer(final long duration) throws RemoteException {
      serviceRef.get().setSleepTimer(duration);
    }

    @Override
    public long getSleepRemaining() throws RemoteException {
      return serviceRef.get().getSleepRemaining();
    }

    @Override
    public void addClient(Messenger messenger) throws RemoteException {
      serviceRef.get().addClient(messenger);
    }

    @Override
    public void removeClient(Messenger messenger) throws RemoteException {
      serviceRef.get().removeClient(messenger);
    }

    @Override
    public long getPlayedTime() throws RemoteException {
      return serviceRef.get().getPlayedTime();
    }

    @Override
    public void setMediaSessionActive(boolean active) throws RemoteException {
      serviceRef.get().setMediaSessionActive(active);
    }

    @Override
    public void reloadCurrentTrackCursor() throws RemoteException {
      serviceRef.get().reloadCurrentTrackCursor();
    }
  }
}

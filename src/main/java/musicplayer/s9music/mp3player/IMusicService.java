/*
 * Declares every call a bound client can make on the playback service, from queue and transport
 * control to equalizer, sleep timer and media session settings. Every method except setShowArt
 * declares RemoteException, and MusicController turns that exception into a default answer. The
 * nested Stub is a Binder that also implements this interface, so a concrete service binder
 * supplies all the methods. A client turns the IBinder it receives on binding back into this
 * interface through asInterface.
 */
package musicplayer.s9music.mp3player;

import android.os.Binder;
import android.os.IBinder;
import android.os.Messenger;
import android.os.RemoteException;

import musicplayer.s9music.mp3player.helpers.MusicPlaybackTrack;
import musicplayer.s9music.mp3player.models.Song;

/**
 * What MusicService offers its bound clients. The service runs in the app's own process, so the
 * binder it hands out is the Stub itself and calls reach it directly.
 */
public interface IMusicService {

    void openFile(String path) throws RemoteException;

    void openQueue(long[] list, int position, long sourceId, int sourceType) throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    /**
     * MusicController.playOrPause asks isPlaying first and then calls either pause or play.
     */
    void play() throws RemoteException;

    void previous(boolean forcePrevious) throws RemoteException;

    void next() throws RemoteException;

    void enqueueNext(long[] list, int action, long sourceId, int sourceType) throws RemoteException;

    void moveTrack(int from, int to) throws RemoteException;

    void refresh() throws RemoteException;

    void playlistChanged() throws RemoteException;

    /**
     * MusicController answers false while nothing is bound.
     */
    boolean isPlaying() throws RemoteException;

    long[] getQueueIds() throws RemoteException;

    long getTrackIdAt(int position) throws RemoteException;

    /**
     * Together with getQueuePosition, bounds the rows a client can address by queue index.
     */
    int getQueueLength() throws RemoteException;

    int getHistoryAt(int position) throws RemoteException;

    int getHistorySize() throws RemoteException;

    int[] getHistoryArray() throws RemoteException;

    long getDuration() throws RemoteException;

    long getPosition() throws RemoteException;

    /**
     * Returns a long, which MusicController.seek discards.
     */
    long seekTo(long position) throws RemoteException;

    void seekBy(long interval) throws RemoteException;

    long getCurrentTrackId() throws RemoteException;

    MusicPlaybackTrack getCurrentTrack() throws RemoteException;

    MusicPlaybackTrack getTrackAt(int position) throws RemoteException;

    /**
     * MusicController answers -1 when unbound, so -1 is the client's value for no next track.
     */
    long getNextTrackId() throws RemoteException;

    long getPreviousId() throws RemoteException;

    long getArtistId() throws RemoteException;

    long getAlbumId() throws RemoteException;

    String getArtist() throws RemoteException;

    String getTitle() throws RemoteException;

    String getAlbumName() throws RemoteException;

    String getDataPath() throws RemoteException;

    Song getCurrentSong() throws RemoteException;

    /**
     * QueueAdapter compares this with row indexes to pick the highlighted row; MusicController
     * answers -1 when unbound, which matches no row.
     */
    int getQueuePosition() throws RemoteException;

    void setQueuePosition(int position) throws RemoteException;

    int getShuffleMode() throws RemoteException;

    void setShuffleMode(int shuffleMode) throws RemoteException;

    /**
     * MusicController reads 1 as LOOP_ONE, 2 as LOOP_ALL and any other value as NONE.
     */
    int getRepeatMode() throws RemoteException;

    void setRepeatMode(int repeatMode) throws RemoteException;

    int removeTrackRange(int first, int last) throws RemoteException;

    int removeTrackById(long id) throws RemoteException;

    boolean removeTrackIfMatches(long id, int position) throws RemoteException;

    int getChangeCount() throws RemoteException;

    /**
     * EqualizerActivity treats 0 as no session, which is also MusicController's answer when
     * unbound.
     */
    int getAudioSessionId() throws RemoteException;

    /**
     * The only method here that declares no RemoteException.
     */
    void setShowArt(boolean showAlbumArt);

    int getEqualizerState() throws RemoteException;

    int getEqualizerPreset() throws RemoteException;

    void setEqualizerPreset(int on, int presetNum) throws RemoteException;

    int getBandLevel(int band) throws RemoteException;

    int getBandCount() throws RemoteException;

    int getPresetCount() throws RemoteException;

    String getPresetName(int position) throws RemoteException;

    int getFirstId() throws RemoteException;

    void setFirstId(int pos) throws RemoteException;

    int getSecondId() throws RemoteException;

    int getEffectLevel() throws RemoteException;

    void setSecondId(int pos) throws RemoteException;

    int getEffectMinLevel() throws RemoteException;

    int getEffectMaxLevel() throws RemoteException;

    void resetBand(int band) throws RemoteException;

    int getSelectedPreset() throws RemoteException;

    boolean isFocusLossPaused() throws RemoteException;

    void setEffectsStopped(boolean stop) throws RemoteException;

    void setEffectsFlag(boolean flag) throws RemoteException;

    void setEffectValue(int value) throws RemoteException;

    void setSleepTimer(long duration) throws RemoteException;

    long getSleepRemaining() throws RemoteException;

    /**
     * Registers a Messenger; removeClient takes the same Messenger back.
     */
    void addClient(Messenger messenger) throws RemoteException;

    void removeClient(Messenger messenger) throws RemoteException;

    long getPlayedTime() throws RemoteException;

    void setMediaSessionActive(boolean active) throws RemoteException;

    void reloadCurrentTrackCursor() throws RemoteException;

    /**
     * The binder the service returns from onBind. It is only ever used inside this process.
     */
    public abstract static class Stub extends Binder implements IMusicService {

        /**
         * Holds no state; a concrete subclass supplies every interface method.
         */
        public Stub() {
        }

        /**
         * The bound service's binder as the interface, or null when it is not this service's.
         */
        public static IMusicService asInterface(IBinder binder) {
            // A binder from another process, or null, is not a Stub, so the instanceof test fails
            // for both.
            if (binder instanceof Stub) {
                return (Stub) binder;
            }
            // MusicController stores this null, so the controller then behaves as unbound.
            return null;
        }
    }
}

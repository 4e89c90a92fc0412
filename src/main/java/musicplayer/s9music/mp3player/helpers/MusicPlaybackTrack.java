package musicplayer.s9music.mp3player.helpers;

import android.os.Parcel;
import android.os.Parcelable;

import musicplayer.s9music.mp3player.utils.AppUtils;

/**
 * One entry of the playing queue: the song, where it was queued from and its position there.
 * Two entries are equal when they hold the same song, so a song queued again is found in the
 * queue (MusicService moves it rather than queueing it twice).
 */
public class MusicPlaybackTrack implements Parcelable {

    public static final Creator<MusicPlaybackTrack> CREATOR = new Creator<MusicPlaybackTrack>() {
        @Override
        public MusicPlaybackTrack createFromParcel(Parcel source) {
            return new MusicPlaybackTrack(source.readLong(), source.readLong(),
                    AppUtils.SourceType.fromId(source.readInt()), source.readInt());
        }

        @Override
        public MusicPlaybackTrack[] newArray(int size) {
            return new MusicPlaybackTrack[size];
        }
    };

    public final long trackId;
    public final long sourceId;
    public final AppUtils.SourceType sourceType;
    public final int sourcePosition;

    public MusicPlaybackTrack(long trackId, long sourceId, AppUtils.SourceType sourceType,
                              int sourcePosition) {
        this.trackId = trackId;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.sourcePosition = sourcePosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(trackId);
        dest.writeLong(sourceId);
        dest.writeInt(sourceType == null ? AppUtils.SourceType.NA.id : sourceType.id);
        dest.writeInt(sourcePosition);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MusicPlaybackTrack)) {
            return false;
        }
        return trackId == ((MusicPlaybackTrack) o).trackId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(trackId);
    }
}

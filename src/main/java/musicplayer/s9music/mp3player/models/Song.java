/*
 * Models one audio track from the Android MediaStore: its ids, tags, duration and size, plus an
 * approximate bitrate and a lossless flag taken from the file extension. buildQuery and
 * getProjection describe the MediaStore query whose rows the Cursor constructor reads, so the
 * projection must list every column that constructor asks for. Songs move between components as
 * Parcelables, and the write and read order must match. Equality rests on the three ids plus
 * title, album and artist.
 */
package musicplayer.s9music.mp3player.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.utils.AppContextHolder;
import musicplayer.s9music.mp3player.utils.AppSettings;
import musicplayer.s9music.mp3player.utils.AppUtils;

public class Song extends MediaItem implements Parcelable, Serializable {
  public final long songId;
  public final long artistId;
  public final long albumId;
  /**
   * title, artist and album can change, and equals and hashCode read them, so changing one while
   * the song is a HashSet member or HashMap key leaves it in the wrong bucket.
   */
  public String title;
  public String artist;
  public String album;
  public final int duration;
  public final int trackNumber;
    /**
     * Approximate kilobits per second (bytes times 8 over milliseconds), or -1 when duration is
     * not positive.
     */
    public final int bitrate;
    public final boolean lossless;
  /**
   * Bytes; it stays 0 for songs built from a Parcel or through the protected constructor, since
   * neither path receives a size.
   */
  public final long size;
    public final String path;

  public Song() {
    songId = -1;
    artistId = -1;
    albumId = -1;
    this.title = "";
    this.artist = "";
    this.album = "";
    duration = -1;
    trackNumber = -1;
      bitrate = -1;
      path = "";
    size = 0;
      lossless = false;
  }

  /**
   * getColumnIndexOrThrow throws IllegalArgumentException when the query lacks a column, which is
   * why getProjection lists all ten columns read here.
   */
  public Song(Cursor cursor) {
    songId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
    this.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    artistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
    this.artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
    albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
    this.album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
    duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
    int ftrackNumber = cursor.getInt(cursor.getColumnIndexOrThrow("track"));
    // keep only the part below 1000
    while(ftrackNumber >= 1000) ftrackNumber -= 1000;
    trackNumber = ftrackNumber;
    path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
    size = cursor.getInt(cursor.getColumnIndexOrThrow("_size"));
    // Example: 8,000,000 bytes over 200,000 ms gives 64,000,000 / 200,000 = 320, the threshold
    // showQualityBadge checks; size is long, so size * 8 is computed in long.
    bitrate = (int)((duration > 0) ? ((size * 8) / duration) : -1);
    lossless = isLossless(path);
  }

  public Song(long songId, long albumId, long artistId, String title, String artist, String album, int duration, int trackNumber, int size, String path) {
    this.songId = songId;
    this.albumId = albumId;
    this.artistId = artistId;
    this.title = title;
    this.artist = artist;
    this.album = album;
    this.duration = duration;
    this.trackNumber = trackNumber;
    this.size = size;
                            // The 8L literal widens the product to long so large sizes do not
                            // overflow before the division.
                            this.bitrate = (duration > 0) ? (int) (size * 8L / this.duration) : -1;
    lossless = isLossless(path);
      this.path = path;
  }
/**
 * Takes bitrate and lossless as already computed instead of deriving them, and always sets size to
 * 0.
 */
protected Song(long songId, long albumId, long artistId, String title, String artist, String album,
      int duration, int trackNumber, int bitrate, boolean lossless, String path){
    this.songId = songId;
    this.albumId = albumId;
    this.artistId = artistId;
    this.title = title;
    this.artist = artist;
    this.album = album;
    this.duration = duration;
    this.trackNumber = trackNumber;
    this.bitrate = bitrate;
    this.lossless = lossless;
    this.path = path;
    this.size = 0;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one method alone
   * misreads every field after the change.
   */
  protected Song(Parcel in) {
    this.albumId = in.readLong();
    this.album = in.readString();
    this.artistId = in.readLong();
    this.artist = in.readString();
    this.duration = in.readInt();
    this.songId = in.readLong();
    this.title = in.readString();
    this.trackNumber = in.readInt();
      this.bitrate = in.readInt();
      this.lossless = in.readByte() != 0;
      this.path = in.readString();
      this.size = 0;
  }

  public static String[] getProjection() {
    return new String[]{"_id", "_data", "title", "artist_id",
        "artist", "album_id", "album", "duration", "track", "_size"};
  }

  /**
   * Matches only external-storage rows flagged as music with a non-empty title, ordered by the
   * user's saved song sort setting; the filter is literal, so there are no selection arguments.
   */
  public static QueryBuilder buildQuery() {
    StringBuilder selection = new StringBuilder();
    selection.append("is_music = 1")
        .append(" AND title !=''");

      String sortOrder = AppSettings.getInstance(AppContextHolder.getInstance().getContext()).getSongSortOrder();

    QueryBuilder queryBuilder = new QueryBuilder.Builder()
        .setUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
        .setProjection(getProjection())
        .setSelection(selection.toString())
        .setSelectionArgs((String[])null)
            .setSortOrder(sortOrder)
        .build();

    return queryBuilder;
  }

  public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
    @Override
    public Song createFromParcel(Parcel source) {
      return new Song(source);
    }

    @Override
    public Song[] newArray(int size) {
      return new Song[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.albumId);
    dest.writeString(this.album);
    dest.writeLong(this.artistId);
    dest.writeString(this.artist);
    dest.writeInt(this.duration);
    dest.writeLong(this.songId);
    dest.writeString(this.title);
    dest.writeInt(this.trackNumber);
      dest.writeInt(this.bitrate);
      dest.writeByte((byte) (this.lossless ? 1 : 0));
      dest.writeString(this.path);
  }

    /**
     * Compares the text from the last dot onward, lower-cased, so "Track.FLAC" counts as lossless,
     * while null, an empty path or a path with no dot does not; a dot only in a folder name gives
     * a suffix like ".dir/track", which matches no case.
     */
    private boolean isLossless(String path) {
        if (path != null && path.length() > 0) {
            int lastdot = path.lastIndexOf(".");
            if (lastdot >= 0) {
                String ext = path.substring(lastdot);
                switch (ext.toLowerCase()) {
                    case ".wav":
                    case ".flac":
                    case ".ape":
                        return true;
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * Lossless is checked before bitrate, so a FLAC file shows the HQ badge whatever its size;
     * otherwise 320 or more shows the 320k badge, and anything lower, including -1, hides the view
     * with GONE.
     */
    public void showQualityBadge(ImageView imageView) {
        com.afollestad.appthemeengine.util.TintHelper.setTint(imageView, AppUtils.getAccentColor(imageView.getContext()));

        if(lossless){
            imageView.setImageResource(R.drawable.rate_hq);
            imageView.setVisibility(View.VISIBLE);
        } else if(bitrate >= 320){
            imageView.setImageResource(R.drawable.rate_320k);
            imageView.setVisibility(View.VISIBLE);
        } else{
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a SongSelection never equals a plain Song with the
        // same fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Song song = (Song) o;

        if (songId != song.songId || artistId != song.artistId || albumId != song.albumId) {
            return false;
        }
        if (title != null ? !title.equals(song.title) : song.title != null) {
            return false;
        }
        if (album != null ? !album.equals(song.album) : song.album != null) {
            return false;
        }
        return artist != null ? artist.equals(song.artist) : song.artist == null;

    }

    @Override
    public int hashCode() {
        // Folds each 64-bit id into 32 bits, as Long.hashCode does, then combines the same six
        // fields that equals compares.
        int result = (int) (songId ^ (songId >>> 32));
        result = 31 * result + (int) (artistId ^ (artistId >>> 32));
        result = 31 * result + (int) (albumId ^ (albumId >>> 32));
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (album != null ? album.hashCode() : 0);
        result = 31 * result + (artist != null ? artist.hashCode() : 0);
        return result;
    }
}

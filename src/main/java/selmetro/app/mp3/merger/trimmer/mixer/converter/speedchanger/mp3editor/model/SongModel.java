/*
 * Holds one library song and carries it between screens. The full constructor turns null strings
 * into empty ones and sets key to id. The Parcel constructor chains to it in the order
 * writeToParcel writes the fields, then reads key last, so a key changed after construction
 * survives the trip.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One song of the media library. Passed between screens as a Parcelable or a Serializable extra;
 * duration is in milliseconds. A new SongModel() holds empty strings, never nulls.
 */
public class SongModel implements Parcelable, Serializable {
    public long id;
    public long albumId;
    public long artistId;
    /** Unique per song: the media library id. */
    public long key;
    public String title = "";
    public String artist = "";
    public String album = "";
    public int duration;
    public int track;
    public String path = "";

    public SongModel() {
    }

    public SongModel(long id, long albumId, long artistId, String title, String artist, String album, int duration, int track, String path) {
        this.id = id;
        this.key = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title == null ? "" : title;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.duration = duration;
        this.track = track;
        this.path = path == null ? "" : path;
    }

    /**
     * Reads id, albumId, artistId, title, artist, album, duration, track, path, then key. Any
     * change to writeToParcel's order must be copied here, or the fields shift into one another.
     */
    protected SongModel(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readInt(), in.readString());
        key = in.readLong();
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    /** The line under the title: the artist and the album. */
    public String getSubtitle() {
        // With artist X and album Y this gives X - Y, and with an empty album just X. An empty
        // artist with album Y gives a leading space, a dash and Y.
        return album.isEmpty() ? artist : artist + " - " + album;
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(duration);
        dest.writeInt(track);
        dest.writeString(path);
        dest.writeLong(key);
    }

    public static final Creator<SongModel> CREATOR = new Creator<SongModel>() {
        @Override
        public SongModel createFromParcel(Parcel in) {
            return new SongModel(in);
        }

        @Override
        public SongModel[] newArray(int size) {
            return new SongModel[size];
        }
    };
}

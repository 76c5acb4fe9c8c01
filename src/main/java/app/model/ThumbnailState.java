package app.model;

import android.graphics.Bitmap;

/**
 * State 0 means pending and 2 means loaded. Only the bitmap constructor can store any other value.
 */
public class ThumbnailState {
    public int state;                         /* 0: pending load; 2: loaded */
    public boolean audio = false, other = false;
    public boolean video = false;
    public boolean pinned = false, locked = false, hidden = false, selected = false;
    public boolean camera = false;            /* set for items created from a media type code */
    public boolean dirty = false;             // set when marked ready
    public Bitmap bitmap = null;

    /**
     * A default item starts as loaded with no bitmap.
     */
    public ThumbnailState() {
        bitmap = null;
        state = 2;
    }

    public boolean isLoaded() {
        return state == 2;
    }

    public boolean isPending() {
        return state == 0;
    }

    /**
     * Nothing in this class resets dirty once it is set.
     */
    public void markReady() {
        state = 2;
        dirty = true;
    }

    /** Initializes icons camera image items from the media type code. */
    public ThumbnailState(int mediaType) {
        state = 0;
        camera = true;
        // Codes 10 to 12 are the camera codes also used by MediaFile and MediaItem. A photo sets
        // no type flag, and any unknown code counts as other.
        switch (mediaType) {
            case 11:           // video
                video = true;
                break;
            case 12:           // audio
                audio = true;
                break;
            case 10:           // photo
                break;
            default:
                other = true;
        }
    }

    /** Initializes icons representing other items. */
    public ThumbnailState(boolean userGenerated, boolean auditory) {
        // Exactly one of audio and other is set. User-generated items start pending; all others
        // start loaded.
        audio = auditory;
        other = !audio;
        state = userGenerated ? 0 : 2;
    }

    /** Initializes the thumbnail with the given bitmap and state. */
    public ThumbnailState(Bitmap image, int thumbnailState) {
        bitmap = image;
        state = thumbnailState;
    }
}

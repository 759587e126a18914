package audio;

/**
 * One song of the device's media store: the file it is in and the name the list shows.
 */
public final class MusicInfo {
    /**
     * The picker loads the song from filePath; displayName is only shown in the list.
     */
    public String filePath;
    public String displayName;
}

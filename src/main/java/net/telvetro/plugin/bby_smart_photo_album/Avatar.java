/*
 * An immutable record filled once through the constructor; only the photo's path and the crop's
 * path can be read back.
 */
package net.telvetro.plugin.bby_smart_photo_album;

/**
 * One row of the bby_avatar table: a face crop taken from a gallery photo. An empty avatar path
 * marks a photo that yielded no face.
 */
public class Avatar {
    private final int id;
    private final String filePath;
    private final String avatarPath;
    private final String createTime;

    /**
     * The arguments are stored as given, with no check for null or empty values.
     */
    public Avatar(int id, String filePath, String avatarPath, String createTime) {
        this.id = id;
        this.filePath = filePath;
        this.avatarPath = avatarPath;
        this.createTime = createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }
}

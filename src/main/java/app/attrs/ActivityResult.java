/*
 * Holds a picked image's content Uri plus metadata filled in afterwards through setters: file
 * path, orientation, width and height, which start as null, 0, -1 and -1.
 */
package app.attrs;

import android.net.Uri;

public class ActivityResult {

    private final Uri uri;

    private String filePath = null;

    private int orientation = 0;

    /**
     * Width and height stay -1 when the media query fails or returns no row, so -1 marks a size
     * that was never read.
     */
    private int width = -1;

    private int height = -1;

    public ActivityResult(Uri uri) {
        this.uri = uri;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

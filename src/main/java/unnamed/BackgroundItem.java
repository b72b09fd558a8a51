package unnamed;

/**
 * One entry of the background list: the drawable shown in the list and the one set as the
 * background.
 */
public class BackgroundItem {

    private final int thumbnailId;
    private final int resId;

    public BackgroundItem(int thumbnailId, int resId) {
        this.thumbnailId = thumbnailId;
        this.resId = resId;
    }

    public int getThumbnailId() {
        return thumbnailId;
    }

    public int getResId() {
        return resId;
    }
}

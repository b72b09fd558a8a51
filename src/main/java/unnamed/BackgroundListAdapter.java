/*
 * Builds a new id list of each item's thumbnail, in the items' order, so position N shows item N's
 * thumbnail.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * Shows the thumbnail of each background.
 */
public class BackgroundListAdapter extends StickerAdapter {

    public BackgroundListAdapter(Context context, ArrayList<BackgroundItem> items) {
        super(context, new ArrayList<Integer>());
        for (BackgroundItem item : items) {
            ids.add(item.getThumbnailId());
        }
    }
}

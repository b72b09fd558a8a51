package unnamed;

import com.garlarel.pqvideos.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fonts (asset paths) and stickers (drawables) that the editor offers.
 */
public class AssetLists {

    public static final String[] fontPaths = {
            "fonts/DejaVuSans.ttf", "fonts/DejaVuSerif.ttf", "fonts/DejaVuSansMono.ttf"};

    public static final ArrayList<Integer> stickerIds = new ArrayList<>();

    /**
     * Fills stickerIds on the first call; later calls leave it as it is.
     */
    public static void init() {
        if (stickerIds.isEmpty()) {
            Collections.addAll(stickerIds, R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3);
        }
    }
}

/*
 * Holds one colour matrix per effect index and applies an effect by wrapping that row in a
 * ColorMatrixColorFilter on the ImageView; index 0 clears the filter instead. Each numbered method
 * calls applyEffect with its own index. EffectListAdapter calls it with a list position, so the
 * list order and the table order match.
 */
package unnamed;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * Nineteen colour effects for an ImageView, set as ColorMatrixColorFilters. Effect 0 is the
 * original image, with no filter.
 */
public class ImageEffects {

    /**
     * Row-major 4x5 colour matrices (R, G, B, A rows; the fifth column is an offset), one for
     * each effect. Entry 0 has none.
     */
    static final float[][] MATRICES = {
            null,
            // 1 grey
            {.299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, .299f, .587f, .114f, 0, 0, 0, 0, 0, 1, 0},
            // 2 sepia
            {.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0, 0, 0, 0, 1, 0},
            // 3 negative
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            // 4 warm
            {1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, .8f, 0, 0, 0, 0, 0, 1, 0},
            // 5 cool
            {.8f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.2f, 0, 0, 0, 0, 0, 1, 0},
            // 6 red and blue swapped
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 7 channels rotated
            {0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 8 brighter
            {1, 0, 0, 0, 60, 0, 1, 0, 0, 60, 0, 0, 1, 0, 60, 0, 0, 0, 1, 0},
            // 9 darker
            {.6f, 0, 0, 0, 0, 0, .6f, 0, 0, 0, 0, 0, .6f, 0, 0, 0, 0, 0, 1, 0},
            // 10 more contrast
            {2, 0, 0, 0, -128, 0, 2, 0, 0, -128, 0, 0, 2, 0, -128, 0, 0, 0, 1, 0},
            // 11 less contrast
            {.5f, 0, 0, 0, 64, 0, .5f, 0, 0, 64, 0, 0, .5f, 0, 64, 0, 0, 0, 1, 0},
            // 12 red only
            {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 13 green only
            {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0},
            // 14 blue only
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0},
            // 15 saturated
            {1.787f, -.715f, -.072f, 0, 0, -.213f, 1.285f, -.072f, 0, 0, -.213f, -.715f, 1.928f, 0, 0, 0, 0, 0, 1, 0},
            // 16 purple tint
            {1, 0, 0, 0, 40, 0, .7f, 0, 0, 0, 0, 0, 1, 0, 40, 0, 0, 0, 1, 0},
            // 17 bright grey
            {.45f, .88f, .17f, 0, -40, .45f, .88f, .17f, 0, -40, .45f, .88f, .17f, 0, -40, 0, 0, 0, 1, 0},
            // 18 night vision
            {0, .5f, 0, 0, 0, .3f, .6f, .1f, 0, 40, 0, .3f, 0, 0, 0, 0, 0, 0, 1, 0},
    };

    /**
     * Sets effect n on the view, replacing any filter it had.
     */
    public static void applyEffect(ImageView view, int n) {
        // n must be 0 to 18, or the array access throws. Each output channel is the row's dot
        // product with (R, G, B, A) plus the offset, clamped to 0..255. On (200, 100, 50), effect
        // 1 gives about 124 in every channel and effect 3 gives (55, 155, 205). Effect 10 gives
        // (2*200-128, 2*100-128, 2*50-128) = (272, 72, -28), which is clamped to (255, 72, 0).
        view.setColorFilter(MATRICES[n] == null ? null : new ColorMatrixColorFilter(MATRICES[n]));
    }

    /**
     * Each applyEffectN below fixes n to its own number; applyEffect0 removes any filter set
     * before.
     */
    public static void applyEffect0(ImageView view) {
        applyEffect(view, 0);
    }

    public static void applyEffect1(ImageView view) {
        applyEffect(view, 1);
    }

    public static void applyEffect2(ImageView view) {
        applyEffect(view, 2);
    }

    public static void applyEffect3(ImageView view) {
        applyEffect(view, 3);
    }

    public static void applyEffect4(ImageView view) {
        applyEffect(view, 4);
    }

    public static void applyEffect5(ImageView view) {
        applyEffect(view, 5);
    }

    public static void applyEffect6(ImageView view) {
        applyEffect(view, 6);
    }

    public static void applyEffect7(ImageView view) {
        applyEffect(view, 7);
    }

    public static void applyEffect8(ImageView view) {
        applyEffect(view, 8);
    }

    public static void applyEffect9(ImageView view) {
        applyEffect(view, 9);
    }

    public static void applyEffect10(ImageView view) {
        applyEffect(view, 10);
    }

    public static void applyEffect11(ImageView view) {
        applyEffect(view, 11);
    }

    public static void applyEffect12(ImageView view) {
        applyEffect(view, 12);
    }

    public static void applyEffect13(ImageView view) {
        applyEffect(view, 13);
    }

    public static void applyEffect14(ImageView view) {
        applyEffect(view, 14);
    }

    public static void applyEffect15(ImageView view) {
        applyEffect(view, 15);
    }

    public static void applyEffect16(ImageView view) {
        applyEffect(view, 16);
    }

    public static void applyEffect17(ImageView view) {
        applyEffect(view, 17);
    }

    /**
     * MATRICES has 19 rows, so 18 is the highest index that applyEffect accepts.
     */
    public static void applyEffect18(ImageView view) {
        applyEffect(view, 18);
    }
}

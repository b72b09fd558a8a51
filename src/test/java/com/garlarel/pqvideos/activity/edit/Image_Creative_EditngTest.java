/*
 * Each test starts the activity from an intent carrying a one-colour PNG and waits for that image
 * to show. It then acts through touches, dialogs, the seek bar or activity results, and checks
 * what the views draw. Native graphics mode makes drawing produce real pixels, which drawn and
 * find read back by exact colour. controller and activity belong to each test. downTime and downAt
 * are set by a down touch and reused by the rest of that gesture, so each gesture must begin with
 * ACTION_DOWN.
 */
package com.garlarel.pqvideos.activity.edit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlarel.pqvideos.R;
import com.garlarel.pqvideos.activity.edit.CreativeEditingClass.CustomTextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.StorageConfig;

/**
 * Runs each job through the activity as its host starts it, with taps and drags given to the
 * window as a user's finger would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Image_Creative_EditngTest {

    /**
     * Its channels, 200, 100 and 50, are traced through an effect and through the saved JPEG
     * below.
     */
    private static final int ORANGE = Color.rgb(200, 100, 50);
    /**
     * The exact colour searched for in text overlays after typeText picks colour entry 6.
     */
    private static final int GREEN = Color.rgb(0, 255, 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<Image_Creative_Editng> controller;
    private Image_Creative_Editng activity;
    /**
     * Set on each ACTION_DOWN. The gesture's later events keep the same down time and window
     * origin, so their offsets stay relative to where the view stood when the gesture began.
     */
    private long downTime;
    private final int[] downAt = new int[2];

    /** Writes a 40 by 40 PNG of one colour and gives its path. */
    private String image(int color) throws IOException {
        // PNG is lossless, so the decoded pixels keep the exact colour; the quality argument does
        // not apply to it.
        File file = folder.newFile();
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void start(int color) throws Exception {
        // The position 3 given here is expected back in the save result's extras.
        Intent intent = new Intent().putExtra("uri", "file://" + image(color)).putExtra("position", 3);
        controller = Robolectric.buildActivity(Image_Creative_Editng.class, intent).setup();
        activity = controller.get();
        waitForImage();
    }

    /** Picasso decodes on its own threads and hands the image over on Robolectric's clock. */
    private void waitForImage() throws InterruptedException {
        // Runs up to 200 rounds, each giving 10 ms of real time to background threads and 100 ms
        // of looper time to posted work. If the drawable never comes, the loop ends and the later
        // checks fail.
        for (int i = 0; i < 200 && activity.imageViews[0].getDrawable() == null; i++) {
            Thread.sleep(10);
            idle(100);
        }
        // Extra looper time after the drawable arrives lets any layout and posted work that follow
        // it run.
        idle(300);
    }

    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** What the view draws. */
    private static Bitmap drawn(View view) {
        // The view must be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private int imageColour() {
        ImageView image = activity.imageViews[0];
        return drawn(image).getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** The box around the pixels of the view's drawing that are exactly this colour; empty if none. */
    private static Rect find(View view, int color) {
        Bitmap bitmap = drawn(view);
        Rect box = new Rect();
        // Only pixels of exactly this ARGB value count, so anti-aliased edges fall out. Pixels at
        // (3, 4) and (7, 9) give the box (3, 4, 8, 10).
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    box.union(new Rect(x, y, x + 1, y + 1));
                }
            }
        }
        return box;
    }

    /**
     * Sends a touch at (x, y) of the view, as it stood when the gesture began, to its window, as a
     * finger there would.
     */
    private void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            view.getLocationInWindow(downAt);
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, downAt[0] + x, downAt[1] + y, 0);
        // Dispatching from the root lets parents hit-test and route the event as they would for a
        // real touch.
        view.getRootView().dispatchTouchEvent(event);
        // A little looper time lets work posted by the handlers run before the next event.
        idle(10);
    }

    private void drag(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Two equal steps, so handlers that act on per-event deltas still add up to the full (dx,
        // dy).
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        idle(150);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // View posts its click on release, so this wait lets click handlers run.
        idle(100);
    }

    private void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    @Test
    public void opensTheImageInTheCanvas() throws Exception {
        start(ORANGE);
        ImageView image = activity.imageViews[0];
        // The image sits in rlimgs, which sits directly in the fl1 canvas; width 40 matches the
        // written PNG.
        assertSame(view(R.id.rlimgs), image.getParent());
        assertSame(view(R.id.fl1), ((View) image.getParent()).getParent());
        assertEquals(40, image.getWidth());
        assertEquals(ORANGE, imageColour());
    }

    @Test
    public void dragMovesTheImageAndLongPressAsksToDeleteIt() throws Exception {
        start(ORANGE);
        ImageView image = activity.imageViews[0];
        // Drags from (20, 20) by (30, -15) in two steps of (15, -7.5). The listener adds each raw
        // step to the translation, so the translation ends at (30, -15).
        drag(image, 20, 20, 30, -15);
        assertEquals(30, image.getTranslationX(), 0);
        assertEquals(-15, image.getTranslationY(), 0);

        // a press let go before the long-press time asks nothing
        idle(2000);
        assertNull(ShadowDialog.getLatestDialog());

        // Cancel runs first, so the image is still there for the done round; the child count after
        // each round shows whether that button removed it.
        for (int button : new int[]{R.id.deletecancel, R.id.deletedone}) {
            touch(image, MotionEvent.ACTION_DOWN, 20, 20);
            // With no move, the long press posted at the down event runs and asks through a
            // dialog.
            idle(ViewConfiguration.getLongPressTimeout() + 1000);
            touch(image, MotionEvent.ACTION_UP, 20, 20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            tap(dialog.findViewById(button));
            assertFalse(dialog.isShowing());
            assertEquals(button == R.id.deletecancel ? 1 : 0, ((ViewGroup) view(R.id.rlimgs)).getChildCount());
        }

        // made anew, as on turning the device, the screen asks and deletes on its own canvas
        activity = controller.recreate().get();
        // markForDelete is static, so it is called here straight on the class for slot 0.
        Image_Creative_Editng.markForDelete(0);
        idle(1000);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.deletedone));
        assertEquals(0, ((ViewGroup) view(R.id.rlimgs)).getChildCount());
    }

    @Test
    public void backgroundListAndGalleryPickSetTheCanvasBackground() throws Exception {
        start(ORANGE);
        View list = view(R.id.listview);
        View canvas = view(R.id.fl1);
        // imgBackground toggles the list: this tap shows it, and the last tap of the test hides
        // it.
        tap(view(R.id.imgBackground));
        assertEquals(View.VISIBLE, list.getVisibility());

        tap(((ViewGroup) list).getChildAt(2));
        // Pixel (1, 1) of the canvas shows the background chosen at position 2.
        assertEquals(Color.rgb(60, 170, 80), drawn(canvas).getPixel(1, 1));

        // the last entry lies past the right edge until the row is dragged
        View last = ((ViewGroup) list).getChildAt(5);
        assertTrue(last.getRight() > list.getWidth());
        // The finger moves left, so scrollX grows until it is clamped at the last child's right
        // edge minus the row width. After that, x = width - 10 maps into the last child.
        drag(list, list.getWidth() - 10, 10, -(list.getWidth() - 20), 0);
        tap(list, list.getWidth() - 10, 10);
        assertEquals(Color.rgb(150, 70, 180), drawn(canvas).getPixel(1, 1));

        final String picked = image(Color.BLUE);
        // Any query on the media authority returns one row holding the picked file's path; a
        // one-value row fits a query for a single column.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{picked});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Dragging right scrolls back, clamped at 0, so entry 0 can be tapped again; it starts the
        // pick request rather than setting a drawable.
        drag(list, 10, 10, list.getWidth() - 20, 0);
        tap(((ViewGroup) list).getChildAt(0));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result goes back under the request code that the started intent carried, with a
        // content URI that the registered provider answers.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(Color.BLUE, drawn(canvas).getPixel(1, 1));

        tap(view(R.id.imgBackground));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void effectEntriesRecolourTheImage() throws Exception {
        start(ORANGE);
        ViewGroup list = view(R.id.effectlist);
        tap(view(R.id.effect));
        assertEquals(View.VISIBLE, list.getVisibility());

        tap(list.getChildAt(3));
        // Effect 3 inverts each channel: 255 - 200, 255 - 100 and 255 - 50.
        assertEquals(Color.rgb(55, 155, 205), imageColour());
        tap(list.getChildAt(0));
        // Effect 0 clears the filter, so the image shows its own colour again.
        assertEquals(ORANGE, imageColour());

        // each entry's thumbnail, and what it makes of the image, differ from every other's
        Set<Integer> thumbnails = new HashSet<>();
        Set<Integer> images = new HashSet<>();
        // performItemClick reaches every entry, including any laid out past the row's right edge,
        // with no scrolling. Nineteen distinct colours in each set show that no two effects match
        // on this image.
        for (int i = 0; i < 19; i++) {
            View thumbnail = list.getChildAt(i);
            thumbnails.add(drawn(thumbnail).getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2));
            ((AdapterView<?>) list).performItemClick(thumbnail, i, i);
            images.add(imageColour());
        }
        assertEquals(19, thumbnails.size());
        assertEquals(19, images.size());
    }

    @Test
    public void brightnessSeekBarShiftsTheImage() throws Exception {
        start(Color.rgb(100, 120, 140));
        SeekBar seekBar = view(R.id.seekbar);
        tap(view(R.id.brightness));
        assertEquals(View.VISIBLE, seekBar.getVisibility());

        seekBar.setProgress(200);
        // Both pairs fit an offset of progress - 155 added to each channel: 200 gives +45 and 135
        // gives -20.
        assertEquals(Color.rgb(145, 165, 185), imageColour());
        seekBar.setProgress(135);
        assertEquals(Color.rgb(80, 100, 120), imageColour());

        tap(view(R.id.brightness));
        assertEquals(View.GONE, seekBar.getVisibility());
    }

    /** Opens the text dialog, types the text and picks the second font, green and right alignment. */
    private Dialog typeText(String text) {
        tap(view(R.id.text));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        tap(dialog.findViewById(R.id.iv_fontstyle));
        tap(((ViewGroup) dialog.findViewById(R.id.gvfontlist)).getChildAt(1));
        tap(dialog.findViewById(R.id.iv_color));
        tap(((ViewGroup) dialog.findViewById(R.id.gvcolorlist)).getChildAt(6));
        tap(dialog.findViewById(R.id.iv_gravity));
        tap(dialog.findViewById(R.id.iv_done));
        return dialog;
    }

    private View lastOverlay() {
        ViewGroup canvas = view(R.id.fl1);
        // bringToFront moves a touched overlay to the end of its parent's children. After a touch,
        // this is the overlay touched last, not only the one added last.
        return canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static boolean inEdit(View overlay) {
        // StickerView draws the red delete handle only in edit mode, so any exact-red pixel marks
        // the overlay as selected.
        return !find(overlay, Color.RED).isEmpty();
    }

    @Test
    public void typedTextBecomesASelectedOverlayInTheChosenStyle() throws Exception {
        start(ORANGE);
        Dialog dialog = typeText("Hi");
        assertFalse(dialog.isShowing());
        CustomTextView overlay = (CustomTextView) lastOverlay();
        assertSame(overlay, activity.selectedText);
        assertTrue(inEdit(overlay));
        assertFalse(find(overlay, GREEN).isEmpty());
        TextView rendered = dialog.findViewById(R.id.txtEnteredText);
        assertEquals(Gravity.RIGHT, rendered.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The dialog's preview shares the edit box's typeface, and that typeface is set, so the
        // chosen font reached both.
        assertSame(((EditText) dialog.findViewById(R.id.edittext)).getTypeface(), rendered.getTypeface());
        assertNotNull(rendered.getTypeface());

        List<Integer> palette = Image_Creative_Editng.buildColorPalette();
        assertEquals(Color.WHITE, (int) palette.get(palette.size() - 1));

        // An empty text gives a toast and leaves the dialog open instead of adding an overlay.
        dialog = typeText("");
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void textOverlaysAreSelectedMovedAndDeletedByTouch() throws Exception {
        start(ORANGE);
        typeText("One");
        View first = lastOverlay();
        typeText("Two");
        View second = lastOverlay();
        Rect box = find(second, GREEN);
        // Moving shifts the bitmap inside the overlay by each event's delta, so the green box's
        // top moves down by exactly 100.
        drag(second, box.centerX(), box.centerY(), 0, 100);
        assertEquals(box.top + 100, find(second, GREEN).top);

        box = find(first, GREEN);
        // A down inside the first overlay's bitmap brings it to the front and reports it for
        // editing; the asserts show that only it is then in edit mode.
        tap(first, box.centerX(), box.centerY());
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));

        // At (5, 5) no overlay's bitmap or handle is hit, so StickerView returns false and the
        // touch reaches the canvas; the first overlay then leaves edit mode.
        tap(view(R.id.fl1), 5, 5);
        assertFalse(inEdit(first));

        tap(first, box.centerX(), box.centerY());
        Rect delete = find(first, Color.RED);
        // The red circle is centred on the top-left corner, so its centre lies within handleRadius
        // and the down event deletes at once.
        tap(first, delete.centerX(), delete.centerY());
        assertNull(first.getParent());
        assertSame(view(R.id.fl1), second.getParent());
    }

    @Test
    public void stickersAreAddedMovedScaledAndDeletedByTouch() throws Exception {
        start(ORANGE);
        tap(view(R.id.sticker));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // back_dialog closes the sticker dialog without adding anything.
        tap(dialog.findViewById(R.id.back_dialog));
        assertFalse(dialog.isShowing());

        tap(view(R.id.sticker));
        dialog = ShadowDialog.getLatestDialog();
        tap(((ViewGroup) dialog.findViewById(R.id.gridStickerList)).getChildAt(1));
        assertFalse(dialog.isShowing());
        StickerView sticker = (StickerView) lastOverlay();
        assertSame(sticker, activity.selectedSticker);
        assertTrue(inEdit(sticker));

        // The colour of the sticker at grid position 1, used to find its box.
        int green = Color.rgb(40, 200, 70);
        Rect box = find(sticker, green);
        drag(sticker, box.centerX(), box.centerY(), 40, 30);
        Rect moved = find(sticker, green);
        assertEquals(box.left + 40, moved.left);
        assertEquals(box.top + 30, moved.top);

        Rect scale = find(sticker, Color.BLUE);
        // Scale factors multiply over the two move events, so the total factor is the final
        // distance from the bitmap's centre over the starting one. Dragging the handle by (32, 32)
        // widens the sticker by over half.
        drag(sticker, scale.centerX(), scale.centerY(), 32, 32);
        assertTrue(find(sticker, green).width() > moved.width() * 3 / 2);

        tap(view(R.id.sticker));
        tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.gridStickerList)).getChildAt(2));
        StickerView second = (StickerView) lastOverlay();
        // Adding a second sticker takes the first out of edit mode.
        assertFalse(inEdit(sticker));
        Rect delete = find(second, Color.RED);
        tap(second, delete.centerX(), delete.centerY());
        assertNull(second.getParent());
        // With the second sticker removed, the first is again the canvas's last child.
        assertSame(sticker, lastOverlay());
    }

    /** Taps save and waits while the JPEG is written on a real background thread. */
    private void save() throws InterruptedException {
        tap(view(R.id.save));
        Dialog progress = ShadowDialog.getLatestDialog();
        // Runs up to 200 rounds of 50 ms real time and 100 ms looper time while the progress
        // dialog shows.
        for (int i = 0; i < 200 && progress.isShowing(); i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    private static Bitmap decode(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveWritesTheTrimmedCanvasAsAJpegAndAnswers() throws Exception {
        start(ORANGE);
        save();
        assertTrue(activity.isFinishing());
        assertEquals(1001, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("position", 0));
        String path = result.getStringExtra("uri_new");
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + StorageConfig.folderName + "/";
        // The path must be the storage folder followed by eight digits, an underscore, six digits
        // and .jpeg.
        assertTrue(path, path.matches(folder + "\\d{8}_\\d{6}\\.jpeg"));

        Bitmap saved = decode(path);
        // A size of 40 by 40 means the saved canvas was trimmed to the image.
        assertEquals(40, saved.getWidth());
        assertEquals(40, saved.getHeight());
        for (int xy : new int[]{0, 20, 39}) {
            int pixel = saved.getPixel(xy, xy);
            // JPEG is lossy, so each channel may drift by up to 4.
            assertEquals(200, Color.red(pixel), 4);
            assertEquals(100, Color.green(pixel), 4);
            assertEquals(50, Color.blue(pixel), 4);
        }
    }

    @Test
    public void aFailedWriteKeepsTheScreenAndAnEmptyCanvasIsSavedWhole() throws Exception {
        start(ORANGE);
        File blocked = new File(Environment.getExternalStorageDirectory(), StorageConfig.folderName);
        // A plain file in the folder's place keeps it from becoming a directory, so the write
        // fails.
        assertTrue(blocked.createNewFile());
        save();
        assertEquals("image not saved", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        assertTrue(blocked.delete());
        ((ViewGroup) view(R.id.rlimgs)).removeAllViews();
        save();
        assertEquals(1001, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("uri_new");
        // With rlimgs empty there is nothing to trim to, so the full canvas width is saved.
        assertEquals(view(R.id.fl1).getWidth(), decode(path).getWidth());
    }

    @Test
    public void backFinishesWithNoResult() throws Exception {
        start(ORANGE);
        tap(view(R.id.back));
        assertTrue(activity.isFinishing());
        // Back sets no result, so the code stays RESULT_CANCELED and there is no intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void anImagePickedForRequest100ReplacesTheImage() throws Exception {
        start(ORANGE);
        // Request code 100 is delivered straight to onActivityResult with a new file URI.
        shadowOf(activity).callOnActivityResult(100, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file://" + image(Color.BLUE))));
        waitForImage();
        ViewGroup images = view(R.id.rlimgs);
        assertEquals(1, images.getChildCount());
        // The new image takes slot 0 in place of the old one, so rlimgs still has one child.
        assertSame(activity.imageViews[0], images.getChildAt(0));
        assertEquals(Color.BLUE, imageColour());
    }
}

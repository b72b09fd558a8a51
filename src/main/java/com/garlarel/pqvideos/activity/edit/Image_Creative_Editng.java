/*
 * An Android screen that loads the image named by the "uri" extra into a container and lets the
 * user change its brightness, apply one of nineteen effects, swap the frame background, and layer
 * stickers and rendered text over the frame; it then flattens the frame to a JPEG and returns the
 * path. onCreate finds the container and starts a once-a-second watcher before initViews wires
 * every button, because initViews adds the image view to that container. At most one sticker and
 * one text overlay is in edit mode at a time, and clearSelection turns both off before panels open
 * and before the frame is captured. Static fields carry a delete request from markForDelete to the
 * watcher and expose the last saved path. Saving captures and trims the frame on the UI thread,
 * writes it on a background thread, then finishes with result code 1001.
 */
package com.garlarel.pqvideos.activity.edit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlarel.pqvideos.R;
import com.garlarel.pqvideos.activity.edit.CreativeEditingClass.CustomTextView;
import com.garlarel.pqvideos.activity.edit.CreativeEditingClass.HorizontalListView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.FontListAdapter;
import unnamed.ImageEffects;
import unnamed.BackgroundItem;
import unnamed.StorageConfig;
import unnamed.EffectListAdapter;
import unnamed.BackgroundListAdapter;
import unnamed.ImageTouchListener;
import unnamed.StickerAdapter;
import unnamed.AssetLists;

public class Image_Creative_Editng extends Activity {

    /**
     * Passed to requestWindowFeature for the sticker dialog, so that dialog opens without a title
     * bar.
     */
    private int windowFeature = Window.FEATURE_NO_TITLE;
    /**
     * Holds exactly one slot; index 0 is the photo being edited, and every loop over it runs from
     * 0 to imageCount, which stays 0.
     */
    public ImageView[] imageViews = new ImageView[1];
    ImageView backgroundButton, textButton, stickerButton, saveButton, effectButton;
    ImageView backButton;
    private FrameLayout backgroundLayout;
    private FrameLayout previewFrame;
    /**
     * Set from the tapped background item; only positions other than 0 apply it to the frame.
     */
    private int backgroundResId;
    RelativeLayout container;
    private LinearLayout toolbarLayout;
    private FrameLayout canvasLayout;
    SeekBar brightnessSeekBar;
    ImageView brightnessButton;
    /**
     * Each flag decides whether that button's next tap shows its panel (true) or hides it (false),
     * and flips after each tap; the other buttons hide the panel without touching the flag.
     */
    private boolean brightnessVisible = true, effectVisible = true, backgroundVisible = true;
    /**
     * Request code for the gallery picker launched from background position 0, matched again in
     * onActivityResult.
     */
    private static int REQUEST_PICK_IMAGE = 1;
    private HorizontalListView effectList, backgroundList;
    /**
     * 1 means a delete is waiting for the watcher; the watcher sets it back to 0 before showing
     * the dialog, so each request gives one dialog.
     */
    public static int pendingDeleteFlag;

    /**
     * Slot in imageViews whose view the delete dialog removes when confirmed.
     */
    public static int editIndex;
    /**
     * Both paths are overwritten by each save and point at the JPEG file written last.
     */
    public static String imagePath;
    public static String lastImageUri;
    private ArrayList<BackgroundItem> backgroundItems;
    private Dialog textDialog;
    String[] fontPaths = AssetLists.fontPaths;
    private Typeface currentTypeface;
    EditText textInput;
    /**
     * Text overlays in the order added; onBringToFront moves an entry to the end of this list.
     */
    private ArrayList<View> overlayViews;
    /**
     * Converts hue (degrees), saturation and value (0 to 1) to a fully opaque ARGB int, since
     * alpha is fixed at 255.
     */
    public static int hsvToColor(float hue, float saturation, float value) {
        float[] hsv = new float[]{hue, saturation, value};
        return Color.HSVToColor(255, hsv);
    }
    private LinearLayout fontPanel, colorPanel;
    GridView fontGrid, colorGrid;
    InputMethodManager inputMethodManager;
    ImageView keyboardButton,fontStyleButton,colorButton;
    private ImageView alignButton;
    ImageView doneButton;
    /**
     * Width and height, in pixels, of each swatch in the text color grid.
     */
    private static int COLOR_CELL_SIZE = 80;
    /**
     * Shared by every captureView call, so each capture replaces the previous bitmap and canvas.
     */
    public static Canvas snapshotCanvas;
    public static Bitmap textBitmap, snapshotBitmap;
    /**
     * Applied to rendered text; white until a swatch is tapped.
     */
    private int textColor=Color.WHITE;

    /**
     * Renders a view into a new ARGB_8888 bitmap: a view never measured is measured and laid out
     * at the origin at its own size, while a measured one keeps its size and position.
     */
    public static Bitmap captureView(View view) {
        // A view created in code and not attached, such as the ImageView built for the text, has
        // height 0 here and takes this branch.
        if (view.getMeasuredHeight() <= 0) {
            view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            snapshotBitmap=Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            snapshotCanvas = new Canvas(snapshotBitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }else{
            snapshotBitmap=Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
            snapshotCanvas = new Canvas(snapshotBitmap);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        view.draw(snapshotCanvas);
        return snapshotBitmap;
    }
    public static ArrayList<Integer> buildColorPalette() {
        // 1st level hue
        ArrayList<Integer> colors = new ArrayList<>();
        // Hue steps 0, 20, ... 360 give 19 steps, so this row adds 19 fully saturated,
        // full-brightness colors.
        for (int i = 0; i <= 360; i += 20) {
            colors.add(hsvToColor(i, 1, 1));
        }

        // 2nd level hue
        for (int i = 0; i <= 360; i += 20) {
            colors.add(hsvToColor(i, 0.25f, 1));
            colors.add(hsvToColor(i, 0.5f, 1));
            colors.add(hsvToColor(i, 0.75f, 1));
        }

        // Two darker shades per hue step add 38 colors.
        for (int i = 0; i <= 360; i += 20) {
            colors.add(hsvToColor(i, 1, 0.5f));
            colors.add(hsvToColor(i, 1, 0.75f));
        }
        // Gray ramp at saturation 0, stepping value by 0.1 from black to white.
        for (int i = 0; i <= 10; i++) {
            colors.add(hsvToColor(0, 0, i / 10f));
        }
        // 19 + 57 + 38 + 11 gray steps = 125 colors, in this fixed order, which the color grid
        // positions follow.
        return colors;
    }

    /**
     * Polls once a second on the thread that created the Handler (the main thread, since onCreate
     * calls this). It reschedules itself on every run until the activity is destroyed, so a screen
     * made anew leaves the request to its own watcher.
     */
    public void startDeleteWatcher(){
        // A new Handler each pass binds to the calling thread's looper; since each pass is called
        // from the previous one's Runnable, all passes stay on the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops the chain once the screen is gone, so no dialog is shown on a dead window
                // and no further runnables are posted.
                if (isDestroyed()) {
                    return;
                }
                if(pendingDeleteFlag==1){
                    // Cleared before the dialog is built, so a later pass does not open a second
                    // dialog for the same request.
                    pendingDeleteFlag=0;
                    final Dialog customDialog = new Dialog(Image_Creative_Editng.this);
                    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    customDialog.setContentView(R.layout.act_dialog_image_delete);
                    customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    Button btnOk = (Button)customDialog. findViewById(R.id.deletedone);
                    Button btnCancel = (Button)customDialog.findViewById(R.id.deletecancel);
                    customDialog.show();

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses editIndex as it stands when OK is tapped, not when the request
                            // was noticed.
                            container.removeView(imageViews[editIndex]);
                            customDialog.dismiss();
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customDialog.dismiss();
                        }
                    });
                }
                // Rescheduling after the check keeps the watcher running whether or not a request
                // was found.
                startDeleteWatcher();
            }
        }, 1000);
    }

    /**
     * Only records the request; the watcher shows the confirmation dialog within about a second on
     * its next pass.
     */
    public static void markForDelete(int index){
        pendingDeleteFlag=1;
        editIndex=index;
    }

    /**
     * Fills the effect strip with 19 entries whose list positions 0 to 18 select the matching
     * applyEffect method; the thumbnails are all the same drawable, so only position matters.
     */
    public void setupEffectList(){
        effectList = (HorizontalListView) findViewById(R.id.effectlist);
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);
        ids.add(R.drawable.flower);


        // The adapter gets the id list; its size sets how many positions the click handler can
        // receive.
        EffectListAdapter adapter = new EffectListAdapter(this, ids);
        effectList.setAdapter(adapter);
        effectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Applies the chosen effect to every image slot from 0 to imageCount, which with
                // the single slot means only the photo.
                for (int j = 0; j <= imageCount; j++) {

                    if (position == 0) {
                        ImageEffects.applyEffect0(imageViews[j]);
                    }
                    if (position == 1) {
                        ImageEffects.applyEffect1(imageViews[j]);
                    }
                    if (position == 2) {
                        ImageEffects.applyEffect2(imageViews[j]);
                    }
                    if (position == 3) {
                        ImageEffects.applyEffect3(imageViews[j]);
                    }
                    if (position == 4) {
                        ImageEffects.applyEffect4(imageViews[j]);
                    }
                    if (position == 5) {
                        ImageEffects.applyEffect5(imageViews[j]);
                    }
                    if (position == 6) {
                        ImageEffects.applyEffect6(imageViews[j]);
                    }
                    if (position == 7) {
                        ImageEffects.applyEffect7(imageViews[j]);
                    }
                    if (position == 8) {
                        ImageEffects.applyEffect8(imageViews[j]);
                    }
                    if (position == 9) {
                        ImageEffects.applyEffect9(imageViews[j]);
                    }
                    if (position == 10) {
                        ImageEffects.applyEffect10(imageViews[j]);
                    }
                    if (position == 11) {
                        ImageEffects.applyEffect11(imageViews[j]);
                    }
                    if (position == 12) {
                        ImageEffects.applyEffect12(imageViews[j]);
                    }
                    if (position == 13) {
                        ImageEffects.applyEffect13(imageViews[j]);
                    }
                    if (position == 14) {
                        ImageEffects.applyEffect14(imageViews[j]);
                    }
                    if (position == 15) {
                        ImageEffects.applyEffect15(imageViews[j]);
                    }
                    if (position == 16) {
                        ImageEffects.applyEffect16(imageViews[j]);
                    }
                    if (position == 17) {
                        ImageEffects.applyEffect17(imageViews[j]);
                    }
                    if (position == 18) {
                        ImageEffects.applyEffect18(imageViews[j]);
                    }
                }
            }
        });
    }
    /**
     * Source of the photo, read from the "uri" extra and handed to Picasso.
     */
    String imageUri;

    /**
     * The current selection of this activity instance.
     */
    public StickerView selectedSticker;
    public CustomTextView selectedText;

    /**
     * Wires the toolbar, panels and overlays and adds the photo; container must already be set,
     * which onCreate does before calling this.
     */
    public void initViews() {

        Intent intent = getIntent();
        imageUri = intent.getStringExtra("uri");
        Log.d("ImagePath", imageUri);
        overlayViews = new ArrayList<>();
        // Stickers are loaded here so showStickerDialog can build its adapter from stickerIds on
        // every tap.
        loadStickerIds();
        backgroundButton = (ImageView) findViewById(R.id.imgBackground);
        textButton = (ImageView) findViewById(R.id.text);
        stickerButton = (ImageView) findViewById(R.id.sticker);
        // backgroundLayout, canvasLayout and previewFrame all look up R.id.fl1, so background
        // changes, overlays and the saved capture all work on one frame.
        backgroundLayout = (FrameLayout) findViewById(R.id.fl1);
        toolbarLayout = (LinearLayout) findViewById(R.id.lineaelayout);
        canvasLayout = (FrameLayout) findViewById(R.id.fl1);
        brightnessSeekBar = (SeekBar) findViewById(R.id.seekbar);
        brightnessButton = (ImageView) findViewById(R.id.brightness);
        saveButton = (ImageView) findViewById(R.id.save);
        effectButton = (ImageView) findViewById(R.id.effect);
        backButton = (ImageView) findViewById(R.id.back);
        previewFrame = (FrameLayout) findViewById(R.id.fl1);
        // initBackgrounds must run first, because setupBackgroundList hands backgroundItems to its
        // adapter.
        initBackgrounds();
        setupBackgroundList();
        // Both lists must exist before the listeners below change their visibility.
        setupEffectList();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Touching the empty frame ends editing of any overlay; returning false leaves the touch
        // unconsumed for other handlers.
        backgroundLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                clearSelection();
                return false;
            }
        });
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toolbarLayout.setVisibility(View.GONE);
                brightnessSeekBar.setVisibility(View.GONE);
                showTextDialog();
                clearSelection();
            }
        });
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
            }
        });

        // With backgroundVisible true the list opens; the flag then flips, so the next tap on this
        // button closes it.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                toolbarLayout.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                if (backgroundVisible) {
                    brightnessSeekBar.setVisibility(View.GONE);
                    backgroundList.setVisibility(View.VISIBLE);
                } else {
                    backgroundList.setVisibility(View.GONE);
                }
                backgroundVisible = !backgroundVisible;
            }
        });
        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                toolbarLayout.setVisibility(View.VISIBLE);
                effectList.setVisibility(View.GONE);
                backgroundList.setVisibility(View.GONE);
                // brightnessVisible alternates the same way: the first tap shows the seek bar, the
                // next hides it.
                if (brightnessVisible) {
                    backgroundList.setVisibility(View.GONE);
                    brightnessSeekBar.setVisibility(View.VISIBLE);
                } else {
                    brightnessSeekBar.setVisibility(View.GONE);
                }
                brightnessVisible = !brightnessVisible;
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Maps progress to an offset of progress − 155: progress 0 gives −155 (darker),
                // 155 gives 0 (unchanged), 255 gives +100.
                int min = 100;
                int max = 255;
                int value = progress + min;
                int brightness = value - max;
                // Indices 4, 9 and 14 are the translate terms for red, green and blue in the 4×5
                // matrix, so the same amount is added to each channel and alpha stays as is.
                colorMatrix[4] = brightness;
                colorMatrix[9] = brightness;
                colorMatrix[14] = brightness;
                // The filter is rebuilt from the shared array on each change, so only the latest
                // slider value counts.
                ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(
                        colorMatrix);
                Log.e("size:", String.valueOf(imageCount));
                for (int i = 0; i <= imageCount; i++) {
                    imageViews[i].setColorFilter(cmcf);
                }
                // Keeps the seek bar shown while it is dragged.
                brightnessSeekBar.setVisibility(View.VISIBLE);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brightnessSeekBar.setVisibility(View.GONE);
                toolbarLayout.setVisibility(View.GONE);
                effectList.setVisibility(View.GONE);
                // The dialog adds the sticker itself; clearSelection here runs before any choice,
                // and the new sticker is then selected by addSticker.
                showStickerDialog();
                clearSelection();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records which control started the save; saveImageAsync then captures and writes
                // the frame.
                saveViewId = R.id.save;
                saveImageAsync();
            };
        });
        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                toolbarLayout.setVisibility(View.VISIBLE);
                brightnessSeekBar.setVisibility(View.GONE);
                backgroundList.setVisibility(View.GONE);
                effectList.setVisibility(View.VISIBLE);
                // The list was just made visible, so only the false branch changes anything here:
                // a second tap hides it.
                if (effectVisible) {
                    brightnessSeekBar.setVisibility(View.GONE);
                    effectList.setVisibility(View.VISIBLE);
                } else {
                    effectList.setVisibility(View.GONE);
                }
                effectVisible = !effectVisible;
            }
        });
        // The photo view is created in code, loaded asynchronously by Picasso, and gets a touch
        // listener bound to slot 0.
        imageViews[0] = new ImageView(this);

        Picasso.with(this).load(imageUri).into(imageViews[0]);
        imageViews[0].setOnTouchListener(new ImageTouchListener(0));
        container.addView(imageViews[0]);
    }


    /**
     * Builds the full-screen text editor; Done renders the typed text into a trimmed bitmap,
     * places it on the frame as a CustomTextView, selects it and closes the dialog.
     */
    protected void showTextDialog() {
        textDialog = new Dialog(this);
        textDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        textDialog.setContentView(R.layout.act_activity_text);
        textDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so typing can start at once; textInput takes focus just after.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // This TextView is never added to a layout; its font, color and gravity change together
        // with textInput but it is not the view rendered on Done.
        TextView preview = new TextView(this);
        textInput = (EditText) textDialog.findViewById(R.id.edittext);
        textInput.requestFocus();

        // Font Panel
        fontPanel = (LinearLayout) textDialog.findViewById(R.id.lyfontlist);
        fontPanel.setVisibility(View.GONE);
        fontGrid = (GridView) textDialog.findViewById(R.id.gvfontlist);
        fontGrid.setAdapter(new FontListAdapter(this, fontPaths));
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Font grid positions index fontPaths directly, so the adapter must list the fonts
                // in the same order.
                currentTypeface = Typeface.createFromAsset(getAssets(), fontPaths[position]);
                textInput.setTypeface(currentTypeface);
                preview.setTypeface(currentTypeface);
            }
        });

        // Color Panel
        colorPanel = (LinearLayout) textDialog.findViewById(R.id.lycolorlist);
        colorPanel.setVisibility(View.GONE);
        colorGrid = (GridView) textDialog.findViewById(R.id.gvcolorlist);
        // The grid reuses the palette list, so a tapped position maps to the same color int the
        // swatch shows.
        final ArrayList<Integer> list = buildColorPalette();
        colorGrid.setAdapter(new ArrayAdapter<Integer>(getApplicationContext(), android.R.layout.simple_list_item_1, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock layout yields a TextView; its text is cleared and its background set,
                // so each cell is just a colored square.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setBackgroundColor(list.get(position));
                view.setText("");
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
                params.width = COLOR_CELL_SIZE;
                params.height = COLOR_CELL_SIZE;
                view.setLayoutParams(params);
                view.requestLayout();
                return view;
            }
        });
        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the color int back from the adapter item; it is kept in textColor for the
                // next Done.
                textColor = (int) parent.getItemAtPosition(position);
                textInput.setTextColor(textColor);
                preview.setTextColor(textColor);
            }
        });

        // EditText
        keyboardButton = (ImageView) textDialog.findViewById(R.id.iv_keyboard);
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(textInput, InputMethodManager.SHOW_FORCED);
                fontPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
            }
        });

        fontStyleButton = (ImageView) textDialog.findViewById(R.id.iv_fontstyle);
        fontStyleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fontPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(textInput.getWindowToken(), 0);

            }
        });

        colorButton = (ImageView) textDialog.findViewById(R.id.iv_color);
        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                colorPanel.setVisibility(View.VISIBLE);
                fontPanel.setVisibility(View.GONE);
            }
        });
        alignButton = (ImageView) textDialog.findViewById(R.id.iv_gravity);
        alignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cycles alignMode 0 → 1 (right) → 2 (left) → 0 (center), setting the button icon
                // to the new alignment.
                if (alignMode == 0) {
                    alignMode = 1;
                    alignButton.setImageDrawable(getResources().getDrawable(R.drawable.alignright));
                    textInput.setGravity(Gravity.RIGHT);
                    preview.setGravity(Gravity.RIGHT);
                } else if (alignMode == 1) {
                    alignButton.setImageDrawable(getResources().getDrawable(R.drawable.alignleft));
                    textInput.setGravity(Gravity.LEFT);
                    preview.setGravity(Gravity.LEFT);
                    alignMode = 2;
                } else if (alignMode == 2) {
                    alignMode = 0;
                    alignButton.setImageDrawable(getResources().getDrawable(R.drawable.aligncenter));
                    textInput.setGravity(Gravity.CENTER);
                    preview.setGravity(Gravity.CENTER);
                }
            }
        });

        doneButton = (ImageView) textDialog.findViewById(R.id.iv_done);
        // The dialog's own TextView is the one rendered into the bitmap; its drawing cache is
        // turned on now so Done can read it.
        final TextView view = (TextView) textDialog.findViewById(R.id.txtEnteredText);
        view.setDrawingCacheEnabled(true);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String text = textInput.getText().toString();
                // Empty input only shows a toast and leaves the dialog open.
                if (text.isEmpty()) {
                    Toast.makeText(Image_Creative_Editng.this, "text empty", Toast.LENGTH_SHORT).show();
                } else {
                    view.setText(text);
                    view.setTypeface(currentTypeface);
                    view.setTextColor(textColor);
                    // The rendered bitmap takes the alignment the button gave the input field.
                    view.setGravity(textInput.getGravity());
                    ImageView imageView = new ImageView(Image_Creative_Editng.this);
                    // The drawing cache is wrapped in a new, unattached ImageView so captureView
                    // measures it to the bitmap's size before drawing it.
                    view.buildDrawingCache();
                    imageView.setImageBitmap(view.getDrawingCache());
                    textBitmap= captureView(imageView);
                    // Cuts the capture to its non-transparent bounds; an all-transparent capture
                    // yields null here.
                    textBitmap=trimBitmap(textBitmap);
                    view.setDrawingCacheEnabled(false);
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    final CustomTextView textView = new CustomTextView(Image_Creative_Editng.this);
                    textView.setBitmap(textBitmap);
                    // You can change this via LayoutParams
                    canvasLayout.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    overlayViews.add(textView);
                    textView.setInEdit(true);
                    // Turns off edit mode on the previous text overlay before marking this one.
                    selectText(textView);
                    textView.setOperationListener(new CustomTextView.OperationListener() {
                        @Override
                        public void onDelete() {
                            // Removes the overlay from both the tracking list and the frame, so it
                            // is neither drawn nor reordered again.
                            overlayViews.remove(textView);
                            canvasLayout.removeView(textView);
                        }

                        @Override
                        public void onEdit(CustomTextView view) {
                            selectedText.setInEdit(false);
                            selectedText = view;
                            view.setInEdit(true);
                        }

                        @Override
                        public void onBringToFront(CustomTextView view) {
                            // Already last means already on top of the list, so nothing moves.
                            final int position = overlayViews.indexOf(view);
                            if (position == overlayViews.size() - 1) {
                                return;
                            }
                            // Moves the entry to the end of overlayViews; only the list order is
                            // changed here.
                            CustomTextView textEntity = (CustomTextView) overlayViews.remove(position);
                            overlayViews.add(overlayViews.size(), textEntity);

                        }
                    });

                    textDialog.dismiss();
                }
            }
        });


        // Width and height are set after show, so the dialog window fills the screen instead of
        // taking its content size.
        textDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = textDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    /**
     * Keeps one text overlay in edit mode: the previous one, if any, is turned off first.
     */
    private void selectText(CustomTextView view) {
        if (selectedText != null) {
            selectedText.setInEdit(false);
        }
        selectedText = view;
        view.setInEdit(true);
    }

    /**
     * Alignment step for the text dialog; it persists across dialogs opened on this screen.
     */
    private int alignMode = 0;

    /**
     * Same rule as selectText, for stickers.
     */
    private void selectSticker(StickerView view) {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        selectedSticker = view;
        view.setInEdit(true);

    }

    /**
     * Shows a translucent grid of stickers; tapping one adds it to the frame and closes the
     * dialog, and tapping outside or the back icon closes it with no change.
     */
    public void showStickerDialog() {
        final Dialog dialog = new Dialog(Image_Creative_Editng.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(windowFeature);
        dialog.setContentView(R.layout.sticker_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        ImageView back_dialog = (ImageView) dialog.findViewById(R.id.back_dialog);
        back_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A new adapter is built on each opening from stickerIds, loaded once in initViews.
        stickerAdapter = new StickerAdapter(this, stickerIds);
        GridView gvGallery = (GridView) dialog.findViewById(R.id.gridStickerList);
        gvGallery.setAdapter(stickerAdapter);
        gvGallery.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid position indexes stickerIds, so the adapter and this lookup share one
                // order.
                addSticker(stickerIds.get(position));
                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Creates a StickerView for the drawable, tracks it in stickerViews and selects it; its
     * callbacks keep stickerViews and the frame in step.
     */
    private void addSticker(int resId) {
        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(resId);
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(sticker);
                canvasLayout.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView view) {
                selectedSticker.setInEdit(false);
                selectedSticker = view;
                view.setInEdit(true);
            }

            @Override
            public void onBringToFront(StickerView view) {
                // Same rule as for text: the sticker moves to the end of stickerViews unless it is
                // already last.
                final int position = stickerViews.indexOf(view);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                StickerView sticker = (StickerView) stickerViews.remove(position);
                stickerViews.add(stickerViews.size(), sticker);

            }
        });

        // Every sticker spans the whole frame.
        canvasLayout.addView(sticker, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Adding to the list after the frame keeps both in step for onDelete, which removes from
        // both.
        stickerViews.add(sticker);
        selectSticker(sticker);

    }

    @SuppressLint("StaticFieldLeak")
    public void saveImageAsync() {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog progressDialog;
            // Captured in onPreExecute, on the UI thread that owns the canvas's drawing cache.
            Bitmap capturedBitmap;

            @Override
            protected Void doInBackground(Void... voids) {
                // The file name is a timestamp pattern of 15 characters plus ".jpeg", in a folder
                // named by StorageConfig under external storage.
                File sdCard = Environment.getExternalStorageDirectory();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String currentDateandTime = sdf.format(new Date()) + ".jpeg";

                imagePath = sdCard.getAbsolutePath() + "/" + StorageConfig.folderName + "/" + currentDateandTime;
                lastImageUri = imagePath;
                Log.d("new ImageURI", imagePath);
                cachedUri = sdCard.getAbsolutePath() + "/" + StorageConfig.folderName + "/" + currentDateandTime;
                // saveBitmap builds the path again and sets cachedUri to the file it writes, or
                // null if the write throws; onPostExecute reads that value.
                saveBitmap(capturedBitmap);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The spinner closes first, whether or not the write worked.
                progressDialog.dismiss();
                // A failed write leaves the screen open for another try.
                if (cachedUri == null) {
                    Toast.makeText(Image_Creative_Editng.this, "image not saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                // The caller gets the written path as "uri_new" and the "position" extra it passed
                // in, defaulting to 0.
                result.putExtra("uri_new", cachedUri);
                int position = getIntent().getIntExtra("position", 0);
                result.putExtra("position", position);
                // 1001 is the result code the caller receives; finishing closes the editor only on
                // success.
                setResult(1001, result);
                finish();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clearing the selection and hiding the toolbar first keeps edit handles and
                // panels out of the captured bitmap.
                clearSelection();
                toolbarLayout.setVisibility(View.GONE);
                progressDialog = new ProgressDialog(Image_Creative_Editng.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage("Loading. Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Capture runs after the progress dialog is shown, because the dialog is in its
                // own window and not part of canvasLayout.
                capturedBitmap = captureTrimmedCanvas();
            }
        }.execute();
    }

    /**
     * Path of the last save, or null after a failed write.
     */
    String cachedUri;
    private boolean saving;
    private int saveViewId;

    /**
     * Writes the bitmap as a JPEG at quality 100 into the folder, creating it as needed, and asks
     * the media scanner to index it so galleries can list it.
     */
    private void saveBitmap(Bitmap finalBitmap) {
        saving = true;
        String extr = Environment.getExternalStorageDirectory().getAbsolutePath();
        File mFolder = new File(extr + "/" + StorageConfig.folderName);
        // mkdirs does nothing when the folder exists, so repeat saves reuse it.
        mFolder.mkdirs();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String currentDateandTime = sdf.format(new Date());
        String fname = currentDateandTime + ".jpeg";
        // The name has one-second resolution, so two saves in the same second produce the same
        // file name.
        File f = new File(mFolder, fname);
        cachedUri = extr + "/" + StorageConfig.folderName + "/" + fname;
        imagePath = extr + "/" + StorageConfig.folderName + "/" + fname;
        lastImageUri = imagePath;
        Log.d("cache uri=", cachedUri);
        try {
            FileOutputStream out = new FileOutputStream(f);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            // A null cachedUri is how onPostExecute learns the write failed.
            cachedUri = null;
        }
        // The scan is requested even after a failure; its callback only logs the path and the
        // resulting content Uri.
        MediaScannerConnection.scanFile(this, new String[]{imagePath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }

    /**
     * Copies the frame's drawing cache and cuts it to the box holding every non-zero pixel; a
     * frame with no such pixel is returned uncut.
     */
    private Bitmap captureTrimmedCanvas() {

        canvasLayout.setDrawingCacheEnabled(true);

        // createBitmap copies the cache, so turning the cache off below does not affect the
        // returned bitmap.
        Bitmap bitmap = Bitmap.createBitmap(canvasLayout.getDrawingCache());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }
        canvasLayout.setDrawingCacheEnabled(false);

        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        // Each bound starts at the full size, larger than any value a pixel can set, so any
        // content pixel lowers it; left still equal to width after the scan means none was found.
        int top = height, bottom = height, left = width, right = width;

        // distance from each edge to the nearest non-transparent pixel
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {

                // Any non-zero ARGB value counts, including opaque black (alpha 0xFF), so only
                // pixels that are exactly 0 are trimmed.
                if (bitmap.getPixel(x, y) != 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (width - x < right) {
                        right = width - x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (height - y < bottom) {
                        bottom = height - y;
                    }
                }
            }
        }

        // A frame with no content pixel is kept whole.
        if (left == width) {
            return bitmap;
        }
        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        // left and top are the first content column and row, while right and bottom are distances
        // from the far edge (width - x, height - y). With width 100 and last content column 89,
        // right becomes 11, so the width takes one more to keep that column.
        Bitmap trimedBitmap = Bitmap.createBitmap(bitmap, left, top, width - left - right + 1, height - top - bottom + 1);
        return trimedBitmap;
    }
    private ArrayList<Integer> stickerIds = new ArrayList<>();
    private ArrayList<View> stickerViews = new ArrayList<>();
    public StickerAdapter stickerAdapter;
    /**
     * Ends edit mode on the current sticker and text overlay; the references stay set, so later
     * selections turn them off again harmlessly.
     */
    private void clearSelection() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
        if (selectedText != null) {
            selectedText.setInEdit(false);
        }
    }

    /**
     * Position 0 is the entry that opens the gallery picker in setupBackgroundList; the others are
     * drawables applied directly.
     */
    private void initBackgrounds() {
        backgroundItems = new ArrayList<>();
        backgroundItems.add(new BackgroundItem(R.drawable.image, R.drawable.image));
        backgroundItems.add(new BackgroundItem(R.drawable.bg1, R.drawable.bg1));
        backgroundItems.add(new BackgroundItem(R.drawable.bg2, R.drawable.bg2));
        backgroundItems.add(new BackgroundItem(R.drawable.bg3, R.drawable.bg3));
        backgroundItems.add(new BackgroundItem(R.drawable.bg4, R.drawable.bg4));
        backgroundItems.add(new BackgroundItem(R.drawable.bg5, R.drawable.bg5));

    }

    private void loadStickerIds() {
        stickerIds = new ArrayList<>();
        // AssetLists is initialised before its sticker list is copied, so stickerIds holds a
        // snapshot of that list at this point.
        AssetLists.init();
        stickerIds.addAll(AssetLists.stickerIds);
    }

    /**
     * Trims the transparent pixels from the bitmap
     */
    Bitmap trimBitmap(Bitmap bitmap) {

        // Minimums start above any coordinate and maximums below any, so the first visible pixel
        // sets all four.
        int xMin = Integer.MAX_VALUE, xMax = -1, yMin = Integer.MAX_VALUE, yMax = -1;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if ((bitmap.getPixel(x, y) >> 24 & 0xff) > 0) {
                    if (x < xMin)
                        xMin = x;
                    if (x > xMax)
                        xMax = x;
                    if (y < yMin)
                        yMin = y;
                    if (y > yMax)
                        yMax = y;
                }
            }
        }

        // No visible pixel leaves the maximums at -1, below the minimums; callers then get null.
        if (xMax < xMin || yMax < yMin) {
            return null; // Bitmap is entirely transparent
        }

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(bitmap, xMin, yMin, xMax - xMin + 1, yMax - yMin + 1);
    }

    /**
     * Identity 4×5 color matrix, one row per channel R, G, B, A; the brightness slider rewrites
     * the last column of the first three rows.
     */
    public float[] colorMatrix = {1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};
    /**
     * Highest used index in imageViews; loops use <=, so 0 still covers the photo.
     */
    public int imageCount = 0;

    /**
     * Position 0 opens the system gallery and sets the background from the chosen file in
     * onActivityResult; other positions set the drawable at once.
     */
    public void setupBackgroundList() {
        backgroundList = (HorizontalListView) this.findViewById(R.id.listview);

        BackgroundListAdapter adapter = new BackgroundListAdapter(this, backgroundItems);
        backgroundList.setAdapter(adapter);
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read for every position, including 0, though only the else branch uses it.
                backgroundResId = backgroundItems.get(position).getResId();
                if (position == 0) {
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
                } else {
                    backgroundLayout.setBackgroundResource(backgroundResId);
                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is resolved through the MediaStore DATA column to a file path and
        // decoded from that path.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null && null != data.getData()) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                // The background is only applied on Jelly Bean and above; on older releases the
                // pick has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    backgroundLayout.setBackground(Drawable.createFromPath(picturePath));
                }
            }
        }
        // Request code 100 replaces the view in slot 0 with a new one.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                container.removeView(imageViews[0]);
                imageViews[0] = new ImageView(this);

                // The new view gets the same Picasso loading and slot-0 touch listener as in
                // initViews.
                Picasso.with(this).load(data.getData().toString()).into(imageViews[0]);
                imageViews[0].setOnTouchListener(new ImageTouchListener(0));
                container.addView(imageViews[0]);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_image_editing_act);
        // container must be set before initViews, which adds the photo view to it.
        container = (RelativeLayout) this.findViewById(R.id.rlimgs);
        // setupBackgroundList looks this view up again and sets its adapter.
        backgroundList = (HorizontalListView) this.findViewById(R.id.listview);
        // The watcher starts before any view is wired; its first check runs a second later on the
        // main thread.
        startDeleteWatcher();
        initViews();


    }


}

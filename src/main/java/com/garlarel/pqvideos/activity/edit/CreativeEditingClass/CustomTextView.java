/*
 * Narrows StickerView's callbacks to CustomTextView. setOperationListener wraps the given listener
 * in a StickerView.OperationListener that forwards each of the three calls, passing this view
 * typed as CustomTextView.
 */
package com.garlarel.pqvideos.activity.edit.CreativeEditingClass;

import android.content.Context;

import com.garlarel.pqvideos.activity.edit.StickerView;

/**
 * A text overlay: a StickerView that shows the rendered text's bitmap and hands itself to its own
 * listener.
 */
public class CustomTextView extends StickerView {

    public interface OperationListener {
        void onDelete();

        void onEdit(CustomTextView view);

        void onBringToFront(CustomTextView view);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    public void setOperationListener(final OperationListener listener) {
        super.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                listener.onDelete();
            }

            @Override
            public void onEdit(StickerView view) {
                // StickerView calls onEdit and onBringToFront with itself, so forwarding
                // CustomTextView.this passes on the same object with no cast.
                listener.onEdit(CustomTextView.this);
            }

            @Override
            public void onBringToFront(StickerView view) {
                listener.onBringToFront(CustomTextView.this);
            }
        });
    }
}

/*
 * Drags a view by adding the finger's screen travel to its translation. Each press posts a delayed
 * call to markForDelete(index). That call is dropped when the finger lifts, when the gesture is
 * cancelled, or once travel passes the touch slop.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.garlarel.pqvideos.activity.edit.Image_Creative_Editng;

/**
 * Moves the view by the finger's travel. A press held still for the long-press time asks, through
 * Image_Creative_Editng.markForDelete, to delete the image in slot index.
 */
public class ImageTouchListener implements View.OnTouchListener {

    private final int index;
    private float downX, downY, lastX, lastY;
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            Image_Creative_Editng.markForDelete(index);
        }
    };

    public ImageTouchListener(int index) {
        this.index = index;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates stay steady while the view moves under the finger;
                // view-local ones would shift with each translation.
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                view.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Travel under the slop still moves the view but keeps the long press pending.
                if (Math.hypot(lastX - downX, lastY - downY)
                        > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    view.removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(longPress);
                break;
        }
        // Returning true for the down event keeps the rest of the gesture coming to this listener.
        return true;
    }
}

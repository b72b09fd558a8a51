/*
 * Adapter over a list of drawable ids, whose item id is its position; each getView builds a new
 * ImageView for that id.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable of the list as an image, sized by its row or column.
 */
public class StickerAdapter extends BaseAdapter {

    protected final Context context;
    /**
     * Held as given, not copied, so BackgroundListAdapter can fill it after its super call.
     */
    protected final ArrayList<Integer> ids;

    public StickerAdapter(Context context, ArrayList<Integer> ids) {
        this.context = context;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return ids.size();
    }

    @Override
    public Object getItem(int position) {
        return ids.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = new ImageView(context);
        // Lets the view keep the drawable's aspect ratio when one side is fixed, as
        // HorizontalListView fixes the height.
        view.setAdjustViewBounds(true);
        view.setImageResource(ids.get(position));
        return view;
    }
}

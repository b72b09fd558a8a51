/*
 * Lists font asset paths, with each row drawn in its own font.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows a sample word in each font of the list of asset paths.
 */
public class FontListAdapter extends ArrayAdapter<String> {

    public FontListAdapter(Context context, String[] fontPaths) {
        super(context, android.R.layout.simple_list_item_1, fontPaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // ArrayAdapter has just set the row's text to the path string; this overwrites it, and
        // getItem(position) then gives that path to load the typeface from assets.
        view.setText("Abc");
        view.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position)));
        return view;
    }
}

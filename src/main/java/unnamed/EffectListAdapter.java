package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable with the effect of its position applied, so entry N previews
 * ImageEffects.applyEffectN.
 */
public class EffectListAdapter extends StickerAdapter {

    public EffectListAdapter(Context context, ArrayList<Integer> ids) {
        super(context, ids);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = (ImageView) super.getView(position, convertView, parent);
        ImageEffects.applyEffect(view, position);
        return view;
    }
}

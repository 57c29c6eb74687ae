/*
 * Fills a grid with one square swatch per Integer color in the given array. The swatch whose value
 * equals the selected color shows a check icon. Calling setSelectedColor stores a new value and
 * redraws the visible cells, which moves the check.
 */
package com.caldalin.doubletaplockscreen.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.ui.views.SquareImageView;

public class ColorPickerAdapter extends ArrayAdapter<Integer> {
    private Context mContext;
    private int resourceId;

    /**
     * Each item is compared against this value. If no entry matches, no item shows a check; if the
     * array holds duplicates, every matching cell shows one.
     */
    private int selectedColor;
    private Integer[] mArrData;

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;

        // Makes the grid call getView again, so the check moves to the new color.
        notifyDataSetChanged();
    }

    public ColorPickerAdapter(Context context, int resource, Integer[] objects, int currentColor) {
        super(context, resource, objects);
        mContext = context;
        resourceId = resource;
        mArrData = objects;
        selectedColor = currentColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is; a new one is inflated only when there is no view to
        // recycle.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(resourceId, null);
        }

        SquareImageView ivView = (SquareImageView) convertView.findViewById(R.id.iv_view);

        ivView.setBackgroundColor(mArrData[position]);

        // The Integer is unboxed here, so the comparison is by color value rather than by object
        // identity.
        if(mArrData[position] == selectedColor) {
            ivView.setImageResource(R.drawable.ic_done_white_24dp);
        }
        else {
            // Clears the check on a recycled cell that may have shown one for an earlier position.
            ivView.setImageResource(0);
        }

        return convertView;
    }
}

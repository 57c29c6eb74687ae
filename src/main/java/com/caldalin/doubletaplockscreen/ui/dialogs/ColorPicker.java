/*
 * A dialog that lets the user pick a color from a fixed array and set an opacity percentage.
 * onCreate builds a grid of swatches through ColorPickerAdapter and a seek bar. Tapping a swatch
 * updates the stored color and moves the adapter's check mark; moving the seek bar updates the
 * stored opacity and its percent label. The Cancel button dismisses the dialog. The OK button
 * passes the dialog to the registered listener, which reads getColor and getOpacity.
 */
package com.caldalin.doubletaplockscreen.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldalin.doubletaplockscreen.R;
import com.caldalin.doubletaplockscreen.ui.adapters.ColorPickerAdapter;
import com.caldalin.doubletaplockscreen.ui.views.ExpandableHeightGridView;

public class ColorPicker extends AlertDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Context mContext;
    private Integer[] mArrColors;

    private ExpandableHeightGridView gvColorPicker;
    private AppCompatSeekBar sbOpacity;
    private TextView tvOpacityValue;
    private Button btCancel, btOk;
    private ColorPickerDialogClickListener listener;

    /**
     * Starts as the constructor's current color and changes only when a grid item is tapped.
     */
    private int color;
    /**
     * Mirrors the seek bar's progress and is shown in the label with a percent sign.
     */
    private int opacity;

    /**
     * Before the dialog is shown, this and getColor return the values passed to the constructor.
     */
    public int getOpacity() {
        return opacity;
    }

    public int getColor() {
        return color;
    }

    /**
     * Optional; if no listener is set, OK does nothing.
     */
    public void setListener(ColorPickerDialogClickListener listener) {
        this.listener = listener;
    }

    public ColorPicker(Context context, Integer[] arrColors, int currentColor, int currentOpacity){
        super(context);
        this.mContext = context;
        this.mArrColors = arrColors;
        this.color = currentColor;
        this.opacity = currentOpacity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below depend on this layout. onCreate runs when the dialog is first
        // shown, so the view fields stay null until then.
        setContentView(R.layout.dialog_color_picker);

        gvColorPicker = (ExpandableHeightGridView) findViewById(R.id.gv_color_picker);
        sbOpacity = (AppCompatSeekBar) findViewById(R.id.sb_opacity);
        tvOpacityValue = (TextView) findViewById(R.id.tv_opacity_value);
        btCancel = (Button) findViewById(R.id.bt_cancel);
        btOk = (Button) findViewById(R.id.bt_ok);

        btCancel.setOnClickListener(this);
        btOk.setOnClickListener(this);
        // The listener is attached before setProgress, so a progress change made by setProgress
        // also goes through onProgressChanged.
        sbOpacity.setOnSeekBarChangeListener(this);

        sbOpacity.setProgress(opacity);
        // Set directly as well, because setProgress may not fire a callback when the value already
        // matches.
        tvOpacityValue.setText(opacity+"%");

        // Declared final so the item click listener below can call setSelectedColor on it.
        final ColorPickerAdapter adapter = new ColorPickerAdapter(getContext(), R.layout.color_picker_item, mArrColors, color);
        gvColorPicker.setAdapter(adapter);

        gvColorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored color is read from the same array index the adapter displays. For
                // example, tapping position 2 stores mArrColors[2] and moves the check to that
                // cell.
                color = mArrColors[position];

                adapter.setSelectedColor(mArrColors[position]);
            }
        });
    }

    /**
     * The dialog passes itself so the caller can read both chosen values from it.
     */
    public interface ColorPickerDialogClickListener {
        void onClick(ColorPicker dialog);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the view id decides which action runs.
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;

            case R.id.bt_ok:
                if(listener != null) {
                    listener.onClick(ColorPicker.this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This runs for programmatic changes as well as user drags, so the field always matches
        // the bar.
        opacity = progress;
        tvOpacityValue.setText(opacity+"%");
    }

    /**
     * This callback and the next are empty; they exist only because the interface requires them.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

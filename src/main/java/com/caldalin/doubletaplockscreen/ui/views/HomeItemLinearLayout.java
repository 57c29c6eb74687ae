/*
 * A LinearLayout whose height comes from its measured width: 70% of the width, but never more than
 * half of 45% of the screen height. The constructors keep the context so that onMeasure can look
 * up the screen size.
 */
package com.caldalin.doubletaplockscreen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.caldalin.doubletaplockscreen.helpers.ScreenHelper;

public class HomeItemLinearLayout extends LinearLayout {

    /**
     * Used only in onMeasure to get the display metrics.
     */
    private Context mContext;

    public HomeItemLinearLayout(Context context) {
        super(context);

        mContext = context;
    }

    public HomeItemLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
    }

    public HomeItemLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first so that getMeasuredWidth holds the width from the normal pass. Only the
        // height is then replaced, and the children are not measured again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        DisplayMetrics screenSize = ScreenHelper.getScreenSize(mContext);

        int width = getMeasuredWidth();
        // Example: a width of 1000 px gives 700 px. On a 1920 px tall screen, the cap is 1920 ×
        // 0.45 / 2 = 432, so the final height is 432.
        int height = (int) (width * 0.7f);
        int maxHeight = (int) ((screenSize.heightPixels * 0.45f) / 2.0f);
        // Clamp height down to maxHeight
        height = Math.min(height, maxHeight);

        setMeasuredDimension(width, height);
    }
}

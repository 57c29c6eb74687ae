package com.caldalin.doubletaplockscreen.ui.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Collapses a visible view to gone, or expands a gone view to visible, by animating its height.
 */
public class ExpandAnimation extends Animation {

    private final View mView;
    private final boolean mCollapse;
    private final int mHeight;
    private final int mLayoutHeight;

    public ExpandAnimation(View view, int duration) {
        mView = view;
        mCollapse = view.getVisibility() == View.VISIBLE;
        mLayoutHeight = view.getLayoutParams().height;
        setDuration(duration);

        // The full height is what the view takes at the parent's width.
        int parentWidth = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mHeight = view.getMeasuredHeight();

        if (!mCollapse) {
            // A gone view is neither laid out nor drawn: it grows from zero height instead.
            view.getLayoutParams().height = 0;
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (interpolatedTime < 1.0f) {
            float shown = mCollapse ? 1.0f - interpolatedTime : interpolatedTime;
            params.height = (int) (mHeight * shown);
        } else {
            params.height = mLayoutHeight;
            mView.setVisibility(mCollapse ? View.GONE : View.VISIBLE);
        }
        mView.requestLayout();
    }
}

package com.elrezo.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom TextView for automatic resizing of text.
 */
public class ResizableTextView extends TextView {

    /**
     * The original size divided by density, for use with setTextSize. Every constructor
     * sets it.
     */
    private float mTextSize;

    public ResizableTextView(Context context) {
        super(context, null);
        mTextSize = getTextSize() / context.getResources().getDisplayMetrics().density;
    }

    public ResizableTextView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.textViewStyle);

        // Stores the original text size.
        // If the device uses higher density screen, then we have to compensate
        // it.
        // Otherwise ResizableTextView won't work properly on high density
        // devices.
        final float DENS = context.getResources().getDisplayMetrics().density;
        mTextSize = getTextSize() / DENS;
    }

    public ResizableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextSize = getTextSize() / context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float size = mTextSize;
        // Shrinks the text one unit at a time until its unconstrained width fits the laid-out
        // width. The laid-out size is then restored, because measure() overwrote it.
        for (;;) {
            float tmp = size - 1;
            setTextSize(size);
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w = getMeasuredWidth();
            if (w <= width || tmp <= 0) {
                setMeasuredDimension(width, height);
                break;
            }
            size = tmp;
        }
    }
}

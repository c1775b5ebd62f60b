package com.garbevan.codewords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Same square measuring as SquareLayout; e.g. 200x500 available gives 200x200.
 */
public class SquareLayoutHorisontal extends LinearLayout {

    public SquareLayoutHorisontal(final Context context) {
        super(context);
    }


    public SquareLayoutHorisontal(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public SquareLayoutHorisontal(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {

        //Measure Width
        // Get the width measurement
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        // Get the height measurement
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Ties choose width, though both values are equal then.
        int size = (width > height) ? height: width;
        setMeasuredDimension(size, size);
        // Children are measured with the spec of the smaller side in both directions.
        int spec = (width > height) ? heightMeasureSpec : widthMeasureSpec;
        // Super measures again and its result replaces the square set above.
        super.onMeasure(spec, spec);

    }


}

package com.garbevan.codewords;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Forces a square of the smaller side; e.g. 400x300 available gives 300x300.
 */
public class SquareLayout extends LinearLayout {

    public SquareLayout(final Context context) {
        super(context);
    }


    public SquareLayout(final Context context, final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public SquareLayout(final Context context, final AttributeSet attrs) {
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
        // Sizes come from the specs only, so their modes are ignored.
        int size = (width > height) ? height: width;
        setMeasuredDimension(size, size);
        // Children are measured with the spec of the smaller side in both directions.
        int spec = (width > height) ? heightMeasureSpec : widthMeasureSpec;
        // Calling super after setMeasuredDimension overwrites it with the children's result.
        super.onMeasure(spec, spec);

    }

}

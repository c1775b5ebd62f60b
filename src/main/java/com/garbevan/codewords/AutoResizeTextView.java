package com.garbevan.codewords;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * A TextView whose text starts at the largest size and shrinks until it fits the view.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Only adds a one-line limit when setTextAutoSize runs; setting it back to false later does
     * not lift a limit already set.
     */
    public boolean isSingleLine = false;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the largest text size in sp; the text never grows past it.
     */
    public void setTextSizeFull(float size) {
        // Raised to at least 2 so the auto-size range 1..maxSize keeps its maximum above the
        // minimum; e.g. 1.5 becomes 2.
        int maxSize = Math.max(2, (int) size);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, maxSize);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, maxSize, 1, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * Sets the text and shrinks it until it fits, from the size set by setTextSizeFull or else the
     * view's own; with isSingleLine it stays on one line.
     */
    public void setTextAutoSize(String text) {
        // Only when no auto-size is set yet, the current size in px becomes the maximum, so a size
        // from setTextSizeFull is kept.
        if (TextViewCompat.getAutoSizeTextType(this) == TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 1, Math.max(2, (int) getTextSize()), 1, TypedValue.COMPLEX_UNIT_PX);
        if (isSingleLine)
            setMaxLines(1);
        setText(text);
    }
}

package com.alrarel.app.customviews;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView that shrinks its text size until the text fits its width, down to a
 * minimum; the size it was given in the layout is the largest it uses.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8f;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            resizeText(w);
        }
    }

    private void resizeText(int width) {
        if (maxTextSize == 0) {
            // onTextChanged can run from TextView's own constructor, before ours.
            return;
        }
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text, 0, text.length()) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

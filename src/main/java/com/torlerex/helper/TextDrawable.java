package com.torlerex.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Drawable that draws one line of text, e.g. a FontAwesome glyph used as the action bar's Up
 * icon. Its intrinsic size is the size of the text, so it has to be set up (text, size, typeface)
 * before it is handed to a view.
 */
public class TextDrawable extends Drawable {

    private final DisplayMetrics displayMetrics;
    private final TextPaint textPaint;
    private CharSequence text = "";
    private Layout.Alignment textAlign = Layout.Alignment.ALIGN_NORMAL;
    private int textWidth;
    private int textHeight;

    public TextDrawable(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = displayMetrics.density;
        // With the empty starting text, the width is 0 and the height is that of the default text
        // size.
        measure();
    }

    public void setText(CharSequence text) {
        // null is stored as "", so measure and draw can always call length().
        this.text = text == null ? "" : text;
        measure();
    }

    /**
     * size is in the given TypedValue unit (e.g. TypedValue.COMPLEX_UNIT_DIP).
     */
    public void setTextSize(int unit, float size) {
        // Converted to pixels here: e.g. 30 dip at density 2.0 gives 60 px.
        textPaint.setTextSize(TypedValue.applyDimension(unit, size, displayMetrics));
        measure();
    }

    /**
     * Where the text sits horizontally when the drawable's bounds are wider than the text.
     */
    public void setTextAlign(Layout.Alignment align) {
        textAlign = align;
        // Alignment does not change the measured size, so a redraw is enough.
        invalidateSelf();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        measure();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidateSelf();
    }

    private void measure() {
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Rounded up so the last glyph is not cut: e.g. 29.2 px gives 30.
        textWidth = (int) Math.ceil(textPaint.measureText(text, 0, text.length()));
        // Uses the font's ascent and descent, not the glyphs drawn, so the height is the same for
        // any text. Ascent is negative: e.g. descent 14 and ascent -56 give 70.
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return textWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return textHeight;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float x;
        if (textAlign == Layout.Alignment.ALIGN_CENTER) {
            // E.g. bounds 100 px wide and text 60 px wide put the text at left + 20.
            x = bounds.left + (bounds.width() - textWidth) / 2f;
        } else if (textAlign == Layout.Alignment.ALIGN_OPPOSITE) {
            // Against the right edge, whatever the layout direction.
            x = bounds.right - textWidth;
        } else {
            x = bounds.left;
        }
        // Vertically centred: the baseline lies -ascent below the top of the text box.
        float y = bounds.top + (bounds.height() - textHeight) / 2f - textPaint.getFontMetricsInt().ascent;
        canvas.drawText(text, 0, text.length(), x, y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased text leaves most pixels transparent.
        return PixelFormat.TRANSLUCENT;
    }
}

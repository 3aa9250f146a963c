package com.zenvaria.app.roav.fmplayer_f2.widget.charts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

/**
 * Draws a one-line label so that the point (x, y) is the label's anchor named by
 * {@link TextAxisType}: e.g. LEFT_CENTER puts the text's left edge, vertically centred, at the
 * point; CENTER_TOP hangs the text below it. The padding moves the text that many pixels away
 * from the anchor.
 */
public class GraphTextHelper {

    /**
     * Reused by every call, so one helper must not draw two labels at the same time.
     */
    private final Rect bounds = new Rect();

    public void drawText(Canvas canvas, TextPaint paint, String text, float x, float y, float padding,
                         TextAxisType type) {
        if (text == null) {
            return;
        }
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Width is the advance from measureText. Height is the glyphs' ink height from
        // getTextBounds, so vertical centring is on the visible glyphs.
        float width = paint.measureText(text);
        float height = bounds.height();
        float left;
        float top;
        switch (type) {
            case LEFT_TOP:
            case LEFT_CENTER:
            case LEFT_BOTTOM:
                left = x + padding;
                break;
            case RIGHT_TOP:
            case RIGHT_CENTER:
            case RIGHT_BOTTOM:
                left = x - padding - width;
                break;
            // Every other type centres horizontally on x. Padding is not applied in that
            // direction.
            default:
                left = x - width / 2f;
                break;
        }
        switch (type) {
            case LEFT_TOP:
            case RIGHT_TOP:
            case CENTER_TOP:
                top = y + padding;
                break;
            case LEFT_BOTTOM:
            case RIGHT_BOTTOM:
            case CENTER_BOTTOM:
                top = y - padding - height;
                break;
            // Every other type centres vertically on y, again without padding.
            default:
                top = y - height / 2f;
                break;
        }
        Paint.Align align = paint.getTextAlign();
        // Left alignment is needed because left is already the text's left edge. For example,
        // RIGHT_CENTER at x = 100 with padding 4 and width 40 gives left 56. The caller's
        // alignment is restored after drawing.
        paint.setTextAlign(Paint.Align.LEFT);
        // bounds.top is the (negative) distance from the baseline to the top of the glyphs.
        canvas.drawText(text, left, top - bounds.top, paint);
        paint.setTextAlign(align);
    }
}

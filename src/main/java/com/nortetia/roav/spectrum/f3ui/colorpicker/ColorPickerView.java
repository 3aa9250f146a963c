package com.nortetia.roav.spectrum.f3ui.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel of the LED page: the angle picks the hue, the distance from the centre the
 * saturation (full brightness). A touch reports onColorBegin, dragging onColorChanging, lifting
 * onColorChangeEnd. The marker ("panel") shows the picked colour until disMissPanel() hides it
 * (a preset was chosen instead); setColor(int) moves the marker to a colour and shows it.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorBegin(int newColor);

        void onColorChanging(int newColor);

        void onColorChangeEnd(int newColor);
    }

    /**
     * Hues run clockwise on screen as red, magenta, blue, cyan, green, yellow, which is decreasing
     * hue. Red repeats so the seam at 3 o'clock closes.
     */
    private static final int[] HUES = {Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};

    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = {0f, 1f, 1f};
    private boolean panelShown;
    private float radius;
    private float cx;
    private float cy;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // Brightness is forced to full because the wheel shows no dark colours. The marker
        // reflects only hue and saturation.
        hsv[2] = 1f;
        panelShown = true;
        invalidate();
    }

    public void disMissPanel() {
        panelShown = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cx = w / 2f;
        cy = h / 2f;
        // The marker circle's radius is three stroke widths, so this margin keeps it inside the
        // view at the rim. Example: density 2 gives a stroke of 8, so a 300 px view gets 150 - 24
        // = 126. The floor of 1 keeps onTouchEvent from dividing by zero.
        radius = Math.max(1f, Math.min(w, h) / 2f - markerPaint.getStrokeWidth() * 3);
        Shader sweep = new SweepGradient(cx, cy, HUES, null);
        // White at the centre fades to clear at the rim. Saturation is therefore 0 in the middle
        // and 1 at the edge, matching hsv[1] = distance / radius.
        Shader white = new RadialGradient(cx, cy, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(cx, cy, radius, wheelPaint);
        if (panelShown) {
            // Hue is negated because screen y points down. This places hue counterclockwise from 3
            // o'clock, the inverse of onTouchEvent.
            double angle = Math.toRadians(-hsv[0]);
            float r = hsv[1] * radius;
            float x = cx + (float) (Math.cos(angle) * r);
            float y = cy + (float) (Math.sin(angle) * r);
            canvas.drawCircle(x, y, markerPaint.getStrokeWidth() * 3, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - cx;
        float dy = event.getY() - cy;
        // -dy flips screen y so the angle grows counterclockwise. Adding 360 and taking % 360 maps
        // atan2's -180..180 into 0..360, so a touch straight above the centre gives 90.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360);
        // A touch past the rim clamps to full saturation, so dragging outside the wheel still
        // gives a colour.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        hsv[2] = 1f;
        int color = Color.HSVToColor(hsv);
        panelShown = true;
        invalidate();
        // The marker moves even when no one is listening.
        if (listener == null) return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking the drag away after the first touch.
                getParent().requestDisallowInterceptTouchEvent(true);
                listener.onColorBegin(color);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onColorChanging(color);
                break;
            // A cancelled gesture (ACTION_CANCEL) falls to default and never reports
            // onColorChangeEnd.
            case MotionEvent.ACTION_UP:
                listener.onColorChangeEnd(color);
                break;
            default:
                break;
        }
        return true;
    }
}

/*
 * Draws one equalizer band as a vertical track with a value marker, the rounded value above it and
 * a frequency label below it. Touching or dragging sets the value from the finger's height,
 * clamped to ±20, and notifies the listener each time. setValue only clamps and redraws, so values
 * set in code never reach the listener. setListeners(false) makes the view ignore touches
 * altogether.
 */
package com.ralbeno.mpc.hd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import com.ralbeno.mpc.hd.interfaces.BandListener;

/**
 * A vertical slider for one equalizer band (-20..20 dB), labelled with its frequency in Hz ("1k" =
 * 1 kHz). Only a drag by the user reports onBandChanged; setValue does not.
 */
public class BandView extends View {

    /**
     * Limit of the range in both directions, so values run from -20 to +20.
     */
    private static final float MAX = 20f;

    private final String label;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float value;
    private BandListener listener;
    /**
     * When false, onTouchEvent ignores touches, so the value cannot be changed by hand.
     */
    private boolean listening = true;

    public BandView(Context context, float frequency, TabLayout tabs) {
        super(context);
        // Frequencies below 1000 show as rounded whole numbers, higher ones as rounded thousands
        // with "k". For example, 60 shows "60", 1000 shows "1k" and 1500 shows "2k".
        label = frequency < 1000 ? String.valueOf(Math.round(frequency)) : Math.round(frequency / 1000) + "k";
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setValue(float value) {
        // Clamps to the range, so 25 is stored as 20 and -30 as -20.
        this.value = Math.max(-MAX, Math.min(MAX, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setListener(BandListener listener) {
        this.listener = listener;
    }

    public void setListeners(boolean enabled) {
        listening = enabled;
    }

    /**
     * The track starts two text heights below the top, leaving room for the value text.
     */
    private float top() {
        return paint.getTextSize() * 2;
    }

    private float bottom() {
        return getHeight() - paint.getTextSize() * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the event when touches are off or the view is too short to hold a track also
        // avoids dividing by zero on the next line.
        if (!listening || bottom() <= top()) {
            return false;
        }
        // Maps the finger's height onto the track. The top of the track gives +20, the middle
        // gives 0 and the bottom gives -20, and touches outside the track are clamped to its ends.
        float fraction = (event.getY() - top()) / (bottom() - top());
        setValue(MAX - 2 * MAX * Math.max(0f, Math.min(1f, fraction)));
        if (listener != null) {
            listener.onBandChanged(value);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x = getWidth() / 2f;
        float middle = (top() + bottom()) / 2;
        // Inverse of the touch mapping: +20 puts the marker at the top of the track and -20 at the
        // bottom.
        float y = middle - value / MAX * (bottom() - top()) / 2;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4);
        canvas.drawLine(x, top(), x, bottom(), paint);
        paint.setColor(Color.parseColor("#F9A825"));
        canvas.drawLine(x, middle, x, y, paint);
        canvas.drawCircle(x, y, paint.getTextSize() / 2, paint);
        paint.setColor(Color.WHITE);
        // The value is drawn in the top margin and the frequency label in the bottom margin.
        canvas.drawText(String.valueOf(Math.round(value)), x, paint.getTextSize(), paint);
        canvas.drawText(label, x, getHeight() - paint.getTextSize() / 2, paint);
    }
}

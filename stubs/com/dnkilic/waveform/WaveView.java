// Stand-in for com.dnkilic.waveform.WaveView (dnkilic's waveform library, served by no registry):
// a plain visualizer view with the real class's initialize/stop/speechStarted/speechEnded; it draws
// bars while "speech" (playback) runs and a flat line otherwise.
package com.dnkilic.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean initialized;
    private boolean speaking;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void initialize(DisplayMetrics displayMetrics) {
        paint.setStrokeWidth(2 * displayMetrics.density);
        initialized = true;
        invalidate();
    }

    public void stop() {
        speaking = false;
        invalidate();
    }

    public void speechStarted() {
        speaking = true;
        invalidate();
    }

    public void speechEnded() {
        speaking = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!initialized) {
            return;
        }
        float middle = getHeight() / 2f;
        if (!speaking) {
            canvas.drawLine(0, middle, getWidth(), middle, paint);
            return;
        }
        int bars = 16;
        float step = getWidth() / (float) bars;
        for (int i = 0; i < bars; i++) {
            float half = middle * (0.3f + 0.7f * Math.abs((float) Math.sin(i * 0.9)));
            float x = step * i + step / 2;
            canvas.drawLine(x, middle - half, x, middle + half, paint);
        }
    }
}

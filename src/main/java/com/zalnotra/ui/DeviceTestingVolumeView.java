/*
 * Draws a microphone level meter. setIndex stores the level and invalidates the view. onDraw
 * splits the width into SEGMENTS equal cells, colouring the cells below index with the enabled
 * colour and the rest light grey.
 */
package com.zalnotra.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalnotra.R;

/** Microphone level meter: a row of segments, the first index of them lit. */
public class DeviceTestingVolumeView extends View {
    /** The largest index updateMicStatus gives: 32767/600 = 54, 20*log10(54) = 34 dB, 34*2/3 = 22. */
    private static final int SEGMENTS = 22;

    private final Paint paint = new Paint();
    private final int litColor;
    private int index;

    public DeviceTestingVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        litColor = context.getResources().getColor(R.color.color_camera_preview_enable);
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float segmentWidth = (float) getWidth() / SEGMENTS;
        for (int i = 0; i < SEGMENTS; i++) {
            // An index of 0 or less lights no cell; an index of 22 or more lights all of them.
            paint.setColor(i < index ? litColor : Color.LTGRAY);
            // Each cell is inset 1 pixel on each side, leaving 2-pixel gaps: at a width of 220 a
            // cell is 10 wide, and the first spans 1 to 9.
            canvas.drawRect(i * segmentWidth + 1, 0, (i + 1) * segmentWidth - 1, getHeight(), paint);
        }
    }
}

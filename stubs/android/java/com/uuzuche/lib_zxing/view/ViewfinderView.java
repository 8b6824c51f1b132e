// Stand-in for lib_zxing's ViewfinderView: a plain view that draws the scan frame.
package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a fixed centred square, where lib_zxing sizes its frame from the camera's framing
        // rectangle.
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        canvas.drawRect(left, top, left + size, top + size, paint);
    }
}

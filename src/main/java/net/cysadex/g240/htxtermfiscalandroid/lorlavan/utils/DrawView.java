/*
 * A view that turns touch input into one growing Path of black, 5-pixel, round-joined strokes and
 * redraws it after each change; limpiarPantalla empties it.
 */
package net.cysadex.g240.htxtermfiscalandroid.lorlavan.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * Signature pad: the finger draws black strokes on a white background (the drawing is saved as
 * JPEG, which has no transparency).
 */
public class DrawView extends View {

    /**
     * Holds every stroke drawn since creation or since the last clear; it is never rebuilt, only
     * extended or reset.
     */
    private final Path path = new Path();
    private final Paint paint = new Paint();

    public DrawView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new stroke without joining it to the end of the previous one.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            // Other actions, including second-finger pointer events, are not consumed and leave
            // the path unchanged.
            default:
                return false;
        }
        // Returning true on ACTION_DOWN is what lets the view receive the MOVE and UP events that
        // follow.
        invalidate();
        return true;
    }

    /**
     * Clears the signature.
     */
    public void limpiarPantalla() {
        path.reset();
        invalidate();
    }
}

/*
 * Draws DOT_COUNT circles spaced evenly across the view's width, with one of them coloured, and
 * moves the colour to the next dot every STEP_MS milliseconds. The stepper is posted when the view
 * attaches and reposts itself after each step. Detaching removes it, so no callback outlives the
 * window.
 */
package global.mytalktimerecharge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/* A row of dots, one lit, the light stepping along while the splash waits */
public class DotProgressBar extends View {
    static int DOT_COUNT = 3;
    static int STEP_MS = 300;
    int activeDot = 0;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Runnable stepper = new Runnable() {
        @Override
        public void run() {
            // Wraps back to the first dot: with 3 dots the lit index runs 0, 1, 2, 0.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MS);
        }
    };

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(stepper, STEP_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepper);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) DOT_COUNT;
        // For a 300x60 view, each cell is 100 wide and the radius is min(100, 60) / 3 = 20, which
        // leaves a gap between dots.
        float radius = Math.min(cell, getHeight()) / 3;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == activeDot ? Color.rgb(63, 81, 181) : Color.LTGRAY);
            // Each dot sits in the middle of its cell; in that example the centres are at x = 50,
            // 150 and 250.
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
        }
    }
}

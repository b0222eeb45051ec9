/*
 * Draws a sliding page turn from two page bitmaps. start or startAnimation records the start time
 * and direction, and each draw call works out the progress from the clock, so the caller must keep
 * redrawing until draw returns false. isRunning ends the turn once the duration has passed, and
 * stop drops both bitmaps. startAnimation reuses the bitmaps of an earlier start, and with none
 * held it ends at once.
 */
package com.qq.reader.readengine.turnpage.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;

/**
 * A page turn as a slide: the old page moves out to one side while the new one comes in, over
 * DURATION ms.
 */
public class AnimationProvider {
    public static final long DURATION = 300;
    private long duration = DURATION;
    /** Where the page's edge stands when the slide starts (0: at the side it leaves from). */
    private float startX;
    private long startTime;
    private boolean running;
    private boolean forward;
    private Bitmap from;
    private Bitmap to;

    public void start(Bitmap from, Bitmap to, boolean forward) {
        this.from = from;
        this.to = to;
        this.forward = forward;
        // Resets what setStartPoint or startAnimation changed, so each start is a full-width slide
        // lasting DURATION ms.
        this.duration = DURATION;
        this.startX = 0;
        this.startTime = SystemClock.uptimeMillis();
        // Without both page pictures there is no slide at all.
        this.running = from != null && to != null;
    }

    /** How a slide is driven: ForceScrolling runs by itself to the end (after a jump). */
    public enum Mode {
        ForceScrolling
    }

    /** Where the next forced slide starts on the page: the moving edge begins at x. */
    public void setStartPoint(float x, float y) {
        // Kept until the next start; startAnimation does not reset it, so it shapes the forced
        // slide that follows.
        startX = x;
    }

    /**
     * Slides the page pictures held by dx (negative forward) over duration ms. A jump leaves no
     * pictures of its two pages: then the new page shows at once.
     */
    public void startAnimation(int x, int y, int dx, int dy, Mode mode, int duration) {
        // The direction comes from the sign of dx: -300 turns forward, while 0 or any positive
        // value turns back.
        this.forward = dx < 0;
        this.duration = duration;
        this.startTime = SystemClock.uptimeMillis();
        // Keeps the pictures of an earlier start; if stop has already cleared them, the turn ends
        // at once.
        this.running = from != null && to != null;
    }

    public boolean isRunning() {
        // The turn ends on the first check past the duration, and stop also frees the bitmaps.
        if (running && SystemClock.uptimeMillis() - startTime >= duration) {
            stop();
        }
        return running;
    }

    public void stop() {
        running = false;
        from = null;
        to = null;
    }

    /** Draws the current frame; false once the turn is over (nothing drawn). */
    public boolean draw(Canvas canvas, int width) {
        if (!isRunning()) {
            return false;
        }
        // Progress from 0 to 1 by elapsed time: 150 ms into 300 gives 0.5. It is capped at 1 for a
        // frame that lands past the end.
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        // With no start point the shift begins at 0. Forward begins at width - startX and backward
        // at startX: with width 1000 and startX 700 forward, shift0 is 300.
        float shift0 = startX <= 0 ? 0 : forward ? width - startX : startX;
        // Linear from shift0 to the full width: with shift0 300 and t 0.5 the shift is 300 + 700 ×
        // 0.5 = 650.
        float shift = shift0 + (width - shift0) * t;
        if (forward) {
            // Forward: the new page lies still underneath while the old page slides out to the
            // left.
            canvas.drawBitmap(to, 0, 0, null);
            canvas.drawBitmap(from, -shift, 0, null);
        } else {
            // Backward: the old page stays underneath and the new page slides in from the left.
            // Its left edge is at shift - width, which is -1000 at t 0 with no start point and 0
            // at the end.
            canvas.drawBitmap(from, 0, 0, null);
            canvas.drawBitmap(to, shift - width, 0, null);
        }
        return true;
    }
}

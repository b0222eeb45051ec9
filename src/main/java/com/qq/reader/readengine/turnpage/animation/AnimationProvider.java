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
    private long startTime;
    private boolean running;
    private boolean forward;
    private Bitmap from;
    private Bitmap to;

    public void start(Bitmap from, Bitmap to, boolean forward) {
        this.from = from;
        this.to = to;
        this.forward = forward;
        this.startTime = SystemClock.uptimeMillis();
        this.running = from != null && to != null;
    }

    public boolean isRunning() {
        if (running && SystemClock.uptimeMillis() - startTime >= DURATION) {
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
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) DURATION);
        float shift = width * t;
        if (forward) {
            canvas.drawBitmap(to, 0, 0, null);
            canvas.drawBitmap(from, -shift, 0, null);
        } else {
            canvas.drawBitmap(from, 0, 0, null);
            canvas.drawBitmap(to, shift - width, 0, null);
        }
        return true;
    }
}

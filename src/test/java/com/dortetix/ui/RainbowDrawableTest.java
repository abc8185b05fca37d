/*
 * Checks that a RainbowDrawable configured like the express players' ring draws onto a bitmap
 * canvas and then invalidates itself through its callback. That invalidation asks for another
 * frame, so the ring keeps turning after the first draw.
 */
package com.dortetix.ui;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RainbowDrawableTest {
    @Test
    public void drawsTheRingTheExpressPlayersGiveAndKeepsTurning() {
        RainbowDrawable.Builder builder = new RainbowDrawable.Builder();
        builder.setBackgroundColor(Color.parseColor("#01000000"));
        builder.setDuration(2000);
        builder.setRadius(2);
        builder.setStrokeWidth(20);
        // five colours and six positions, as both express players give them
        builder.setGradientColorAndPosition(
                new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.GREEN, Color.RED},
                new float[]{0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f});
        RainbowDrawable drawable = builder.build();
        // a drawable holds its callback weakly: this one stays reachable until the check
        Frames frames = new Frames();
        drawable.setCallback(frames);
        // The bounds equal the bitmap size, so the whole ring falls inside the canvas being drawn
        // on.
        drawable.setBounds(0, 0, 880, 682);
        drawable.draw(new Canvas(Bitmap.createBitmap(880, 682, Bitmap.Config.ARGB_8888)));
        // Any invalidation after a single draw counts; a drawable that draws once and stops leaves
        // the counter at 0.
        assertTrue(frames.invalidations > 0);
    }

    /** Counts the frames a drawable asks for. */
    private static class Frames implements Drawable.Callback {
        /**
         * Only invalidateDrawable calls are counted; scheduling calls are ignored.
         */
        int invalidations;

        @Override
        public void invalidateDrawable(Drawable who) {
            invalidations++;
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
        }
    }
}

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
        final int[] invalidations = {0};
        drawable.setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidations[0]++;
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
        drawable.setBounds(0, 0, 880, 682);
        drawable.draw(new Canvas(Bitmap.createBitmap(880, 682, Bitmap.Config.ARGB_8888)));
        assertTrue(invalidations[0] > 0);
    }
}

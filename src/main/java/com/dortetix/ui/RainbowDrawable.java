package com.dortetix.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.Arrays;

/**
 * The animated rainbow border around an express ad: the background colour, and over it a
 * rounded-rect stroke painted with the gradient colours at their positions, the gradient turning
 * round once per duration while the drawable is shown.
 */
public class RainbowDrawable extends Drawable {
    private final long _duration;
    private final float _radius;
    private final int[] _colors;
    private final float[] _positions;
    private final Paint _fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _rect = new RectF();
    private final Matrix _rotation = new Matrix();
    private SweepGradient _gradient;
    /**
     * -1 means not yet drawn; the first draw sets it, so the turn starts at 0 degrees.
     */
    private long _startTime = -1;

    private RainbowDrawable(Builder builder) {
        _duration = builder._duration;
        _radius = builder._radius;
        // A ring given one position more than colours is closed with its first colour.
        int[] colors = builder._colors;
        // For example, colours {R, G, B} with positions {0, 0.33, 0.66, 1} become {R, G, B, R}, so
        // the sweep has no seam where it wraps. Otherwise the lengths must already match, or
        // SweepGradient throws.
        if (builder._positions != null && builder._positions.length == colors.length + 1) {
            colors = Arrays.copyOf(colors, colors.length + 1);
            colors[colors.length - 1] = colors[0];
        }
        _colors = colors;
        _positions = builder._positions;
        _fillPaint.setColor(builder._backgroundColor);
        _strokePaint.setStyle(Paint.Style.STROKE);
        _strokePaint.setStrokeWidth(builder._strokeWidth);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // A stroke is centred on its path. For example, a width of 8 is inset by 4, so the whole
        // stroke stays inside the bounds.
        float inset = _strokePaint.getStrokeWidth() / 2;
        _rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
        // Rebuilt on every bounds change. Until the first one it is null, and draw paints only the
        // fill.
        _gradient = new SweepGradient(bounds.exactCenterX(), bounds.exactCenterY(), _colors, _positions);
        _strokePaint.setShader(_gradient);
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (_startTime < 0) {
            _startTime = now;
        }
        canvas.drawRoundRect(_rect, _radius, _radius, _fillPaint);
        if (_gradient != null) {
            // For example, a duration of 2000 with 500 ms passed gives 90 degrees. The duration
            // must be above 0, because a long % 0 throws ArithmeticException.
            float degrees = 360f * ((now - _startTime) % _duration) / _duration;
            _rotation.setRotate(degrees, _rect.centerX(), _rect.centerY());
            _gradient.setLocalMatrix(_rotation);
            canvas.drawRoundRect(_rect, _radius, _radius, _strokePaint);
        }
        // Drawn again on the next frame for as long as the view shows it.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        _fillPaint.setAlpha(alpha);
        _strokePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        _fillPaint.setColorFilter(colorFilter);
        _strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The colours and the alpha may be partly transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        private int _backgroundColor;
        private long _duration;
        private float _radius;
        private float _strokeWidth;
        private int[] _colors;
        private float[] _positions;

        public Builder setBackgroundColor(int color) {
            _backgroundColor = color;
            return this;
        }

        public Builder setDuration(long duration) {
            _duration = duration;
            return this;
        }

        public Builder setRadius(float radius) {
            _radius = radius;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            _strokeWidth = strokeWidth;
            return this;
        }

        public Builder setGradientColorAndPosition(int[] colors, float[] positions) {
            _colors = colors;
            _positions = positions;
            return this;
        }

        public RainbowDrawable build() {
            return new RainbowDrawable(this);
        }
    }
}

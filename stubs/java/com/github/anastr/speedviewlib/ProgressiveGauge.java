// Stand-in for speedviewlib's ProgressiveGauge (com.github.anastr:speedviewlib, not served): a bar filled up to the speed, with the speed as text.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ProgressiveGauge extends View {
    private final float minSpeed = 0, maxSpeed = 100;
    private float speed;
    private float currentSpeed;
    private ValueAnimator animator;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressiveGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    /** The speed the gauge shows or is moving to. */
    public float getSpeed() {
        return speed;
    }

    /** Moves the gauge from its current speed to the given one (kept within 0..100) over moveDuration ms. */
    public void speedTo(float speed, long moveDuration) {
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(currentSpeed, this.speed);
        animator.setDuration(moveDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            currentSpeed = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barTop = getHeight() * 0.6f;
        barPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, barTop, getWidth(), getHeight(), barPaint);
        barPaint.setColor(0xff00bcd4);
        canvas.drawRect(0, barTop, getWidth() * (currentSpeed - minSpeed) / (maxSpeed - minSpeed), getHeight(), barPaint);
        canvas.drawText(Math.round(currentSpeed) + " Km/h", getWidth() / 2f, barTop - textPaint.descent(), textPaint);
    }
}

// Stand-in for the glow-pad library's unlock view: drag the centre handle onto a target, or tap a target.
package com.libs.GlowPadBackport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;

public class GlowPadView extends View {
    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);
        void onReleased(View v, int handle);
        void onTrigger(View v, int target);
        void onGrabbedStateChange(View v, int handle);
        void onFinishFinalAnimation();
    }

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp = getResources().getDisplayMetrics().density;
    private OnTriggerListener listener;
    private ArrayList<TargetDrawable> targets = new ArrayList<TargetDrawable>();
    private ArrayList<String> targetDescriptions; // kept for content descriptions
    private int vibrationMs;
    private boolean grabbed;
    private float handleDx, handleDy; // handle offset from the centre
    private int focused = -1, tapped = -1;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setColor(0xCCFFFFFF);
    }

    public void setOnTriggerListener(OnTriggerListener listener) { this.listener = listener; }

    public void setTargetResources(ArrayList<TargetDrawable> targets) {
        this.targets = new ArrayList<TargetDrawable>(targets);
        invalidate();
    }

    public void setTargetDescriptions(ArrayList<String> descriptions) { targetDescriptions = descriptions; }

    public void setDirectionDescriptions(ArrayList<String> descriptions) {
        for (String s : descriptions) {
            if (s != null) { setContentDescription(s); return; }
        }
    }

    public void setVibrationDuration(int ms) { vibrationMs = ms; }

    /**
     * The animate argument is ignored here and the handle, focus and tap reset at once, whereas
     * the glow-pad library animates the targets back when animate is true.
     */
    public void reset(boolean animate) {
        grabbed = false;
        handleDx = handleDy = 0;
        focused = tapped = -1;
        invalidate();
    }

    private float cx() { return getWidth() / 2f; }
    private float cy() { return getHeight() / 2f; }

    private double angle(int i) { return 2 * Math.PI * i / targets.size(); }
    private float targetX(int i) { return cx() + 0.4f * Math.min(getWidth(), getHeight()) * (float) Math.cos(angle(i)); }
    private float targetY(int i) { return cy() - 0.4f * Math.min(getWidth(), getHeight()) * (float) Math.sin(angle(i)); }

    private int size(int intrinsic) { return intrinsic > 0 ? intrinsic : Math.round(48 * dp); }

    /** Index of the non-empty target under (x, y), or -1. */
    private int targetAt(float x, float y) {
        for (int i = 0; i < targets.size(); i++) {
            TargetDrawable t = targets.get(i);
            if (t == null || t.isEmpty()) continue;
            Drawable d = t.getDrawable();
            float reach = Math.max(Math.max(size(d.getIntrinsicWidth()), size(d.getIntrinsicHeight())) / 2f, 24 * dp);
            if (Math.hypot(x - targetX(i), y - targetY(i)) <= reach) return i;
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < targets.size(); i++) {
            TargetDrawable t = targets.get(i);
            if (t == null || t.isEmpty()) continue;
            Drawable d = t.getDrawable();
            int w = size(d.getIntrinsicWidth()), h = size(d.getIntrinsicHeight());
            int left = Math.round(targetX(i) - w / 2f), top = Math.round(targetY(i) - h / 2f);
            d.setBounds(left, top, left + w, top + h);
            t.setState(i == focused ? TargetDrawable.STATE_FOCUSED : TargetDrawable.STATE_INACTIVE);
            d.draw(canvas);
        }
        canvas.drawCircle(cx() + handleDx, cy() + handleDy, 40 * dp, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapped = -1;
                if (Math.hypot(x - cx(), y - cy()) <= 40 * dp) {
                    grabbed = true;
                    moveHandle(x, y);
                    if (listener != null) {
                        listener.onGrabbed(this, 0);
                        listener.onGrabbedStateChange(this, 1);
                    }
                    return true;
                }
                tapped = targetAt(x, y);
                return tapped >= 0;
            case MotionEvent.ACTION_MOVE:
                if (grabbed) moveHandle(x, y);
                return grabbed || tapped >= 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                int target = up ? targetAt(x, y) : -1;
                boolean wasGrabbed = grabbed, handled = grabbed || tapped >= 0;
                boolean wasTap = tapped >= 0 && target == tapped;
                reset(false);
                if (wasGrabbed || wasTap) {
                    if (target >= 0) trigger(target);
                    if (wasGrabbed && listener != null) {
                        listener.onReleased(this, 0);
                        listener.onGrabbedStateChange(this, 0);
                        // Called at once on release here, since nothing animates, whereas the
                        // glow-pad library calls it when its release animation ends.
                        listener.onFinishFinalAnimation();
                    }
                }
                return handled;
        }
        return false;
    }

    private void moveHandle(float x, float y) {
        handleDx = x - cx();
        handleDy = y - cy();
        focused = targetAt(x, y);
        invalidate();
    }

    private void trigger(int target) {
        if (vibrationMs > 0) {
            Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) v.vibrate(vibrationMs);
        }
        if (listener != null) listener.onTrigger(this, target);
    }
}

// Stand-in for the glow-pad library's target: a drawable (or none) with a tag and a state.
package com.libs.GlowPadBackport;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * This stub keeps only the drawable, tag and state; the library's target also holds a position,
 * scale and alpha and draws itself, which this stub cannot.
 */
public class TargetDrawable {
    public static final int[] STATE_ACTIVE = {android.R.attr.state_enabled, android.R.attr.state_active};
    public static final int[] STATE_INACTIVE = {android.R.attr.state_enabled, -android.R.attr.state_active};
    public static final int[] STATE_FOCUSED = {android.R.attr.state_enabled, -android.R.attr.state_active, android.R.attr.state_focused};

    private final Drawable drawable;
    private Object tag;

    public TargetDrawable(Resources res, int resId) {
        this(resId == 0 ? null : res.getDrawable(resId));
    }

    public TargetDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setTag(Object tag) { this.tag = tag; }

    public Object getTag() { return tag; }

    public Drawable getDrawable() { return drawable; }

    public boolean isEmpty() { return drawable == null; }

    public void setState(int[] state) {
        if (drawable != null && drawable.isStateful()) drawable.setState(state);
    }
}

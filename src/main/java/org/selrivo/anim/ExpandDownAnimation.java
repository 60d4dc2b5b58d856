/*
 * Reuses the margin slide with the top flag set, so the pane moves through its top margin.
 */
package org.selrivo.anim;

import android.view.View;

import org.selrivo.widget.ExpandAnimation;

/** ExpandAnimation on the top margin: a drop-down pane slides down into view, or back up and away. */
public class ExpandDownAnimation extends ExpandAnimation {
    public ExpandDownAnimation(View view, int duration) {
        super(view, duration, true);
    }
}

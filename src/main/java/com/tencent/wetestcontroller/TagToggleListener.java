/*
 * Flips the tag row between shown and gone on each click.
 */
package com.tencent.wetestcontroller;

import android.view.View;

/**
 * Tag button: shows or hides the tag row.
 */
class TagToggleListener implements View.OnClickListener {
    final ControllerActivity activity;

    TagToggleListener(ControllerActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        View tagLayout = activity.findViewById(com.tencent.wefpmonitor.R.id.tag_layout);
        // isShown is also false when an ancestor is hidden, so in that case the row is set
        // visible.
        tagLayout.setVisibility(tagLayout.isShown() ? View.GONE : View.VISIBLE);
    }
}

/*
 * Frame layout holding a centred dialog-button image; a click on either the frame or the button
 * finishes the owning activity.
 */
package com.google.android.gms.d;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public final class ab extends FrameLayout implements View.OnClickListener {
    private final Activity a;
    private final ImageButton b;

    public final void a(boolean hidden) {
        // 4 and 0 are View.INVISIBLE and View.VISIBLE, so a hidden button still keeps its space in
        // the layout.
        this.b.setVisibility(hidden ? 4 : 0);
    }

    @Override
    public final void onClick(View view) {
        this.a.finish();
    }

    public ab(Activity activity, int size) {
        super(activity);
        this.a = activity;
        this.setOnClickListener(this);
        this.b = new ImageButton(activity);
        this.b.setImageResource(android.R.drawable.btn_dialog);
        this.b.setBackgroundColor(0);
        this.b.setOnClickListener(this);
        this.b.setPadding(0, 0, 0, 0);
        // Passes size through bp.a before using it as the button's width and height; gravity 17 is
        // Gravity.CENTER.
        size = bp.a(activity, size);
        this.addView(this.b, new FrameLayout.LayoutParams(size, size, 17));
    }
}

// Stand-in for Amazon's ad view: an empty layout that shows no ads.
package com.amazon.device.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout {
	public AdLayout(Activity activity) {
		super(activity);
	}
}

// STAND-IN for AdMob's banner (ads are not served here): an empty view that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String ad_unit_id) { }

	public void setAdSize(AdSize ad_size) { }

	/**
	 * Loads nothing, unlike AdMob's banner.
	 */
	public void loadAd(AdRequest request) { }

	public void destroy() { }
}

// STAND-IN for AdMob's full-screen ad (ads are not served here): loading tells the listener at once
// that the ad is loaded, and showing shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	AdListener listener;

	public InterstitialAd(Context context) { }

	public void setAdUnitId(String ad_unit_id) { }

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		// Reports loaded at once; AdMob loads asynchronously.
		listener.onAdLoaded();
	}

	public void show() { }
}

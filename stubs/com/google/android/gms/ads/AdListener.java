// STAND-IN for AdMob's ad listener (ads are not served here).
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() { }
}

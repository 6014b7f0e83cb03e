// STAND-IN for AdMob's ad sizes (ads are not served here).
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();
}

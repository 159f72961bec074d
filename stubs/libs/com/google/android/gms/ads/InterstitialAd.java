// Stand-in for Google Mobile Ads' full-screen ad: nothing is ever loaded, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
	}

	public boolean isLoaded() {
		// Always false here; the real class turns true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}

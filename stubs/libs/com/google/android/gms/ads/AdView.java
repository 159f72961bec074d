// Stand-in for Google Mobile Ads' banner view: no ad server can be had here, so no ad is ever
// loaded and the banner's container stays hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener adListener) {
	}

	/**
	 * Unlike the real AdView, no request is made here, so the listener is never called.
	 */
	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}

// Stand-in for InMobi's native ads: no ad server is reachable here, so load() reports
// onAdLoadFailed and no ad is ever bound to a row. bind and unbind need the row's view.
package com.inmobi.ads;

import android.view.View;

import java.util.Map;

public final class InMobiNative {
	private final NativeAdListener listener;

	public interface NativeAdListener {
		void onAdLoadSucceeded(InMobiNative ad);

		void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

		void onAdDisplayed(InMobiNative ad);

		void onAdDismissed(InMobiNative ad);

		void onUserLeftApplication(InMobiNative ad);
	}

	public InMobiNative(long placement_id, NativeAdListener adListener) {
		listener = adListener;
	}

	/**
	 * Fails at once on the calling thread, where the real InMobi SDK fetches an ad over the
	 * network and reports the result later.
	 */
	public void load() {
		listener.onAdLoadFailed(this, new InMobiAdRequestStatus("No ad server is reachable"));
	}

	public Object getAdContent() {
		return null;
	}

	public void reportAdClickAndOpenLandingPage(Map<String, String> params) {
	}

	public static void bind(View view, InMobiNative ad) {
		unbind(view);
	}

	public static void unbind(View view) {
		if (view == null)
			throw new IllegalArgumentException("No view to bind the ad to");
	}
}

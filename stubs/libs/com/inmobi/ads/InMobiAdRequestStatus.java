// Stand-in for InMobi's request status: the reason an ad did not load.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
	private final String message;

	InMobiAdRequestStatus(String text) {
		message = text;
	}

	public String getMessage() {
		return message;
	}
}

// Stand-in for Google Play Billing's BillingClient (Google Play can't be reached here). It answers
// unpaid: a purchase comes back USER_CANCELED with no purchase. Only a test's own call to
// setNextPurchasePaid makes the next purchase come back paid, with a purchase token.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.UUID;

public class BillingClient {
	public static class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int DEVELOPER_ERROR = 5;
	}

	public static class SkuType {
		public static final String INAPP = "inapp";
	}

	private static boolean nextPurchasePaid = false;
	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/** For tests only: the next purchase comes back paid. */
	public static void setNextPurchasePaid() {
		nextPurchasePaid = true;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	/**
	 * Always reports OK on the main looper and never calls onBillingServiceDisconnected. The real
	 * client binds to Google Play's billing service and can report setup errors or a lost
	 * connection.
	 */
	public void startConnection(final BillingClientStateListener stateListener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				stateListener.onBillingSetupFinished(BillingResponseCode.OK);
			}
		});
	}

	public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
		if (params.sku == null || params.sku.isEmpty())
			return BillingResponseCode.DEVELOPER_ERROR;
		final boolean paid = nextPurchasePaid;
		nextPurchasePaid = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid)
					listener.onPurchasesUpdated(BillingResponseCode.OK, Collections.singletonList(new Purchase(
							"GPA." + UUID.randomUUID(), params.sku, UUID.randomUUID().toString())));
				else
					listener.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, null);
			}
		});
		return BillingResponseCode.OK;
	}
}

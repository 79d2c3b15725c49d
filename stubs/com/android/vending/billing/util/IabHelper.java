package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for the in-app billing helper's IabHelper. No billing service is there, so it answers
 * unpaid: setup succeeds, an inventory holds no purchase (details for the asked SKUs, with no
 * price), a purchase flow ends unpaid, a consume fails as nothing is owned. Answers come on the
 * main thread after the call has returned.
 */
public class IabHelper {

	private static final int _OK = 0;
	private static final int _UNPAID = 1;
	private static final int _NOT_OWNED = 2;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Handler _handler = new Handler(Looper.getMainLooper());

	// The purchase flow running, if any, and the request code it answers to.
	private OnIabPurchaseFinishedListener _purchaseListener;
	private int _requestCode;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		_handler.post(new Runnable() { public void run() {
			listener.onIabSetupFinished(new IabResult(_OK, "Setup successful."));
		}});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus)
				inv._skuDetails.put(sku, new SkuDetails(null));
		}
		_handler.post(new Runnable() { public void run() {
			listener.onQueryInventoryFinished(new IabResult(_OK, "Inventory refresh successful."), inv);
		}});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		_purchaseListener = listener;
		_requestCode = requestCode;
		_handler.post(new Runnable() { public void run() {
			_endPurchaseFlow();
		}});
	}

	/** Takes only the result of its own running purchase flow, which then ends unpaid. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (_purchaseListener == null || requestCode != _requestCode)
			return false;
		_endPurchaseFlow();
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		_handler.post(new Runnable() { public void run() {
			listener.onConsumeFinished(purchase, new IabResult(_NOT_OWNED, "Item not owned."));
		}});
	}

	/** Drops the answers still pending and the running purchase flow. */
	public void dispose() {
		_handler.removeCallbacksAndMessages(null);
		_purchaseListener = null;
	}

	private void _endPurchaseFlow() {
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		if (listener != null) {
			_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(_UNPAID, "Purchase not paid."), null);
		}
	}
}

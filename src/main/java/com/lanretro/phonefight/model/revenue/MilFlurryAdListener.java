package com.lanretro.phonefight.model.revenue;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.lanretro.fw.controller.MilUnityActivity;
import com.lanretro.phonefight.events.MilFlurryAdEvent;

/**
 * Singleton registered as the Flurry SDK's only ad listener. Each callback goes to the model now
 * waiting for an ad (if any), then is dispatched as a MilFlurryAdEvent on the current activity.
 */
public class MilFlurryAdListener implements FlurryAdListener {

	private static MilFlurryAdListener instance = null;

	/**
	 * Creating the instance registers it with the SDK.
	 */
	public static MilFlurryAdListener getInstance() {
		if (instance == null) {
			instance = new MilFlurryAdListener();
			FlurryAds.setAdListener(instance);
		}
		return instance;
	}

	/*
	 * Fields
	 */
	private FlurryAdListener _currentFlurryAdListener = null;

	private MilFlurryAdListener() {
	}

	/**
	 * The model now waiting for an ad; null for none.
	 */
	public void setCurrentFlurryAdListener(FlurryAdListener listener) {
		_currentFlurryAdListener = listener;
	}

	private void _dispatch(MilFlurryAdEvent evt) {
		MilUnityActivity mua = MilUnityActivity.currentActivity;
		if (mua != null)
			mua.dispatchEvent(evt);
	}

	/*
	 * FlurryAdListener
	 */

	@Override
	public void onAdClicked(String space) {
		if (_currentFlurryAdListener != null)
			_currentFlurryAdListener.onAdClicked(space);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_AD_CLICKED, space));
	}

	@Override
	public void onAdClosed(String space) {
		if (_currentFlurryAdListener != null)
			_currentFlurryAdListener.onAdClosed(space);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_AD_CLOSED, space));
	}

	@Override
	public void onAdOpened(String space) {
		if (_currentFlurryAdListener != null)
			_currentFlurryAdListener.onAdOpened(space);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_AD_OPENED, space));
	}

	@Override
	public void onApplicationExit(String space) {
		if (_currentFlurryAdListener != null)
			_currentFlurryAdListener.onApplicationExit(space);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_APP_EXIT, space));
	}

	@Override
	public void onRenderFailed(String space) {
		if (_currentFlurryAdListener != null)
			_currentFlurryAdListener.onRenderFailed(space);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_RENDER_FAILED, space));
	}

	/**
	 * Answers what the current listener answers; true without one.
	 */
	@Override
	public boolean shouldDisplayAd(String space, FlurryAdType adType) {
		boolean ret = true;
		if (_currentFlurryAdListener != null)
			ret = _currentFlurryAdListener.shouldDisplayAd(space, adType);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_ASK_IF_SHOULD_DISPLAY_AD, space, adType));
		return ret;
	}

	@Override
	public void spaceDidFailToReceiveAd(String space) {
		if (_currentFlurryAdListener != null)
			_currentFlurryAdListener.spaceDidFailToReceiveAd(space);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_SPACE_DID_FAIL_TO_RECEIVE_AD, space));
	}

	@Override
	public void spaceDidReceiveAd(String space) {
		if (_currentFlurryAdListener != null)
			_currentFlurryAdListener.spaceDidReceiveAd(space);
		_dispatch(new MilFlurryAdEvent(MilFlurryAdEvent.ON_SPACE_DID_RECEIVE_AD, space));
	}
}

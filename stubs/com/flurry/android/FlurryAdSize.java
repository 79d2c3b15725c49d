package com.flurry.android;

/**
 * Stand-in for the Flurry Android SDK's FlurryAdSize: the ad sizes the project asks for.
 */
public enum FlurryAdSize {
	FULLSCREEN
}

package com.flurry.android;

/**
 * Stand-in for the Flurry Android SDK's FlurryAdType: the kind of ad handed to
 * FlurryAdListener.shouldDisplayAd. The project names no constant of it, so none is declared here.
 */
public enum FlurryAdType {
}

package com.facebook;

/**
 * Stand-in for the Facebook Android SDK's HttpMethod: how a graph request is sent.
 */
public enum HttpMethod {
	GET,
	POST
}

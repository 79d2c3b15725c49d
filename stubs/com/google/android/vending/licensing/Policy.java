package com.google.android.vending.licensing;

/**
 * Stand-in for the Play licensing library's Policy: the reasons a licence answer gives.
 */
public interface Policy {

	int LICENSED = 1;

	int NOT_LICENSED = 2;

	int RETRY = 3;
}

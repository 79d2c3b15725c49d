/*
 * Contract for objects that are handed the hosting MilUnityActivity through setActivity and are
 * then sent its lifecycle callbacks and onActivityResult results, one method for each Activity
 * callback of the same stem.
 */
package com.lanretro.fw.controller;

import android.content.Intent;
import android.os.Bundle;

//-------------------------------------------------------------------------------------------------
public interface IActivityAware
//-------------------------------------------------------------------------------------------------
{
	/**
	 * Receives the activity the other callbacks relate to.
	 */
	void setActivity(MilUnityActivity activity);

	// ==============================================================================================
	// Activity lifecycle proxy
	// ==============================================================================================
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onActivityCreate(Bundle savedInstanceState);

	void onActivitySaveInstanceState(Bundle outState);

	void onActivityStart();

	void onActivityResume();

	void onActivityPause();

	void onActivityStop();

	void onActivityDestroy();
}

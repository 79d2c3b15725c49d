/*
 * Tests the "ad" command, CmdShowInterstitial, against the Chartboost stub. Showing a cached hook
 * uses up its cache. The back key then closes the ad instead of the activity, and the hook is
 * cached again. Showing an uncached hook only caches it.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialJobsTest {

	private static void show(GameHost h, String hook) {
		h.call("[{\"type\":\"ad\",\"param\":{\"hook\":\"" + hook + "\"}}]");
	}

	@Test
	public void cachedAdShownThenClosedByBackKeyAndCachedAgain() {
		GameHost h = GameHost.start().register("CmdShowInterstitial", "ad");
		Chartboost cb = Chartboost.sharedChartboost();
		// Both hooks are cached while the host starts, before any ad call.
		assertTrue(cb.hasCachedInterstitial("POST_FIGHT") && cb.hasCachedInterstitial("NEC_SIM"));
		show(h, "POST_FIGHT");
		assertFalse(cb.hasCachedInterstitial("POST_FIGHT"));
		h.activity.onBackPressed();
		assertFalse(h.activity.isFinishing());
		assertTrue(cb.hasCachedInterstitial("POST_FIGHT"));
	}

	@Test
	public void showOfUncachedHookOnlyCachesAndBackKeyReachesActivity() {
		GameHost h = GameHost.start().register("CmdShowInterstitial", "ad");
		show(h, "MAIN_MENU");
		assertTrue(Chartboost.sharedChartboost().hasCachedInterstitial("MAIN_MENU"));
		h.activity.onBackPressed();
		assertTrue(h.activity.isFinishing());
	}
}

/*
 * Tests the glk and buy commands against the IabHelper stub, which answers setup OK, empty
 * inventories, unpaid purchases and failed consumes. Key pieces go as glk messages indexed by i. A
 * buy sends productId, purchInd and a payload pl, and an answered buy becomes one
 * onRevenueActionResult message.
 */
package com.lanretro.phonefight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

	private static GameHost start() {
		return GameHost.start().register("CmdSetGlk", "glk", "CmdBuyInAppPurchaseProduct", "buy");
	}

	/** The four key pieces, made up; piece 0 as given and sent first. */
	private static String glk(String piece0) {
		// Joins four glk messages with i from 0 to 3, with commas between them but not after the
		// last, for splicing into a batch.
		String s = "";
		for (int i = 0; i < 4; i++)
			s += "{\"type\":\"glk\",\"param\":{\"k\":\"" + (i == 0 ? piece0 : "made-up" + i) + "\",\"i\":" + i + "}}" + (i < 3 ? "," : "");
		return s;
	}

	private static String buy(String param) {
		return "{\"type\":\"buy\",\"param\":" + param + "}";
	}

	private static List<String> answeredIds() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (JSONObject js : GameHost.sent("onRevenueActionResult"))
			ids.add(js.getJSONObject("param").getString("productId"));
		return ids;
	}

	@Test
	public void buyRefusedByLicenceCheckAnswersFailure() throws Exception {
		GameHost h = start();
		h.call("[" + glk("made-up0") + "]");
		// The payload pl comes back as the receipt, and the productId comes back lower-cased:
		// PackPricePoint2 gives packpricepoint2.
		h.call("[" + buy("{\"productId\":\"PackPricePoint2\",\"purchInd\":2,\"pl\":\"rc1\"}") + "]");
		JSONObject p = GameHost.last("onRevenueActionResult");
		assertFalse(p.getBoolean("success"));
		assertEquals("INT_ERR_ID__NOT_ENOUGH_CASH_INAPPPURCHASE", p.getJSONObject("result").getString("id"));
		assertEquals("packpricepoint2", p.getString("productId"));
		assertEquals("rc1", p.getString("receipt"));
	}

	@Test
	public void buyWithoutProductIdOrWithPurchIndZeroIsIgnored() throws Exception {
		GameHost h = start();
		h.call("[" + glk("made-up0") + "]");
		h.call("[" + buy("{\"pl\":\"x\"}") + "," + buy("{\"productId\":\"a\",\"purchInd\":0}") + "," + buy("{\"productId\":\"b\"}") + "]");
		// A buy without a productId and one with purchInd 0 are dropped without a message. b has
		// no purchInd and is still answered.
		assertEquals("[b]", answeredIds().toString());
	}

	// The flow rules: a running flow refuses a second one; a refused check answers
	// only when the flow ends with a consume (a buy), not when it ends with a query.
	@Test
	public void fourGlkPiecesStartSilentInventoryFlow() throws Exception {
		GameHost h = start();
		h.call("[" + glk("") + "," + buy("{\"productId\":\"a\"}") + "]");
		int n = GameHost.sent().size();
		// The first flow is still running, so the second set of pieces and buy b are refused and
		// add no message.
		h.call("[" + glk("made-up0") + "," + buy("{\"productId\":\"b\"}") + "]");
		assertEquals(n, GameHost.sent().size());
		// After that flow has ended, c is answered, giving a then c.
		h.call("[" + buy("{\"productId\":\"c\"}") + "]");
		assertEquals("[a, c]", answeredIds().toString());
	}
}

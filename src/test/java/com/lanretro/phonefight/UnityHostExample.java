package com.lanretro.phonefight;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the Unity host's part and no more. Starts PhoneFightActivity under Robolectric,
 * hands each line of the calls file (-Dunity.calls, default examples/unity-calls.txt; '#' lines
 * ignored) to unityCall, and prints every message the game receives, in order.
 * Run: mvn -q test -Dtest=UnityHostExample [-Dunity.calls=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	private int _printed = 0;

	private void printNew() {
		List<JSONObject> all = GameHost.sent();
		for (; _printed < all.size(); _printed++)
			System.out.println("  game <- " + all.get(_printed));
	}

	@Test
	public void run() throws Exception {
		String file = System.getProperty("unity.calls", "examples/unity-calls.txt");
		System.out.println("start PhoneFightActivity");
		GameHost host = GameHost.start();
		printNew();
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#"))
				continue;
			System.out.println("unityCall " + line);
			host.call(line);
			printNew();
		}
	}
}

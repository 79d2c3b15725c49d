package com.facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook Android SDK's RequestBatch: requests run together in the background,
 * whose callbacks, then the batch's callbacks, are called on the main thread.
 */
public class RequestBatch {

	public interface Callback {
		void onBatchCompleted(RequestBatch batch);
	}

	final List<Request> requests;
	final List<Callback> callbacks = new ArrayList<Callback>();

	public RequestBatch(Request... requests) {
		this.requests = Arrays.asList(requests);
	}

	public void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public RequestAsyncTask executeAsync() {
		return new RequestAsyncTask(this).execute();
	}
}

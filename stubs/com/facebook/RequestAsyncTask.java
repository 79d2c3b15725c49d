package com.facebook;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the Facebook Android SDK's RequestAsyncTask: answers its requests on
 * AsyncTask's pool, then calls each request's callback and the batch's callbacks on the main
 * thread, where the delivery waits for the answers.
 */
public class RequestAsyncTask {

	private final RequestBatch _batch;

	public RequestAsyncTask(Request... requests) {
		this(new RequestBatch(requests));
	}

	RequestAsyncTask(RequestBatch batch) {
		_batch = batch;
	}

	public RequestAsyncTask execute() {
		final FutureTask<List<Response>> answers = new FutureTask<List<Response>>(new Callable<List<Response>>() {
			@Override
			public List<Response> call() {
				List<Response> responses = new ArrayList<Response>();
				for (Request request : _batch.requests)
					responses.add(request.answer());
				return responses;
			}
		});
		AsyncTask.THREAD_POOL_EXECUTOR.execute(answers);
		// Posted at once, so the main looper has this delivery pending while the answers are made.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<Response> responses;
				try {
					responses = answers.get();
				} catch (InterruptedException | ExecutionException e) {
					throw new IllegalStateException(e);
				}
				for (int i = 0; i < responses.size(); i++)
					_batch.requests.get(i).complete(responses.get(i));
				for (RequestBatch.Callback callback : _batch.callbacks)
					callback.onBatchCompleted(_batch);
			}
		});
		return this;
	}
}

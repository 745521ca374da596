/*
 * Lazily created singleton wrapping a fixed pool of five threads that run submitted Runnables.
 * Calling shutdown stops the pool and clears the singleton, so the next getInstance builds a new
 * pool.
 */
package com.eldato.android.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CvExecutorService {

	// CONST //

	private static CvExecutorService INSTANCE;
	private static int CONCURRENT_THREADS = 5;

	// PROPS //

	private ExecutorService fExecutorService;

	// CONSTRUCTOR //

	private CvExecutorService() {

		fExecutorService = Executors.newFixedThreadPool(CONCURRENT_THREADS);
	}

	// METHODS //

	public static CvExecutorService getInstance() {

		if(null == INSTANCE)
		{
			INSTANCE = new CvExecutorService();
		}

		return INSTANCE;
	}

	public void shutdown() {

		fExecutorService.shutdown();
		// Tasks already queued still run. A reference kept from before shutdown rejects new
		// submissions with RejectedExecutionException.
		INSTANCE = null;
	}

	public void submit(Runnable pRunnable) {

		fExecutorService.submit(pRunnable);
	}
}

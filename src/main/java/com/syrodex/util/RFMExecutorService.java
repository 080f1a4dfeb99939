package com.syrodex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one thread pool for fire-and-forget work such as tracking pixels.
 */
public class RFMExecutorService {
	private static RFMExecutorService instance;
	private final ExecutorService executorService = Executors.newCachedThreadPool();

	public static synchronized RFMExecutorService instance() {
		if (instance == null) {
			instance = new RFMExecutorService();
		}
		return instance;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}
}

package com.milero.sdk.api;

import com.milero.sdk.net.okhttp3.client.Interceptor;
import com.milero.sdk.net.okhttp3.client.Request;
import com.milero.sdk.net.okhttp3.client.Response;
import com.milero.sdk.util.LogUtil;

import java.io.IOException;

/**
 * Retries a request until it succeeds or runs out of attempts, sleeping a fixed delay on the
 * OkHttp worker thread between tries.
 */
public class RetryInterceptor implements Interceptor {

	public long retryDelayMs;
	public int maxRetries;

	public RetryInterceptor(Builder builder) {
		maxRetries = builder.maxRetries;
		retryDelayMs = builder.retryDelay;
	}

	public long getRetryDelay() {
		return retryDelayMs;
	}

	/**
	 * Turns any exception from the chain into null so the loop below can retry it.
	 */
	public final Response proceedSafely(Chain chain, Request request) {
		// proceed the request and catch exceptions
		try {
			return chain.proceed(request);
		} catch (Exception e) {
			LogUtil.e("------------网络异常 : "+e.getMessage());
			// log and handle the exception
			// (we will handle the null returned in the intercept method)
			return null;
		}
	}

	@Override
	public Response intercept(Chain chain) throws IOException {

		// create a counter to track the number of retries
		int retryCount = 0;

		// save the original request
		Request originalRequest = chain.request();

		Response response = proceedSafely(chain, originalRequest);

		// check that the response was successful,
		// and that we haven't exceeded the maximum number of retries
		while ((response == null || !response.isSuccessful()) && retryCount < maxRetries - 1) {
			LogUtil.i("intercept Request is not successful - {}",retryCount);

			// calculate how long to wait for
			// and wait by calling Thread.sleep(millis)
			long waitFor = getRetryDelay();
			try {
				LogUtil.i("Wait for {}",waitFor);
				// This blocks the worker thread for the whole delay.
				Thread.sleep(waitFor);
			} catch (InterruptedException e) {
				// Restores the interrupt flag, and the retry still goes ahead.
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}

			// retry the request
			retryCount++;
			response = proceedSafely(chain, originalRequest);
		}

		// Ok, we are done, return the response to the chain,
		// even if the response is unsuccessful.

		if (response != null) {
			return response;
		} else {
			// never hand a null response back to the chain
			throw new IOException("response null exception");
		}
	}

	public static final class Builder {

		/**
		 * These defaults apply only when the setters are not called. ApiClient always sets both.
		 */
		public int maxRetries = 3;
		public long retryDelay = 2000;

		/**
		 * Sets the max number of retries.
		 * 
		 * @param maxRetries
		 *            the maximum number of retries
		 * 
		 * @return this Builder
		 */
		public Builder setMaxRetries(int maxRetries) {
			this.maxRetries = maxRetries;
			return this;
		}

		/**
		 * Sets the amount of the delay between each retry attempt, in
		 * milliseconds.
		 * 
		 * @param retryDelay
		 *            the delay between attempts, in milliseconds
		 * 
		 * @return this Builder
		 */
		public Builder setRetryDelay(long retryDelay) {
			this.retryDelay = retryDelay;
			return this;
		}

		/**
		 * 
		 * @return a new RetryInterceptor
		 */
		public RetryInterceptor build() {
			return new RetryInterceptor(this);
		}
	}

}

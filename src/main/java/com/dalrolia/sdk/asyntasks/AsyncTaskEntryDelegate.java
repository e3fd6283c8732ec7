/*
 * Callbacks for one request: onStart, onSuccess with the reply text, or onFailure with an error
 * text, each given the id the request was started with.
 */
package com.dalrolia.sdk.asyntasks;

/** Hears the outcome of an AsyncTaskEntry, tagged with its request id. */
public interface AsyncTaskEntryDelegate {
	void onStart(int idRequest);

	void onSuccess(int idRequest, String result);

	void onFailure(int idRequest, String error);
}

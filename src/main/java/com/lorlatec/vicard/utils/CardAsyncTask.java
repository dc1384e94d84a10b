/*
 * A generic AsyncTask that runs a Callback's runInBackground on the card list given at
 * construction. It reports start, progress, error or success, and finish back on the main thread.
 */
package com.lorlatec.vicard.utils;

import android.os.AsyncTask;

import com.lorlatec.vicard.model.Card;

import java.util.List;

/**
 * Asynchronous task that forwards its lifecycle to a {@link Callback}
 */
public class CardAsyncTask<P, S, T> extends AsyncTask<P, S, T> {
	private Callback<P, S, T> callback;
	private Exception exception;
	private List<Card> cards;

	/**
	 * Callbacks for the task's lifecycle
	 */
	public static interface Callback<P, S, T> {
		void onStart();

		void onFinish();

		void onProgress(S... progress);

		void onError(Exception e);

		void onSuccess(T result);

		T runInBackground(List<Card> cards, P... params);
	}

	public CardAsyncTask(List<Card> cards) {
		this.cards = cards;
	}

	/**
	 * A null argument is ignored. A callback must be set before execute, because every lifecycle
	 * step calls it.
	 */
	public void setCallback(Callback<P, S, T> callback) {
		if (callback != null) {
			this.callback = callback;
		}
	}

	/**
	 * Lets runInBackground report progress, since publishProgress itself is protected.
	 */
	public void publish(S... progress) {
		this.publishProgress(progress);
	}

	@Override
	protected T doInBackground(P... params) {
		T result = null;
		try {
			result = callback.runInBackground(cards, params);
		} catch (Exception e) {
			e.printStackTrace();
			exception = e;
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		callback.onFinish();
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		if (exception != null) {
			callback.onError(exception);
		} else {
			callback.onSuccess(result);
		}
		callback.onFinish();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		callback.onStart();
	}

	@Override
	protected void onProgressUpdate(S... progress) {
		super.onProgressUpdate(progress);
		callback.onProgress(progress);
	}

}

/*
 * Builds one CardRecognizeThread at construction, which already initializes the engine in batch
 * mode, and runs it when start() is called.
 */
package com.lorlatec.vicard.utils;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import com.lorlatec.vicard.model.Card;

/*
 * Wrap the recognizer thread by providing stop() and start() methods
 */
public class CardRecognizer {
	private CardRecognizeThread recognizeThread;

	public CardRecognizer(Context context, boolean isSingle, List<Card> list, Handler handler) {
		createThread(context, isSingle, list, handler);
	}

	private void createThread(Context context, boolean isSingle, List<Card> list, Handler handler) {
		recognizeThread = new CardRecognizeThread(context, isSingle, list, handler);
	}

	public void stop() {
	}

	/**
	 * A Thread can be started only once, so a second call throws IllegalThreadStateException.
	 */
	public void start() {
		recognizeThread.start();
	}
}

/*
 * Queues Runnables until native code reports that it has loaded, then runs them. Callers go
 * through runWhenCppIsLoaded, which runs the task at once if the flag is set and otherwise stores
 * it. nativeCallSetIsCppLoaded runs and empties the queue, and clear resets both so the cycle can
 * start again.
 */
package com.brivario.utils;

import android.support.annotation.Keep;

import java.util.ArrayList;

public class AndroidCppLoadedInfo {
	private static boolean sIsCppLoaded = false;

	private static ArrayList<CppLoadListener> sCppLoadListeners = new ArrayList<>();

	private static class CppLoadListener {
		private final Runnable mRunnable;

		CppLoadListener(final Runnable runnable) {
			mRunnable = runnable;
		}

		void onIsCppLoaded() {
			mRunnable.run();
		}
	}

	static boolean isCppLoaded() {
		return sIsCppLoaded;
	}

	public static void clear() {
		sCppLoadListeners = new ArrayList<>();
		sIsCppLoaded = false;
	}

	@Keep
	public static void nativeCallSetIsCppLoaded() {
		// The flag is set before the queue is drained, so a task that calls runWhenCppIsLoaded
		// runs at once instead of being added to the list being iterated.
		sIsCppLoaded = true;
		System.out.println("mcbingo: nativeCallSetIsCppLoaded");
		System.out.println("mcbingo: pending:" + sCppLoadListeners.size());
		for(CppLoadListener cppLoadListener : sCppLoadListeners) {
			if(cppLoadListener != null) {
				cppLoadListener.onIsCppLoaded();
			}
		}
		sCppLoadListeners.clear();
	}

	public static void runWhenCppIsLoaded(Runnable runnable) {
		if(isCppLoaded()) {
			runnable.run();
		} else {
			addOnLoadedListener(new CppLoadListener(runnable));
		}
	}
	private static void addOnLoadedListener(final CppLoadListener listener) {
		sCppLoadListeners.add(listener);
	}
}

/*
 * Holds one shared Observable. postNotification must call setChanged before notifyObservers,
 * because Observable delivers nothing unless its changed flag is set, and it clears that flag
 * after each delivery.
 */
package com.valtaren.gk;

import java.util.Observable;

/**
 * Process-wide event bus. Observers register with addObserver and receive every posted
 * NotificationItem in update(Observable, Object), on the thread that posts it.
 */
public class NotificationCenter extends Observable {

	private static NotificationCenter mDefaultCenter = new NotificationCenter();

	public static NotificationCenter defaultCenter() {
		return mDefaultCenter;
	}

	public void postNotification(NotificationItem item) {
		setChanged();
		notifyObservers(item);
	}
}

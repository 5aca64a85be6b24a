/*
 * Process-wide tally of items still waiting per sync type, consulted to decide whether everything
 * is in sync.
 */
package com.elnebex.android.client;

import com.elnebex.android.client.sync.SyncType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The number of items waiting to be synced, per SyncType.
 */
public class SyncCounterHolder {

	/**
	 * ConcurrentHashMap, so counts can be set and read from different threads without further
	 * locking.
	 */
	private static final Map<SyncType, Integer> waiting = new ConcurrentHashMap<SyncType, Integer>();

	public static void setWaitingCount(SyncType type, int count) {
		waiting.put(type, count);
	}

	/**
	 * A type that was never set has no entry and so counts as in sync; an empty map gives true.
	 */
	public static boolean isAllInSync() {
		for (int count : waiting.values()) {
			if (count > 0) {
				return false;
			}
		}
		return true;
	}
}

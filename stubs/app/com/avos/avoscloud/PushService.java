// Stand-in for the push/IM service SDK (LeanCloud com.avos.avoscloud), which Maven Central does not serve.
package com.avos.avoscloud;

import java.util.HashSet;
import java.util.Set;

/**
 * Push channel subscriptions of this device, kept in memory.
 */
public class PushService {

	private static final Set<String> channels = new HashSet<String>();

	public static synchronized void subscribe(String channel) {
		channels.add(channel);
	}

	public static synchronized void unsubscribe(String channel) {
		channels.remove(channel);
	}

	public static synchronized boolean isSubscribed(String channel) {
		return channels.contains(channel);
	}
}

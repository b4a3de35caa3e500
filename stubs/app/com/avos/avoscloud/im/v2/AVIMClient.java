// Stand-in for the push/IM service SDK (LeanCloud com.avos.avoscloud), which Maven Central does not serve.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * IM client of one user. The service side (all conversations) is kept in memory, so a created
 * conversation is found by the next query with the same members. Callbacks run at once.
 */
public class AVIMClient {

	private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
	private static final List<AVIMConversation> conversations = new ArrayList<AVIMConversation>();

	private final String clientId;
	private boolean opened;

	private AVIMClient(String clientId) {
		this.clientId = clientId;
	}

	public static synchronized AVIMClient getInstance(String clientId) {
		AVIMClient client = clients.get(clientId);
		if (client == null) {
			client = new AVIMClient(clientId);
			clients.put(clientId, client);
		}
		return client;
	}

	public void open(AVIMClientCallback callback) {
		opened = true;
		callback.done(this, null);
	}

	public void close(AVIMClientCallback callback) {
		opened = false;
		callback.done(this, null);
	}

	/** Conversations whose members are exactly the given ones (this client included). */
	public void queryConversations(List<String> members, AVIMConversationQueryCallback callback) {
		if (!opened) {
			callback.done(null, new AVException("client " + clientId + " is not open"));
			return;
		}
		Set<String> wanted = memberSet(members);
		List<AVIMConversation> found = new ArrayList<AVIMConversation>();
		synchronized (conversations) {
			for (AVIMConversation conversation : conversations) {
				if (conversation.members.equals(wanted)) {
					found.add(conversation);
				}
			}
		}
		callback.done(found, null);
	}

	/** Creates a conversation of this client with the given members. */
	public void createConversation(List<String> members, AVIMConversationCreatedCallback callback) {
		if (!opened) {
			callback.done(null, new AVException("client " + clientId + " is not open"));
			return;
		}
		AVIMConversation conversation = new AVIMConversation(UUID.randomUUID().toString().replace("-", ""), memberSet(members));
		synchronized (conversations) {
			conversations.add(conversation);
		}
		callback.done(conversation, null);
	}

	private Set<String> memberSet(List<String> members) {
		Set<String> set = new HashSet<String>(members);
		set.add(clientId);
		return set;
	}
}

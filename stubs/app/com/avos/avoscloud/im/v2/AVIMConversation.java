// Stand-in for the push/IM service SDK (LeanCloud com.avos.avoscloud), which Maven Central does not serve.
package com.avos.avoscloud.im.v2;

import java.util.Set;

/**
 * A conversation of the IM service stand-in: an id and its members.
 */
public class AVIMConversation {

	private final String conversationId;
	final Set<String> members;

	AVIMConversation(String conversationId, Set<String> members) {
		this.conversationId = conversationId;
		this.members = members;
	}

	public String getConversationId() {
		return conversationId;
	}
}

// Stand-in for the push/IM service SDK (LeanCloud com.avos.avoscloud), which Maven Central does not serve.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;

/**
 * Answer of the IM service stand-in; e is null on success.
 */
public abstract class AVIMConversationCreatedCallback {

	public abstract void done(AVIMConversation conversation, AVException e);
}

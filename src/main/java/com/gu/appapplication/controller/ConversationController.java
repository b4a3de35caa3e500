/*
 * A singleton that opens the instant-messaging client for the logged-in user, whose id comes from
 * the saved cookie, and then either queries for or creates a conversation between that user and
 * another member. Each operation runs in two asynchronous steps, open and then query or create.
 * The result goes to the caller's delegate, and a failure in either step goes to the failure
 * callback.
 */
package com.gu.appapplication.controller;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.gu.appapplication.data.DataManager;

import java.util.Arrays;
import java.util.List;

/**
 * 即时通讯会话（单例）：查找或新建当前登录用户与对方（name）的会话，结果通过回调返回。
 */
public class ConversationController {

	/** 查找会话的回调 */
	public interface GetConversationIdDelegator {
		public void onGetConversationSuc(List<AVIMConversation> conversationlist);

		public void onGetConversationFai();
	}

	/** 新建会话的回调 */
	public interface CreateConversationDelegator {
		public void onCreateConversationSuc(AVIMConversation conversation);

		public void onCreateConversationFai();
	}

	private static ConversationController instance;

	private ConversationController() {
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized ConversationController getInstance() {
		if (instance == null) {
			instance = new ConversationController();
		}
		return instance;
	}

	/** 当前用户与name的会话列表 */
	public void getConversationId(Context context, final String name, final GetConversationIdDelegator delegator) {
		// The member list used below is this cookie id plus name, in that order.
		final String uid = DataManager.getInstance().getCookieId(context);
		AVIMClient.getInstance(uid).open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVException e) {
				if (e != null) {
					delegator.onGetConversationFai();
					return;
				}
				// Looks up conversations whose members are the two ids; the list is passed to
				// onGetConversationSuc as returned, and choosing among the entries is left to the
				// caller.
				client.queryConversations(Arrays.asList(uid, name), new AVIMConversationQueryCallback() {
					@Override
					public void done(List<AVIMConversation> conversations, AVException e) {
						if (e != null) {
							delegator.onGetConversationFai();
						} else {
							delegator.onGetConversationSuc(conversations);
						}
					}
				});
			}
		});
	}

	/** 新建当前用户与name的会话 */
	public void createConversation(Context context, final String name, final CreateConversationDelegator delegator) {
		final String uid = DataManager.getInstance().getCookieId(context);
		AVIMClient.getInstance(uid).open(new AVIMClientCallback() {
			@Override
			public void done(AVIMClient client, AVException e) {
				if (e != null) {
					delegator.onCreateConversationFai();
					return;
				}
				// Always creates a new conversation with the two members; no check for an existing
				// one is made here.
				client.createConversation(Arrays.asList(uid, name), new AVIMConversationCreatedCallback() {
					@Override
					public void done(AVIMConversation conversation, AVException e) {
						if (e != null) {
							delegator.onCreateConversationFai();
						} else {
							delegator.onCreateConversationSuc(conversation);
						}
					}
				});
			}
		});
	}
}

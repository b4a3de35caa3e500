/*
 * A stateless singleton that clears status-bar notifications by id; chat and push messages use the
 * two fixed ids, so cancelling one leaves the other in place.
 */
package com.gu.appapplication.controller;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知栏管理（单例）：聊天消息和推送消息各用一个通知id。
 */
public class NotificationController {

	public static final int NOTIFICATION_CHATMSG_ID = 1;
	public static final int NOTIFICATION_PUSHMSG_ID = 2;

	private static NotificationController instance;

	private NotificationController() {
	}

	public static synchronized NotificationController getInstance() {
		if (instance == null) {
			instance = new NotificationController();
		}
		return instance;
	}

	/**
	 * Cancelling an id that has nothing posted does nothing.
	 */
	public void cancelNotification(Context context, int id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}
}

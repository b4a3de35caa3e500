/*
 * Static helpers that hand a channel name to the push service to subscribe to or unsubscribe from
 * it.
 */
package com.gu.patientclient.pushservice.receiver;

import android.content.Context;

import com.avos.avoscloud.PushService;

/**
 * 推送频道的订阅与取消订阅。
 */
public class PushChannelController {

	public static void subscribeChannel(Context context, String channel) {
		PushService.subscribe(channel);
	}

	public static void unSubscribeChannel(Context context, String channel) {
		PushService.unsubscribe(channel);
	}
}

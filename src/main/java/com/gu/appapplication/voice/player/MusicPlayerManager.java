/*
 * Plays the device's default notification sound when a message arrives, through one lazily created
 * shared instance that holds no state of its own.
 */
package com.gu.appapplication.voice.player;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

/**
 * 声音播放（单例）：收到消息时播放系统默认通知音。
 */
public class MusicPlayerManager {

	private static MusicPlayerManager instance;

	private MusicPlayerManager() {
	}

	/**
	 * Synchronized, so two threads asking at once still get the same single instance.
	 */
	public static synchronized MusicPlayerManager getInstance() {
		if (instance == null) {
			instance = new MusicPlayerManager();
		}
		return instance;
	}

	public void playRcvMsgVoice(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		//没有可用的通知音时不播放
		if (ringtone != null) {
			ringtone.play();
		}
	}
}

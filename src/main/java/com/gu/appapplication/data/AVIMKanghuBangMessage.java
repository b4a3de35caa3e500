/*
 * A typed instant-messaging message that carries a text body and a map of extra attributes; it
 * only holds these two values and adds no behaviour.
 */
package com.gu.appapplication.data;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * 康护帮消息：文本和附加属性（toNickName = 频道id↓▲频道名，myNickName = 用户id↓▲昵称）。
 */
public class AVIMKanghuBangMessage extends AVIMTypedMessage {

	private String text;
	private Map<String, Object> attrs;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Map<String, Object> getAttrs() {
		return attrs;
	}

	public void setAttrs(Map<String, Object> attrs) {
		this.attrs = attrs;
	}
}

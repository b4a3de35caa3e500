/*
 * Mutable holder for one Kanghubang push, with a getter and a setter for each field and no logic
 * of its own.
 */
package com.gu.appapplication.data.kanghubang;

/**
 * 康护帮推送消息的数据（由推送的JSON解析而来）。
 */
public class KanghubangData {

	/**
	 * KanghuBangPushMessageFilter lets the push through only when this is neither null nor empty.
	 */
	private String channelId;
	private String channelName;
	private String top_title;
	/**
	 * Kept as text; nothing in this class parses it as a time.
	 */
	private String rcvtime;
	private String content_title;
	private String abstract_text;
	/**
	 * Holds a picture address as text; this class does no loading.
	 */
	private String text_pic_url;

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getTop_title() {
		return top_title;
	}

	public void setTop_title(String top_title) {
		this.top_title = top_title;
	}

	public String getRcvtime() {
		return rcvtime;
	}

	public void setRcvtime(String rcvtime) {
		this.rcvtime = rcvtime;
	}

	public String getContent_title() {
		return content_title;
	}

	public void setContent_title(String content_title) {
		this.content_title = content_title;
	}

	public String getAbstract_text() {
		return abstract_text;
	}

	public void setAbstract_text(String abstract_text) {
		this.abstract_text = abstract_text;
	}

	public String getText_pic_url() {
		return text_pic_url;
	}

	public void setText_pic_url(String text_pic_url) {
		this.text_pic_url = text_pic_url;
	}
}

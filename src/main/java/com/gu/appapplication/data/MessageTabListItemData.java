/*
 * Plain mutable row for the message tab's conversation list. Rows are filled from the database or
 * by KanghuBangMessageRcvProcess and sorted by DateSortCompator.
 */
package com.gu.appapplication.data;

/**
 * 消息列表中的一行会话：对方id（name）、昵称、最后一条内容、时间、未读数、类型，康护帮会话另有频道id和频道名。
 */
public class MessageTabListItemData {

	private String name;
	private String nickName;
	private String content;
	/**
	 * Boxed so it can be absent; DateSortCompator treats null as zero, which sorts such rows last.
	 */
	private Long showdate;
	/**
	 * The unread count is kept as text but parsed and incremented as a number, so it must stay a
	 * decimal integer; it starts at "0".
	 */
	private String msgnewnum = "0";
	private int type;
	/**
	 * Set on Kanghubang rows, where this field, not name, tells channels apart.
	 */
	private String channelId;
	private String channelName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getShowdate() {
		return showdate;
	}

	public void setShowdate(Long showdate) {
		this.showdate = showdate;
	}

	public String getMsgnewnum() {
		return msgnewnum;
	}

	public void setMsgnewnum(String msgnewnum) {
		this.msgnewnum = msgnewnum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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
}

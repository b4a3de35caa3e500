/*
 * Read-only reply to a post, filled from JSON.
 */
package com.gu.appapplication.jsonbean;

/**
 * 帖子的一条回复（Gson 解析用）。
 */
public class PostDetailReplyJsonItem {

	/**
	 * Boxed, so it can be null when the JSON lacks it.
	 */
	private Long userid;
	private String nickname;
	private String content;
	private String replyTime;
	/**
	 * The expert flag and the floor number both arrive as integers.
	 */
	private int isExpert;
	private int floor;

	public Long getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public int getIsExpert() {
		return isExpert;
	}

	public int getFloor() {
		return floor;
	}
}

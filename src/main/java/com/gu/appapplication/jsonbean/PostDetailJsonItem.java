/*
 * Post detail filled from JSON: author, title, body, counts, the last reply and a list of replies,
 * each reply being a PostDetailReplyJsonItem.
 */
package com.gu.appapplication.jsonbean;

import java.util.List;

/**
 * 帖子详情：发帖人、标题、内容、最后回复和回复列表（Gson 解析用）。
 */
public class PostDetailJsonItem {

	private String id;
	/**
	 * Boxed, so it is null when the JSON has no user id.
	 */
	private Long userid;
	private String nickname;
	private String title;
	private String contents;
	private String createTime;
	/**
	 * A count sent by the server; it is not derived from replyList.
	 */
	private int replycount;
	private int isZq;
	private PostDetailReplyJsonItem lastReply;
	private List<PostDetailReplyJsonItem> replyList;

	public String getId() {
		return id;
	}

	public Long getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTitle() {
		return title;
	}

	public String getContents() {
		return contents;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getReplycount() {
		return replycount;
	}

	public int getIsZq() {
		return isZq;
	}

	public PostDetailReplyJsonItem getLastReply() {
		return lastReply;
	}

	public List<PostDetailReplyJsonItem> getReplyList() {
		return replyList;
	}

	/**
	 * replyList is the only field that can be replaced after parsing.
	 */
	public void setReplyList(List<PostDetailReplyJsonItem> replyList) {
		this.replyList = replyList;
	}
}

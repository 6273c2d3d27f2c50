/*
 * Holds one comment entry as plain mutable fields that a reply parser fills through the setters.
 * avatar, nickname, body_comments, title, grade and isMore can be read back; my_id, type and
 * create_time are set but have no getters here. grade is a float, so a fractional rating such as
 * 4.5 is kept as given.
 */
package com.fennotec.ydac.bean;

/**
 * 评论信息 (SysGetDatas.getCommentsListInfosList 解析)。
 */
public class CommentsInfo {
	private String avatar;
	private String nickname;
	private String body_comments;
	private String title;
	private float grade;
	private String my_id;
	private String type;
	private int create_time;
	private int isMore;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBody_comments() {
		return body_comments;
	}

	public void setBody_comments(String body_comments) {
		this.body_comments = body_comments;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public void setMy_id(String my_id) {
		this.my_id = my_id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public int getIsMore() {
		return isMore;
	}

	public void setIsMore(int isMore) {
		this.isMore = isMore;
	}
}

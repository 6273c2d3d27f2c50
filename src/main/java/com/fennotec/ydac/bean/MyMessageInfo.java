/*
 * A message record stored through LitePal: extending DataSupport makes each field a column, and id
 * has no setter because LitePal fills it on save or load. A parsed message is copied in through
 * the setters and later read back through the getters. push_time, user_id, status, payload and
 * readStatus have setters only, so they reach the table but are not read back through this class.
 */
package com.fennotec.ydac.bean;

import org.litepal.crud.DataSupport;

/**
 * 我的消息 (LitePal 表 MyMessageInfo)。按 message_id / phone_num 查询；
 * readStatus、is_more 通过 setToDefault 写回默认值。
 */
public class MyMessageInfo extends DataSupport {
	private long id;
	private String phone_num;// 登录用户手机号
	private int message_id;
	private int type;// 1 普通消息, 2 活动, 3 链接
	private String title;
	private String content;
	private String sender;
	/**
	 * An int; no unit or conversion is applied to it here.
	 */
	private int push_time;
	private int user_id;
	private int status;
	private int activity_id;
	/**
	 * Kept as a String, while activity_id beside it is an int.
	 */
	private String business_id;
	private String payload;
	private int is_more;
	private int readStatus;// 0 未读
	/**
	 * Read back through getUri, unlike payload, which is only written.
	 */
	private String uri;

	public MyMessageInfo() {
		super();
	}

	public long getId() {
		return id;
	}

	public String getPhone_num() {
		return phone_num;
	}

	public void setPhone_num(String phone_num) {
		this.phone_num = phone_num;
	}

	public int getMessage_id() {
		return message_id;
	}

	public void setMessage_id(int message_id) {
		this.message_id = message_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setPush_time(int push_time) {
		this.push_time = push_time;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}

	public int getIs_more() {
		return is_more;
	}

	public void setIs_more(int is_more) {
		this.is_more = is_more;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}

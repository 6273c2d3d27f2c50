/*
 * Holds one banner entry as plain mutable fields that a reply parser fills through the setters.
 * Only uri, url, service_store_id, type_class_id and activity_id have getters, so server_id,
 * title, is_close, special_topic_id and type can be stored but not read back through this class.
 * Nothing is validated: unset int fields stay 0 and unset String fields stay null.
 */
package com.fennotec.ydac.bean;

/**
 * 首页轮播 banner 信息 (SysGetDatas.getBannersInfosList 解析)。
 * type_class_id: 1 网页(uri), 2 暂不处理, 3 门店, 4 活动, 5 洗车。
 */
public class BannerInfos {
	private int server_id;
	private String title;
	private int is_close;
	private String uri;
	private String url;// 图片地址
	private int special_topic_id;
	private int type;
	/**
	 * Kept as a String, unlike the int ids around it.
	 */
	private String service_store_id;
	private int type_class_id;
	private int activity_id;

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIs_close(int is_close) {
		this.is_close = is_close;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSpecial_topic_id(int special_topic_id) {
		this.special_topic_id = special_topic_id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getService_store_id() {
		return service_store_id;
	}

	public void setService_store_id(String service_store_id) {
		this.service_store_id = service_store_id;
	}

	public int getType_class_id() {
		return type_class_id;
	}

	public void setType_class_id(int type_class_id) {
		this.type_class_id = type_class_id;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}
}

/*
 * A brand record stored through LitePal: extending DataSupport makes its fields table columns that
 * can be saved and queried. id has no setter because LitePal fills it when a row is saved or
 * loaded; the other fields are plain accessors.
 */
package com.fennotec.ydac.bean;

import org.litepal.crud.DataSupport;

/**
 * 汽车品牌 (LitePal 表 CarBrandsInfos，按 brand_id 查询)。
 */
public class CarBrandsInfos extends DataSupport {
	private long id;
	private int brand_id;
	private String logo_url;// 服务器返回的 logo_num，如 1.png
	private String title;
	private String key;// 首字母

	public CarBrandsInfos() {
		super();
	}

	public long getId() {
		return id;
	}

	public int getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}

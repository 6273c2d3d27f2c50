/*
 * Plain holder for one user account record: id, phone, password, registration and last-login times
 * kept as strings, and an int active flag. It is filled either field by field through the setters
 * or all at once by the six-argument constructor.
 */
package com.fennotec.ydac.bean;

/**
 * 用户账户信息
 */
public class UserAccountInfo {
	
	private int id;
	
	private String phone;
	
	private String passwd;
	
	private String register_time;
	
	private String last_login_time;
	
	private int is_active;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * Accessors use camelCase names while the backing fields use underscores, so anything that
	 * maps this class by field name sees register_time, not registerTime.
	 */
	public String getRegisterTime() {
		return register_time;
	}

	public void setRegisterTime(String register_time) {
		this.register_time = register_time;
	}

	public String getLastLoginTime() {
		return last_login_time;
	}

	public void setLastLoginTime(String last_login_time) {
		this.last_login_time = last_login_time;
	}

	public int getIsActive() {
		return is_active;
	}

	public void setIsActive(int is_active) {
		this.is_active = is_active;
	}

	public UserAccountInfo() {
		super();
	}
	
	public UserAccountInfo(int id, String phone, String passwd,
			String register_time, String last_login_time, int is_active) {
		super();
		this.id = id;
		this.phone = phone;
		this.passwd = passwd;
		this.register_time = register_time;
		this.last_login_time = last_login_time;
		this.is_active = is_active;
	}

	/**
	 * Joins all six fields into one line; string fields that were never set print as null.
	 */
	@Override
	public String toString() {
		return "UserAccountInfo [id=" + id + ", phone=" + phone + ", passwd="
				+ passwd + ", register_time=" + register_time
				+ ", last_login_time=" + last_login_time + ", is_active="
				+ is_active + "]";
	}

}

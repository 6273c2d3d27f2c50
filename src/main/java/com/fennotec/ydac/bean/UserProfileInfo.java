/*
 * A user profile stored through LitePal that can also be sent in a Parcel. writeToParcel writes
 * all six fields, the LitePal id included, and createFromParcel reads them back in the same
 * sequence, so the copy carries the row id of the original. user_id is an int and userId a String;
 * they are separate fields and both travel.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 用户资料 (LitePal 表 UserProfileInfo，按 userId 即登录手机号查询)，也可以 parcel。
 */
public class UserProfileInfo extends DataSupport implements Parcelable {
	/**
	 * Filled by LitePal on save or load; within this class only createFromParcel sets it.
	 */
	private long id;
	private int user_id;
	private String userId;// 登录手机号
	private String avatar;
	private String name;
	private int gender;// 0 女, 1 男

	public UserProfileInfo() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read id, user_id, userId, avatar, name and gender in this order.
		dest.writeLong(id);
		dest.writeInt(user_id);
		dest.writeString(userId);
		dest.writeString(avatar);
		dest.writeString(name);
		dest.writeInt(gender);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UserProfileInfo[] newArray(int size) {
			return new UserProfileInfo[size];
		}
		public UserProfileInfo createFromParcel(Parcel in) {
			UserProfileInfo info = new UserProfileInfo();
			// id has no setter, so it is assigned directly; that compiles because the anonymous
			// CREATOR is nested in this class and can reach its private fields.
			info.id = in.readLong();
			info.setUser_id(in.readInt());
			info.setUserId(in.readString());
			info.setAvatar(in.readString());
			info.setName(in.readString());
			info.setGender(in.readInt());
			return info;
		}
	};

	public long getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}

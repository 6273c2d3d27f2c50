/*
 * Describes one user's car and serves two roles: as a LitePal DataSupport subclass its fields map
 * to a local database table, and as a Parcelable it can be handed between Android components.
 * writeToParcel and CREATOR.createFromParcel share one fixed field order that must stay in step.
 * Instances are built either empty, with mile preset to -1, or through the long constructor, which
 * fills every field except user_name and car_family_id.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 本地数据库的用户车的信息
 */

public class UserCarInfo extends DataSupport implements Parcelable{
	
	/**
	 * Declared long while the long constructor takes an int id, which is widened on assignment;
	 * the parcel carries it with writeLong and readLong.
	 */
	private long id;

	private String user_id;	
	private String user_name;	
	
	
	private String car_brand;

	private String car_family;
	
	private int car_family_id;
	
	private String car_no;
	
	/**
	 * Starts at -1 for every constructed instance until it is set. createFromParcel overwrites it
	 * with the parceled value, so an unset -1 survives a round trip unchanged.
	 */
	private int mile = -1;
	
	private String buy_time;
	
	private long joined_time;
	
	private String last_services_time;
	
	private String car_frame_no;
	
	private String endine_no;
	
	private String price;

	
	public UserCarInfo()
	{}
	
	/**
	 * The time parameter is stored in buy_time, while user_name and car_family_id stay at null and
	 * 0 because this constructor does not take them.
	 */
	public UserCarInfo(int id, String user_id, String car_brand,
			String car_family, String car_no, int mile, String time, long joined_time,
			String last_services_time, String car_frame_no, String endine_no,
			String price) {
		super();
		this.id = id;
		this.user_id = user_id;
		this.car_brand = car_brand;
		this.car_family = car_family;
		this.car_no = car_no;
		this.mile = mile;
		this.buy_time = time;
		this.last_services_time = last_services_time;
		this.joined_time = joined_time;
		this.car_frame_no = car_frame_no;
		this.endine_no = endine_no;
		this.price = price;
	}

	
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	
	/**
	 * Raw Parcelable.Creator, the static field the platform looks up by name; newArray only
	 * allocates an array of null slots.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public UserCarInfo[] newArray(int size) {
				return new UserCarInfo[size];
			}
			// Reads the fourteen values in the same order writeToParcel writes them, using
			// readLong for id and joined_time and readInt for car_family_id and mile. Mixing up a
			// long read and an int read shifts every later field.
			public UserCarInfo createFromParcel(Parcel in) {
				UserCarInfo mUserCarInfo = new UserCarInfo();
				mUserCarInfo.setId(in.readLong());
				mUserCarInfo.setUser_id(in.readString());
				mUserCarInfo.setUser_name(in.readString());
				mUserCarInfo.setCar_brand(in.readString());
				mUserCarInfo.setCar_family(in.readString());
				mUserCarInfo.setCar_family_id(in.readInt());
				mUserCarInfo.setCar_no(in.readString());
				mUserCarInfo.setMile(in.readInt());
				mUserCarInfo.setBuy_time(in.readString());
				mUserCarInfo.setJoined_time(in.readLong());
				mUserCarInfo.setLast_services_time(in.readString());
				mUserCarInfo.setCar_frame_no(in.readString());
				mUserCarInfo.setEndine_no(in.readString());
				mUserCarInfo.setPrice(in.readString());
				return mUserCarInfo;
			}
		};
	
	/**
	 * Writes fourteen values: two longs, two ints and ten strings. writeString accepts null, so
	 * unset strings come back as null after a round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(user_id);
		dest.writeString(user_name);
		dest.writeString(car_brand);
		dest.writeString(car_family);
		dest.writeInt(car_family_id);
		dest.writeString(car_no);
		dest.writeInt(mile);
		dest.writeString(buy_time);
		dest.writeLong(joined_time);
		dest.writeString(last_services_time);
		dest.writeString(car_frame_no);
		dest.writeString(endine_no);
		dest.writeString(price);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCar_brand() {
		return car_brand;
	}

	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}

	public String getCar_family() {
		return car_family;
	}

	public void setCar_family(String car_family) {
		this.car_family = car_family;
	}

	public String getCar_no() {
		return car_no;
	}

	public void setCar_no(String car_no) {
		this.car_no = car_no;
	}

	public int getMile() {
		return mile;
	}

	public void setMile(int mile) {
		this.mile = mile;
	}

	public long getJoined_time() {
		return joined_time;
	}

	public void setJoined_time(long joined_time) {
		this.joined_time = joined_time;
	}

	public String getCar_frame_no() {
		return car_frame_no;
	}

	public void setCar_frame_no(String car_frame_no) {
		this.car_frame_no = car_frame_no;
	}

	public String getLast_services_time() {
		return last_services_time;
	}

	public void setLast_services_time(String last_services_time) {
		this.last_services_time = last_services_time;
	}

	public String getEndine_no() {
		return endine_no;
	}

	public void setEndine_no(String endine_no) {
		this.endine_no = endine_no;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * price is kept as a String, so no number parsing or rounding happens when it is stored or
	 * parceled.
	 */
	public void setPrice(String price) {
		this.price = price;
	}

	public int getCar_family_id() {
		return car_family_id;
	}

	public void setCar_family_id(int car_family_id) {
		this.car_family_id = car_family_id;
	}

	public String getBuy_time() {
		return buy_time;
	}

	public void setBuy_time(String buy_time) {
		this.buy_time = buy_time;
	}

	
}

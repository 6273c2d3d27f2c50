/*
 * Carries one activity listing between Android components by flattening its fields into a Parcel
 * and rebuilding them from it. writeToParcel writes the fields in one fixed sequence, and
 * CREATOR.createFromParcel reads them back through the setters in that same sequence, so together
 * the two methods define a single layout. That order matches neither the field declarations nor
 * the getters. Parcel entries carry no names, so any field that is added, removed or retyped must
 * change in both methods at the same position, or every later value is read from the wrong place.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ActivityListInfosParcelable implements Parcelable {

	private long id;
	private String title;
	private String name;
	private String imageUri;
	private String tel;
	private int comment_total;
	private int activity_order_count;
	private float lng;
	private float lat;
	private String distance;
	private String body;
	private int start_time;
	private int end_time;
	private int price;
	private String address;
	private int is_more;
	/**
	 * The explicit 0 equals the int default anyway; a parcel round trip replaces it with whatever
	 * the sender wrote.
	 */
	private int time_left = 0;
	private int class_id;
	private String class_name;
	private int activity_id;// activity id
	private String service_store_id;
	private int isAllowJoin;
	private int isIndexInHome;
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id goes first as an 8-byte long, then activity_id as a 4-byte int; createFromParcel must
		// use readLong then readInt in exactly this sequence, or every following string and number
		// shifts.
		dest.writeLong(id);
		dest.writeInt(activity_id);
		dest.writeString(service_store_id);
		dest.writeString(title);
		dest.writeString(name);
		dest.writeString(imageUri);
		dest.writeString(tel);
		dest.writeInt(comment_total);
		dest.writeInt(activity_order_count);
		dest.writeFloat(lng);
		dest.writeFloat(lat);
		dest.writeString(distance);
		// time_left is written here, between distance and body, not where it is declared; the
		// reader takes it at this same point.
		dest.writeInt(time_left);
		dest.writeString(body);
		dest.writeInt(start_time);
		dest.writeInt(end_time);
		dest.writeInt(price);
		dest.writeString(address);
		dest.writeInt(class_id);
		dest.writeString(class_name);
		// The flags argument is never consulted, so the output is identical in every context;
		// these last three ints close the record.
		dest.writeInt(is_more);
		dest.writeInt(isAllowJoin);
		dest.writeInt(isIndexInHome);
	}

	/**
	 * Raw-typed Creator that the Parcelable machinery finds by the exact name CREATOR; newArray
	 * only allocates an array of null slots of the given size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ActivityListInfosParcelable[] newArray(int size) {
			return new ActivityListInfosParcelable[size];
		}
		public ActivityListInfosParcelable createFromParcel(Parcel in) {
			// Builds the object through its setters, and each read mirrors one write above. For
			// example, swapping readString for readInt at service_store_id would misread every
			// field after it.
			ActivityListInfosParcelable aip = new ActivityListInfosParcelable();
			aip.setId(in.readLong());
			aip.setActivity_id(in.readInt());
			aip.setService_store_id(in.readString());
			aip.setTitle(in.readString());
			aip.setName(in.readString());
			aip.setImageUri(in.readString());
			aip.setTel(in.readString());
			aip.setComment_total(in.readInt());
			aip.setActivity_order_count(in.readInt());
			aip.setLng(in.readFloat());
			aip.setLat(in.readFloat());
			aip.setDistance(in.readString());
			aip.setTime_left(in.readInt());
			aip.setBody(in.readString());
			aip.setStart_time(in.readInt());
			aip.setEnd_time(in.readInt());
			aip.setPrice(in.readInt());
			aip.setAddress(in.readString());
			aip.setClass_id(in.readInt());
			aip.setClass_name(in.readString());
			aip.setIs_more(in.readInt());
			aip.setIsAllowJoin(in.readInt());
			aip.setIsIndexInHome(in.readInt());
			return aip;
		}
	};

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUri() {
		return imageUri;
	}

	public void setImageUri(String imageUri) {
		this.imageUri = imageUri;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public int getComment_total() {
		return comment_total;
	}

	public void setComment_total(int comment_total) {
		this.comment_total = comment_total;
	}

	public float getLng() {
		return lng;
	}

	public void setLng(float lng) {
		this.lng = lng;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public int getTime_left() {
		return time_left;
	}

	public void setTime_left(int time_left) {
		this.time_left = time_left;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIs_more() {
		return is_more;
	}

	public void setIs_more(int is_more) {
		this.is_more = is_more;
	}

	public int getClass_id() {
		return class_id;
	}

	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public int getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(int activity_id) {
		this.activity_id = activity_id;
	}

	public String getService_store_id() {
		return service_store_id;
	}

	public void setService_store_id(String service_store_id) {
		this.service_store_id = service_store_id;
	}

	public int getActivity_order_count() {
		return activity_order_count;
	}

	public void setActivity_order_count(int activity_order_count) {
		this.activity_order_count = activity_order_count;
	}

	public int getIsAllowJoin() {
		return isAllowJoin;
	}

	public void setIsAllowJoin(int isAllowJoin) {
		this.isAllowJoin = isAllowJoin;
	}

	public int getIsIndexInHome() {
		return isIndexInHome;
	}

	public void setIsIndexInHome(int isIndexInHome) {
		this.isIndexInHome = isIndexInHome;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}

/*
 * Carries one order comment between Android components as a Parcelable. writeToParcel writes the
 * eleven fields in declaration order, and CREATOR.createFromParcel reads them back through the
 * setters in that same order, so the two methods define the layout and must change together. Here
 * both id and service_store_id are ints.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *订单评论实体类
 *
 */
public class OrderCommentsInfo implements Parcelable {

	private int id;
	private String content;
	private int user_id;
	private int progress_id;
	private int created_time;
	/**
	 * grade travels through writeFloat and readFloat; reading it with any other type would
	 * misplace every field after it.
	 */
	private float grade;
	private String type;
	private int commented_id;
	private int service_store_id;
	private String explaination;
	private int last_modified_time;

	@Override
	public int describeContents() {
		// 0 since no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id is written as a 4-byte int, so the reader must use readInt for it, not readLong.
		dest.writeInt(id);
		dest.writeString(content);
		dest.writeInt(user_id);
		dest.writeInt(progress_id);
		dest.writeInt(created_time);
		dest.writeFloat(grade);
		dest.writeString(type);
		dest.writeInt(commented_id);
		dest.writeInt(service_store_id);
		dest.writeString(explaination);
		dest.writeInt(last_modified_time);
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
	    public OrderCommentsInfo[] newArray(int size) {  
	        return new OrderCommentsInfo[size];  
	    }  
	  
	    public OrderCommentsInfo createFromParcel(Parcel in) {  
	    	// Created with the implicit default constructor; each setter call that follows
	    	// consumes the next value in write order.
	    	OrderCommentsInfo bInfo = new OrderCommentsInfo(); 
            bInfo.setId(in.readInt());
            bInfo.setContent(in.readString());
            bInfo.setUser_id(in.readInt());
            bInfo.setProgress_id(in.readInt());
            bInfo.setCreated_time(in.readInt());
            bInfo.setGrade(in.readFloat());
            bInfo.setType(in.readString());
            bInfo.setCommented_id(in.readInt());
            bInfo.setService_store_id(in.readInt());
            bInfo.setExplaination(in.readString());
            bInfo.setLast_modified_time(in.readInt());
	        
	        return bInfo;  
	    }  
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getProgress_id() {
		return progress_id;
	}

	public void setProgress_id(int progress_id) {
		this.progress_id = progress_id;
	}

	public int getCreated_time() {
		return created_time;
	}

	public void setCreated_time(int created_time) {
		this.created_time = created_time;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCommented_id() {
		return commented_id;
	}

	public void setCommented_id(int commented_id) {
		this.commented_id = commented_id;
	}

	public int getService_store_id() {
		return service_store_id;
	}

	public void setService_store_id(int service_store_id) {
		this.service_store_id = service_store_id;
	}

	public String getExplaination() {
		return explaination;
	}

	public void setExplaination(String explaination) {
		this.explaination = explaination;
	}

	public int getLast_modified_time() {
		return last_modified_time;
	}

	public void setLast_modified_time(int last_modified_time) {
		this.last_modified_time = last_modified_time;
	}
}

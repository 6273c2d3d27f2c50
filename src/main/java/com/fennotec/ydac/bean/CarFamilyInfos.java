/*
 * Holds one car family record that LitePal can persist, because the class extends its DataSupport
 * base, and that can also be passed between Android components as a Parcelable. writeToParcel
 * writes the ten fields in declaration order, and CREATOR.createFromParcel reads them back through
 * the setters in that same order, so both methods must change together. Apart from that, the
 * getters and setters only expose the fields and check nothing.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class CarFamilyInfos extends DataSupport implements Parcelable {
	/**
	 * Declared as a long, but both the ten-argument constructor and set_id take an int, so any
	 * value a caller assigns lies within int range.
	 */
	private long _id;
	private int family_id;
	private String family_cn;
	private String family_en;
	private String cover_num;
	private int outRemer;
	private int create_time;
	private int last_updated_time;
	private int car_brand_id;
	private String car_brand;
	
	/**
	 * createFromParcel below relies on this no-argument constructor and then fills every field
	 * through setters.
	 */
	public CarFamilyInfos() {
		super();
	}

	/**
	 * Copies each argument straight into its field; the int _id is widened to long.
	 */
	public CarFamilyInfos(int _id, int family_id, String family_cn,
			String family_en, String cover_num, int outRemer, int create_time,
			int last_updated_time, int car_brand_id, String car_brand) {
		super();
		this._id = _id;
		this.family_id = family_id;
		this.family_cn = family_cn;
		this.family_en = family_en;
		this.cover_num = cover_num;
		this.outRemer = outRemer;
		this.create_time = create_time;
		this.last_updated_time = last_updated_time;
		this.car_brand_id = car_brand_id;
		this.car_brand = car_brand;
	}

	public int getFamily_id() {
		return family_id;
	}
	public void setFamily_id(int family_id) {
		this.family_id = family_id;
	}
	public String getFamily_cn() {
		return family_cn;
	}
	public void setFamily_cn(String family_cn) {
		this.family_cn = family_cn;
	}
	public String getFamily_en() {
		return family_en;
	}
	public void setFamily_en(String family_en) {
		this.family_en = family_en;
	}
	public String getCover_num() {
		return cover_num;
	}
	public void setCover_num(String cover_num) {
		this.cover_num = cover_num;
	}
	public int getOutRemer() {
		return outRemer;
	}
	public void setOutRemer(int outRemer) {
		this.outRemer = outRemer;
	}
	public int getCreate_time() {
		return create_time;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public int getLast_updated_time() {
		return last_updated_time;
	}
	public void setLast_updated_time(int last_updated_time) {
		this.last_updated_time = last_updated_time;
	}
	public String getCar_brand() {
		return car_brand;
	}
	public void setCar_brand(String car_brand) {
		this.car_brand = car_brand;
	}
	public int getCar_brand_id() {
		return car_brand_id;
	}

	public void setCar_brand_id(int car_brand_id) {
		this.car_brand_id = car_brand_id;
	}
	
	
	public long get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// _id leads as a long, followed by the ints and strings in exactly the order the reader
		// consumes them.
		dest.writeLong(_id);
		dest.writeInt(family_id);
		dest.writeString(family_cn);
		dest.writeString(family_en);
		dest.writeString(cover_num);
		dest.writeInt(outRemer);
		dest.writeInt(create_time);
		dest.writeInt(last_updated_time);
		dest.writeInt(car_brand_id);
		dest.writeString(car_brand);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
        public CarFamilyInfos[] newArray(int size) {  
            return new CarFamilyInfos[size];  
        }  
  
        public CarFamilyInfos createFromParcel(Parcel in) {  
            CarFamilyInfos bInfo = new CarFamilyInfos();  
  
            // _id is written as a long
            bInfo.set_id((int) in.readLong());
            // After _id, reading resumes at family_id. Each read type from here on must match its
            // write, or the later strings and ints come from the wrong offsets.
            bInfo.setFamily_id(in.readInt());
            bInfo.setFamily_cn(in.readString());
            bInfo.setFamily_en(in.readString());
            bInfo.setCover_num(in.readString());
            bInfo.setOutRemer(in.readInt());
            bInfo.setCreate_time(in.readInt());
            bInfo.setLast_updated_time(in.readInt());
            bInfo.setCar_brand_id(in.readInt());
            bInfo.setCar_brand(in.readString());
            
            return bInfo;  
        }  
    };
}

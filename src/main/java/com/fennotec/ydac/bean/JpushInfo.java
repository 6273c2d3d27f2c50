/*
 * Keeps a push registration id together with an IMEI string. It can be persisted through LitePal's
 * DataSupport base and passed as a Parcelable. writeToParcel writes id, register_id and imei in
 * that order, and CREATOR reads them back in the same order through the setters.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class JpushInfo extends DataSupport implements Parcelable {
	private long id;
	private String register_id;
	private String imei;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(register_id);
		dest.writeString(imei);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	public JpushInfo() {
		super();
	}
	
	/**
	 * Takes id as an int and widens it into the long field.
	 */
	public JpushInfo(int id, String register_id, String imei) {
		super();
		this.id = id;
		this.register_id = register_id;
		this.imei = imei;
	}

	public String getRegister_id() {
		return register_id;
	}

	public void setRegister_id(String register_id) {
		this.register_id = register_id;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {  
	    public JpushInfo[] newArray(int size) {  
	        return new JpushInfo[size];  
	    }  
	  
	    public JpushInfo createFromParcel(Parcel in) {  
	    	JpushInfo bInfo = new JpushInfo();  
	  
	        // id is read as a long to match writeLong; the two strings then follow in the order
	        // they were written.
	        bInfo.setId(in.readLong());
	        bInfo.setRegister_id(in.readString());
            bInfo.setImei(in.readString());
	        
	        return bInfo;  
	    }  
	};
}

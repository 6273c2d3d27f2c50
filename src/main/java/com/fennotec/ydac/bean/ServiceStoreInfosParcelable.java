/*
 * Holds one service store's details (position, distance, description, hours, contacts, city, id,
 * image URL list, counters and three int timestamps) so they can be passed between Android
 * components as a Parcelable. writeToParcel flattens the fields in a fixed order, and
 * CREATOR.createFromParcel rebuilds a fresh object by reading them back in exactly that order
 * through the setters. The two sequences form one layout, so adding, removing or reordering a
 * field must be done in both places or every later value is read from the wrong position. The rest
 * is plain getters and setters with no validation.
 */
package com.fennotec.ydac.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务站信息的Parcelable化
 */
public class ServiceStoreInfosParcelable implements Parcelable {
	
		/**
		 * lng and lat are written first as two floats and read back in the same lng-then-lat
		 * order, so swapping them in only one place would silently swap the coordinates.
		 */
		private float lng;
		private float lat;
		private String distance;
		private String name;
		private String content;
		private String administrator;
		private float service_range;
		private int efficiency_range;
		private int level;
		private int biz_activities_range;
		private String biz_hours;
		private String biz_hours_start;
		private String biz_hours_end;
		private String address;
		private String tel;
		private String phone_num;
		private String city;
		private String service_store_id;
		/**
		 * Starts as an empty list on every new instance; createFromParcel relies on this because
		 * it fills the list in place through the getter instead of calling the setter.
		 */
		private List<String> image_service_store_url = new ArrayList<String>();
		private int serviced;
		private int free;
		private int today_unixtime;
		private int tmr_unixtime;
		private int server_unixtime;
		
		/**
		 * Returns 0 because no field is a file descriptor, so the parcel needs no special content
		 * flag.
		 */
		@Override
		public int describeContents() {
			return 0;
		}
		
		/**
		 * CREATOR is the static field Android looks up by name to rebuild instances; it uses the
		 * raw Creator type, so callers going through the interface get Object back and cast it.
		 */
		public static final Creator CREATOR = new Creator() {
			// Used when the platform unparcels an array of these objects; it only allocates the
			// array and leaves every slot null.
			public ServiceStoreInfosParcelable[] newArray(int size) {
				return new ServiceStoreInfosParcelable[size];
			}
			// Reads values strictly in the order writeToParcel wrote them: lng, lat, four strings,
			// service_range, three ints, seven strings, the id, the image list, then five ints.
			public ServiceStoreInfosParcelable createFromParcel(Parcel in) {
				ServiceStoreInfosParcelable mServiceStoreInfos = new ServiceStoreInfosParcelable();
				mServiceStoreInfos.setLng(in.readFloat());
				mServiceStoreInfos.setLat(in.readFloat());
				mServiceStoreInfos.setDistance(in.readString());
				mServiceStoreInfos.setName(in.readString());
				mServiceStoreInfos.setContent(in.readString());
				mServiceStoreInfos.setAdministrator(in.readString());
				mServiceStoreInfos.setService_range(in.readFloat());
				mServiceStoreInfos.setEfficiency_range(in.readInt());
				mServiceStoreInfos.setLevel(in.readInt());
				mServiceStoreInfos.setBiz_activities_range(in.readInt());
				mServiceStoreInfos.setBiz_hours(in.readString());
				mServiceStoreInfos.setBiz_hours_start(in.readString());
				mServiceStoreInfos.setBiz_hours_end(in.readString());
				mServiceStoreInfos.setAddress(in.readString());
				mServiceStoreInfos.setTel(in.readString());
				mServiceStoreInfos.setPhone_num(in.readString());
				mServiceStoreInfos.setCity(in.readString());
				mServiceStoreInfos.setService_store_id(in.readString());
				// readStringList adds entries to the list it is given, so passing the getter's
				// list fills the new object's empty ArrayList in place. For example, a written
				// list of two URLs leaves exactly those two entries in it.
				in.readStringList(mServiceStoreInfos.getImage_service_store_url());
				mServiceStoreInfos.setServiced(in.readInt());
				mServiceStoreInfos.setFree(in.readInt());
				mServiceStoreInfos.setToday_unixtime(in.readInt());
				mServiceStoreInfos.setTmr_unixtime(in.readInt());
				mServiceStoreInfos.setServer_unixtime(in.readInt());
				return mServiceStoreInfos;
			}
		};
		/**
		 * Writes every field once, in the layout createFromParcel expects; flags are not used.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeFloat(lng);
			dest.writeFloat(lat);
			dest.writeString(distance);
			dest.writeString(name);
			dest.writeString(content);
			dest.writeString(administrator);
			dest.writeFloat(service_range);
			dest.writeInt(efficiency_range);
			dest.writeInt(level);
			dest.writeInt(biz_activities_range);
			dest.writeString(biz_hours);
			dest.writeString(biz_hours_start);
			dest.writeString(biz_hours_end);
			dest.writeString(address);
			dest.writeString(tel);
			dest.writeString(phone_num);
			dest.writeString(city);
			dest.writeString(service_store_id);
			// writeStringList records the list size before its entries, which lets readStringList
			// on the other side know how many strings to take.
			dest.writeStringList(image_service_store_url);
			dest.writeInt(serviced);
			dest.writeInt(free);
			dest.writeInt(today_unixtime);
			dest.writeInt(tmr_unixtime);
			dest.writeInt(server_unixtime);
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
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
		public float getService_range() {
			return service_range;
		}
		public void setService_range(float service_range) {
			this.service_range = service_range;
		}
		public int getEfficiency_range() {
			return efficiency_range;
		}
		public void setEfficiency_range(int efficiency_range) {
			this.efficiency_range = efficiency_range;
		}
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public int getBiz_activities_range() {
			return biz_activities_range;
		}
		public void setBiz_activities_range(int biz_activities_range) {
			this.biz_activities_range = biz_activities_range;
		}
		public String getBiz_hours() {
			return biz_hours;
		}
		public void setBiz_hours(String biz_hours) {
			this.biz_hours = biz_hours;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getTel() {
			return tel;
		}
		public void setTel(String tel) {
			this.tel = tel;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getService_store_id() {
			return service_store_id;
		}
		public void setService_store_id(String service_store_id) {
			this.service_store_id = service_store_id;
		}
		/**
		 * Returns the live list, not a copy, so changes made through it change this object and
		 * what writeToParcel will write.
		 */
		public List<String> getImage_service_store_url() {
			return image_service_store_url;
		}
		/**
		 * Replaces the list reference itself; the list passed in is stored as given and is later
		 * written by writeToParcel.
		 */
		public void setImage_service_store_url(List<String> image_service_store_url) {
			this.image_service_store_url = image_service_store_url;
		}
		public String getAdministrator() {
			return administrator;
		}
		public void setAdministrator(String administrator) {
			this.administrator = administrator;
		}
		public String getBiz_hours_start() {
			return biz_hours_start;
		}
		public void setBiz_hours_start(String biz_hours_start) {
			this.biz_hours_start = biz_hours_start;
		}
		public String getBiz_hours_end() {
			return biz_hours_end;
		}
		public void setBiz_hours_end(String biz_hours_end) {
			this.biz_hours_end = biz_hours_end;
		}
		public int getServiced() {
			return serviced;
		}
		public void setServiced(int serviced) {
			this.serviced = serviced;
		}
		public int getFree() {
			return free;
		}
		public void setFree(int free) {
			this.free = free;
		}
		public int getToday_unixtime() {
			return today_unixtime;
		}
		public void setToday_unixtime(int today_unixtime) {
			this.today_unixtime = today_unixtime;
		}
		public int getTmr_unixtime() {
			return tmr_unixtime;
		}
		public void setTmr_unixtime(int tmr_unixtime) {
			this.tmr_unixtime = tmr_unixtime;
		}
		public int getServer_unixtime() {
			return server_unixtime;
		}
		public void setServer_unixtime(int server_unixtime) {
			this.server_unixtime = server_unixtime;
		}
		public String getPhone_num() {
			return phone_num;
		}
		public void setPhone_num(String phone_num) {
			this.phone_num = phone_num;
		}
			
}

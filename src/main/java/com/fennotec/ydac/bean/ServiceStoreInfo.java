/*
 * Two holders of public fields for store data: ServiceStoreInfos keeps a title and coordinates,
 * and FreeStoreInfos keeps a fuller store record.
 */
package com.fennotec.ydac.bean;

public class ServiceStoreInfo {

	public static class ServiceStoreInfos {
		public String title;
		public float lat, lng;
	}
	
	public static class FreeStoreInfos {
		public String name;
		public String distance;
		public String city;
		public String address;
		public String image_service_store_url;
		public String service_store_id, biz_hours;
		public float lng, lat;
		public float service_range;
		/**
		 * tel is an int here, not a String as in ActivityListInfosParcelable.
		 */
		public int tel;
		public int level;// 门店等级
		public int biz_activities_range;
		public int efficiency_range;
		public int is_busy;
		public int today_am, today_pm, tomorrow_am, tomorrow_pm;
	}
}

/*
 * Holds one order row as public fields with no behavior; callers fill and read the fields
 * directly.
 */
package com.fennotec.ydac.bean;

public class MyOrderInfo {

	public static class MyOrderInfos {
		public int id;
		public String service_pay, service_store_id, service_store_name,
		distance, service_address, service_project, service_time, service_phone, service_phone_num;
		public float lat, lng;
		public long service_time_stamp;
		public int isMore;
		public int isModify;
		public int type;
		public String order_id;
		public int progress_id;
	}
}

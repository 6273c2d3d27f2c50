/*
 * Groups plain data holders used by home, activity and personal pages. Each is a static nested
 * class of public fields with no methods, so callers read and write the fields directly, and every
 * field starts at its Java default.
 */
package com.fennotec.ydac.bean;

public class HomeActivityInfo {

	public static class ActivityInfos {
		public String mAcTitle, mAcPhone, mAcBusiness, mAcRange, mAcImageuri;
		public int mAcRemainderDays = 0, mAcLikes, mAcComments;
	}
	
	
	/**
	 * Close, field by field, to ActivityListInfosParcelable, but it is not Parcelable and has
	 * like_total where that class has activity_order_count.
	 */
	public static class ActivityListInfos {
		public String title;
		public String name;
		public String imageUri;
		public String tel;
		public int comment_total;// 评论数
		public int like_total;// 点赞数
		public float lng;
		public float lat;
		public String distance;
		public int time_left = 0;
		public String body;
		public int start_time;
		public int end_time;
		public int price;
		public String address;
		public int is_more;
	}
	
	public static class BannerInfos {
		public String title;
		public String uri;
		public String url;
	}
	
	public static class IndexFourInfos {
		public int serviceCount;
		public int activityCount;
		public int mile;
		public String lineLimit;
	}

	public static class MainModuleInfos {
		public int stringId;
		public int imageId;
		
	}
	
	public static class ActivitiesClassInfos {
		public int classId;
		public String businessClass;
	}
	
	public static class CarEncyclopediaContentInfos {
		/**
		 * Four strings share one declaration here, while publish_time is kept separately as an
		 * int.
		 */
		public String title, content, writer, time;
		public int publish_time;
		public int class_id;
		public String class_name;
		
	}
	
	/**
	 * 个人信息页四个单元信息
	 *
	 */
	public static class PersonalIndexFourInfos {
		public int allOrderCount;// 全部订单
		public int serverCount;// 服务中
		public int pendingServerCount;// 待服务
		public int pendingCommentCount;// 待评论

	}
}

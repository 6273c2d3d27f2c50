/*
 * Turns server JSON response strings into the app's bean objects and lists, using org.json. Each
 * parser fills a list or object that the caller passes in and returns it. A JSONException is
 * caught and printed, so the caller gets back whatever was filled before the failure. Several list
 * parsers return null in place of the list when the array is empty, while others leave the list as
 * it was. The car brand and car family parsers also write each kept record into the local LitePal
 * store, updating an existing row or saving a new one, and the activity parsers ask SysApplication
 * for a distance string.
 */
package com.fennotec.ydac.service;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.ActivityListInfosParcelable;
import com.fennotec.ydac.bean.CarBrandsInfos;
import com.fennotec.ydac.bean.CarEncyclopediaListInfosParcelable;
import com.fennotec.ydac.bean.CarFamilyInfos;
import com.fennotec.ydac.bean.ClassInfos;
import com.fennotec.ydac.bean.CommentsInfo;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.bean.MyOrderInfo;
import com.fennotec.ydac.bean.OrderCommentsInfo;
import com.fennotec.ydac.bean.ServiceStoreInfosParcelable;
import com.fennotec.ydac.litepal.dbhelper.LitePalCarBrandsInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalCarFamilyInfosDBHelp;
import com.fennotec.ydac.utils.ToolsUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: every method is static and works only on its arguments, the LitePal helpers and
 * the SysApplication instance, so calls may come in any order.
 */
public class SysGetDatas {

	//首页banner数据
	public static List<HomeActivityInfo.BannerInfos> getBannerInfosList(String result,List<HomeActivityInfo.BannerInfos> mBannerInfos){
		// Expects a top-level object whose "result" entry holds the banner array; the list must be
		// non-null whenever that array has entries.
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Reads "result" as text and then parses that text again as an array, so a missing
			// "result" key throws and the caller's list comes back unchanged.
			JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength==0){
            	// An empty array makes the method return null rather than the caller's list, so
            	// callers must check for null before using the result.
            	mBannerInfos=null;
            }else{
                
            	for (int i=0;i<jsonArrayLength;i++) {
                	
            		JSONObject json=jsonArray.getJSONObject(i);
                	String title=json.optString("title");
					String url=json.optString("url");
					String uri=json.optString("uri");
					
					HomeActivityInfo.BannerInfos bi=new HomeActivityInfo.BannerInfos();
					bi.title=title;
					bi.uri=uri;
					bi.url=url;
					mBannerInfos.add(bi);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return mBannerInfos;
	} 

	//首页banner数据
	public static List<com.fennotec.ydac.bean.BannerInfos> getBannersInfosList(String result,List<com.fennotec.ydac.bean.BannerInfos> mBannerInfos){
		// Same wrapper shape as getBannerInfosList, with the items "result" array parsed into the
		// richer bean type.
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength==0){
            	mBannerInfos=null;
            }else{
            	for (int i=0;i<jsonArrayLength;i++) {
            		JSONObject json=jsonArray.getJSONObject(i);
            		com.fennotec.ydac.bean.BannerInfos bi=new com.fennotec.ydac.bean.BannerInfos();
            		// Missing numeric fields fall back to 0, except "type" below, which falls back
            		// to 1; missing strings become "".
            		bi.setServer_id(json.optInt("id", 0));
            		bi.setTitle(json.optString("title"));
            		bi.setIs_close(json.optInt("is_close", 0));
            		bi.setUri(json.optString("uri"));
            		bi.setUrl(json.optString("url"));
           		    bi.setSpecial_topic_id(json.optInt("special_topic_id", 0));
            		bi.setType(json.optInt("type", 1));
            		bi.setService_store_id(json.optString("service_store_id"));
            		bi.setType_class_id(json.optInt("type_class_id", 0));
            		bi.setActivity_id(json.optInt("activity_id", 0));
					mBannerInfos.add(bi);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return mBannerInfos;
	}
	
	//首页banner动画界面ViewPager总个数
	public static int getBannerInfosCount(String result){
		// Stays 0 when the text is not a JSON object or "count" is missing or not numeric.
		int count=0;
		try{
			JSONObject jsonObject = new JSONObject(result);
			count=jsonObject.optInt("count");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	} 

	//首页服务专区的数据@综合服务，活动数量 ，服务数量
	public static HomeActivityInfo.IndexFourInfos getIndexFourInfo(String result,HomeActivityInfo.IndexFourInfos ifs){
		// Fills the caller's object in place; missing keys give 0 for the counts and mile and ""
		// for the line limit, and bad JSON leaves every field unchanged.
		try {
			JSONObject jsonObject = new JSONObject(result);
			ifs.activityCount=jsonObject.optInt("count_activity",0);
			ifs.serviceCount=jsonObject.optInt("count_service",0);
			ifs.lineLimit=jsonObject.optString("limit_line","");
			ifs.mile=jsonObject.optInt("mile",0);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return ifs;
	}
	
	//首页推荐的活动数据
	public static List<HomeActivityInfo.ActivityInfos> getActivityInfosList(String result,List<HomeActivityInfo.ActivityInfos> mActivityInfos){
		try {
			// Unlike the banner parsers, the response itself is the array, with no "result"
			// wrapper.
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength==0){
            	// An empty array returns null in place of the list, as in the banner parsers.
            	mActivityInfos=null;
            }else{
                
            	for (int i=0;i<jsonArrayLength;i++) {
                	
					HomeActivityInfo.ActivityInfos info=new HomeActivityInfo.ActivityInfos();
            		JSONObject json=jsonArray.optJSONObject(i);
            		info.mAcTitle=json.optString("act_title");	
            		info.mAcBusiness=json.optString("biz_name");	
            		info.mAcPhone=json.optString("biz_tel");
            		info.mAcComments=json.optInt("comment_total");	
            		info.mAcRemainderDays=json.optInt("time_left");	
            		info.mAcLikes=json.optInt("like_total");
            		info.mAcImageuri=json.optString("poster"); 
            		info.mAcRange=json.optString("biz_map_location");	
            		// Overwrites the raw "biz_map_location" text with the distance string that
            		// distanceWithStore derives from it, so the raw location is not kept on the
            		// bean.
            		info.mAcRange = SysApplication.getInstance().distanceWithStore(info.mAcRange);
					mActivityInfos.add(info);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return mActivityInfos;
	} 

	//首页获取免费服务店版面信息
    public static List<ServiceStoreInfosParcelable> getFreeStoreList(String result,List<ServiceStoreInfosParcelable> mFreeStoreInfos){
    	try {
			JSONArray jsonArray = new JSONArray(result);
			// Here an empty array leaves the caller's list as it was instead of replacing it with
			// null.
			if(jsonArray!=null&&jsonArray.length()!=0){
			    int jsonArrayLength=jsonArray.length();
            	for(int i=0;i<jsonArrayLength;i++) {
            		ServiceStoreInfosParcelable value=new ServiceStoreInfosParcelable();
            		JSONObject json=jsonArray.optJSONObject(i);
					
					// optDouble yields NaN for a missing or non-numeric coordinate, and NaN stays
					// NaN when narrowed to float.
					value.setLng(new Double(json.optDouble("lng")).floatValue());
					value.setLat(new Double(json.optDouble("lat")).floatValue());
            		value.setName(json.optString("name"));	
            		value.setContent(json.optString("body"));	
            		value.setAdministrator(json.optString("administrator"));
            		value.setService_range(json.optLong("service_range"));	
            		value.setEfficiency_range(json.optInt("efficiency_range", 0));	
            		value.setLevel(json.optInt("level", 0));
            		value.setBiz_activities_range(json.optInt("biz_activities_range", 0));	
            		value.setBiz_hours(json.optString("biz_hours"));
            		value.setBiz_hours_start(json.optString("biz_hours_start", ""));
            		value.setBiz_hours_end(json.optString("biz_hours_end", ""));
            		value.setAddress(json.optString("address"));
            		// A missing tel or phone_num is shown as "-" in the list.
            		value.setTel(json.optString("tel", "-"));
            		value.setPhone_num(json.optString("phone_num", "-"));
            		value.setCity(json.optString("city"));
            		value.setService_store_id(json.optString("service_store_id"));
            		value.setServiced(json.optInt("serviced", 0));
            		value.setFree(json.optInt("free", 0));
                    value.setToday_unixtime(json.optInt("today_unixtime", 0));
                    value.setTmr_unixtime(json.optInt("tmr_unixtime", 0));
                    value.setServer_unixtime(json.optInt("server_unixtime", 0));
            		// Cover URLs are set only when "cover_url" is a non-empty array; otherwise the
            		// bean's image list is left untouched.
            		JSONArray coverArray=json.optJSONArray("cover_url");
            		if(coverArray!=null&&coverArray.length()!=0){
            		    // Each element is read with optString, so a non-string element such as a
            		    // number is kept as its text form.
            		    List<String> coverUrl=new ArrayList<String>();
            		    for(int j=0;j<coverArray.length();j++){
            			    coverUrl.add(coverArray.optString(j));
            		    }
            		    value.setImage_service_store_url(coverUrl);
            		}
            		mFreeStoreInfos.add(value);
            	}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mFreeStoreInfos;
    }

    //首页获取免费服务店详情
    public static ServiceStoreInfosParcelable getFreeStoreDetail(String result,ServiceStoreInfosParcelable value){
    	// Maps a single store object with the same field rules as getFreeStoreList and fills the
    	// caller's bean in place.
    	try {
			JSONObject json=new JSONObject(result);
            		value.setLng(new Double(json.optDouble("lng")).floatValue());
					value.setLat(new Double(json.optDouble("lat")).floatValue());
            		value.setName(json.optString("name"));	
            		value.setContent(json.optString("body"));	
            		value.setAdministrator(json.optString("administrator"));
            		value.setService_range(json.optLong("service_range"));	
            		value.setEfficiency_range(json.optInt("efficiency_range", 0));	
            		value.setLevel(json.optInt("level", 0));
            		value.setBiz_activities_range(json.optInt("biz_activities_range", 0));	
            		value.setBiz_hours(json.optString("biz_hours"));
            		value.setBiz_hours_start(json.optString("biz_hours_start", ""));
            		value.setBiz_hours_end(json.optString("biz_hours_end", ""));
            		value.setAddress(json.optString("address"));
            		// Here a missing tel or phone_num becomes "", unlike the list parser, where both
            		// default to "-".
            		value.setTel(json.optString("tel"));
            		value.setPhone_num(json.optString("phone_num"));
            		value.setCity(json.optString("city"));
            		value.setService_store_id(json.optString("service_store_id"));
            		value.setServiced(json.optInt("serviced", 0));
            		value.setFree(json.optInt("free", 0));
                    value.setToday_unixtime(json.optInt("today_unixtime", 0));
                    value.setTmr_unixtime(json.optInt("tmr_unixtime", 0));
                    value.setServer_unixtime(json.optInt("server_unixtime", 0));
            		// As in the list parser, an absent or empty "cover_url" leaves any earlier
            		// image list on the bean.
            		JSONArray coverArray=json.optJSONArray("cover_url");
            		if(coverArray!=null&&coverArray.length()!=0){
            		    List<String> coverUrl=new ArrayList<String>();
            		    for(int j=0;j<coverArray.length();j++){
            			    coverUrl.add(coverArray.optString(j));
            		    }
            		    value.setImage_service_store_url(coverUrl);
            		}
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return value;
    }

	//经常被调用信息
	public static String getResultNormal(String result){
		// Returns "" when the text is not a JSON object or has no "result"; a non-string "result"
		// comes back as its text form.
		String mResult="";
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResult=jsonObject.optString("result");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return mResult;
	}
	
    //获取店面提交评论
    public static String getResultServiceStore(String result){
	    // Reads "result" as an int and returns it as decimal text, so {"result":1} gives "1"; a
	    // missing or non-numeric value gives "0", and bad JSON gives "".
	    String mResult="";
	    try {
	    	JSONObject jsonObject = new JSONObject(result);
		    mResult=jsonObject.optInt("result",0)+"";
	    }catch (JSONException e) {
		    e.printStackTrace();
	    }
	    return mResult;
    }

	//经常被调用信息
	public static String getResultMsg(String result){
		// Returns the "msg" text, or "" when the key is missing or the JSON cannot be parsed.
		String msg="";
		try {
			JSONObject jsonObject = new JSONObject(result);
			msg=jsonObject.optString("msg");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	//经常被调用信息,返回取消订单/删除的order_number
	public static String getResultCancelDelete(String result){
		// Starts as "" so that a parse failure can be told apart from a response that only lacks
		// both fields, which gives ",".
		String mResult="";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String str=jsonObject.optString("result");
			String order=jsonObject.optString("order_number");
			// Joins the two values with a comma, so result "1" and order_number "A12" give
			// "1,A12".
			mResult=str+","+order;
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return mResult;
	}
	
	//返回ID的数据
	public static String getResultId(String result){
		// Returns "commented_id" as text, so a numeric id such as 57 becomes "57"; "" when missing
		// or on bad JSON.
		String mResult="";
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResult=jsonObject.optString("commented_id");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return mResult;
	}	

	//返回ID的数据
	public static String getResultOrderId(String result){
		// Returns "order_id" as text, or "" when it is missing or the JSON cannot be parsed.
		String mResult="";
		try {
			JSONObject jsonObject = new JSONObject(result);
			mResult=jsonObject.optString("order_id");
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return mResult;
	}		
	
	//获取订单列表
    public static List<MyOrderInfo.MyOrderInfos> getMyOrderInfosList(String result,List<MyOrderInfo.MyOrderInfos> mOrderInfos){
    	try {
			// The response is the order array itself; an empty array returns null in place of the
			// list.
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength==0){
            	mOrderInfos=null;
            }else{
            	for(int i=0;i<jsonArrayLength;i++) {
        		    MyOrderInfo.MyOrderInfos value=new MyOrderInfo.MyOrderInfos();
        		    JSONObject json=jsonArray.optJSONObject(i);
					
					// "type" falls back to 1 when missing, while the other numeric fields here
					// fall back to 0.
					value.id = json.optInt("id");
					value.type = json.optInt("type", 1);
					value.service_store_id = json.optString("service_store_id");
        		    value.service_store_name = json.optString("name");
        		    value.order_id = json.optString("order_number");
        		    value.service_project = json.optString("service_item_title");                      //服务项目
        		    value.service_time_stamp = json.optInt("serviced_time");
        		    // The same "serviced_time" value is kept raw above and also formatted through
        		    // getStrTime with a pattern that gives text such as "2020年05月01日 09点30分".
        		    value.service_time = ToolsUtil.getStrTime((json.optInt("serviced_time"))+"","yyyy" +
							"年"+ "MM" +
							"月"+ "dd" + "日 " +  "HH" + "点"+"mm" +
							"分");
        		    int price=json.optInt("price");
        		    // A price of 0 shows as "免费"; any other value gets the "元" suffix, so 25
        		    // becomes "25元".
        		    if(price==0){
        		    	value.service_pay="免费";                   //车主所交消费金额
        		    }else{
        		    	value.service_pay=price+"元";                   //车主所交消费金额
        		    }
        		    value.service_phone = json.optString("tel");
        		    value.service_phone_num = json.optString("phone_num");
                    value.service_address = json.optString("address");
        		    // optDouble yields NaN for a missing or non-numeric coordinate.
        		    value.lng=(float)json.optDouble("lng");
        		    value.lat=(float)json.optDouble("lat");
        		    value.progress_id = json.optInt("status");                           //订单状态
        		    // Distance is always set to "0" here, with no call to distanceWithStore.
        		    value.distance="0";
        		    // A missing "comment_is_modify" counts as 0.
        		    value.isModify=json.optInt("comment_is_modify",0);
					value.isMore=json.optInt("is_more");
        		    mOrderInfos.add(value);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mOrderInfos;
    }
	
    //首页获取服务专区的服务项目ID与title
    public static List<ClassInfos> getClassInfosLists(String result,List<ClassInfos> mClassInfos){
    	try {
			// The response is the class array itself; an empty array returns null in place of the
			// list.
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength==0){
            	mClassInfos=null;
            }else{
                
            	for (int i=0;i<jsonArrayLength;i++) {
                	
        		    ClassInfos info=new ClassInfos();
            		JSONObject json=jsonArray.optJSONObject(i);
            		info.setClassId(json.optInt("class_id"));
            		info.setBusinessClass(json.optString("title"));
            		// The order id is the 1-based position in the response, so the third entry
            		// gets 3, and every entry starts unselected.
            		info.setOrderId(i+1);
        		    info.setSelected(0);
        		    mClassInfos.add(info);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mClassInfos;
    }

    //获取首页活动区域中活动类别数据
    public static List<HomeActivityInfo.ActivitiesClassInfos> getClassInfosList(String result,List<HomeActivityInfo.ActivitiesClassInfos> mClassInfos){
    	try {
			// Keeps only the class id and title of each entry; an empty array returns null in
			// place of the list.
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength==0){
            	mClassInfos=null;
            }else{
            	for (int i=0;i<jsonArrayLength;i++) {
                	
					HomeActivityInfo.ActivitiesClassInfos info=new HomeActivityInfo.ActivitiesClassInfos();
            		JSONObject json=jsonArray.optJSONObject(i);
            		info.classId=json.optInt("class_id");	
            		info.businessClass=json.optString("title");	
            		mClassInfos.add(info);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mClassInfos;
    }

    //首页获取活动区域数据
    public static List<ActivityListInfosParcelable> getActivityListInfosList(String result,List<ActivityListInfosParcelable> mActivityInfos){
    	try {
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
            // An empty array leaves the caller's list as it was instead of returning null.
            if(jsonArrayLength!=0){
            	for (int i=0;i<jsonArrayLength;i++) {
        		    ActivityListInfosParcelable value=new ActivityListInfosParcelable();
                    JSONObject json=jsonArray.optJSONObject(i);
					value.setActivity_id(json.optInt("activity_id"));
					value.setService_store_id(json.optString("service_store_id"));
					value.setTitle(json.optString("title"));
            		value.setName(json.optString("name"));	
            		value.setImageUri(json.optString("poster"));
            		value.setTel(json.optString("tel"));	
            		value.setComment_total(json.optInt("comment_total"));	
            		value.setActivity_order_count(json.optInt("activity_order_count"));
                    value.setLng(new Double(json.optDouble("lng")).floatValue());
					value.setLat(new Double(json.optDouble("lat")).floatValue());   
					value.setTime_left(json.optInt("time_left"));
            		value.setBody(json.optString("body"));	
            		value.setStart_time(json.optInt("start_time"));	
            		value.setEnd_time(json.optInt("end_time"));	
            		value.setPrice(json.optInt("price"));
            		value.setAddress(json.optString("address"));	
            		value.setClass_id(json.optInt("class_id"));	
            		value.setClass_name(json.optString("class_name"));
            		value.setIs_more(json.optInt("is_more"));
            		// A missing "is_allow_join" counts as 1, so activities are joinable unless the
            		// server says otherwise.
            		value.setIsAllowJoin(json.optInt("is_allow_join",1));
            		value.setIsIndexInHome(json.optInt("is_index"));
            		// Builds a "lng,lat" string from the float coordinates, longitude first;
            		// missing coordinates pass "NaN,NaN" to distanceWithStore.
            		value.setDistance(SysApplication.getInstance().distanceWithStore(value.getLng()+","+value.getLat()));
        		    mActivityInfos.add(value);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mActivityInfos;
    }
    
    //首页获取活动区域数据的点每一个活动信息
    public static ActivityListInfosParcelable getActivityListInfos(String result,ActivityListInfosParcelable value){
    	try {
			// Maps one activity object with the same field rules and defaults as
			// getActivityListInfosList, filling the caller's bean in place.
			JSONObject json=new JSONObject(result);
        		    value.setActivity_id(json.optInt("activity_id"));
					value.setService_store_id(json.optString("service_store_id"));
					value.setTitle(json.optString("title"));
            		value.setName(json.optString("name"));	
            		value.setImageUri(json.optString("poster"));
            		value.setTel(json.optString("tel"));	
            		value.setComment_total(json.optInt("comment_total"));	
            		value.setActivity_order_count(json.optInt("activity_order_count"));
                    value.setLng(new Double(json.optDouble("lng")).floatValue());
					value.setLat(new Double(json.optDouble("lat")).floatValue());   
					value.setTime_left(json.optInt("time_left"));
            		value.setBody(json.optString("body"));	
            		value.setStart_time(json.optInt("start_time"));	
            		value.setEnd_time(json.optInt("end_time"));	
            		value.setPrice(json.optInt("price"));
            		value.setAddress(json.optString("address"));	
            		value.setClass_id(json.optInt("class_id"));	
            		value.setClass_name(json.optString("class_name"));
            		value.setIs_more(json.optInt("is_more"));
            		value.setIsAllowJoin(json.optInt("is_allow_join",1));
            		value.setIsIndexInHome(json.optInt("is_index"));
            		// The distance is derived from the coordinates already stored on the bean, so
            		// it must follow the setLng and setLat calls.
            		value.setDistance(SysApplication.getInstance().distanceWithStore(value.getLng()+","+value.getLat()));
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return value;
    }
    
    //活动评论区域获取数据
    public static List<CommentsInfo> getCommentsListInfosList(String result,List<CommentsInfo> mCommentsInfos){
    	try {
			// The response is the comment array itself; an empty array leaves the caller's list as
			// it was.
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength!=0){
            	for (int i=0;i<jsonArrayLength;i++) {
        		    CommentsInfo value=new CommentsInfo();
                    JSONObject json=jsonArray.optJSONObject(i);
					value.setAvatar(json.optString("avatar"));
					value.setNickname(json.optString("nickname"));
            		value.setBody_comments(json.optString("body"));	
            		value.setTitle(json.optString("title"));
            		// The grade is read as a double and narrowed to float; a missing grade becomes
            		// NaN.
            		value.setGrade(new Double(json.optDouble("grade")).floatValue());	
            		// The "commented_id" value is stored as text in the my_id field.
            		value.setMy_id(json.optString("commented_id"));	
            		value.setType(json.optString("type"));	
            		value.setCreate_time(json.optInt("created_time"));
            		value.setIsMore(json.optInt("is_more",0));
        		    mCommentsInfos.add(value);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mCommentsInfos;
    }
    
    //首页获取汽车百科的数据
    public static List<CarEncyclopediaListInfosParcelable> getCarEncyclopediaListInfosList(String result,
    		List<CarEncyclopediaListInfosParcelable> mActivityInfos){
    	try {
			// The response is the article array itself; an empty array leaves the caller's list as
			// it was.
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
            if(jsonArrayLength!=0){
            	for (int i=0;i<jsonArrayLength;i++) {
        		    CarEncyclopediaListInfosParcelable value=new CarEncyclopediaListInfosParcelable();
                    JSONObject json=jsonArray.optJSONObject(i);
                    value.setArticle_id(json.optInt("article_id"));
                    value.setTitle(json.optString("title"));
            		// The article "summary" is stored as the body, not the full text.
            		value.setBody(json.optString("summary"));	
            		value.setImageUri(json.optString("poster"));
            		value.setComment_count(json.optInt("comment_count"));	
            		value.setUrl(json.optString("url"));
            		value.setClass_id(json.optInt("class_id"));
            		value.setIs_more(json.optInt("is_more"));
        		    mActivityInfos.add(value);
            	}
            }
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mActivityInfos;
    }
    
    //获取汽车百科每一个帖子的内容数据
    public static HomeActivityInfo.CarEncyclopediaContentInfos getCarContentInfos(String result,HomeActivityInfo.CarEncyclopediaContentInfos mInfos){
    	try {
			// Fills the caller's content bean in place; missing strings become "" and missing
			// numbers become 0.
			JSONObject json=new JSONObject(result);
			mInfos.title=json.optString("title", "");
			mInfos.writer=json.optString("writer", "");
			mInfos.publish_time=json.optInt("publish_time");
			mInfos.content=json.optString("body", "");
			mInfos.class_id=json.optInt("class_id");
			mInfos.class_name=json.optString("class_name", "");
			// A publish time of 0 is treated as absent and gives an empty date, so getStrTime is
			// never called with 0.
			if(mInfos.publish_time!=0){
				// The pattern gives a date only, such as "2020年05月01日", with no time of day.
				mInfos.time= ToolsUtil.getStrTime(mInfos.publish_time+"", "yyyy" +
					"年"+ "MM" +
					"月"+ "dd" + "日");
			}else{
				mInfos.time="";
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
    	return mInfos;
    }
    
    //获取评论值
    public static String getResultComments(String result){
	    // Returns "result" as text, or "" when the key is missing or the JSON cannot be parsed.
	    String mResult="";
	    try {
		    JSONObject jsonObject = new JSONObject(result);
		    mResult=jsonObject.optString("result");
	    }catch (JSONException e) {
		    e.printStackTrace();
	    }
	    return mResult;
    }
    
    //进车管家首页获取品牌
    public static List<CarBrandsInfos> getCarBrandsInfoList(String result,List<CarBrandsInfos> mCarBrandsInfo){
		try{
			// The response is an array of groups, each holding its brands in a "value" array; an
			// empty top-level array returns null in place of the list.
			JSONArray jsonArray = new JSONArray(result);
			int jsonArrayLength=jsonArray.length();
			if(jsonArrayLength==0){
				mCarBrandsInfo=null;
			}else{
				for(int i=0;i<jsonArrayLength;i++) {
					JSONArray jsonarray=jsonArray.optJSONObject(i).optJSONArray("value");
					int length=jsonarray.length();
					if(length==0){
					}else{
						for (int j=0;j<length;j++) {
							CarBrandsInfos value=new CarBrandsInfos();
							JSONObject json=jsonarray.optJSONObject(j);
							int brand_id=json.optInt("id", -1);
							// An entry without an id is skipped, with -1 as the marker, so a real
							// id of -1 would also be dropped.
							if(brand_id==-1){
							}else{
								value.setBrand_id(brand_id);
								value.setLogo_url(json.optString("logo_num",""));	
								value.setTitle(json.optString("title",""));
								value.setKey(json.optString("first_letter",""));	
								// Looks up an existing row by brand id and updates that row, so
								// repeated fetches keep one stored row per brand; an unknown brand
								// is inserted with save.
								if (!LitePalCarBrandsInfosDBHelp.isNullByBrandId(value.getBrand_id())) {
									value.update(LitePalCarBrandsInfosDBHelp.getId(value.getBrand_id()));
								}else{
									value.save();
								}
								// The bean is added only after it has been saved or updated, so
								// every listed brand is also in the local store.
								mCarBrandsInfo.add(value);
							}
						}
					}
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return mCarBrandsInfo;
    }
    
    //进车管家首页获取车型
    public static List<CarFamilyInfos> getCarFamilyInfoList(String result, List<CarFamilyInfos> mCarFamilyInfos, boolean isAll){
		try{
			JSONObject jsonObject = new JSONObject(result);
			// With isAll set, the response is an object keyed "0" through "25", each key holding
			// an array of groups with "value" arrays; without it, the object carries one "value"
			// array directly.
			if(isAll){
				// Keys outside "0" to "25" are never read, and a missing key is skipped through
				// the null check below.
				for(int k=0;k<26;k++){
			    	JSONArray jsonArray = jsonObject.optJSONArray(k+"");
			    	if(jsonArray!=null){
						int jsonArrayLength=jsonArray.length();
						if(jsonArrayLength==0){
						}else{
							for(int i=0;i<jsonArrayLength;i++) {
								JSONObject jsonobject=jsonArray.optJSONObject(i);
								JSONArray jsonarray=jsonobject.optJSONArray("value");
								int length=jsonarray.length();
								if(length==0){
								}else{
									for (int j=0;j<length;j++) {
										CarFamilyInfos value=new CarFamilyInfos();
										JSONObject json=jsonarray.optJSONObject(j);
										
										int family_id=json.optInt("id", -1);
										// A family is kept only when it has an id, a
										// "car_brand_id" and a non-empty "car_brand"; failing any
										// of these drops the entry silently.
										if(family_id==-1){
										}else{
											value.setFamily_id(family_id);
											value.setFamily_cn(json.optString("family_cn",""));	
											value.setFamily_en(json.optString("family_en",""));
											value.setCover_num(json.optString("cover_num",""));
											value.setOutRemer(json.optInt("outremer", 0));
											value.setCreate_time(json.optInt("created_time", 0));
											value.setLast_updated_time(json.optInt("last_updated_time", 0));
											
											int brand_id=json.optInt("car_brand_id", -1);
											if(brand_id==-1){
											}else{
												value.setCar_brand_id(brand_id);
												String brand=json.optString("car_brand","");
												if("".equals(brand)){
												}else{
													value.setCar_brand(brand);
													String familyId=""+value.getFamily_id();
													// The stored row is found by family id as text, so
													// 301 is looked up as "301"; an existing row is
													// updated and an unknown family is saved as new.
													if (!LitePalCarFamilyInfosDBHelp.isNullByFamilyId(familyId)) {
														value.update(LitePalCarFamilyInfosDBHelp.getId(familyId));
													}else{
														value.save();
													}
													mCarFamilyInfos.add(value);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}else{
				JSONArray jsonarray=jsonObject.optJSONArray("value");
				// In the single-array form, a missing or empty "value" array returns null, whereas
				// the isAll form never replaces the list with null.
				if(jsonarray==null||jsonarray.length()==0){
					mCarFamilyInfos=null;
				}else{
					int length=jsonarray.length();
					for (int j=0;j<length;j++) {
						CarFamilyInfos value=new CarFamilyInfos();
						JSONObject json=jsonarray.optJSONObject(j);
						
						int family_id=json.optInt("id", -1);
						if(family_id==-1){
						}else{
							value.setFamily_id(family_id);
							value.setFamily_cn(json.optString("family_cn",""));	
							value.setFamily_en(json.optString("family_en",""));
							value.setCover_num(json.optString("cover_num",""));
							value.setOutRemer(json.optInt("outremer", 0));
							value.setCreate_time(json.optInt("created_time", 0));
							value.setLast_updated_time(json.optInt("last_updated_time", 0));
							int brand_id=json.optInt("car_brand_id", -1);
							if(brand_id==-1){
							}else{
								value.setCar_brand_id(brand_id);
								String brand=json.optString("car_brand","");
								if("".equals(brand)){
								}else{
									value.setCar_brand(brand);
									String familyId=""+value.getFamily_id();
									// Same upsert as the isAll branch, so both forms keep one
									// stored row per family id.
									if (!LitePalCarFamilyInfosDBHelp.isNullByFamilyId(familyId)) {
										value.update(LitePalCarFamilyInfosDBHelp.getId(familyId));
									}else{
										value.save();
									}
									mCarFamilyInfos.add(value);
								}
							}
						}
					}
				}
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return mCarFamilyInfos;
    }
    
    //获取全部评论的几个参数值
    public static OrderCommentsInfo getOrderCommentsInfosById(String result,OrderCommentsInfo mInfos){
		try {
			// Fills the caller's bean in place from a single comment object.
			JSONObject json=new JSONObject(result);
				mInfos.setId(json.optInt("id", 0));
				// A missing body becomes a single space rather than "", unlike the other string
				// fields here.
				mInfos.setContent(json.optString("body", " "));
				mInfos.setUser_id(json.optInt("user_id"));
				mInfos.setProgress_id(json.optInt("status"));   
				mInfos.setCreated_time(json.optInt("created_time"));
				mInfos.setType(json.optString("type"));
				// The grade falls back to 0 rather than NaN when missing, because optDouble is
				// given an explicit default.
				mInfos.setGrade(new Double(json.optDouble("grade", 0)).floatValue());
				mInfos.setCommented_id(json.optInt("commented_id"));
				// "service_store_id" is read as an int here, while the store and order parsers
				// read it as text.
				mInfos.setService_store_id(json.optInt("service_store_id"));
				mInfos.setExplaination(json.optString("explaination"));
				mInfos.setLast_modified_time(json.optInt("last_modified_time"));
		}catch(JSONException e) {
			e.printStackTrace();
		}
		return mInfos;
    }

}

/*
 * Receives JPush broadcasts and turns them into local state. A registration id is kept in the
 * single JpushInfo record. Custom messages and shown notifications are parsed into MyMessageInfo
 * rows, one row per message_id. A tap on a notification opens a screen chosen by the message type.
 * analysisMessageInfo does the parsing for both the save path and the tap path, and returns null
 * for anything it cannot map, so both paths then do nothing. Each parsed message is stamped with
 * the logged-in user's phone number from SysApplication.
 */
package com.fennotec.ydac.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.bean.JpushInfo;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.litepal.dbhelper.LitePalJpusInfosDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.fennotec.ydac.mymessage.MyMessageNormalDetails;
import com.fennotec.ydac.utils.ConnectUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 *
 */
public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";
	//标识是否为通知栏推送的通知。
	public static final String KEY_IS_PUSH = "is_push";
	//JpushMessage bean 的字段摘要
	public static final String KEY_TYPE = "type";
	/**
	 * These keys are used twice: to read fields from the push's extras JSON, and as extra names
	 * when launching the detail screens.
	 */
	public static final String KEY_MESSAGE_ID = "message_id";
	public static final String KEY_SENDER = "sender";
	public static final String KEY_ACTIVITY_ID = "activity_id";
	public static final String KEY_BUSINESS_ID = "business_id";
	public static final String KEY_URI = "uri";
	//阅读状态
	public static final String KEY_READ_STATUS = "readStatus";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Every extra is logged through printBundle, whatever the action.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		//注册 registerId
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

			JpushInfo jpushInfo = new JpushInfo();
			jpushInfo.setRegister_id(regId);
			//判断是否为空 ，不为空则更新 ，否则保存
			if(LitePalJpusInfosDBHelp.isNull()){
				boolean result = jpushInfo.save();
				if(result){
					Log.v(TAG, "存储成功 "+regId);
				}else{
					Log.v(TAG, "存储失败 "+regId);
				}
			}else{
				jpushInfo.update(1);
			}
		}else
		//自定义消息推送 接收
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// Custom messages and shown notifications share one upsert, so a message_id that
			// arrives both ways still ends up as a single row.
			saveMessageToDb(bundle);

		}else
		//通知栏接收通知消息
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			saveMessageToDb(bundle);

		}else
		//用户点击了通知栏上的 消息，打开相应的消息详情
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// Null when the extras JSON is unreadable or the type is not 1, 2 or 3, and then the
			// tap opens nothing.
			MyMessageInfo moreInfo = analysisMessageInfo(bundle);
			if(moreInfo!=null){
				Intent intent_more = new Intent();
				Bundle bundle_more = new Bundle();
				// Lets the opened screen know it was reached from a notification.
				bundle_more.putBoolean(KEY_IS_PUSH,true);
				// Type 1 opens the message detail by message_id, type 2 opens the activity detail
				// with its activity and business ids, and type 3 hands the uri to whatever app
				// handles ACTION_VIEW. Each branch sets FLAG_ACTIVITY_NEW_TASK because a
				// receiver's context is not an activity.
				if(moreInfo.getType()==1){
					intent_more.setClass(context,MyMessageNormalDetails.class);
					bundle_more.putString(KEY_MESSAGE_ID,String.valueOf(moreInfo.getMessage_id()));
					intent_more.putExtras(bundle_more);
					intent_more.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent_more);
				}else
				if(moreInfo.getType()==2){
					intent_more.setClass(context, ActivityDetails.class);
					bundle_more.putInt(KEY_ACTIVITY_ID,moreInfo.getActivity_id());
					bundle_more.putString(KEY_BUSINESS_ID,moreInfo.getBusiness_id());
					intent_more.putExtras(bundle_more);
					intent_more.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent_more);
				}else
				if(moreInfo.getType()==3){
					Uri uri  = Uri.parse(moreInfo.getUri());
					intent_more.setAction(Intent.ACTION_VIEW);
					intent_more.setData(uri);
					intent_more.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent_more);
				}
			}

		}else
		if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			//RICH PUSH CALLBACK 不做处理
		}else
		if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	//保存到DB数据库中
	private void saveMessageToDb(Bundle bundle){
		if(bundle!=null) {
			MyMessageInfo myMessageInfo = analysisMessageInfo(bundle);
			if(myMessageInfo!=null) {
				// Upsert keyed by message_id. If updateAll touches no rows, the code falls back to
				// updating by primary key. Example: message_id 42 stored under id 7, updateAll
				// returns 0, getId("42") gives 7, and update(7) runs.
				if (LitePalMyMessageInfoDBHelp.isNullByMsgId(String.valueOf(myMessageInfo.getMessage_id()))) {
					myMessageInfo.save();
				} else {
					int updateCount = myMessageInfo.updateAll("message_id=?", String.valueOf(myMessageInfo.getMessage_id()));
					if(updateCount<=0){
						long id = LitePalMyMessageInfoDBHelp.getId(String.valueOf(myMessageInfo.getMessage_id()));
						myMessageInfo.update(id);
					}
				}
			}
		}
	}

	//根据bundle解析出 消息Bean
	private MyMessageInfo analysisMessageInfo(Bundle bundle){

		MyMessageInfo myMessageInfo = new MyMessageInfo();
		// Stamps the current login user so getInfoList(user_name) can filter messages per phone
		// number.
		String phone_num = SysApplication.getInstance().getLoginUser();
		myMessageInfo.setPhone_num(phone_num);

		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG,"extra string ==> "+extra);
		String title =bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		myMessageInfo.setTitle(title);
		String content = bundle.getString(JPushInterface.EXTRA_ALERT);
		myMessageInfo.setContent(content);
		JSONObject json_extra = null;
		try {
			json_extra = new JSONObject(extra);
			String msg_id = json_extra.optString(KEY_MESSAGE_ID);
			//当字符串不为空 进行转换
			msg_id = ConnectUtil.isNullOrEmpty(msg_id)?"-1":msg_id;
			myMessageInfo.setMessage_id(Integer.parseInt(msg_id));
			// Milliseconds divided by 1000, e.g. 1700000000123 ms becomes 1700000000 s.
			myMessageInfo.setPush_time((int)(System.currentTimeMillis() / 1000));//秒，与服务器的 pushed_time 相同
			//新添加的为未读状态
			myMessageInfo.setReadStatus(0);
			//覆盖默认值
			myMessageInfo.setToDefault(KEY_READ_STATUS);

			// optString gives "" for a missing type. Any value other than "1", "2" or "3" falls
			// through to return null.
			String type = json_extra.optString(KEY_TYPE);
			if(type.equals("1")){
				myMessageInfo.setType(1);
				myMessageInfo.setSender(json_extra.optString(KEY_SENDER));
				return myMessageInfo;
			}else
			if(type.equals("2")){
				myMessageInfo.setType(2);
				String ac_id= json_extra.optString(KEY_ACTIVITY_ID);
				// A missing activity_id becomes -1 before parsing.
				ac_id =!ConnectUtil.isNullOrEmpty(ac_id)?ac_id:"-1";
				myMessageInfo.setActivity_id(Integer.parseInt(ac_id));
				myMessageInfo.setBusiness_id(json_extra.optString(KEY_BUSINESS_ID));
				return myMessageInfo;
			}else
			if(type.equals("3")){
				myMessageInfo.setType(3);
				myMessageInfo.setUri(json_extra.optString(KEY_URI));
				return myMessageInfo;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is read as an int and the connection flag as a boolean. All
			// other extras are read as strings, since getString yields null for non-String values.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}

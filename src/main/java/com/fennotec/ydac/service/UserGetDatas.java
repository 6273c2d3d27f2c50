/*
 * Static helpers that turn server JSON replies into plain values or LitePal-backed records. Every
 * method builds a JSONObject or JSONArray from the reply text and reads fields with opt getters,
 * so a missing key falls back to a default. On a JSONException each method prints the stack trace
 * and returns what it held before parsing. The record methods also write to the local database:
 * they look for an existing row by login user or message id, update it when one is found, and save
 * a new row otherwise. They tag records with SysApplication's current login user.
 */
package com.fennotec.ydac.service;

import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.bean.UserCarInfo;
import com.fennotec.ydac.bean.UserProfileInfo;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserProfileInfoDBHelp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGetDatas
{
    /**
     * Returns the reply's "result" field as text; a missing key gives "", and an unparseable reply
     * also gives "".
     */
    public static String getAuthCodeFlag(String result)
    {
        String mResult = "";
        try
        {
            JSONObject json = new JSONObject(result);
            mResult= json.optString("result");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Reads "result" the same way as getAuthCodeFlag, for the register reply.
     */
    public static String getRegister(String result)
    {
        String mResult = "";
        try
        {
            JSONObject json = new JSONObject(result);
            mResult= json.optString("result");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Reads "result" for the login reply, with "" as the explicit fallback.
     */
    public static String getLogin(String result)
    {
        String mResult = "";
        try
        {
            JSONObject json = new JSONObject(result);
            mResult= json.optString("result", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Reads "result" the same way, for the password reset reply.
     */
    public static String getForgetPsw(String result)
    {
        String mResult = "";
        try
        {
            JSONObject json = new JSONObject(result);
            mResult= json.optString("result");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Reads "result" as an int and returns its decimal text, so {"result":1} gives "1", while a
     * missing or non-numeric value gives "0" rather than "".
     */
    public static String getResult(String result)
    {
        String mResult = "";
        try
        {
            JSONObject json = new JSONObject(result);
            mResult = json.optInt("result", 0) + "";
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Returns the "avatar" field, or "" when it is absent.
     */
    public static String getAvatarResult(String result)
    {
        String mResult = "";
        try
        {
            JSONObject json = new JSONObject(result);
            mResult = json.optString("avatar");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Returns the "info" field of the version reply, or "" when it is absent.
     */
    public static String getVersionUrl(String result)
    {
        String mResult = "";
        try
        {
            JSONObject mJson = new JSONObject(result);
            mResult = mJson.optString("info", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Returns the "limit_line" field, or "" when it is absent.
     */
    public static String getLimitLine(String result)
    {
        String mResult = "";
        try
        {
            JSONObject mJson = new JSONObject(result);
            mResult = mJson.optString("limit_line", "");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * Builds one UserCarInfo from the reply's top-level object, stores it as the login user's car
     * row, and appends it to the caller's list, which is also returned. Each call adds one more
     * entry, so passing the same list twice leaves two entries; on a parse failure the list comes
     * back unchanged.
     */
    public static List<UserCarInfo> getUserCarInfos(String result, List<UserCarInfo> info)
    {
        try
        {
            UserCarInfo value = new UserCarInfo();
            JSONObject json = new JSONObject(result);
            String user_id = SysApplication.getInstance().getLoginUser().toString();
            value.setUser_id(user_id);
            value.setUser_name(json.optString("name", ""));
            value.setCar_brand(json.optString("car_brand", ""));
            value.setCar_family(json.optString("car_family", ""));
            // A missing car_family_id becomes -1, which keeps it apart from the 0 default used for
            // mile and price.
            value.setCar_family_id(json.optInt("car_family_id", -1));
            value.setCar_no(json.optString("car_num", ""));
            value.setMile(json.optInt("mile", 0));
            value.setBuy_time(json.optString("buy_car_date", ""));
            value.setJoined_time(json.optLong("joined_time", 0));
            value.setLast_services_time(json.optString("last_serviced_time", ""));
            value.setCar_frame_no(json.optString("car_frame_num", ""));
            // The engine number is kept as text, letters included; a missing value is stored as
            // "-1".
            value.setEndine_no(json.optString("engine_num", "-1"));
            // The price is read as a number and stored as text: 25000 becomes "25000", and a
            // missing or non-numeric price becomes "0".
            value.setPrice(Integer.toString(json.optInt("car_price", 0)));
            // Either inserts a new row or overwrites the row found by user id, so repeated replies
            // update that row instead of adding more.
            boolean isNull = LitePalUserCarInfoDBHelp.isNullByUserId(user_id);
            if (isNull) {
                value.save();
            }
            else {
                long mId = LitePalUserCarInfoDBHelp.getId(user_id);
                value.update(mId);
            }

            info.add(value);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Copies four order and service counters into the caller's holder and returns it. Absent
     * counters become 0, and a parse failure leaves the holder as it was.
     */
    public static HomeActivityInfo.PersonalIndexFourInfos getPersonalIndexFourInfo(String result, HomeActivityInfo.PersonalIndexFourInfos ifs)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            ifs.serverCount = jsonObject.optInt("count_service", 0);
            ifs.pendingServerCount = jsonObject.optInt("order_count", 0);
            ifs.pendingCommentCount = jsonObject.optInt("order_count2", 0);
            ifs.allOrderCount = jsonObject.optInt("order_count3", 0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return ifs;
    }

    /**
     * Fills the caller's profile from the reply, then saves or updates the login user's stored
     * profile and returns the same object.
     */
    public static UserProfileInfo getUserProfileInfos(String result, UserProfileInfo value)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(result);
            value.setUser_id(jsonObject.optInt("user_id", 0));
            value.setAvatar(jsonObject.optString("avatar", ""));
            value.setName(jsonObject.optString("name", ""));
            int gender = jsonObject.optInt("gender", 0);
            value.setGender(gender);
            // LitePal's update skips fields that hold their default value, so a gender of 0 would
            // leave the stored gender unchanged unless setToDefault marks it to be written.
            if (gender == 0)
                value.setToDefault("gender");
            // The numeric user_id from the reply and the login user string go into two separate
            // fields; the stored row is looked up by the login user.
            String userId = SysApplication.getInstance().getLoginUser();
            value.setUserId(userId);
            boolean isNull = LitePalUserProfileInfoDBHelp.isNullByUserId(userId);
            if (isNull) {
                value.save();
            }
            else {
                long mId = LitePalUserProfileInfoDBHelp.getId(userId);
                value.update(mId);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Parses an array of messages, saves or updates each one by message id, and appends them to
     * the caller's list. An empty array returns null instead of the list, so callers must check
     * for null.
     */
    public static List<MyMessageInfo> getMyMessageInfos(String result, List<MyMessageInfo> infos)
    {
        try
        {
            JSONArray jsonArray= new JSONArray(result);
            int jsonArrayLength = jsonArray.length();
            if(jsonArrayLength == 0)
            {
                return null;
            }
            else
            {
                String user_name = SysApplication.getInstance().getLoginUser().toString();
                for(int i = 0 ; i < jsonArrayLength ; i++)
                {
                    MyMessageInfo value = new MyMessageInfo();
                    // getJSONObject throws if an element is not an object; that ends the loop, and
                    // messages handled before it stay saved and stay in the list that is returned.
                    JSONObject json = jsonArray.getJSONObject(i);
                    // Each message is tagged with the login user in phone_num, apart from the
                    // user_id the reply carries.
                    value.setPhone_num(user_name);
                    value.setMessage_id(json.optInt("id", 0));
                    value.setType(json.optInt("type", 1));
                    value.setContent(json.optString("body", ""));
                    value.setPush_time(json.optInt("pushed_time", 0));
                    value.setUser_id(json.optInt("user_id", 0));
                    value.setStatus(json.optInt("status", 0));
                    value.setTitle(json.optString("title"));
                    value.setSender(json.optString("writer", ""));
                    value.setActivity_id(json.optInt("activity_id", 0));
                    value.setBusiness_id(json.optString("service_store_id", ""));
                    value.setPayload(json.optString("payload", ""));
                    value.setIs_more(json.optInt("is_more", 0));
                    boolean isNull = LitePalMyMessageInfoDBHelp.isNullByMsgId(String.valueOf(value.getMessage_id()));
                    if (!isNull) {
                        // As with gender, setToDefault lets an is_more of 0 overwrite a stored
                        // non-zero value.
                        if(value.getIs_more() == 0)
                            value.setToDefault("is_more");
                        // updateAll matches rows on the message_id column. When no row changes,
                        // the row id from the helper is used instead, so the existing row is
                        // updated rather than a new one saved.
                        int affected = value.updateAll("message_id=?", String.valueOf(value.getMessage_id()));
                        if(affected <= 0) {
                            long mId = LitePalMyMessageInfoDBHelp.getId(String.valueOf(value.getMessage_id()));
                            value.update(mId);
                        }
                    }
                    else {
                        value.save();
                    }
                    infos.add(value);
                }
                return infos;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return infos;
        }
    }

    /**
     * Parses one message object into the caller's record and saves or updates it by message id. A
     * missing "id" becomes -1 and returns null without touching the database; on a parse failure
     * the record is returned unchanged.
     */
    public static MyMessageInfo getMyMessageInfo(String result, MyMessageInfo info)
    {
        try
        {
            JSONObject json = new JSONObject(result);
            info.setMessage_id(json.optInt("id", -1));
            if(info.getMessage_id() == -1){
                return null;
            }else{
                info.setType(json.optInt("type", 1));
                info.setContent(json.optString("body", ""));
                info.setPush_time(json.optInt("pushed_time", 0));
                info.setUser_id(json.optInt("user_id", 0));
                info.setStatus(json.optInt("status", 0));
                info.setTitle(json.optString("title"));
                info.setSender(json.optString("writer", ""));
                info.setActivity_id(json.optInt("activity_id", 0));
                info.setBusiness_id(json.optString("service_store_id", ""));
                info.setPayload(json.optString("payload", ""));
                // Forces readStatus to 0 both in the object and in the stored row; setToDefault is
                // needed because update would skip a 0.
                info.setReadStatus(0);
                info.setToDefault("readStatus");
                boolean isNull = LitePalMyMessageInfoDBHelp.isNullByMsgId(String.valueOf(info.getMessage_id()));
                if(!isNull){
                    int affected = info.updateAll("message_id=?", String.valueOf(info.getMessage_id()));
                    if(affected <= 0) {
                        long mId = LitePalMyMessageInfoDBHelp.getId(String.valueOf(info.getMessage_id()));
                        info.update(mId);
                    }
                }else {
                    info.save();
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return info;
    }
}

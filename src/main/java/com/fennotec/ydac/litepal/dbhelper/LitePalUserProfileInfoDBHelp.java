/*
 * Static LitePal queries over the UserProfileInfo table keyed by its userId column.
 * getInfoListByUserId instead reads UserCarInfo rows by user_id, the same query as in
 * LitePalUserCarInfoDBHelp.
 */
package com.fennotec.ydac.litepal.dbhelper;

import com.fennotec.ydac.bean.UserCarInfo;
import com.fennotec.ydac.bean.UserProfileInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LitePalUserProfileInfoDBHelp {

    public static boolean isNull(){
        List<UserProfileInfo> infos = DataSupport.findAll(UserProfileInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //判断是否为空
    public static boolean isNullByUserId(String user_id){
        List<UserProfileInfo> infos = DataSupport.where("userId=?",user_id).find(UserProfileInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //返回ID
    public static long getId(String user_id){
        long id = 0L;
        // 0 when no profile has this userId. Otherwise the first match's id.
        List<UserProfileInfo> infos = DataSupport.where("userId=?",user_id).find(UserProfileInfo.class);
        if(infos!=null&&infos.size()>0){
            id = infos.get(0).getId();
        }
        return id ;
    }

    //根据用户ID 返回信息列表
    public static List<UserCarInfo> getInfoListByUserId(String user_id){
        return DataSupport.where("user_id=?",user_id).find(UserCarInfo.class);
    }

    //根据用户ID 返回用户资料
    public static UserProfileInfo getInfoByUserId(String user_id){
        // Null when the user has no profile row.
        List<UserProfileInfo> infos = DataSupport.where("userId=?",user_id).find(UserProfileInfo.class);
        if(infos!=null&&infos.size()>0){
            return infos.get(0);
        }else
            return null;
    }

    //parm 为 1 时返回头像
    public static String getInfoByUserId(String user_id,int parm){
        // Only parm 1 is handled and returns the avatar. Any other parm, or a user without a
        // profile, returns "".
        List<UserProfileInfo> infos = DataSupport.where("userId=?",user_id).find(UserProfileInfo.class);
        String info = "";
        if(infos!=null&&infos.size()>0){
            if(parm==1){
                info = infos.get(0).getAvatar();
            }
        }
        return info;
    }
}

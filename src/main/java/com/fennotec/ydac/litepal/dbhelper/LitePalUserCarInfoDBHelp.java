/*
 * Static LitePal queries over the UserCarInfo table keyed by user_id. Each single-record reader
 * uses the first matching row.
 */
package com.fennotec.ydac.litepal.dbhelper;

import com.fennotec.ydac.bean.UserCarInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LitePalUserCarInfoDBHelp {

    public static boolean isNull(){
        List<UserCarInfo> infos = DataSupport.findAll(UserCarInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //判断是否为空
    public static boolean isNullByUserId(String user_id){
        List<UserCarInfo> infos = DataSupport.where("user_id=?",user_id).find(UserCarInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }
    //判断是否没有车系或品牌
    public static boolean isNoBrandByUserId(String user_id){
        List<UserCarInfo> infos = DataSupport.where("user_id=?",user_id).find(UserCarInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            //车系或品牌为0 视为空
            if(infos.get(0).getCar_family_id()==0||infos.get(0).getCar_brand().equals("0")){
                isNull = true;
            }else {
                isNull = false;
            }
        }

        return isNull;
    }
    //返回ID
    public static long getId(String user_id){
        // 0 when the user has no row.
        long id = 0L;
        List<UserCarInfo> infos = DataSupport.where("user_id=?",user_id).find(UserCarInfo.class);
        if(infos!=null&&infos.size()>0){
            id = infos.get(0).getId();
        }
        return id ;
    }

    //根据用户ID 返回信息列表
    public static List<UserCarInfo> getInfoListByUserId(String user_id){
        return DataSupport.where("user_id=?",user_id).find(UserCarInfo.class);
    }

    //根据用户ID 返回车辆信息
    public static UserCarInfo getInfoByUserId(String user_id){
        // Null when the user has no car row.
        List<UserCarInfo> infos = DataSupport.where("user_id=?",user_id).find(UserCarInfo.class);
        if(infos!=null&&infos.size()>0){
            return infos.get(0);
        }else
            return null;
    }


}

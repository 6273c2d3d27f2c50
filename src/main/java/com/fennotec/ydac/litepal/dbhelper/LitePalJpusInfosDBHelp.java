/*
 * Static LitePal access to the JpushInfo table. MyReceiver keeps it at one registration record,
 * and getJpushInfo and getRegisterId read that record by primary key 1.
 */
package com.fennotec.ydac.litepal.dbhelper;

import com.fennotec.ydac.bean.JpushInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LitePalJpusInfosDBHelp {

    public static boolean isNull(){
        List<JpushInfo> infos = DataSupport.findAll(JpushInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //返回ID
    public static long getId(String register_id){
        // 0 when no row holds this register_id.
        long id = 0L;
        List<JpushInfo> infos = DataSupport.where("register_id=?",register_id).find(JpushInfo.class);
        if(infos!=null&&infos.size()>0){
            id = infos.get(0).getId();
        }
        return id ;
    }

    public static JpushInfo getJpushInfo(){
        return DataSupport.find(JpushInfo.class,1);
    }
    //返回registerId
    public static String getRegisterId(){
        JpushInfo info = DataSupport.find(JpushInfo.class,1);
        if(info!=null)
            return info.getRegister_id().toString();
        // An empty string means no record with primary key 1 exists yet.
        return "";
    }

    public static List<JpushInfo> getAllInfoList(){
        return DataSupport.findAll(JpushInfo.class);
    }

    public static boolean deleteAll(){
        boolean isSuc = false;
        // True only when at least one row was deleted.
        int row = DataSupport.deleteAll(JpushInfo.class);
        if(row>0){
            isSuc = true;
        }
        return isSuc;
    }
}

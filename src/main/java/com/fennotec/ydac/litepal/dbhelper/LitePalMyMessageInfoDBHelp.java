/*
 * Static LitePal queries over the MyMessageInfo table that MyReceiver fills from pushes. Rows are
 * looked up by message_id or filtered by phone_num, and the list readers sort with
 * MyMsgSortComparator.
 */
package com.fennotec.ydac.litepal.dbhelper;

import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.mymessage.MyMsgSortComparator;
import com.fennotec.ydac.utils.ConnectUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class LitePalMyMessageInfoDBHelp {

    public static boolean isNull(){
        List<MyMessageInfo> infos = DataSupport.findAll(MyMessageInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //存储数据
    public static boolean insertValue(List<MyMessageInfo> infos){
        // Replaces the whole table: all rows are deleted, then each given message is saved. A null
        // or empty list leaves the table untouched and returns false. Otherwise it returns true
        // whatever the individual save results.
        boolean isSuc = false;
        if(infos!=null&&infos.size()>0){
            DataSupport.deleteAll(MyMessageInfo.class);
            for(MyMessageInfo info:infos){
                info.save();
            }
            isSuc = true;
        }
        return isSuc;
    }
    //判断是否为空
    public static boolean isNullByMsgId(String message_id){
        List<MyMessageInfo> infos = DataSupport.where("message_id=?",message_id).find(MyMessageInfo.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //返回ID
    public static long getId(String message_id){
        // 0 when no row has this message_id. MyReceiver passes the result to update() as a primary
        // key.
        long id = 0L;
        List<MyMessageInfo> infos = DataSupport.where("message_id=?",message_id).find(MyMessageInfo.class);
        if(infos!=null&&infos.size()>0){
            id = infos.get(0).getId();
        }
        return id ;
    }

    //根据消息id 返回信息
    public static MyMessageInfo getMyMessageInfo(String message_id){
        List<MyMessageInfo> infos = DataSupport.where("message_id=?",message_id).find(MyMessageInfo.class);
        if(infos!=null&&infos.size()>0)
            return infos.get(0);
        return null;
    }

    //返回所有 的 消息对象，并排序
    public static List<MyMessageInfo> getInfoList(){
        // An empty table gives null rather than an empty list, so callers must check for null.
        List<MyMessageInfo> infos = DataSupport.findAll(MyMessageInfo.class);
        if(infos!=null&&infos.size()>0){
            Comparator comp = new MyMsgSortComparator();
            Collections.sort(infos,comp);
        }else
            infos = null;
        return infos;
    }

    //通过用户手机号 返回消息对象信息，并排序
    public static List<MyMessageInfo> getInfoList(String user_name){
        String phone_num = user_name.toString();
        // Filters on phone_num, which MyReceiver stamps from the login user. No match also gives
        // null.
        List<MyMessageInfo> infos = DataSupport.where("phone_num=?",phone_num).find(MyMessageInfo.class);
        if(infos!=null&&infos.size()>0){
            Comparator comp = new MyMsgSortComparator();
            Collections.sort(infos,comp);
        }else
            infos = null;
        return infos;
    }

    public static MyMessageInfo getInfoByMsgId(String message_id){
        MyMessageInfo info = null;
        // A null or empty message_id returns null without querying.
        if(!ConnectUtil.isNullOrEmpty(message_id)) {
            List<MyMessageInfo> infos = DataSupport.where("message_id=?", message_id).find(MyMessageInfo.class);
            if(infos!=null&&infos.size()>0){
                info = infos.get(0);
            }
        }
        return info;
    }

    //根据记录id删除
    public static int deleteByMsgId(long id){
        // Takes the primary key record id, not a message_id. getId(message_id) supplies it.
        // Returns the number of rows deleted.
        return DataSupport.delete(MyMessageInfo.class,id);
    }

}

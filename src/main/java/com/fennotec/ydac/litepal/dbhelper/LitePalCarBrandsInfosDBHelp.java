/*
 * Static LitePal queries over the CarBrandsInfos table: checks for any rows or for a given
 * brand_id, lookup of the record id, listing, and bulk delete. The int brand_id is appended to ""
 * because the where placeholders take string arguments.
 */
package com.fennotec.ydac.litepal.dbhelper;

import com.fennotec.ydac.bean.CarBrandsInfos;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LitePalCarBrandsInfosDBHelp {

    public static boolean isNull(){
        List<CarBrandsInfos> infos = DataSupport.findAll(CarBrandsInfos.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //判断是否为空
    public static boolean isNullByBrandId(int brand_id){
        List<CarBrandsInfos> infos = DataSupport.where("brand_id=?",brand_id+"").find(CarBrandsInfos.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //返回ID
    public static long getId(int brand_id){
        // Returns 0 when no row matches, and the first row's id when several share the brand_id.
        long id = 0L;
        List<CarBrandsInfos> infos = DataSupport.where("brand_id=?",brand_id+"").find(CarBrandsInfos.class);
        if(infos!=null&&infos.size()>0){
            id = infos.get(0).getId();
        }
        return id ;
    }

    //根据品牌id 返回信息
    public static List<CarBrandsInfos> getInfoListByBrandId(int brand_id){
        return DataSupport.where("brand_id=?",brand_id+"").find(CarBrandsInfos.class);
    }

    public static List<CarBrandsInfos> getAllInfoList(){
        return DataSupport.findAll(CarBrandsInfos.class);
    }

    /**
     * True only when at least one row was removed, so an already empty table also yields false.
     */
    public static boolean deleteAll(){
        boolean isSuc = false;
        int row = DataSupport.deleteAll(CarBrandsInfos.class);
        if(row>0){
            isSuc = true;
        }
        return isSuc;
    }
}

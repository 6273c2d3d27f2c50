/*
 * Static LitePal queries over the CarFamilyInfos table, by family_id, by car_brand_id, or by the
 * brand's text name. Int ids are converted to strings for the where placeholders, while the String
 * overloads pass the value through unchanged.
 */
package com.fennotec.ydac.litepal.dbhelper;

import com.fennotec.ydac.bean.CarFamilyInfos;

import java.util.List;

import org.litepal.crud.DataSupport;

public class LitePalCarFamilyInfosDBHelp {

    public static boolean isNull(){
        List<CarFamilyInfos> infos = DataSupport.findAll(CarFamilyInfos.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //判断是否为空
    public static boolean isNullByFamilyId(String family_id){
        List<CarFamilyInfos> infos = DataSupport.where("family_id=?",family_id).find(CarFamilyInfos.class);
        boolean isNull = true;
        if(infos!=null&&infos.size()>0){
            isNull = false;
        }

        return isNull;
    }

    //返回ID
    public static long getId(String family_id){
        // 0 when no family matches. Otherwise the first match's value from get_id().
        long id = 0L;
        List<CarFamilyInfos> infos = DataSupport.where("family_id=?",family_id).find(CarFamilyInfos.class);
        if(infos!=null&&infos.size()>0){
            id = infos.get(0).get_id();
        }
        return id ;
    }

    //根据品牌id 返回车系列表
    public static List<CarFamilyInfos> getInfoListByBrandId(int car_brand_id){
        return DataSupport.where("car_brand_id=?",""+car_brand_id).find(CarFamilyInfos.class);
    }

    //根据车系id
    public static CarFamilyInfos getInfoByFamilyId(int family_id){
        // Null when no row has this family_id. Otherwise the first match.
        List<CarFamilyInfos> infos = DataSupport.where("family_id=?",""+family_id).find(CarFamilyInfos.class);
        if(infos!=null&&infos.size()>0){
            return infos.get(0);
        }else
            return null;
    }

    //根据车品牌 返回车系列表
    public static List<CarFamilyInfos> getInfoListByBrand(String car_brand){
        // Matches on the car_brand text column, unlike getInfoListByBrandId, which matches the
        // numeric car_brand_id.
        return DataSupport.where("car_brand=?",car_brand).find(CarFamilyInfos.class);
    }

}

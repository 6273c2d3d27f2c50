/*
 * Backs a list of service stores, showing each store's name with an approximate distance and
 * greying one selected row. addFreeStoreData replaces the stores and rebuilds mCheck as one false
 * flag per row, and showOrHideDetailsLayout sets at most one flag true. Taps on a row's store-name
 * area or one-press appointment button go to a single listener. Depending on mFlag, the name tap
 * opens details or toggles the row. The appointment tap picks today's or tomorrow's unix time by
 * comparing the server hour with the store's closing hour.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.ServiceStoreInfosParcelable;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.OrderProgressView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceStoreListViewAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Maps row position to its expanded flag; initServiceStoreValues rebuilds it with every entry
     * false.
     */
    private HashMap<Integer, Boolean> mCheck = new HashMap<Integer, Boolean>();// HashMap來记录列表item状态
    private Context mContext;
    private List<ServiceStoreInfosParcelable> mFreeStoreInfos = new ArrayList<ServiceStoreInfosParcelable>();
    /**
     * Position of the expanded row, or -1 when no row is expanded.
     */
    private int mExpandedPos = -1;
    private List<String> effectives = new ArrayList<String>();
    private List<String> levels = new ArrayList<String>();
    /**
     * Set in the constructor: 1 makes a store-name tap show business details, and any other value
     * toggles the row instead.
     */
    private int mFlag = 0;

    /**
     * -1 means no row is highlighted.
     */
    private int selectItem = -1;

    public ServiceStoreListViewAdapter(Context c, int flag) {
        this.mContext = c;
        this.mFlag = flag;

        // 显示区间
        String[] effective = mContext.getResources().getStringArray(R.array.service_store_effective);
        for (String e : effective) {
            effectives.add(e);
        }
        String[] level = mContext.getResources().getStringArray(R.array.service_store_level);
        for (String l : level) {
            levels.add(l);
        }

        initServiceStoreValues();
    }

    private void initServiceStoreValues() {
        // Clearing first keeps keys left over from a previous, longer list out of the map.
        if (mCheck.size() != 0) mCheck.clear();
        if (mFreeStoreInfos == null) {
            mFreeStoreInfos = new ArrayList<ServiceStoreInfosParcelable>();
        }
        if (mFreeStoreInfos != null && mFreeStoreInfos.size() > 0) {
            for (int i = 0; i < mFreeStoreInfos.size(); i++) {
                mCheck.put(i, false);
            }
        }
    }

    public void addFreeStoreData(List<ServiceStoreInfosParcelable> data) {
        // An empty list is ignored, so the stores already shown stay. A non-empty one replaces
        // them, but this method does not call notifyDataSetChanged, so the caller must refresh the
        // list.
        if (data.size() > 0) {
            mFreeStoreInfos.clear();
            mFreeStoreInfos.addAll(data);
            initServiceStoreValues();
        }
    }

    @Override
    public int getCount() {
        return mFreeStoreInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mFreeStoreInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.pull_down_single_item_service_store, null);

            holder = new ViewHolder();

            holder.text_name = (TextView) convertView.findViewById(R.id.store_name);
            holder.text_range = (TextView) convertView.findViewById(R.id.text_range);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text_name.setText(mFreeStoreInfos.get(position).getName());
        // The ≈ prefix marks the distance as approximate; the value itself is shown exactly as
        // getDistance returns it.
        holder.text_range.setText("≈" + mFreeStoreInfos.get(position).getDistance());

        // Both branches set a background, because a recycled view may still carry the grey of a
        // row that was selected before.
        if (position == selectItem) {
            convertView.setBackgroundResource(R.color.grey);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_service_store_list_view);
        }

        return convertView;
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
        // Redraws every row so the old selection loses its grey and the new one gains it.
        this.notifyDataSetChanged();
    }

    /**
     * Only one row is expanded at a time, because all flags are cleared first. Tapping the same
     * pos again collapses it and sets mExpandedPos back to -1.
     */
    public void showOrHideDetailsLayout(int pos) {
        initServiceStoreValues();

        if (mExpandedPos != pos) {
            mExpandedPos = pos;
            mCheck.put(pos, true);
        } else {
            mCheck.put(pos, false);
            mExpandedPos = -1;
        }
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        public TextView text_name;
        public TextView text_range;
        public OrderProgressView mOrderProgressView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must carry its row position as an Integer tag; any other tag makes this
        // cast throw.
        int pos = (Integer) v.getTag();

        switch (v.getId()) {
            case R.id.layout_store_name:
                //----- [店铺明细] -----
                if (mFlag == 1) {//线上下单点击店铺名称
                    mListener.onClickShowBusinessDetails(mFreeStoreInfos.get(pos));
                } else {//上门服务点击店铺名称
                    mListener.onClickShowOrHide(pos);
                }
                //----- [店铺明细] -----
                break;

            case R.id.ydac_one_press_appointment:
                //----- [一键预约] -----
                // 默认 今天
                int scheTime = mFreeStoreInfos.get(pos).getToday_unixtime();
                // 获取服务器时间的小时 时
                int serverHour = returnServerTimeHour(pos);
                // 获取服务器时间与营业时间的关系 营业时间(结束) > 服务器时间 获取今天 反之 获取明天
                // 营业时间(结束)
                String hourStr = ToolsUtil.substringBefore(mFreeStoreInfos.get(pos).getBiz_hours_end(), ":");
                // Keeps the hours before the colon, so "20:30" gives 20; a non-numeric hour makes
                // Integer.parseInt throw NumberFormatException.
                int endBizHour = Integer.parseInt(hourStr);
                // Example: a server hour of 21 with a closing hour of 20 books tomorrow's time,
                // while a server hour of 10 keeps today's.
                if (serverHour >= endBizHour && serverHour <= 24)
                    scheTime = mFreeStoreInfos.get(pos).getTmr_unixtime();
                Log.i("ServiceStoreAdapter", "pos ==> " + pos);
                mListener.onClickCreateOrder(scheTime, mFreeStoreInfos.get(pos));
                //----- [一键预约] -----
                break;
        }
    }

    /**
     * 获取服务器时间的小时; 服务器时间为 0 时使用本地 Time 的小时
     */
    private int returnServerTimeHour(int pos) {
        int serverTime = this.mFreeStoreInfos.get(pos).getServer_unixtime();
        Time t = new Time();
        t.setToNow();
        int time = t.hour;
        // A non-zero server timestamp replaces the local hour. It is formatted as HH:mm, and the
        // digits before the colon are parsed.
        if (serverTime != 0) {
            String hourStr = ToolsUtil.substringBefore(ToolsUtil.getStrTime(String.valueOf(serverTime), "HH:mm"), ":");
            time = Integer.parseInt(hourStr);
        }
        return time;
    }

    /**
     * One listener receives all three callbacks from onClick; a later call replaces the earlier
     * listener.
     */
    public void setOnClickShowOrHideListener(OnClickShowOrHideListener l) {
        mListener = l;
    }

    /**
     * onClickShowOrHide receives a row position, and the other two callbacks receive the store at
     * that position; onClickCreateOrder also receives the chosen unix time.
     */
    public interface OnClickShowOrHideListener {
        void onClickShowOrHide(int pos);

        void onClickShowBusinessDetails(ServiceStoreInfosParcelable info);

        void onClickCreateOrder(int scheTime, ServiceStoreInfosParcelable info);
    }

    private OnClickShowOrHideListener mListener;
}

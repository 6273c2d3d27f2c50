/*
 * Supplies rows of an icon and a text for the personal center list from two parallel arrays of
 * resource ids. The public constructor fixes three rows, and subclasses pass their own arrays
 * through the protected constructor. The row count follows the text array.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennotec.ydac.R;

/**
 * 个人中心列表：0 我的爱车，1 我的订单，2 限行（与 PersonalCenterFragment 的 goto_class 顺序一致）。
 */
public class PersonalCenterListAdapt extends BaseAdapter {
    private LayoutInflater mInflater;

    /**
     * The row count comes from this array, so imageId must be at least as long, or getView fails
     * for the extra rows.
     */
    private final int[] strId;
    private final int[] imageId;

    public PersonalCenterListAdapt(Context context) {
        this(context,
                new int[]{R.string.ydac_car_user_info, R.string.ydac_my_order, R.string.ydac_module_limit_line},
                new int[]{R.drawable.home_module_car_maintenance_sec, R.drawable.home_module_car_my_order_sec, R.drawable.ic_car_num});
    }

    /**
     * 文字和图标按下标一一对应
     */
    protected PersonalCenterListAdapt(Context context, int[] strId, int[] imageId) {
        mInflater = LayoutInflater.from(context);
        this.strId = strId;
        this.imageId = imageId;
    }

    @Override
    public int getCount() {
        return strId.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's string resource id, not the text.
        return strId[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.personal_center_list_item, null);

            viewHolder.mLogo = (ImageView) convertView.findViewById(R.id.logo);

            viewHolder.mText = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();// 回收view
        }

        // Set on every bind, because a recycled row may come from another position. The icon is
        // set as a background, not as an image source.
        viewHolder.mLogo.setBackgroundResource(imageId[position]);
        viewHolder.mText.setText(strId[position]);

        return convertView;
    }

    private class ViewHolder {
        private ImageView mLogo;
        private TextView mText;
    }
}

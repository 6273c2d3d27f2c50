/*
 * Shows a fixed four-row profile list: avatar, name, gender and password, with labels from strId
 * and values from the current UserProfileInfo. Row 0 loads the avatar image through the universal
 * image loader, and the other rows show a text value. Row backgrounds give the first row rounded
 * top corners, the last row rounded bottom corners and the middle rows the center style. addValue
 * swaps in a new profile and redraws.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.UserProfileInfo;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ImageCacheUtil;
import com.fennotec.ydac.view.ui.CircleImageView;
import android.util.Log;

public class UserInfoListAdapt extends BaseAdapter {
    private LayoutInflater mInflater;
    private Resources res;
    /**
     * Read on every getView and dereferenced directly, so it must be non-null, with a non-null
     * avatar and name, before the list is drawn.
     */
    private UserProfileInfo mUserProfileInfo;

    /**
     * getView's position checks depend on this order: 0 avatar, 1 name, 2 gender, 3 password.
     */
    private final int[] strId = {
            R.string.ydac_personal_center_avatar,
            R.string.ydac_personal_center_name,
            R.string.ydac_personal_center_gender,
            R.string.ydac_personal_center_psw
    };

    public UserInfoListAdapt(Context context, UserProfileInfo value) {
        mInflater = LayoutInflater.from(context);
        this.res = context.getResources();
        mUserProfileInfo = value;
    }

    public void addValue(UserProfileInfo value) {
        this.mUserProfileInfo = value;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return strId.length;
    }

    @Override
    public Object getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.user_info_list_item, null);

            viewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.item_layout);

            viewHolder.mAvatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            viewHolder.mText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mInfo = (TextView) convertView.findViewById(R.id.info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();// 回收view
        }

        viewHolder.mText.setText(strId[position]);

        if(position == 0){ // avatar
            // Each row shows only one of the avatar or the info text. Both visibilities are set on
            // every bind because a recycled view may come from the other kind of row.
            viewHolder.mInfo.setVisibility(View.GONE);
            viewHolder.mAvatar.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mUserProfileInfo.getAvatar().toString(),
                    viewHolder.mAvatar,
                    ImageCacheUtil.OPTIONS_AVATAR.default_options);

        }else{
            viewHolder.mAvatar.setVisibility(View.GONE);
            viewHolder.mInfo.setVisibility(View.VISIBLE);
            // Cleared first, so a recycled row never keeps an old value when no case below sets
            // one.
            viewHolder.mInfo.setText("");
            switch (position){
                case 1: // name
                    Log.w("Name", mUserProfileInfo.getName().toString());
                    // A null or empty name shows the ydac_no_edit string instead. For example, a
                    // name of "" displays that placeholder.
                    viewHolder.mInfo.setText(ConnectUtil.isNullOrEmpty(mUserProfileInfo.getName().toString())?res.getString(R.string.ydac_no_edit):mUserProfileInfo.getName().toString());
                    break;
                case 2: // gender
                    // Gender 0 shows ydac_girl, and any other value shows ydac_boy.
                    viewHolder.mInfo.setText(mUserProfileInfo.getGender()==0?R.string.ydac_girl:R.string.ydac_boy);
                    break;
                case 3: // password
                    // Shows a fixed mask; the profile's password is never read.
                    viewHolder.mInfo.setText("*********");
                    break;
            }

        }

        // circle
        if(position != -1){
            // With four rows this gives top for 0, bottom for 3 and center for 1 and 2. The
            // all-round style would apply only if the list had a single row.
            if(position == 0){
                if(position == getCount() - 1){
                    viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_all);
                }else{
                    viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_top);
                }
            }else{
                if(position == getCount() - 1){
                    viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
                }else{
                    viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_center);
                }
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView mText, mInfo;
        private RelativeLayout mRelativeLayout;
        private CircleImageView mAvatar;
    }

}

/*
 * Feeds a fixed two-row list for the invite section, where row i shows the string resource
 * strId[i] beside the drawable imageId[i]. Each row is inflated once and later reused through a
 * holder stored in the view's tag. The click handler only writes the clicked view's id to the log.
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
import android.util.Log;

public class PersonalCenterListInviteAdapt extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater mInflater;

    /**
     * Both arrays are read with the same index, so they must keep equal length; getCount uses this
     * array's length, and a shorter imageId would throw in getView.
     */
    private final int[] strId = {
            R.string.ydac_personal_center_invite_exchange,
            R.string.ydac_personal_center_invite_share_exchange_code
    };
    private final int[] imageId = {
            R.drawable.icon_personal_center_invite_code,
            R.drawable.icon_personal_center_share
    };

    public PersonalCenterListInviteAdapt(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return strId.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the string resource id as a boxed Integer, not the resolved text.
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
            // A reused row already carries the holder made when it was inflated, so the
            // findViewById lookups are skipped.
            viewHolder = (ViewHolder) convertView.getTag();// 回收view
        }

        // Both calls run on every bind, so a recycled row always shows the icon and label of its
        // new position.
        viewHolder.mLogo.setBackgroundResource(imageId[position]);
        viewHolder.mText.setText(strId[position]);

        return convertView;
    }

    private class ViewHolder {
        private ImageView mLogo;
        private TextView mText;
    }

    @Override
    public void onClick(View v) {
        Log.w("View", v.getId()+"");

    }
}

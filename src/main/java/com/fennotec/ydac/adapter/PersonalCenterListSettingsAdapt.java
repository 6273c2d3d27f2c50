/*
 * Reuses the personal center row layout for a single settings row with one text and one icon.
 */
package com.fennotec.ydac.adapter;

import android.content.Context;

import com.fennotec.ydac.R;

/**
 * 个人中心设置列表：一行“关于我们”。
 */
public class PersonalCenterListSettingsAdapt extends PersonalCenterListAdapt {

    public PersonalCenterListSettingsAdapt(Context context) {
        super(context, new int[]{R.string.ydac_personal_center_about_us}, new int[]{R.drawable.ic_launcher});
    }
}

/*
 * Pages through a fixed list of guide views and wires the start button on the last one. Pressing
 * it records first use through SharedPreferenceUtil, opens MainActivity and finishes the hosting
 * activity, so the guide is not kept in the back stack.
 */
package com.fennotec.ydac.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fennotec.ydac.R;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.utils.SharedPreferenceUtil;

import java.util.ArrayList;

/**
 * 引导页适配器。最后一页的“开始”按钮记录已使用、进入主页并关闭引导页。
 */
public class GuidePagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private Activity mActivity;

    public GuidePagerAdapter(ArrayList<View> views, Activity activity) {
        this.views = views;
        this.mActivity = activity;
        // Requires a non-empty list whose last view contains guide_start; an empty list fails on
        // index -1.
        views.get(views.size() - 1).findViewById(R.id.guide_start)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferenceUtil.saveIsFirstUse(mActivity);
                        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                        mActivity.finish();
                    }
                });
    }

    /**
     * 与 WelcomeActivity 一样，登录与否都进入主页，所以这里不需要记录登录状态。
     */
    public void setLoginStatus(boolean isLogin) {
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same View objects are added and removed as the user swipes, so each must have no
        // other parent when its page is shown.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

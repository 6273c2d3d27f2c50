/*
 * Auto-scrolling banner pager that shows either local drawable resources or image URLs. It steps
 * through them on a timer and keeps a row of indicator dots and an optional title in step with the
 * selected page. startRoll installs the adapter once and schedules ViewPagerTask, which advances
 * currentItem modulo the page count and posts SCROLL_START. The handler then moves to that item
 * and calls startRoll again, forming a 2.5-second loop. Touching a page pauses the loop, a quick
 * tap reports currentItem through OnPagerClickCallback, and releasing restarts it. The page-change
 * listener writes currentItem back, so after a manual swipe the timer continues from the page the
 * user chose.
 */
package com.fennotec.ydac.view.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.R;
import com.fennotec.ydac.bean.HomeActivityInfo;
import com.fennotec.ydac.utils.ImageCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：ViewPager无限轮播
 *
 */
public class RollViewPager extends ViewPager {

    private final String TAG = "RollViewPager";

    private String[] titles;
    private TextView title;
    private ArrayList<View> dots;  // 引导圆点
    /** 当前轮播页 */
    private int currentItem;
    /** 是否显示的本地图片，默认否 */
    private boolean isShowResImage = false;
    /** 图片url集合 */
    private ArrayList<String> uriList;
    /** 本地图片ID数组 */
    private int[] resImageIds;
    private Context context;
    /** 焦点Resource */
    private int dot_focus_resId;
    /** 普通Resource */
    private int dot_normal_resId;
    private MyOnTouchListener myOnTouchListener;

    public RollViewPager(Context context, ArrayList<View> _dots, int _dot_focus_resId, int _dot_normal_resId, OnPagerClickCallback _onPagerClickCallback) {
        super(context);
        this.context = context;
        this.dots = _dots;
        this.dot_focus_resId = _dot_focus_resId;
        this.dot_normal_resId = _dot_normal_resId;
        this.onPagerClickCallback = _onPagerClickCallback;
        viewPagerTask = new ViewPagerTask();
        myOnTouchListener = new MyOnTouchListener();
        addOnPageChangeListener(new MyOnPageChangeListener());
    }

    public void setUriList(ArrayList<String> uriList) {
        this.isShowResImage = false;
        this.uriList = uriList;
    }

    /**
     * Only the url field of each banner is kept. The dot views are added to an internal list that
     * is created on the first call and cleared and refilled on later calls, so the indicators
     * match the latest banner set.
     */
    public void setUriList(List<HomeActivityInfo.BannerInfos> bannerInfos, ArrayList<View> dots) {
        this.isShowResImage = false;
        if (this.uriList==null) {
            this.uriList = new ArrayList<>();
            this.dots = new ArrayList<>();
        } else {
            this.uriList.clear();
            this.dots.clear();
        }
        for (HomeActivityInfo.BannerInfos bi : bannerInfos) {
            this.uriList.add(bi.url);
        }
        this.dots.addAll(dots);
    }

    public void setResImageIds(int[] resImageIds) {
        this.isShowResImage = true;
        this.resImageIds = resImageIds;
    }

    public void setTitle(TextView title, String[] _titles) {
        this.title = title;
        this.titles = _titles;
        // The first title is set here because the pager does not report a page selection for the
        // initial page 0.
        if(title!=null && _titles != null && _titles.length>0) {
            title.setText(_titles[0]);
        }
    }

    private boolean hasSetAdapter = false;

    public boolean getHasSetAdapter() {
        return hasSetAdapter;
    }

    /**
     * The adapter is set only on the first call, so the pages are not rebuilt on every tick of the
     * loop. Every call, including the one from the handler, posts viewPagerTask to run after 2500
     * ms.
     */
    public void startRoll() {
        if (!hasSetAdapter) {
            hasSetAdapter = true;
            setAdapter(new ViewPagerAdapter());  // 设置页面适配器
        }
        // 开始轮播效果
        handler.postDelayed(viewPagerTask, 2500);
    }

    public void stopRoll() {
        // Both the pending task and any queued SCROLL_START are removed, so neither step of the
        // loop can restart scrolling.
        handler.removeCallbacks(viewPagerTask);
        handler.removeMessages(SCROLL_START);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing every callback and message ends the loop once the view leaves the window, so
        // nothing keeps posting to a detached pager.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * 自动轮播启动
     */
    ViewPagerTask viewPagerTask;
    private static final int SCROLL_START = 0;
    /**
     * SCROLL_START moves the pager to the currentItem computed by ViewPagerTask and re-arms the
     * timer, which closes the scrolling loop.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_START:
                    setCurrentItem(currentItem);
                    startRoll();
                    break;
                default:
                    break;
            }
        }
    };

    public class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            // The count comes from the same source as the adapter's getCount, so the computed
            // index stays within the pages that exist.
            int count = isShowResImage ? resImageIds.length : uriList==null ? 0 : uriList.size();
            // Example: with 3 images and currentItem 2 the next item is (2+1)%3 = 0, which wraps
            // to the first page. With no images the count is 0 and the index stays 0 instead of
            // dividing by zero.
            currentItem = count == 0 ? 0 : (currentItem + 1) % count;
            // Any SCROLL_START still queued is dropped, so only one scroll-and-reschedule step is
            // pending.
            handler.removeMessages(SCROLL_START);
            handler.sendEmptyMessage(SCROLL_START);
        }
    }

    /**
     * 描述：ViewPager适配器
     *
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return isShowResImage ? resImageIds.length : uriList == null ? 0 : uriList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = View.inflate(context, R.layout.homepage_viewpager_item, null);
            ((ViewPager) container).addView(view);
            // All pages share one touch listener, and that listener is how a tap or drag on a page
            // pauses the automatic scrolling.
            view.setOnTouchListener(myOnTouchListener);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            if (isShowResImage) {
                imageView.setImageResource(resImageIds[position]);
            } else {
                ImageLoader.getInstance().displayImage(uriList.get(position), imageView, ImageCacheUtil.OPTIONS.default_options);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, so an identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    class MyOnPageChangeListener implements OnPageChangeListener {
    	
    	int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Storing the selected position lets a manual swipe set where the next automatic step
            // starts.
            currentItem = position;
            if(title != null)
            	title.setText(titles[position]);

            // 更改圆点背景图
            if(dots != null && dots.size()>0) {
                dots.get(position).setBackgroundResource(dot_focus_resId);
                dots.get(oldPosition).setBackgroundResource(dot_normal_resId);
            }

            // oldPosition remembers the last focused dot, so each page change redraws only two
            // dots.
            oldPosition = position;
        }

    }

    private long start = 0;
    public class MyOnTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    start = System.currentTimeMillis();// 开始时间
                    // A press removes all pending callbacks and messages, so auto-scrolling stays
                    // paused while the finger is down.
                    handler.removeCallbacksAndMessages(null);
                    break;
                case MotionEvent.ACTION_UP:
                    long end = System.currentTimeMillis();// 结束时间
                    // Example: down at 1000 ms and up at 1350 ms gives 350 ms, which fires
                    // onPagerClick with currentItem. A 600 ms hold only resumes scrolling.
                    if ((end - start) <= 400) { // 当按down和up在400毫秒内时，认为是点击事件
                        if (onPagerClickCallback != null) {
                            onPagerClickCallback.onPagerClick(currentItem);
                        }
                    }
                    startRoll();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag removes only the task, not a SCROLL_START message that is already
                    // queued.
                    handler.removeCallbacks(viewPagerTask);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture resumes the loop the same way a release does.
                    startRoll();
                    break;
            }
            // Returning true claims the gesture, so the later MOVE, UP and CANCEL events for it
            // reach this listener.
            return true;
        }
    }

    private OnPagerClickCallback onPagerClickCallback;
    public interface OnPagerClickCallback {
        void onPagerClick(int position);
    }


}

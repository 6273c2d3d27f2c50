/*
 * Shows the first-run guide as three inflated pages in a ViewPager and passes the login flag from
 * the launching intent on to GuidePagerAdapter. A page-change listener highlights the dot that
 * matches the selected page and hides the dot row on the last page.
 */
package com.fennotec.ydac.welcome;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.adapter.GuidePagerAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private LinearLayout linearLayout_indicator;
    private final ArrayList<View> views = new ArrayList<>();
    private List<View> dots;
    private View dot0;
    private View dot1;
    private View dot2;
    private boolean isLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, because
        // Android rejects window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Log.w("Login", "=========>1");

        // The hasExtra check keeps the false default when the screen is started without the flag.
        if (getIntent().hasExtra("isLogin")) {
            isLogin = getIntent().getBooleanExtra("isLogin", false);
            Log.w("Login", "=========>2");
        }

        setContentView(R.layout.activity_guide);

        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        dot0 = findViewById(R.id.v_dot0);
        dot1 = findViewById(R.id.v_dot1);
        dot2 = findViewById(R.id.v_dot2);
        // The dots list follows page order, so the dot at index i stands for page i.
        dots = new ArrayList<>();
        dots.add(dot0);
        dots.add(dot1);
        dots.add(dot2);

        linearLayout_indicator = (LinearLayout) findViewById(R.id.layout_indicator);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.guide_page_1, null);
        View view2 = inflater.inflate(R.layout.guide_page_2, null);
        View view3 = inflater.inflate(R.layout.guide_page_3, null);

        // 加载ViewPager中的多个界面
        views.add(view1);
        views.add(view2);
        views.add(view3);

        GuidePagerAdapter guideAdapter = new GuidePagerAdapter(views, this);
        guideAdapter.setLoginStatus(isLogin);
        mViewPager.setAdapter(guideAdapter);
    }

    private void initDots() {
        if (views != null && views.size() > 0) {
            int count = views.size() + 1;
            for (int j = 0; j < count; j++) {
                View v = dots.get(j);
                v.setVisibility(View.VISIBLE);
            }
            for (int i = 4; i > (count - 2); i--) {
                View v = dots.get(i);
                v.setVisibility(View.GONE);
            }
        } else {
            for (int i = 1; i < 5; i++) {
                View v = dots.get(i);
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 引导页面监听器
     * <p/>
     * 功能
     * 实现引导页面监听
     * 描述
     * 当引导页面切换时切换底部导航点状态
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int page) {
            // With three pages the last index is 2, so selecting page 2 hides the indicator.
            // INVISIBLE keeps its space in the layout, so the pages do not shift.
            if(page == views.size()-1){
                linearLayout_indicator.setVisibility(View.INVISIBLE);
            }else{
                // The indicator is shown again only if it was hidden, which happens after moving
                // back from the last page.
                if(linearLayout_indicator.getVisibility()== View.INVISIBLE)
                    linearLayout_indicator.setVisibility(View.VISIBLE);
                // Every dot is repainted, so the selected state never depends on the previous
                // page. For example, page 1 gives dot1 the selected drawable and dot0 and dot2 the
                // unselected one.
                for (int i = 0; i < dots.size(); i++) {
                    if (i == page) {
                        dots.get(i).setBackgroundResource(R.drawable.view_pager_selected);
                    } else {
                        dots.get(i).setBackgroundResource(R.drawable.view_pager_unselected);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

}

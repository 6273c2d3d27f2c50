/*
 * Shows the signed-in user's stored messages in a pull-to-refresh list. It loads them from the
 * local database on a worker thread and hands the result back to the UI thread through mHandler. A
 * tap opens a message according to its type, a long press pops up a delete icon beside the row,
 * and a pull-down reloads the list. mMsgInfoList is the shared state: the loader refills it, the
 * adapter is fed from it, and tap and delete both index into it by row position, so it must keep
 * the same order as the rows on screen.
 */
package com.fennotec.ydac.mymessage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.adapter.MyMessageListViewAdapter;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

public class MyMessageActivity extends BaseActivity {
    private final String TAG = "MyMessageActivity";
    /**
     * The message code sent to mHandler once a database read has finished; handleMessage then
     * redraws the list.
     */
    private final static int MSG_READ_MSG_DB = 1;

    private Context mContext;
    private List<MyMessageInfo> mMsgInfoList;
    private WrapContentListView mWrapListView;
    private MyMessageListViewAdapter mAdapter;
    private PullToRefreshScrollView mPullRefreshScrollView;
    private TextView mEmpty;
    /**
     * Position of the last long-pressed row; the delete icon's click handler reads it later to
     * know which message to remove.
     */
    private int mPosLong;
    /**
     * The popup currently showing the delete icon, or null after a delete has dismissed it.
     */
    private PopupWindow popupWindow;


    /**
     * Created with the activity on the main thread, so its posted Runnables and its messages both
     * run there, which lets refreshMyMessage touch views.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case MSG_READ_MSG_DB:
                    refreshMyMessage();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTitleBar.getTitleBar(MyMessageActivity.this, R.string.ydac_my_message,false,true);
        setContentView(R.layout.activity_my_message);
        SysApplication.getInstance().addActivity(this);

        // Set before the init calls because initScrollView already uses it to format the
        // last-updated label.
        mContext = MyMessageActivity.this;
        initUI();
        initScrollView();
        initMsgListView();
        // Loading comes last because the handler step it triggers feeds mAdapter and shows mEmpty,
        // which must both exist first.
        readMsgDB();
    }

    private void initUI(){
        mEmpty = (TextView) findViewById(R.id.empty);
        // Stays hidden until a load or a delete leaves no messages.
        mEmpty.setVisibility(View.GONE);
    }

    private void initMsgListView(){
        mMsgInfoList = new ArrayList<MyMessageInfo>();
        mWrapListView = (WrapContentListView) findViewById(R.id.my_message_listview);
        mAdapter = new MyMessageListViewAdapter(mContext);
        mWrapListView.setAdapter(mAdapter);

        //长按事件
        mWrapListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved before the popup opens, because the popup's click arrives later and
                // carries no position of its own.
                mPosLong = position;
                showDeletePopUp(view);
                //返回true表示已消费该长按事件
                return true;
            }
        });

        //单击事件
        mWrapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "position = " + position);

                int pos = position;
                // Ignores positions past the end of the list, for example a tap before the first
                // load has filled it.
                if (mMsgInfoList != null && pos < mMsgInfoList.size()){
                    int type = mMsgInfoList.get(pos).getType();
                    Log.i(TAG, "position = " + position + "type = " + type);

                    Intent intent = new Intent();
                    // Type 1 opens the plain message screen, passing title, content, sender and
                    // the id as a string; that screen looks the record up again by this id.
                    if (type == 1){
                        intent.setClass(mContext, MyMessageNormalDetails.class);
                        intent.putExtra("title", mMsgInfoList.get(pos).getTitle().toString());
                        intent.putExtra("content", mMsgInfoList.get(pos).getContent().toString());
                        intent.putExtra("sender", mMsgInfoList.get(pos).getSender().toString());
                        intent.putExtra("message_id", String.valueOf(mMsgInfoList.get(pos).getMessage_id()));

                        mContext.startActivity(intent);
                        overridePendingTransition(R.anim.ydac_slide_in_right,
                                R.anim.ydac_slide_out_left);
                    } else if (type == 2){
                        intent.setClass(mContext, ActivityDetails.class);
                        intent.putExtra("activity_id",
                                mMsgInfoList.get(pos).getActivity_id());
                        intent.putExtra("business_id",
                                mMsgInfoList.get(pos).getBusiness_id());

                        mContext.startActivity(intent);
                        overridePendingTransition(R.anim.ydac_slide_in_right,
                                R.anim.ydac_slide_out_left);

                    }
                    else if (type == 3){
                        Uri uri = Uri.parse(mMsgInfoList.get(pos).getUri());
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }
                }


            }
        });
    }

    private void initScrollView(){
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // The last-updated label is stamped here and again in RefreshCompleted after each load.
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");
        // Only pulling down from the top is enabled, so onPullUpToRefresh is not triggered and
        // stays empty.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

                                                        @Override
                                                        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                                                            // A pull-down reloads from the database; the spinner
                                                            // is stopped later by refreshMyMessage through
                                                            // RefreshCompleted.
                                                            readMsgDB();
                                                        }

                                                        @Override
                                                        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                                                        }
                                                    }
        );
    }

    private void RefreshCompleted(){
        // Ends the refreshing state that a pull started; it also runs after the first load from
        // onCreate.
        mPullRefreshScrollView.onRefreshComplete();
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:" + ToolsUtil.getCurrentTimeStr(mContext));
    }
    private void readMsgDB(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Messages are stored per login user, so the query is keyed by the signed-in phone
                // number.
                String phone_num = SysApplication.getInstance().getLoginUser();
                final List<MyMessageInfo> msgInfoList = LitePalMyMessageInfoDBHelp
                        .getInfoList(phone_num);
                // The list that taps and deletes read is changed on the UI thread, just before
                // MSG_READ_MSG_DB shows it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-empty result replaces the contents: the existing list is cleared
                        // in place when it has items, otherwise a new one is made, then the query
                        // result is added.
                        if (msgInfoList != null && msgInfoList.size() > 0) {
                            if (mMsgInfoList != null && mMsgInfoList.size() != 0){
                                mMsgInfoList.clear();
                            }else {
                                mMsgInfoList = new ArrayList<>();
                            }

                            mMsgInfoList.addAll(msgInfoList);

                        }
                    }
                });

                // Sent after the post, from the same thread to the same handler, so it is handled
                // after the list update above and sees the new contents.
                mHandler.obtainMessage(MSG_READ_MSG_DB).sendToTarget();
            }
        }).start();
    }

    private void refreshMyMessage(){
        if (mMsgInfoList != null && mMsgInfoList.size() > 0){
            // Hands the current list to the adapter and hides the empty text; with no messages,
            // only the empty text is shown.
            mAdapter.addValue(mMsgInfoList);
            mEmpty.setVisibility(View.GONE);
        } else{
            mEmpty.setVisibility(View.VISIBLE);
        }
        // Called in both branches so that a running pull-to-refresh spinner always stops.
        RefreshCompleted();
    }

    private void showDeletePopUp(View v){
        int [] location = new int[2];
        // location[1] is the row's top edge on screen, used as the popup's vertical anchor.
        v.getLocationOnScreen(location);

        int image_size = 0;
        image_size = getResources().getDimensionPixelSize(R.dimen.delete_image_size);

        View view = LayoutInflater.from(mContext).inflate(R.layout.delete_imageview, null);
        ImageView imageview = (ImageView) view.findViewById(R.id.id_item_imageview);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by the database id of the record at the long-pressed position; the
                // adapter and the list are trimmed at that same index only when the database
                // reports at least one row removed.
                int effect = LitePalMyMessageInfoDBHelp.deleteByMsgId(mMsgInfoList.get(mPosLong).getId());
                if (effect > 0){
                    mAdapter.remove(mPosLong);
                    mMsgInfoList.remove(mPosLong);
                }

                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                    // Cleared so that the next long press builds a fresh popup.
                    popupWindow = null;
                }

                // Shows the empty text once the last message has been deleted.
                if (mMsgInfoList == null || mMsgInfoList.size() == 0){
                    mEmpty.setVisibility(View.VISIBLE);
                    mEmpty.invalidate();
                }

            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets a tap
        // outside the popup or the back key close it without deleting.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int list_margin = getResources().getDimensionPixelSize(R.dimen.list_view_margin);
        int delete_margin = getResources().getDimensionPixelSize(R.dimen.delete_image_margin);
        // Half of the icon size plus its margin, used to pull the popup up and inward; for
        // example, an icon of 40 px and a margin of 10 px give 25 px.
        int margin = (delete_margin + image_size)/2;

        Log.i(TAG, "imageSize ==> " + image_size + ", location[1] = " + location[1] + "\n delete_margin = " + delete_margin + ", list_margin" + list_margin);
        // With TOP|RIGHT gravity the x offset counts from the screen's right edge, so the icon
        // sits list_margin minus margin from that edge and margin above the row's top.
        popupWindow.showAtLocation(v,Gravity.TOP | Gravity.RIGHT,list_margin - margin, location[1] - margin);
    }
}

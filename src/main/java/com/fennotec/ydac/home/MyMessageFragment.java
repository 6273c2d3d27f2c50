/*
 * Shows the logged-in user's messages in a pull-to-refresh list, using the static list
 * MainActivity.mMsgInfoList as the shared in-memory copy of the messages stored through
 * LitePalMyMessageInfoDBHelp. onCreateView builds the header, scroll view and list, and
 * onActivityCreated then registers a broadcast receiver and fills the list. Pulling down reloads
 * from the local database. Pulling up, or a showLoadingMsg broadcast, asks the host activity
 * through OnTransferFromMyMessageListener to fetch messages, and an updateMsgRefesh broadcast
 * later refreshes the list and stops the spinner. A tap opens a screen chosen by message type, and
 * a long press shows a delete icon that removes the row from the database, the adapter and the
 * shared list together.
 */
package com.fennotec.ydac.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.activitylist.ActivityDetails;
import com.fennotec.ydac.adapter.MyMessageListViewAdapter;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.fennotec.ydac.mymessage.MyMessageNormalDetails;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter rows and MainActivity.mMsgInfoList are addressed by the same index, so every removal is
 * applied to both at that index to keep them in step.
 */
public class MyMessageFragment extends Fragment {

    private final String TAG = "MyMessageFragment";

    private TextView head_center_text;
    private LinearLayout layout_title_back;
    private LinearLayout layout_title_next;

    private WrapContentListView mWrapListView;
    private MyMessageListViewAdapter mAdapter;
    /**
     * Index of the last long-pressed row, written by the long-click listener and read later by the
     * delete icon's click handler.
     */
    private int mPosLong;
    /**
     * Empty-state text: hidden in initUI, and shown by refreshMsgList or a delete when there are
     * no messages to display.
     */
    private TextView mEmpty;

    private TextView TitleNext;

    private Context mContext;

    /**
     * Set from the host activity in onAttach; each callback's boolean is read as whether a network
     * request was actually sent (hasNet).
     */
    OnTransferFromMyMessageListener mListener;

    /**
     * Returning true means a request was sent and an updateMsgRefesh broadcast will end the
     * refresh later; returning false means nothing was sent, so the spinner is stopped at once
     * (onMoreMessage) or never started (refreshMessage).
     */
    public interface OnTransferFromMyMessageListener {
        boolean refreshMessage();//刷新消息
        boolean onMoreMessage();//加载更多消息
    }

    /**
     * The popup currently on screen; a new one is created on each long press and set to null after
     * a delete click dismisses it.
     */
    private PopupWindow popupWindow;

    private Activity mActivity;

    private LinearLayout mSlidingView;

    private PullToRefreshScrollView mPullRefreshScrollView;


    public MyMessageFragment() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The fragment cannot request messages without these callbacks, so attaching to an
            // activity that lacks them fails at once with a ClassCastException.
            mListener = (OnTransferFromMyMessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fields hold the host activity; mContext is also the context the receiver is
        // registered on and later unregistered from.
        mContext = getActivity();
        mActivity = getActivity();
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.fragment_my_message, container, false);

        Log.i(TAG,"onCreateView");

        // initUI runs first because mEmpty must exist before refreshMsgList or the pull-down
        // handler changes its visibility.
        initUI(parentView);

        initScrollView(parentView);

        initMsgListView(parentView);

        return parentView;
    }

    /**
     * Created with the fragment, registered in onActivityCreated and unregistered in onDestroy on
     * the same context, giving one unregister for each register.
     */
    private UpdateViewReceiver receiver = new UpdateViewReceiver();
    // broadcast to update view in this fragment
    private class UpdateViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is reloaded only when a needUpdate extra is present and true; the spinner
            // is stopped in every case, so a broadcast without the extra or with false just ends
            // the refresh.
            if (intent.getAction().equals("com.fennotec.ydac.updateMsgRefesh")) {
                if (intent.hasExtra("needUpdate")) {
                    boolean needUpdate = intent.getBooleanExtra("needUpdate",true);
                    if(needUpdate) {
                        refreshMsgList();
                    }
                }
                RefreshCompleted();
                Log.i(TAG, "com.fennotec.ydac.updateMsgRefesh");
            } else if (intent.getAction().equals("com.fennotec.ydac.showLoadingMsg")) {

                // Skips the request while a refresh is already running, so repeated showLoadingMsg
                // broadcasts do not send duplicate requests.
                if(mPullRefreshScrollView != null){
                    if(!mPullRefreshScrollView.isRefreshing() && mListener != null) {


                        boolean hasNet = mListener.refreshMessage();//请求更新消息
                        // The spinner is shown only when a request went out, because only then
                        // will an updateMsgRefesh broadcast arrive to stop it.
                        if(hasNet) {
                            mPullRefreshScrollView.setRefreshing();
                            Log.i(TAG,"isRefreshing = " + mPullRefreshScrollView.isRefreshing());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration waits for the activity to exist; the two actions match the branches in
        // UpdateViewReceiver.onReceive.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.fennotec.ydac.showLoadingMsg");
        mIntentFilter.addAction("com.fennotec.ydac.updateMsgRefesh");
        mContext.registerReceiver(receiver, mIntentFilter);

        // First fill of the list, using the adapter that onCreateView already attached.
        refreshMsgList();

        Log.i(TAG,"onActivityCreated");
    }

    private void initScrollView(View v) {
        // The last-updated label starts with the creation time and is restamped by
        // RefreshCompleted.
        mPullRefreshScrollView = (PullToRefreshScrollView)v.findViewById(R.id.pull_refresh_scrollview);


//set last refresh's time
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"+com.fennotec.ydac.utils.ToolsUtil.getCurrentTimeStr(mContext));
        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel("更新成功");
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel("加载中...");
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel("释放更新");

        // 下拉读本地库，上拉向服务器取更早的消息 (onMoreMessage)，两个方向都要打开
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {


                // Reloads every stored message of the current login user. A non-empty shared list
                // is cleared and refilled in place, while a null or empty one is replaced by a new
                // list; when the database has no rows the shared list is left as it was.
                String phone_num = SysApplication.getInstance().getLoginUser();
                List<MyMessageInfo> msgInfoList = LitePalMyMessageInfoDBHelp.getInfoList(phone_num);
                if(msgInfoList != null && msgInfoList.size() > 0) {

                    if(MainActivity.mMsgInfoList != null && MainActivity.mMsgInfoList.size() != 0) {
                        MainActivity.mMsgInfoList.clear();
                    } else {
                        MainActivity.mMsgInfoList = new ArrayList<MyMessageInfo>();
                    }

                    MainActivity.mMsgInfoList.addAll(msgInfoList);
                    mEmpty.setVisibility(View.GONE);
                }

                // The reload is local with no request pending, so the spinner is stopped right
                // away instead of waiting for a broadcast.
                refreshMsgList();
                RefreshCompleted();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // When onMoreMessage returns true, the spinner is stopped later by the
                // updateMsgRefesh broadcast.
                if(mListener != null) {
                    boolean hasNet = mListener.onMoreMessage();
                    if(!hasNet) {
                        RefreshCompleted();
                    }
                }

            }

        });

    }

    /**
     * Ends the spinner and stamps the label with the current time, so the label shows when the
     * last refresh finished.
     */
    private void RefreshCompleted() {
        mPullRefreshScrollView.onRefreshComplete();

        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新:"+com.fennotec.ydac.utils.ToolsUtil.getCurrentTimeStr(mContext));
    }

    /**
     * Reads the database only when the shared list is null; an existing list, even an empty one,
     * is used as it is. Example: the list is null and the database returns 3 messages, so the
     * shared list gets those 3, the adapter receives them and the empty view is hidden; if the
     * database returns no rows, the empty view is shown.
     */
    private void refreshMsgList() {
        String phone_num = SysApplication.getInstance().getLoginUser();

        if(MainActivity.mMsgInfoList == null) {
            MainActivity.mMsgInfoList = LitePalMyMessageInfoDBHelp.getInfoList(phone_num);
        }

        // This needs initMsgListView to have run, which onCreateView does before onActivityCreated
        // calls this. The empty view is hidden once there are messages (as in MyMessageActivity).
        if (mWrapListView.getAdapter() != null && mAdapter != null && MainActivity.mMsgInfoList != null
                && MainActivity.mMsgInfoList.size() != 0) {
            mAdapter.addValue(MainActivity.mMsgInfoList);
            mEmpty.setVisibility(View.GONE);
        } else {
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires a tap to open the message and a long press to offer deletion of the row at that
     * position.
     */
    private void initMsgListView(View view) {
        mWrapListView = (WrapContentListView) view.findViewById(R.id.my_message_listview);
        mAdapter = new MyMessageListViewAdapter(mContext);
        mWrapListView.setAdapter(mAdapter);
        mWrapListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position kept for the delete handler; returning true consumes the long press so
                // the tap listener does not also open the message.
                mPosLong = position;
                showDeletePopUp(view);
                return true;
            }
        });
        mWrapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG,"position = " + position);
                int pos = position;
                // Loads from the database the same way refreshMsgList does when the shared list
                // has not been created yet.
                if(MainActivity.mMsgInfoList == null) {
                    String phone_num = SysApplication.getInstance().getLoginUser();
                    MainActivity.mMsgInfoList = LitePalMyMessageInfoDBHelp.getInfoList(phone_num);
                }
                // A tap on a position past the end of the shared list is ignored rather than
                // indexing out of range.
                if(pos < MainActivity.mMsgInfoList.size()) {
                    int type = MainActivity.mMsgInfoList.get(pos).getType();
                    Log.i(TAG,"position = " + position + "type = " + type);

                    Intent intent = new Intent();
                    // Type 1 opens MyMessageNormalDetails with title, content, sender and
                    // message_id passed as strings; type 2 opens ActivityDetails with the activity
                    // and business ids; type 3 hands the stored URI to ACTION_VIEW without the
                    // slide animation; any other type does nothing.
                    if (type == 1) {
                        intent.setClass(mContext, MyMessageNormalDetails.class);
                        intent.putExtra("title", MainActivity.mMsgInfoList.get(pos).getTitle().toString());
                        intent.putExtra("content", MainActivity.mMsgInfoList.get(pos).getContent().toString());
                        intent.putExtra("sender", MainActivity.mMsgInfoList.get(pos).getSender().toString());
                        intent.putExtra("message_id", String.valueOf(MainActivity.mMsgInfoList.get(pos).getMessage_id()));
                        mContext.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
                    } else if (type == 2) {
                        intent.setClass(mContext, ActivityDetails.class);
                        intent.putExtra("activity_id", MainActivity.mMsgInfoList.get(pos).getActivity_id());
                        intent.putExtra("business_id", MainActivity.mMsgInfoList.get(pos).getBusiness_id());

                        mContext.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);


                    } else if (type == 3) {
                        Uri uri = Uri.parse(MainActivity.mMsgInfoList.get(pos).getUri());
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        mContext.startActivity(intent);
                    }

                }
            }
        });

    }

    /**
     * Sets the header title and hides the back and next areas with INVISIBLE, which keeps their
     * space in the layout.
     */
    private void initUI(View view) {
        head_center_text = (TextView) view.findViewById(R.id.head_center_text);
        head_center_text.setText(R.string.ydac_my_message);

        layout_title_back = (LinearLayout) view.findViewById(R.id.layout_title_back);
        layout_title_back.setVisibility(View.INVISIBLE);
        layout_title_next = (LinearLayout) view.findViewById(R.id.layout_title_next);
        layout_title_next.setVisibility(View.INVISIBLE);

        mEmpty = (TextView) view.findViewById(R.id.empty);
        mEmpty.setVisibility(View.GONE);
    }

    private void showPopUp(View v) {

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int padding = getResources().getDimensionPixelSize(R.dimen.popup_window_padding);
        int list_item_height = getResources().getDimensionPixelSize(R.dimen.detail_title_item_height);

        LinearLayout layout  = new LinearLayout(mContext);
        if(location[1] > list_item_height * 2) {
            layout.setBackgroundResource(R.drawable.popup_window_down_btn);
        } else {
            layout.setBackgroundResource(R.drawable.popup_window_up_btn);
        }
        TextView tv = new TextView(mContext);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row, found by message_id (a message stored again from the server
                // keeps id 0 in the list), is deleted first. The adapter entry and the shared list entry
                // are removed only when at least one row was affected, so a failed delete leaves
                // the list as it was.
                int effect = LitePalMyMessageInfoDBHelp.deleteByMsgId(LitePalMyMessageInfoDBHelp.getId(String.valueOf(MainActivity.mMsgInfoList.get(mPosLong).getMessage_id())));
                if(effect > 0) {
                    mAdapter.remove(mPosLong);
                    MainActivity.mMsgInfoList.remove(mPosLong);
                }
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                if (MainActivity.mMsgInfoList == null || MainActivity.mMsgInfoList.size() == 0) {
                    mEmpty.setVisibility(View.VISIBLE);
                    mEmpty.invalidate();
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        tv.setLayoutParams(new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText(R.string.ydac_delete);
        tv.setTextSize(getResources().getDimension(R.dimen.popup_window_text_size));
        tv.setTextColor(Color.WHITE);
        layout.addView(tv);

        popupWindow = new PopupWindow(layout,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setFocusable(true); //设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置非为空背景，点击外面区域，会让其消失
        int height = 0;
        WindowManager wm = mActivity.getWindowManager();
        height = wm.getDefaultDisplay().getHeight();

        int list_margin =  getResources().getDimensionPixelSize(R.dimen.list_view_margin);
        if(location[1] > list_item_height * 2) {
            popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,  0, height - location[1]);
        } else {

            popupWindow.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location[1] + list_item_height);
        }
    }

    /**
     * Shows the delete icon anchored to the top right of the screen, level with the long-pressed
     * row.
     */
    private void showDeletePopUp(View v) {

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int imageSize = getResources().getDimensionPixelSize(R.dimen.delete_image_size);

        View view = LayoutInflater.from(mContext).inflate(R.layout.delete_imageview, null);
        ImageView imageview  = (ImageView)view.findViewById(R.id.id_item_imageview);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is deleted before the in-memory copies are touched, and the
                // same mPosLong index is then removed from both the adapter and the shared list.
                int effect = LitePalMyMessageInfoDBHelp.deleteByMsgId(LitePalMyMessageInfoDBHelp.getId(String.valueOf(MainActivity.mMsgInfoList.get(mPosLong).getMessage_id())));
                if(effect > 0) {
                    mAdapter.remove(mPosLong);
                    MainActivity.mMsgInfoList.remove(mPosLong);
                }
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                // Shows the empty view once the last message has been deleted.
                if (MainActivity.mMsgInfoList == null || MainActivity.mMsgInfoList.size() == 0) {
                    mEmpty.setVisibility(View.VISIBLE);
                    mEmpty.invalidate();
                }
            }
        });
        popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setFocusable(true); //设置PopupWindow可获得焦点
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置非为空背景，点击外面区域，会让其消失

        int list_margin =  getResources().getDimensionPixelSize(R.dimen.list_view_margin);
        int delete_margin = getResources().getDimensionPixelSize(R.dimen.delete_image_margin);
        // Half the icon plus its margin, used to pull the icon up and to the right so it straddles
        // the row's top edge; for example, a 10 px margin and a 40 px icon give 25, so a row whose
        // top is at 300 px puts the icon at y = 275.
        int half = (delete_margin + imageSize)/2;
        Log.i(TAG,"imageSize ==> " + imageSize + ", location[1] = " + location[1] + "\n"
         + " delete_margin = " + delete_margin
         +", list_margin" + list_margin);
        // With RIGHT gravity the x offset counts inward from the right edge, so list_margin - half
        // lines the icon up with the list's right margin.
        popupWindow.showAtLocation(v, Gravity.TOP|Gravity.RIGHT, list_margin - half, location[1] - half);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onActivityCreated; it must use the same context that
        // registered the receiver.
        mContext.unregisterReceiver(receiver);
        Log.i(TAG,"onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume");
    }
}

/*
 * Shows an about page with four rows: checking for an app update, clearing local data, dialing the
 * company phone and opening feedback. Row 0 carries a status line driven by hasNewVersion. That
 * field is written by the Umeng update listener started from onCreate, and by executeMyReslut for
 * the server check. Each write triggers notifyDataSetChanged so the status redraws. Clicks are
 * dispatched by row position, so the item constants and the order of InfosStr must agree.
 */
package com.fennotec.ydac.personal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.apk.update.ApkUpdateManager;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.DataCleanManagerUtil;
import com.fennotec.ydac.utils.SystemUtils;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.WrapContentListView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutUsActivity extends BaseActivity implements ConnectServerAsyn.ConnectServerDefs, AdapterView.OnItemClickListener{
    
    private Context mContext;
    private MyListViewAdapter mAdapter;
    private WrapContentListView mListView;
    private TextView mCurrentVersion;
    /**
     * These values are row positions and must equal the indices of the matching entries in
     * InfosStr.
     */
    private final int VERSION_UPDATE_ITEM = 0x00;
    private final int CLEAR_DATA_CACHE_ITEM = 0x01;
    private final int DIAL_COMPANY_TELEPHONE_ITEM = 0x02;
    private final int FEED_BACK_ITEM = 0x03;
    private String versionUrl;
    private ApkUpdateManager apkUpdate;
    /**
     * Status codes: 0 not yet known, 1 update available, 2 up to date, 3 no Wi-Fi, 4 timed out;
     * both getView and onItemClick branch on them.
     */
    private int hasNewVersion = 0;
    /**
     * One row per entry, in this order.
     */
    private int[] InfosStr = new int[]{R.string.ydac_personal_center_app_version_update, 
        R.string.ydac_personal_center_app_data_clear, R.string.ydac_company_telephone, R.string.ydac_feedback};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomTitleBar.getTitleBar(this, R.string.ydac_personal_center_about_us, false, true);
        setContentView(R.layout.activity_about_us);

        SysApplication.getInstance().addActivity(this);
        mContext = this;
        
        mCurrentVersion = (TextView)findViewById(R.id.current_version);
        // If the version name cannot be read, the failure is logged and the label keeps its layout
        // text.
        try {
            mCurrentVersion.setText(SystemUtils.getVersionName(mContext));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        mListView = (WrapContentListView)findViewById(R.id.about_us_list_view);
        mAdapter = new MyListViewAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        apkUpdate = new ApkUpdateManager(this);
        // Passing false installs the result listener and forces an immediate check.
        UmengUpdateApk(false);
    }
    
    /**
     * Runs a silent Umeng update first. With updateChoice false it then installs a listener that
     * turns the returned status into hasNewVersion and calls forceUpdate; with true it calls
     * update without installing a listener.
     */
    private void UmengUpdateApk(boolean updateChoice) {
        UmengUpdateAgent.silentUpdate(this);
        
        if(!updateChoice) {
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                    switch (updateStatus) {
                    case 0: // has update
                        hasNewVersion = 1;
                        break;
                    case 1: // has no update
                        hasNewVersion = 2;
                        break;
                    case 2: // none wifi
                        hasNewVersion = 3;
                        break;
                    case 3: // time out
                        hasNewVersion = 4;
                        break;
                    // Unknown statuses count as up to date.
                    default:
                        hasNewVersion = 2;
                        break;
                    }
                    // Redraws row 0 so that its status text follows the new value.
                    if (mListView.getAdapter() != null && mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
    
            });
            
            UmengUpdateAgent.forceUpdate(this);
        } else {
            UmengUpdateAgent.update(this);
        }
    }
    
    /**
     * Sends the installed version name to the version URL under flag 55, with the reply handled in
     * executeMyReslut. The version is empty if it cannot be read. Returns whatever setAsync
     * reports.
     */
    private boolean getNewVersionNumber() {
        ConnectServerAsyn.setDefs(this);
        String version = "";
        try {
            version = apkUpdate.getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String params= 
            "version="+ version;
                
        return ConnectServerAsyn.setAsync(ConnectUtil.UpdateVersionUrl, this, 55, params);
    }
    
    private void goToFeedBack() {
    	Intent intent = new Intent();
        intent.setClass(this, FeedBackActivity.class);
        startActivity(intent);
        // Slides the new screen in from the right.
        this.overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
    }

    @Override
    public void executeMyReslut(String response, int execFlag) {
        switch(execFlag) {
        case 55: {
            if (!ConnectUtil.isNullOrEmpty(response)) {
                String result = UserGetDatas.getResult(response);
                Log.i("AboutUsActivity", "result = " + result);
                
                if (result.equals("1")) {
                    versionUrl = UserGetDatas.getVersionUrl(response);
                    hasNewVersion = 1;
                    Log.i("AboutUsActivity", result + ", " + versionUrl);
                } else {
                    hasNewVersion = 2;
                }
                if (mListView.getAdapter() != null && mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                ToolsUtil.show(this, R.string.ydac_no_network);
            }
            break;
        }
        default:
            break;
        }
    }

    class MyListViewAdapter extends BaseAdapter {
        public MyListViewAdapter() {
        }
        
        @Override
        public int getCount() {
            // Always four rows, one per entry of InfosStr.
            return InfosStr.length;
        }

        @Override
        public Object getItem(int position) {
            return InfosStr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            
            // Inflates the row once and caches its views in a ViewHolder tag; recycled rows reuse
            // it.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.activity_about_us_listview_item, null);

                holder = new ViewHolder();        
                holder.mRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.about_us_layout);
                holder.mTitle = (TextView)convertView.findViewById(R.id.title);
                holder.mContent = (TextView)convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            holder.mTitle.setText(InfosStr[position]);
            // Row 0 shows the update status and row 2 the phone number. Other rows hide the text
            // explicitly, since a recycled view may still be visible from row 0 or 2.
            if (position == 0) {
                holder.mContent.setVisibility(View.VISIBLE);
                if (hasNewVersion == 0) {
                    holder.mContent.setText(R.string.ydac_personal_center_app_version_check_newest);
                } else if (1 == hasNewVersion) {
                    holder.mContent.setText(R.string.ydac_personal_center_app_version_have_newest);
                } else if (2 == hasNewVersion){
                    holder.mContent.setText(R.string.ydac_personal_center_app_version_already_newest);
                } else if (3 == hasNewVersion) {
                    holder.mContent.setText(R.string.ydac_personal_center_app_version_nowifi_newest);
                }  else if (4 == hasNewVersion) {
                    holder.mContent.setText(R.string.ydac_personal_center_app_version_timeout_newest);
                } 
            } else if(2 == position){
                holder.mContent.setVisibility(View.VISIBLE);
                holder.mContent.setText(R.string.ydac_company_telephone_number);
            }else{
                holder.mContent.setVisibility(View.GONE);

            }
            
            if (-1 == position) {
                
            } else {
                // Rounded corners follow the position. With four rows, row 0 gets the top shape,
                // rows 1 and 2 the centre shape and row 3 the bottom shape. A single-row list
                // would give row 0 the all-round shape.
                if (0 == position) {
                    if (position == getCount() -1) {
                        holder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_all);
                    } else {
                        holder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_top);
                    }
                } else if (position == getCount() -1) {
                    holder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_bottom);
                } else {
                    holder.mRelativeLayout.setBackgroundResource(R.drawable.app_list_corner_round_center);
                }
            }      
            
            return convertView;
        }
    
        public class ViewHolder {
            private RelativeLayout mRelativeLayout;
            private TextView mTitle;
            private TextView mContent;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
        case VERSION_UPDATE_ITEM: {
            // Status 0 only reports that a check is pending. Statuses 1 and 3 start the Umeng
            // update flow, 4 retries the check with the listener, and 2 reports that the app is
            // already current.
            if (hasNewVersion == 0) {
                ToolsUtil.show(mContext, R.string.ydac_personal_center_app_version_check_newest);
            } else if (1 == hasNewVersion){
                UmengUpdateApk(true);
            } else if (2 == hasNewVersion){
                ToolsUtil.show(mContext, R.string.ydac_personal_center_app_version_already_newest);
            } else if (3 == hasNewVersion) {
                UmengUpdateApk(true);
            }  else if (4 == hasNewVersion) {
                UmengUpdateApk(false);
            }
            break;            
        }
        case CLEAR_DATA_CACHE_ITEM: {
            DataCleanManagerUtil.cleanApplicationData(mContext, "");
            // The toast is shown right after the cleaning call, without checking what it did.
            ToolsUtil.show(mContext, R.string.ydac_personal_center_app_data_clear_success);
            break;
        }
        case DIAL_COMPANY_TELEPHONE_ITEM: {
            // Uses the same string resource shown in row 2, so the displayed number and the dialed
            // number match.
            String companyTelephone = getResources().getString(R.string.ydac_company_telephone_number);
            Intent dialIntent= new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + companyTelephone));  
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialIntent);
            break;
        }
        case FEED_BACK_ITEM: {
        	goToFeedBack();
            break; 
        }
        default:
            break;
        }
    } 
}

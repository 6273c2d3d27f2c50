/*
 * Shows one plain message, taking its title, content and sender from the intent extras. When the
 * database holds a record with the given message_id, it marks that record read and uses the
 * record's stored fields instead. When the screen was opened from a push, leaving it also starts
 * MainActivity.
 */
package com.fennotec.ydac.mymessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.MyMessageInfo;
import com.fennotec.ydac.home.MainActivity;
import com.fennotec.ydac.litepal.dbhelper.LitePalMyMessageInfoDBHelp;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;

public class MyMessageNormalDetails extends  BaseActivity implements CustomTitleBar.OnButtonAction {
    /**
     * True when the caller set is_push; decides whether leaving this screen starts MainActivity.
     */
    private  boolean isPush = false;
    private Context mContext;

    private String title;
    private String content;
    private String sender;
    private String message_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPush = false;

        Intent intent = getIntent();
        if(intent != null ){
            Bundle bundle = getIntent().getExtras();
            if (bundle != null){
                // The same extra is read again below through hasExtra, and both reads give the
                // same value.
                isPush = bundle.getBoolean("is_push");
                message_id = bundle.getString("message_id");
            }

            if (intent.hasExtra("title")){
                title = intent.getStringExtra("title");
            }
            if (intent.hasExtra("content")){
                content = intent.getStringExtra("content");
            }
            if (intent.hasExtra("sender")){
                sender = intent.getStringExtra("sender");
            }
            if (intent.hasExtra("is_push")){
                isPush = intent.getBooleanExtra("is_push", false);
            }

        }

        // A record found in the database wins over the extras: it is marked read, given the login
        // user's phone number if it has none, saved by row id, and then supplies title, content
        // and sender.
        MyMessageInfo info = LitePalMyMessageInfoDBHelp.getInfoByMsgId(message_id);
        if (info != null){
            info.setReadStatus(1);// 1 已读取

            if (ConnectUtil.isNullOrEmpty(info.getPhone_num())){
                String phone_num = SysApplication.getInstance().getLoginUser();
                info.setPhone_num(phone_num);
            }
            info.update(info.getId());

            title = info.getTitle();
            content = info.getContent();
            sender = info.getSender();
        }


        // Uses title after the database lookup, so the bar shows the stored title whenever a
        // record was found.
        CustomTitleBar.getTitleBar(MyMessageNormalDetails.this, title ,  false, true);
        CustomTitleBar.setDefs(this);
        setContentView(R.layout.my_message_normal_details);

        mContext = MyMessageNormalDetails.this;
        SysApplication.getInstance().addActivity(MyMessageNormalDetails.this);

        initUI();
    }

    private void initUI(){
        TextView mContent = (TextView) findViewById(R.id.content);
        mContent.setText(content);

        TextView mSender = (TextView) findViewById(R.id.sender);
        mSender.setText(sender);
    }


    @Override
    public void onBackPressed() {
        // Starts MainActivity before the normal back handling finishes this screen, so a message
        // opened from a push leads on to the home screen.
        if (isPush){
            final Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public void executeLeftAction() {
        // For a message opened from a push, the title bar's left button starts MainActivity;
        // otherwise it does nothing here.
        if (isPush){
            final Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void executeRightAction() {

    }
}

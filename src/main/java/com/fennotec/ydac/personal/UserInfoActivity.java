/*
 * Shows the logged-in user's profile as a list and lets the user change the avatar and gender
 * here, or open UserInfoEditActivity for the other rows. Each onStart reloads the profile from the
 * LitePal database into mUserInfo and hands it to the list adapter. Gender, picked in a dialog,
 * and avatar, taken from the gallery or the camera and then passed through CropImageActivity, are
 * sent with flag 52 through ConnectServerAsyn. The reply comes back in executeMyReslut. The
 * isGender and isAvatar flags are set just before a request so that this shared callback knows
 * what to store locally when the server answers "1".
 */
package com.fennotec.ydac.personal;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.adapter.UserInfoListAdapt;
import com.fennotec.ydac.asyn.ConnectServerAsyn;
import com.fennotec.ydac.bean.UserProfileInfo;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserProfileInfoDBHelp;
import com.fennotec.ydac.service.UserGetDatas;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.ToolsUtil;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.WrapContentListView;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

public class UserInfoActivity extends BaseActivity implements 
		AdapterView.OnItemClickListener, ConnectServerAsyn.ConnectServerDefs {
	
	/**
	 * Bundle key under which mUserInfo is kept across activity recreation.
	 */
	private final String STATE_INFO = "state_info"; 
	
	private WrapContentListView mListView;
	
	private UserInfoListAdapt mAdapter; 
	
	private UserProfileInfo mUserInfo; 

	private int selectSex = 0; // 女0，男1
	
	/**
	 * isGender and isAvatar are set just before a request is sent, read in executeMyReslut, and
	 * both reset after every flag-52 response, including failures.
	 */
	private boolean isGender = false; 
	
	private boolean isAvatar = false; 
	
	private boolean isName = false; 
	
	private static final int MSG_READ_DB = 0; 
	
	/**
	 * Request code for UserInfoEditActivity; when it returns RESULT_OK, onActivityResult rereads
	 * the database so the list shows the edited value.
	 */
	private final int FLAG_MODIFY_INFO = 0x0000004; 
	
	/**
	 * List positions handled on this screen; any other position opens the editor with the position
	 * as "user_info_pos", which the editor uses as an index into its title array.
	 */
	private final int LIST_ITEM_AVATAR = 0; 
	
	private final int LIST_ITEM_GENDER = 2; 
	
	/**
	 * Refreshes the list and closes the progress dialog when a MSG_READ_DB message arrives on the
	 * main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) { 
            switch (msg.what) { 
	            case MSG_READ_DB: 
	            	refreshListView();
	            	hideProgress();
	            	break; 
            } 
		}
	}; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomTitleBar.getTitleBar(this, R.string.ydac_personal_center_user_info, false, true);
		setContentView(R.layout.activity_user_info);
		SysApplication.getInstance().addActivity(this);
		initUI();
		
		// onStart runs after this and replaces mUserInfo with the database copy, so the restored
		// object only fills the list until then.
		if (savedInstanceState != null) {
			mUserInfo = new UserProfileInfo(); 
			this.mUserInfo = savedInstanceState.getParcelable(STATE_INFO);
		}
		refreshListView();
		
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the user's current UserProfileInfo information 
        outState.putParcelable(STATE_INFO, mUserInfo); 
        Log.i("UserInfoActivity", "onSaveInstanceState"); 
    }

	private void initUI() {
		mListView = (WrapContentListView) findViewById(R.id.user_info_list_view); 
		
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("UserInfoActivity", "onResume"); 
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("UserInfoActivity", "onStart"); 
		readDatabase();
	}
	
	/**
	 * Preselects the stored gender, so mUserInfo must be non-null here. The tapped index is sent
	 * unchanged as the gender value: with "女" at 0 and "男" at 1, tapping index 1 while selectSex
	 * is 0 sends "gender"="1".
	 */
	private void modifyGender() {
		AlertDialog.Builder builder= new AlertDialog.Builder(this); 
		// 指定下拉列表的显示数据 
		builder.setTitle("性别");
		final String sex[]={"女","男"}; 
		builder.setSingleChoiceItems(sex, mUserInfo.getGender(), 
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
						
						// selectSex is compared, not the stored gender; the two are the same after
						// a load, and executeMyReslut re-syncs them after each answer.
						if (selectSex == which) {
							ToolsUtil.show(UserInfoActivity.this, 
									R.string.ydac_not_change_because_is_same);
						} else {
							selectSex = which;
							isGender = true; 
							modifyUserInfo("gender", String.valueOf(which));
						}
					}
				});
		builder.show(); 
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		
		if (position == LIST_ITEM_AVATAR) {
			showChooseToSetAvatar();
		} else if (position == LIST_ITEM_GENDER) {
			modifyGender();
		} else {
			Intent intent = new Intent(); 
			intent.setClass(this, UserInfoEditActivity.class);
			intent.putExtra("user_info_pos", position);
			// 启动Activity并要求返回结果
			startActivityForResult(intent, FLAG_MODIFY_INFO);
			overridePendingTransition(R.anim.ydac_slide_in_right, R.anim.ydac_slide_out_left);
		}
	}

	/**
	 * Builds a form body of the login phone number, the field name and the value, then starts the
	 * request. The result returns to executeMyReslut with flag 52. The progress dialog opens only
	 * if setAsync reports that the request started.
	 */
	private void modifyUserInfo(String parameter, String value) {
		// Registers this activity as the receiver of the asynchronous result before the request
		// starts.
		ConnectServerAsyn.setDefs(this);
		String userName = SysApplication.getInstance().getLoginUser();

		// 自定义用户信息修改接口 
		String request = "phone_num=" + userName + "&any=" + parameter + 
				"&value=" + value; 
		boolean isExecute = ConnectServerAsyn.setAsync(
				ConnectUtil.PersonalModifyUserInfoURL, this,
				52, request);

		if (isExecute) {
			showProgress(getResources().getString(R.string.submiting),
					getResources().getString(R.string.please_loading), false);
		}
	}
	
	@Override
	public void executeMyReslut(String result, int execFlag) {
		switch (execFlag) {
			case 52: 
				if (!ConnectUtil.isNullOrEmpty(result)) {
					// 表单解析返回值，提取result,判断更新结果 
					String mResult = UserGetDatas.getResult(result);
					// On "1", a gender change stores selectSex. Any other change runs the avatar
					// branch if isAvatar is set, then notifies the adapter and broadcasts the
					// refresh action.
					if (mResult.equals("1")) { 
						ToolsUtil.show(this, R.string.ydac_modify_success);
						if (isGender) { 
							mUserInfo.setGender(selectSex);
							
							// Gender 0 is the int default, so setToDefault marks the field and
							// LitePal's update writes the 0 instead of skipping it.
							if (selectSex == 0) {
								mUserInfo.setToDefault("gender");
							}
							
							// Inserts a new row when no profile is stored for the login user;
							// otherwise updates the row by mUserInfo's id.
							if (LitePalUserProfileInfoDBHelp.isNullByUserId(SysApplication.getInstance().getLoginUser())) {
								mUserInfo.save();
							} else {
								mUserInfo.update(mUserInfo.getId());
							}
							
							if (mListView.getAdapter() == null || mAdapter == null) {
								mAdapter = new UserInfoListAdapt(this, mUserInfo);
								mListView.setAdapter(mAdapter);
							} else {
								mAdapter.addValue(mUserInfo);
							}
						} else { 
							if (isAvatar) { 
								// Clears the image loader's memory cache so an avatar URL that is
								// already cached is loaded again.
								ImageLoader.getInstance().clearMemoryCache(); 
								String avatar = UserGetDatas.getAvatarResult(result); 
								if (!ConnectUtil.isNullOrEmpty(avatar)) {
									mUserInfo.setAvatar(avatar);
								}
								if (LitePalUserProfileInfoDBHelp.isNullByUserId(SysApplication.getInstance().getLoginUser())) {
									mUserInfo.save();
								} else {
									mUserInfo.update(mUserInfo.getId());
								}
								
								if (mListView.getAdapter() == null || mAdapter == null) {
									mAdapter = new UserInfoListAdapt(this, mUserInfo);
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.addValue(mUserInfo);
								}
							} 
							mAdapter.notifyDataSetChanged(); 
							Intent intent = new Intent(); 
							intent.setAction("com.fennotec.ydac.updateAvatarRefresh");
							intent.putExtra("needUpdate", true);
							sendBroadcast(intent);
						}
					} else if (mResult.equals("2")) { 
						ToolsUtil.show(this, R.string.ydac_not_change_because_is_same);
					} else { 
						ToolsUtil.show(this, R.string.ydac_modify_failure);
					}
					// Puts selectSex back to the stored gender after every answer. Example: stored
					// 0, user picks 1 and the server fails, so selectSex returns to 0 and picking
					// 1 again is not treated as "same".
					selectSex = mUserInfo.getGender(); 
				} else { 
					ToolsUtil.show(this, R.string.ydac_no_network);
				}
				// 本次修改已处理完，下次修改重新标记
				isGender = false;
				isAvatar = false;

				hideProgress();
			break;
		}
	}
	
	/**
	 * The positive button opens the gallery with request code 6. The negative button opens the
	 * camera with request code 5, writing its output to a file under FILE_PIC_SCREENSHOT.
	 */
	public void showChooseToSetAvatar() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(R.string.ydac_please_choose);
		builder.setPositiveButton(R.string.ydac_mobile_pic, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_PICK);
						intent.setType("image/*");
						startActivityForResult(intent, 6);
					}
				});
		builder.setNegativeButton(R.string.ydac_camera_pic, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String state = Environment.getExternalStorageState(); 
						// The camera writes to external storage, so nothing starts unless the
						// storage is mounted.
						if (state.equals(Environment.MEDIA_MOUNTED)) {
							Intent intent; 
							try {
								localTempImageFileName="";
								// Names the capture after the current time in milliseconds, for
								// example "1500000000000.png". It is kept in the static field so
								// onActivityResult can rebuild the same path.
								localTempImageFileName = ""
										+ (new Date()).getTime() + ".png";
								File filePath = ToolsUtil.FILE_PIC_SCREENSHOT; 
								if (!filePath.exists()) {
									filePath.mkdirs(); 
								}
					 
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File f = new File(filePath, localTempImageFileName);
						
								Uri u = Uri.fromFile(f);
								intent.putExtra("orientation", 0);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
								startActivityForResult(intent, 5);
							} catch (ActivityNotFoundException e) {
								ToolsUtil.show(UserInfoActivity.this, "没有可用的相机");
							}
						} else {
							ToolsUtil.show(UserInfoActivity.this, R.string.ydac_no_sd);
						}
					}
				});
		builder.create().show();
	}
	
	/**
	 * Static, so the captured file name is still available if a new instance of the activity
	 * receives the camera result in the same process.
	 */
	private static String localTempImageFileName = "";
	
	private Bitmap photo;
	
	/**
	 * Routes by request code: 5 passes the captured file to cropping, 6 resolves the picked
	 * image's path and passes it to cropping, and 7 decodes the cropped file and sends it as a
	 * Base64 avatar. Cancelled results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			// The camera result is read from the file given as EXTRA_OUTPUT, not from data, so
			// this branch runs before the null check on data.
			if (requestCode == 5) {
				File f = new File(ToolsUtil.FILE_PIC_SCREENSHOT, localTempImageFileName);
				
				Intent intent = new Intent(this, CropImageActivity.class); 
				
				intent.putExtra("path", f.getAbsolutePath());
				startActivityForResult(intent, 7);
            } else if (FLAG_MODIFY_INFO == requestCode 
            		&& resultCode == RESULT_OK) {
            	readDatabase();
            }
			
			if (data != null) {
				if (requestCode == 6) {
					Uri uri = data.getData();
		            // A content URI has an authority and is resolved through the MediaStore DATA
		            // column; a URI without one, such as a file URI, is used through getPath
		            // directly.
		            if (uri != null && !TextUtils.isEmpty(uri.getAuthority())) {
		                Cursor cursor = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		                if (null == cursor) {
		                    Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
		                    return;
		                }
		                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		                // The path is null when the cursor has no row or the DATA column is
		                // absent.
		                String path = cursor.moveToFirst() && index != -1 ? cursor.getString(index) : null;
		                cursor.close();
		                if (null == path) {
		                    Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
		                    return;
		                }
		                Intent intent = new Intent(this, CropImageActivity.class); 
				        intent.putExtra("path", path);
						startActivityForResult(intent, 7);
		            } else  if (uri != null) {
		            	Intent intent = new Intent(this, CropImageActivity.class); 
				        intent.putExtra("path", uri.getPath());
						startActivityForResult(intent, 7);
		            } else {
		            	ToolsUtil.show(this, "获取图片路径失败，请重试");
		            }
				} else if (requestCode == 7) {
					Bundle extras = data.getExtras(); 
					if (extras != null) {
						String path = data.getStringExtra("path"); 
						Log.i("UserInfoActivity", "截取到的图片路径是 = " + path);
						photo = BitmapFactory.decodeFile(path);
						// isAvatar must be set before the request so that the flag-52 answer takes
						// the avatar branch.
						isAvatar = true;
						modifyUserInfo("avatar", ToolsUtil.bitmapToBase64(photo));
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	InputStream isBm; 
	
	/**
	 * Runs on the main thread from onStart and after an edit returns. The list keeps its old
	 * contents if the lookup gives null.
	 */
	private void readDatabase() { 
		String phone_num = SysApplication.getInstance().getLoginUser();
		Log.w("readDatabase", phone_num);
		mUserInfo = LitePalUserProfileInfoDBHelp.getInfoByUserId(phone_num);
		refreshListView(); 
	}
	
	/**
	 * Also re-syncs selectSex with the loaded gender. A new adapter is built only when none is
	 * attached; otherwise the existing one receives the new object through addValue.
	 */
	private void refreshListView() {
		if (mUserInfo != null) {
			selectSex = mUserInfo.getGender();
			if (mListView.getAdapter() == null || mAdapter == null) {
				mAdapter = new UserInfoListAdapt(this, mUserInfo);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.addValue(mUserInfo);
			}
		}
	}
}

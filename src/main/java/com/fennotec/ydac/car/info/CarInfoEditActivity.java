/*
 * Lets the user edit one field of a car record (plate number, mileage, purchase date, price or
 * frame number) and returns the edited value to the calling screen as a string. onCreate reads the
 * field index from the "car_info" extra and the record from the "user_car_info" extra. If no
 * record was passed, it looks one up in the database by the logged-in user. initUI then shows and
 * pre-fills only the widgets that field needs. executeRightAction, the title bar's save button,
 * validates the input for that field, puts it under "result" with RESULT_OK and closes through
 * SysApplication. mDate is shared between the date setup, the picker listener and the save step.
 */
package com.fennotec.ydac.car.info;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennotec.ydac.BaseActivity;
import com.fennotec.ydac.R;
import com.fennotec.ydac.SysApplication;
import com.fennotec.ydac.bean.UserCarInfo;
import com.fennotec.ydac.litepal.dbhelper.LitePalUserCarInfoDBHelp;
import com.fennotec.ydac.utils.ConnectUtil;
import com.fennotec.ydac.utils.Constants;
import com.fennotec.ydac.view.datetimepicker.CommonDateTimePicker;
import com.fennotec.ydac.view.datetimepicker.CommonDateTimePicker.DateLimit;
import com.fennotec.ydac.view.datetimepicker.CommonDateTimePicker.Mode;
import com.fennotec.ydac.view.datetimepicker.CommonDateTimePicker.OnDateTimeChangedListener;
import com.fennotec.ydac.view.ui.CustomTitleBar;
import com.fennotec.ydac.view.ui.CustomTitleBar.OnButtonAction;
import com.fennotec.ydac.wheelview.StrericWheelAdapter;
import com.fennotec.ydac.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class CarInfoEditActivity extends BaseActivity implements OnButtonAction {
  
  /**
   * Field indices into mTitle. SelectId is compared against them in both initUI and
   * executeRightAction, so each value must match its title's position in the array. Index 0, the
   * family entry, has no constant and falls through to the default branches.
   */
  private final int LIST_ITEM_NUMBER = 1;
  private final int LIST_ITEM_FRAME_NUMBER = 5;
  private final int LIST_ITEM_DATE = 3;
  private final int LIST_ITEM_PRICE = 4;
  private final int LIST_ITEM_MILEAGE = 2;
  
  /**
   * Title string resources ordered by field index. The entry at SelectId becomes both the title
   * bar text and the edit box hint.
   */
  private Integer[] mTitle = new Integer[]{R.string.ydac_car_user_info_family,              
                                           R.string.ydac_car_user_info_number,
                                           R.string.ydac_car_user_info_mileage,
                                           R.string.ydac_car_user_info_date,
                                           R.string.ydac_car_user_info_price,
                                           R.string.ydac_car_user_info_frame_number};
  
  private CommonDateTimePicker mCommonDateTimePicker;
  private DatePicker mDatePicker;
  private TimePicker mTimePicker;
  private TextView mHint;  
  private EditText mEditText;
  /**
   * Index of the field being edited. It defaults to 1, the plate number, when the caller passes no
   * "car_info" extra.
   */
  private int SelectId = 1;
  private UserCarInfo mUserCarInfo;
  private LinearLayout mLinearLayout,mCarBrandLayout;
  /**
   * Purchase date. initUI seeds it from the stored buy time, the picker listener overwrites it,
   * and the save step formats it into the result. It keeps the current moment when no valid stored
   * date exists.
   */
  private Calendar mDate = Calendar.getInstance();
  // 车牌号前2位
  private WheelView mAbbreviatedCn,mAbbreviatedWd;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SysApplication.getInstance().addActivity(this);
    // 取参数值
    Intent intent = getIntent();
    if (intent != null) {
      if (intent.hasExtra("car_info")) {
        this.SelectId = intent.getIntExtra("car_info", 1);
      }      
      if (intent.hasExtra("user_car_info")){
            mUserCarInfo = new UserCarInfo();
            // If the parcelable extra is absent or null, mUserCarInfo ends up null and the
            // database lookup below supplies the record instead.
            mUserCarInfo = intent.getParcelableExtra("user_car_info");
          }
    }
    // getTitleBar returns the right-hand text view, which is relabelled as the save button. This
    // class implements OnButtonAction, whose right action performs the save.
    TextView rightText = CustomTitleBar.getTitleBar(this, mTitle[SelectId], false, false);
    CustomTitleBar.setDefs(this);
    rightText.setText("保存");
    rightText.setBackgroundResource(R.drawable.bg_text_count);    
    setContentView(R.layout.user_car_edit_details);
    // Fallback record for the logged-in user when none was passed in. It may still be null, so
    // each branch of initUI that reads it checks for null first.
    if(mUserCarInfo == null){
       String user_id = SysApplication.getInstance().getLoginUser().toString();
       mUserCarInfo = LitePalUserCarInfoDBHelp.getInfoByUserId(user_id);
    }
    initUI();
  }
  
  /**
   * 功能描述：初始化界面
   */
  private void initUI(){
        mCarBrandLayout = (LinearLayout) findViewById(R.id.car_brand_num_layout);
        mAbbreviatedCn = (WheelView) findViewById(R.id.abbreviated_cn);
        mAbbreviatedWd = (WheelView) findViewById(R.id.abbreviated_wd);
        // 购车日期
        mLinearLayout = (LinearLayout) findViewById(R.id.root_linearlayout);
        mDatePicker = (DatePicker) findViewById(R.id.date_picker);
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        // 提示及输入框
        mHint = (TextView) findViewById(R.id.user_car_text_hint);
        mEditText = (EditText) findViewById(R.id.edit_text);
        mEditText.setHint(mTitle[SelectId]);
        // Only the widgets for the selected field are shown. Every case that touches the layout's
        // date and time pickers hides them, and the date case builds its own picker instead.
        switch (SelectId) {
        case LIST_ITEM_NUMBER:
            mCarBrandLayout.setVisibility(View.VISIBLE);
            // 车牌省简称
            mAbbreviatedCn.setVisibleItems(5);
            mAbbreviatedCn.setCyclic(false);
            mAbbreviatedCn.setAdapter(new StrericWheelAdapter(Constants.abbreviated_CN));
            mAbbreviatedCn.setInterpolator(new AnticipateOvershootInterpolator());
            // 车牌市简称
            mAbbreviatedWd.setVisibleItems(5);
            mAbbreviatedWd.setCyclic(false);
            mAbbreviatedWd.setAdapter(new StrericWheelAdapter(Constants.abbreviated_WD));
            mAbbreviatedWd.setInterpolator(new AnticipateOvershootInterpolator());
            mEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(5)//只能输入5个字符
            });
            mDatePicker.setVisibility(View.GONE);
            mTimePicker.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            Drawable img = getResources().getDrawable(R.drawable.ic_car_num);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            mEditText.setCompoundDrawables(img, null, null, null);
            // 默认选中的省份简称
            mAbbreviatedCn.setCurrentItem(11);
            if (mUserCarInfo!=null && !ConnectUtil.isNullOrEmpty(mUserCarInfo.getCar_no())) {
               String carNo = mUserCarInfo.getCar_no().toString();
               // A stored plate is split only when it has exactly 7 characters and its last five
               // pass isCarNO. Character 0 selects the first wheel, character 1 the second wheel,
               // and characters 2 to 6 fill the edit box.
               if (carNo.length() == 7) { // 车牌号为7位(如:ta123a5)
                  if (isCarNO(mUserCarInfo.getCar_no().substring(2))) {
                     String firstStr = mUserCarInfo.getCar_no().substring(0, 1);
                     String secStr = mUserCarInfo.getCar_no().substring(1, 2);
                     String noStr = mUserCarInfo.getCar_no().substring(2);
                     Log.i("", "1 => " + firstStr + ",2 => " + secStr + ",3 => " + noStr);
                     mEditText.setText(noStr);
                     // Linear search over each wheel's entries. With no match, the wheel keeps its
                     // current item instead of failing.
                     for (int i = 0; i < Constants.abbreviated_CN.length; i ++) {
                        if (Constants.abbreviated_CN[i].equals(firstStr)){
                           mAbbreviatedCn.setCurrentItem(i);
                           break;
                        }
                     }
                     for (int i = 0; i < Constants.abbreviated_WD.length; i ++) {
                        if (Constants.abbreviated_WD[i].equals(secStr)){
                           mAbbreviatedWd.setCurrentItem(i);
                           break;
                        }
                     }
                  }
               }           
            }
            mHint.setText("请填写车牌号后5位（格式：由数字和字母组成，不区分大小写，车牌号前2位请在上面选择）");
            break;
        case LIST_ITEM_FRAME_NUMBER:
            Drawable img_frame = getResources().getDrawable(R.drawable.ic_car_frame_no);
            img_frame.setBounds(0, 0, img_frame.getMinimumWidth(), img_frame.getMinimumHeight());
            mEditText.setCompoundDrawables(img_frame, null, null, null);
            // A stored frame number of "0" is treated as unset, leaving the box empty for fresh
            // input.
            if (mUserCarInfo!=null && !ConnectUtil.isNullOrEmpty(mUserCarInfo.getCar_frame_no())
                   && !mUserCarInfo.getCar_frame_no().equals("0")) {

                mEditText.setText(mUserCarInfo.getCar_frame_no().toString().trim());
            }
            mEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(6)//只能输入6个字符
            });
            mDatePicker.setVisibility(View.GONE);
            mTimePicker.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mHint.setText("请填写车架号（格式：必须为6位由数字和字母组成）");
            break;
        case LIST_ITEM_DATE:
           mHint.setText("请选择购车日期时间.");
           mEditText.setVisibility(View.GONE);
           mDatePicker.setVisibility(View.GONE);
           mTimePicker.setVisibility(View.GONE);      
           List<String> dt = new ArrayList<String>();  
           String str = "";
           if (mUserCarInfo!=null) {
              str = mUserCarInfo.getBuy_time();
           }
           if (str != null && !ConnectUtil.isNullOrEmpty(str)){
              StringTokenizer token = new StringTokenizer(str,"-");
              while (token.hasMoreTokens()){       
                dt.add(token.nextToken().trim());  
            }
           }
           // The buy time must split on dashes into exactly three parts, otherwise mDate keeps its
           // current value. The month part is 1-based in the string, so a part of "3" becomes
           // Calendar month index 2.
           if (dt!=null && dt.size() ==3) {
              // yyyy-MM-dd
              mDate.set(Calendar.YEAR, Integer.parseInt(dt.get(0)));
              mDate.set(Calendar.MONTH, (Integer.parseInt(dt.get(1)) - 1));
              mDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dt.get(2)));
           }
           // Year range passed to the picker runs from 1920 to 2100.
           DateLimit minLimit = new DateLimit(1920, 1, 1, 1, 1);
           DateLimit maxLimit = new DateLimit(2100, 12, 1, 1, 1);
           mCommonDateTimePicker = new CommonDateTimePicker(this, mDate,
                    minLimit, maxLimit);
           mCommonDateTimePicker.setDateMode(Mode.YY_MM_DD);
           // Each picker change is written straight into mDate, with the month passed on
           // unchanged, so the save step reads whatever the picker last reported. Seconds are
           // zeroed.
           mCommonDateTimePicker.setOnDateTimeChangedListener(new OnDateTimeChangedListener() {
                @Override
                public void onDateTimeChanged(CommonDateTimePicker view,
                        int year, int month, int day, int hour, int minute) {
                    mDate.set(Calendar.YEAR,year);
                    mDate.set(Calendar.MONTH,month);
                    mDate.set(Calendar.DAY_OF_MONTH,day);
                    mDate.set(Calendar.HOUR_OF_DAY,hour);
                    mDate.set(Calendar.MINUTE,minute);
                    mDate.set(Calendar.SECOND,0);
                }
            });
           // The picker is added at run time to the root layout, full width, with its height
           // wrapping its content.
           WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
           lp.gravity = Gravity.TOP;
           lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
           lp.width = WindowManager.LayoutParams.MATCH_PARENT;
           mLinearLayout.addView(mCommonDateTimePicker, lp);
           break;
        case LIST_ITEM_PRICE:
           Drawable img_price = getResources().getDrawable(R.drawable.ic_price);
           img_price.setBounds(0, 0, img_price.getMinimumWidth(), img_price.getMinimumHeight());
           mEditText.setCompoundDrawables(img_price, null, null, null);
           if (mUserCarInfo!=null && !ConnectUtil.isNullOrEmpty(mUserCarInfo.getPrice())
              && !mUserCarInfo.getPrice().equals("0")) {
               mEditText.setText(mUserCarInfo.getPrice().toString().trim());
           }
           mEditText.setFilters(new InputFilter[] {
               new InputFilter.LengthFilter(12)//只能输入12个字符
           });
           mDatePicker.setVisibility(View.GONE);
           mTimePicker.setVisibility(View.GONE);
           mEditText.setVisibility(View.VISIBLE);
           // Together with the 12-character limit, the number input type bounds what can be typed.
           // TYPE_CLASS_NUMBER without the decimal flag gives no decimal point.
           mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
           mHint.setText("请填写购买价格（单位：元）");
           break;
        case LIST_ITEM_MILEAGE:
           Drawable img_mileage = getResources().getDrawable(R.drawable.ic_mileage);
           img_mileage.setBounds(0, 0, img_mileage.getMinimumWidth(), img_mileage.getMinimumHeight());
           mEditText.setCompoundDrawables(img_mileage, null, null, null);
           // getMile is concatenated with an empty string so the same empty and zero checks work
           // on its text form. A stored mileage of 0 leaves the box empty.
           if (mUserCarInfo!=null && !ConnectUtil.isNullOrEmpty("" + mUserCarInfo.getMile())
              && !("" + mUserCarInfo.getMile()).equals("0")) {
               mEditText.setText("" + mUserCarInfo.getMile());
           }
           mEditText.setFilters(new InputFilter[] {
               new InputFilter.LengthFilter(8)//只能输入8个字符
           });
           mDatePicker.setVisibility(View.GONE);
           mTimePicker.setVisibility(View.GONE);
           mEditText.setVisibility(View.VISIBLE);
           mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
           mHint.setText("请填写里程，不超过99999公里（单位：公里）");
          break;
        // Index 0 and any other value get no field-specific setup.
        default:
          break;
        }
  }
  
  /**
   * Validates the input for the current field and, on success, returns it to the caller. On
   * failure it sets an error on the edit box, focuses it and returns without closing, so the user
   * can correct the value.
   */
  @Override
  public void executeRightAction() {
     String str;
     // 处理保存事件
     if (this.SelectId == LIST_ITEM_DATE) {
        StringBuffer sb = new StringBuffer();
        // The month is converted back to 1-based and no zero padding is applied. A Calendar month
        // index of 2 with day 8 gives "3" and "8" for the last two parts.
        sb.append(String.format("%d-%d-%d", mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH) + 1, mDate.get(Calendar.DAY_OF_MONTH)));
        str = sb.toString();
     } else if (this.SelectId == LIST_ITEM_NUMBER) {
        // 车牌号要进行校验5位车牌(包含数字、字母)
        StringBuilder sb = new StringBuilder();
        // The plate is assembled as the first wheel's entry, then the second wheel's entry, then
        // the typed text upper-cased. Typing "ab12c" yields the two wheel strings followed by
        // "AB12C".
        sb.append(Constants.abbreviated_CN[mAbbreviatedCn.getCurrentItem()]);
        sb.append(Constants.abbreviated_WD[mAbbreviatedWd.getCurrentItem()]);
        String oldStr = mEditText.getText().toString().trim();
        // The empty check comes first, so isCarNO only ever sees non-empty text.
        if (ConnectUtil.isNullOrEmpty(oldStr)) {
           mEditText.setError("数据为空，请重新输入");
           mEditText.setFocusable(true);
           mEditText.requestFocus();
           return;
        }
        if (!isCarNO(oldStr)) {
           mEditText.setError("数据格式不正确，必须为5位由数字和字母组成，请重新输入");
           mEditText.setFocusable(true);
           mEditText.requestFocus();
           return;
        }
        sb.append(oldStr.toUpperCase(Locale.getDefault()));
        str = sb.toString();
     } else if (this.SelectId == LIST_ITEM_FRAME_NUMBER) {
        String oldStr = mEditText.getText().toString().trim();
        if (ConnectUtil.isNullOrEmpty(oldStr)) {
           mEditText.setError("数据为空，请重新输入");
           mEditText.setFocusable(true);
           mEditText.requestFocus();
           return;
        }
        if (!isCarFrameNO(oldStr)) {
           mEditText.setError("数据格式不正确，必须为6位由数字和字母组成，请重新输入");
           mEditText.setFocusable(true);
           mEditText.requestFocus();
           return;
        }
        // Frame numbers are upper-cased with the default locale before being returned.
        str = oldStr.toUpperCase(Locale.getDefault());
     } else if (this.SelectId == LIST_ITEM_PRICE) {
        // After the zero check, leading zeros are stripped, so "00350" is returned as "350".
        // Rejecting all-zero input first means the stripping never leaves an empty string.
        String oldStr = mEditText.getText().toString().trim();
        // A price of only zeros, such as "0" or "000", is rejected as an empty price.
        if (ConnectUtil.isNullOrEmpty(oldStr) || oldStr.matches("0+")) {
           mEditText.setError("数据为空或小于0值，请重新输入");
           mEditText.setFocusable(true);
           mEditText.requestFocus();
           return;
        }
        // 去掉价格前面的'0'
        str = oldStr.replaceFirst("^0*","");
     } else {
        // This branch covers mileage and the unhandled index 0. The text is parsed as an int and
        // must be positive, so "12000" passes while "0" is rejected.
        str = mEditText.getText().toString().trim();
        if (ConnectUtil.isNullOrEmpty(str) || Integer.parseInt(str) <= 0) {
           mEditText.setError("数据为空或小于0值，请重新输入");
           mEditText.setFocusable(true);
           mEditText.requestFocus();
           return;
        }
     }
     // setResult is called before the activity closes, so the caller receives the "result" value
     // once this screen is gone.
     Intent intent = new Intent();
     intent.setClass(this, UserCarInfoActivity.class);
     intent.putExtra("result", str);
     setResult(RESULT_OK, intent);
     SysApplication.getInstance().onBack();
  }
  
  /**
   * The left title bar action does nothing here.
   */
  @Override
  public void executeLeftAction() {
  }

}

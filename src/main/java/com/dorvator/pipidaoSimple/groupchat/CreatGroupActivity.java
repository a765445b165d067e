/*
 * Screen that creates a chat group from a name, an introduction, optional picked members and the
 * device location. A one-shot location fix fills lat_X/lng_Y, and onActivityResult fills
 * newmembers, allid and the avatar row from the member picker's result. On submit, createHXGroup
 * creates the group on the Hyphenate chat server on a worker thread. Back on the UI thread,
 * createNewGroup then registers the new group id with the app server, and getGroupAllUser caches
 * the members' nicknames and avatars. Whatever location and member values exist at submit time are
 * sent, so they stay empty strings or an empty array if the fix or the pick has not arrived.
 * showDateTime is a separate picker dialog that keeps a start time (tv_creattime) before an end
 * time (tv_losetime).
 */
package com.dorvator.pipidaoSimple.groupchat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.exceptions.HyphenateException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.activity.MainActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;
import com.dorvator.pipidaoSimple.views.RoundImageView;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own back and submit buttons, both routed through onClick by view id.
 */
public class CreatGroupActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "CreatGroupActivity";
    private Button btn_back,btn_submit;
    private EditText et_name,et_introduction;
    private MyProcessDialog myProcessDialog;
    private AMapLocationListener mLocationListener;
    private AMapLocationClient mlocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private ProgressDialog progressDialog;
    /**
     * Latitude and longitude stay empty strings until a location callback reports error code 0,
     * and they are sent as zbx/zby in that form.
     */
    private String lat_X = "",lng_Y = "",strlocation = "1";
    private LinearLayout linearLayout;
    /**
     * Maps a member id to its avatar path. It is never cleared, so entries from earlier picks
     * remain, and the avatar loop looks faces up here by id.
     */
    private Map<String,String> map = new HashMap<String, String>();
    private List<String> ids,faces;
    private int checkNum;
    /**
     * After a pick, id holds the ids each prefixed by "|", and allid holds the same text without
     * the leading "|". allid is the value sent to the app server as groupuser.
     */
    private String id = "",allid = "";
    /**
     * Initial members passed to createGroup; it stays an empty array when no members were picked.
     */
    private String newmembers[] = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creatgroup);

        // Shared progress dialog: createNewGroup shows it when its request starts, and the
        // success, failure and HTTP callbacks dismiss it.
        myProcessDialog = new MyProcessDialog(this,getResources().getString(R.string.progressdialog));

        initView();

    }

    private void initView() {

        linearLayout = (LinearLayout) findViewById(R.id.creatgroup_activity_linearlayout);

        // Captured once here, so showDateTime presets its time picker to the time this screen was
        // created, not the time the dialog opens.
        calendar = Calendar.getInstance();

        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // An error code of 0 is the location library's success; any other code only logs
                // and leaves the previous coordinates in place.
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        //定位成功回调信息，设置相关消息
                        lat_X = String.valueOf(amapLocation.getLatitude());//获取纬度
                        lng_Y = String.valueOf(amapLocation.getLongitude());//获取经度

                        Log.e(TAG, "lat=" + lat_X + "  lng_Y=" + lng_Y);

                    } else {
                        //显示错误信息ErrCode是错误码，errInfo是错误信息
                        Log.e("AmapErr", "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo());

                    }
                }
            }
        };

        // Built with the application context and released in onDestroy through stopLocation and
        // onDestroy.
        mlocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mlocationClient.setLocationListener(mLocationListener);

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        btn_back = (Button) findViewById(R.id.creatgroup_btn_back);
        btn_back.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.creatgroup_btn_submit);
        btn_submit.setOnClickListener(this);

        et_name = (EditText) findViewById(R.id.creategroup_et_name);
        et_introduction = (EditText) findViewById(R.id.creategroup_et_introduction);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.creatgroup_btn_back://返回键
                Log.e(TAG, "creatgroup_btn_back");
                this.finish();
                break;
            case R.id.creatgroup_btn_submit://保存
                Log.e(TAG, "creatgroup_btn_submit");
                // An empty stored user id is treated as not logged in, so no group is created.
                if ("".equals(MySharedPreferences.getUserId())){
                    ToastUtil.showlong(this,this.getResources().getString(R.string.toast_nologin));
                }else {
                    // Both fields must be non-blank after trimming. The name is passed trimmed,
                    // but the introduction is passed as typed.
                    if (!et_name.getText().toString().trim().equals("")){
                        if (!et_introduction.getText().toString().trim().equals("")){
                            createHXGroup(et_name.getText().toString().trim(),et_introduction.getText().toString());
                        }else {
                            ToastUtil.showlong(this,"请输入团简介");
                        }

                    }else {
                        ToastUtil.showlong(this,"请输入团名称");
                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result is read as a member pick carrying parallel
        // "ids" and "faces" lists, where index i of faces belongs to index i of ids.
        if (resultCode == RESULT_OK) {
            ids = data.getStringArrayListExtra("ids");
            faces = data.getStringArrayListExtra("faces");
            // Defaults to 0 when the extra is absent, in which case the avatar loop adds no views.
            checkNum = data.getIntExtra("checkNum", 0);
            Log.i("info", ids.toString()+faces.toString()+checkNum+"返回值");

            if (ids!=null){
                newmembers = new String[ids.size()];
                // Removes the avatars of the previous pick so a second pick replaces the row
                // instead of appending to it.
                linearLayout.removeAllViews();
                // Reset so the "|" join below starts fresh and does not extend the previous pick's
                // ids.
                id = "";
                allid = "";
                // Builds the member list for the server as ids joined by "|". For ids [a, b, c],
                // id becomes "|a|b|c" and allid becomes "a|b|c". An empty list leaves allid and
                // newmembers empty.
                for (int i = 0;i<ids.size();i++){
                    map.put(ids.get(i),faces.get(i));
                    newmembers[i] = ids.get(i);
                    Log.i("newmembers.length",newmembers.length+"==");
                    id = id + "|" + ids.get(i);
                    Log.i("id",id);
                    // Recomputed on every pass, so after the loop allid reflects the whole list.
                    allid = id.substring(1);
                }
            }

            Log.i("info", newmembers.toString()+"  "+newmembers.length);

            // Adds one 100x100 round avatar per checked member, with left and top margins. Each
            // image URL is HttpURL.IP followed by the face path stored for that id.
            for (int i = 0; i < checkNum; i++) {
                RoundImageView enterImageView = new RoundImageView(this);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                        100, 100);
                lParams.setMargins(30, 20, 0, 0);
                enterImageView.setLayoutParams(lParams);
                xUtilsImageLoader.getInstance().display(enterImageView, HttpURL.IP + map.get(ids.get(i)));
                linearLayout.addView(enterImageView);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "AroundpeopleFragment onPause");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "AroundpeopleFragment onDestroy");

        // Stops any pending fix and frees the client so the location listener no longer writes
        // into this finished screen.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    private String datetime;
    private String s1;
    private String s2;
    private TextView tv_losetime,tv_creattime;
    private Calendar calendar;
    /**
     * type 0 means tv is the start-time field, checked against the end time in tv_losetime. type 1
     * means tv is the end-time field, checked against the start time in tv_creattime. The date
     * comes from the picker when OK is pressed, and the time from s2 as last set.
     */
    private void showDateTime(final TextView tv, final int type) {
        datetime = "";
        s1 = "";
        s2 = "";
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.time_layout, null);
        final DatePicker datePicker = (DatePicker) dialogLayout.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dialogLayout.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        int minute = timePicker.getCurrentMinute();
        // Seeds s2 from the preset time so OK without touching the time picker still yields a
        // time. Minutes are zero-padded and hours are not, so hour 9 and minute 5 give "  9:05".
        s2 = "  " + timePicker.getCurrentHour() + ":"+ (minute < 10 ? "0" + minute : minute);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,int minute) {
                // Keeps s2 in step with the picker, since the time picker is not read again when
                // OK is pressed.
                s2 = "  " + hourOfDay + ":"+ (minute < 10 ? "0" + minute : minute);
            }
        });

        // 通过反射隐藏年份选择器
        try {
            // Hides the year column by looking up DatePicker's private fields by name. When
            // neither name exists the loop simply matches nothing, and the listed exceptions are
            // only logged, leaving the year visible.
            Field[] f = datePicker.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mYearPicker")
                        || field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);
                    Object yearPicker = field.get(datePicker);
                    ((View) yearPicker).setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            Log.d("ERROR", e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.d("ERROR", e.getMessage());
        } catch (IllegalAccessException e) {
            Log.d("ERROR", e.getMessage());
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this)//实例化alertDialog对象
                .setTitle("选择时间")
                .setView(dialogLayout)//运用个人布局
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {//自定义确定按钮功能。

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // getMonth is zero-based, hence the +1. Month and day are not
                                // zero-padded, so the text is year-month-day joined by "-" with
                                // one or two digits per part, followed by s2.
                                s1 = "" + datePicker.getYear() + "-"+ (datePicker.getMonth() + 1) + "-"+ datePicker.getDayOfMonth();
                                datetime = s1 + s2;

                                if (type == 0){
                                    // With no end time set yet, any start time is accepted.
                                    if (tv_losetime.getText().toString().equals("")){
                                        tv.setText(datetime);
                                        Log.e(TAG, "datetime=" + datetime);
                                        dialog.dismiss();
                                    }else {
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                                        Date d1;
                                        try {
                                            d1 = df.parse(datetime);
                                            Date d2 = df.parse(tv_losetime.getText().toString());
                                            // The start must be strictly earlier than the end. An
                                            // equal or later start clears the field and shows a
                                            // warning.
                                            if (d1.before(d2)){
                                                tv.setText(datetime);
                                                Log.e(TAG, "datetime=" + datetime);
                                                dialog.dismiss();
                                            }else {
                                                tv.setText("");
                                                ToastUtil.showlong(CreatGroupActivity.this,"开始时间不能大于结束时间");
                                            }

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else if (type == 1){
                                    // With no start time set yet, any end time is accepted.
                                    if (tv_creattime.getText().toString().equals("")){
                                        tv.setText(datetime);
                                        Log.e(TAG, "datetime=" + datetime);
                                        dialog.dismiss();
                                    }else {
                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
                                        Date d1;
                                        try {
                                            d1 = df.parse(tv_creattime.getText().toString());
                                            Date d2 = df.parse(datetime);
                                            // The end must be strictly later than the start.
                                            // Otherwise a warning is shown and the field keeps its
                                            // previous value.
                                            if (d2.after(d1)){
                                                tv.setText(datetime);
                                                Log.e(TAG, "datetime=" + datetime);
                                                dialog.dismiss();
                                            }else {
                                                ToastUtil.showlong(CreatGroupActivity.this,"结束时间不能小于开始时间");
                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.show();

    }

    /**
     * createGroup is a blocking network call, so it runs on a new thread. Every UI change
     * afterwards is posted back with runOnUiThread.
     */
    private void createHXGroup(final String groupName, final String desc){
        // Resolved before the thread starts so the failure toast can prefix it to the exception
        // message.
        final String st2 = getResources().getString(R.string.Failed_to_create_groups);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // create group
                    EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
                    // Caps the group at 200 members and uses the public, open-join style.
                    option.maxUsers = 200;
                    option.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;

                    String reason = CreatGroupActivity.this.getString(R.string.invite_join_group);
                    // The invitation text is the current chat user, then the resource text, then
                    // the group name.
                    reason = EMClient.getInstance().getCurrentUser() + reason + groupName;

                    // Passes newmembers as it stands at this moment. If no members were picked, it
                    // is the empty array and the group starts with only its creator.
                    final EMGroup group = EMClient.getInstance().groupManager().createGroup(groupName, desc,newmembers , reason, option);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.e(TAG, "GroupId()=" + group.getGroupId());
                            // Reads name and introduction from the views again rather than from
                            // the method arguments. It sends allid and the coordinates as they are
                            // at this point.
                            createNewGroup(HttpURL.createNewGroup, MySharedPreferences.getUserId(), group.getGroupId(), et_name.getText().toString().trim(), et_introduction.getText().toString(), allid, lat_X, lng_Y);
                            // Starts the member fetch right away, so it runs alongside the
                            // registration request with no fixed order between their replies.
                            getGroupAllUser(HttpURL.getGroupAllUser, group.getGroupId());
                            myProcessDialog.dismiss();
                        }
                    });
                } catch (final HyphenateException e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            myProcessDialog.dismiss();
                            Toast.makeText(CreatGroupActivity.this, st2 + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    //创建新组
    private void createNewGroup(String url, String userid, String hxid, String name, String remark, String id,String zbx,String zby){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "addgroup");
        params.addQueryStringParameter("userid", userid);//userid
        params.addQueryStringParameter("Hxid",hxid);
        params.addQueryStringParameter("name",name);
        params.addQueryStringParameter("remark",remark);
        params.addQueryStringParameter("groupuser",id);
        params.addQueryStringParameter("zbx",zbx);
        params.addQueryStringParameter("zby",zby);

        HttpUtils http = new HttpUtils();
        // Timeout of 10000 ms, that is 10 seconds.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");

                myProcessDialog.show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply: " + responseInfo.result);

                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // "realuts" is a result code. "9" is a failure, "1" means this user already
                    // has a group with the same name, and "2" is success and closes this screen.
                    // Any other value shows no message.
                    String realuts = jsonObj.getString("realuts");
                    if ("9".equals(realuts)){
                        ToastUtil.showlong(CreatGroupActivity.this,"操作失败");
                    }else if ("1".equals(realuts)){
                        ToastUtil.showlong(CreatGroupActivity.this,"该用户同名团已存在");
                    }else if ("2".equals(realuts)){
                        ToastUtil.showlong(CreatGroupActivity.this,"建团成功");
                        CreatGroupActivity.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached for every reply, including a failure code or unparseable JSON, so
                // MainActivity is always opened after a successful HTTP response.
                Intent intent = new Intent(CreatGroupActivity.this,MainActivity.class);
                startActivity(intent);
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
                myProcessDialog.dismiss();
                ToastUtil.showlong(CreatGroupActivity.this, CreatGroupActivity.this.getResources().getString(R.string.toast_fail));
            }
        });

    }

    //获取所有团员
    private void getGroupAllUser(String url, String hxid){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "teamuser");
        params.addQueryStringParameter("hxid", hxid);

        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply: " + responseInfo.result);

                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Android's getString returns the text of any value, so this only tests for
                    // the "9" failure code. Any other value is then read as an array of members
                    // under the same key.
                    String realuts = jsonObj.getString("realuts");
                    if (!"9".equals(realuts)){
                        JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                        for (int i = 0;i< realutsArray.length();i++){
                            // Each element is reparsed from its text. A missing AGUID, USERFACE or
                            // PETNAME throws JSONException and ends the loop for the remaining
                            // members.
                            JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString()) ;

                            String userid = userJsonObject.getString("AGUID");
                            String face = userJsonObject.getString("USERFACE");
                            String petname = userJsonObject.getString("PETNAME");
                            // The logged-in user is skipped, so only the other members are saved
                            // through DemoHelper.
                            if (!userid.equals(MySharedPreferences.getUserId())){
                                EaseUser easeUser = new EaseUser(userid);
                                easeUser.setNick(petname);
                                // Avatars are stored as full URLs by prefixing HttpURL.IP to the
                                // server's face path, matching the avatar row built in
                                // onActivityResult.
                                easeUser.setAvatar(HttpURL.IP + face);
                                DemoHelper.getInstance().saveOther(easeUser);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });

    }

}

/*
 * Runs a background service that follows the device location with the AMap client and checks it
 * against group fences and meeting points fetched from the server. Each successful location fix
 * stores myLatLng and uploads the coordinates. A Timer fires after one second and then every two
 * minutes, and each run requests the user's groups and meeting points. The HTTP callbacks parse
 * the replies into list_groups and clump_groups, measure the straight-line distance from myLatLng
 * to each centre, and, depending on stored notification and delay preferences, post a status-bar
 * notification, broadcast a message and, for group fences, report the alarm to the server.
 * onDestroy cancels the timer and stops location updates.
 */
package com.dorvator.pipidaoSimple.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.bean.ClumpGroupBean;
import com.dorvator.pipidaoSimple.bean.UserGroupBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 后台定位与报警服务
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AlarmService extends Service {
    /* 声明AMapLocationClient类对象 */
    private AMapLocationClient mlocationClient = null;
    /* 声明mLocationOption对象 */
    private AMapLocationClientOption mLocationOption = null;

    /**
     * Fetched once in onCreate and used by setUpNotification; it must be set before any
     * timer-driven callback can raise an alarm.
     */
    private NotificationManager mNotificationManager;//通知栏
    /**
     * Rebuilt on every alarm; only the most recent notification is kept here.
     */
    private Notification mNotification;

    private LatLng latLng;
    private String city;
    /**
     * Refilled from each successful group reply; only groups with ISOPEN "1" and all five fence
     * fields present are kept.
     */
    private List<UserGroupBean> list_groups = new ArrayList<UserGroupBean>();// 存储用户所有组信息的集合
    /**
     * Set only on a successful location fix and read by both distance checks as the user's
     * position.
     */
    private LatLng myLatLng;// 用户 的经纬度
    /**
     * Refilled from each successful meeting-point reply; it holds only points whose meeting time
     * is still ahead and inside that point's warning lead time.
     */
    private List<ClumpGroupBean> clump_groups = new ArrayList<ClumpGroupBean>();// 存储用户团的集合点的相关信息
    /**
     * Set to true before each meeting-point check and set to false by the ifClumpIsOpen reply when
     * the server returns "3".
     */
    private boolean flag;// 集合点是否仍处于开启状态
    private static final String TAG = "AlarmService";
    /**
     * Every notification uses this same id, so a new alarm replaces the one already in the status
     * bar instead of adding another.
     */
    private static final int NOTIFY_ID = 1;// 触发通知id
    private long current = 0,end = 0;
    private SimpleDateFormat sdf;

    /**
     * Kept as a field so the same listener object is handed to the location client in initMap.
     */
    private AMapLocationListener mLocationListener;// 监听回调
    private Timer timer;// 轮询定时器, stopped in onDestroy

    /**
     * Initialises the push SDK, starts continuous location updates and schedules the polling
     * timer; location and polling run independently.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        // Obtained before any alarm can fire, because setUpNotification calls notify on it without
        // a null check.
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        PushManager.getInstance().initialize(getApplicationContext());
        // Starts location updates here, so myLatLng is filled only after the first successful fix.
        initMap();
        // get the information of the group and the clump

        int cacheTime = 2*60*1000;

        // The timer runs on its own background thread; cacheTime gives a period of 2 × 60 × 1000 =
        // 120000 ms, so polling happens every two minutes after a first run at 1000 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Both requests are sent asynchronously; their alarm checks run later in the
                // request callbacks, not in this timer thread.
                getGroupAllUser(HttpURL.getUserGroup, MySharedPreferences.getUserId());
                getGroupAllClumps(HttpURL.putClump, MySharedPreferences.getUserId());
                // The current time is parsed only to be logged; a ParseException is printed and
                // the run continues.
                String current_time = ToastUtil.getCurrentTime();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date d1 = df.parse(current_time);
                    Log.i(TAG,"当前时间为: "+d1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, 1000, cacheTime);
    }


    /** 初始化地图 */
    private void initMap() {
        // Receives each location result; only error code 0 counts as a fix, and any other code is
        // logged with its error text.
        mLocationListener = new AMapLocationListener() {



            // Runs for each fix delivered at the interval set below, roughly every 100 seconds.
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                Log.e(TAG, "执行到OnLocationChanged()里面了");
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {

                        // Both collections are emptied here, on a successful fix, and each again
                        // by its own timer-driven HTTP callback before it fills it.
                        list_groups.clear();// 清空list集合中的所有数据
                        clump_groups.clear();// 清空clump_group集合中的所有数据
                        double lat = amapLocation.getLatitude();//获取纬度
                        double lng = amapLocation.getLongitude();//获取经度
                        // The stored LatLng takes latitude first, matching the order
                        // AMapUtils.calculateLineDistance expects for the fence checks.
                        myLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        // Uploads longitude as x and latitude as y, the reverse of the LatLng
                        // order used just above.
                        submitUserLocation(HttpURL.submitUserLocation, MySharedPreferences.getUserId() , String.valueOf(lng), String.valueOf(lat));
                    } else {
                        //定位失败
                        Log.e("AlarmService", "定位失败," + amapLocation.getErrorCode()+ ": " + amapLocation.getErrorInfo());
                    }
                }
            }
        };

        // Uses the application context so the client is not tied to a short-lived component.
        mlocationClient = new AMapLocationClient(this.getApplicationContext());
        // 设置定位回调监听
        mlocationClient.setLocationListener(this.mLocationListener);
        // 初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        // High-accuracy mode lets the client combine GPS and network sources for the fix.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度模式
        mLocationOption.setNeedAddress(false); // 设置是否返回地址信息
        // With single-shot disabled, the client keeps reporting at the interval until stopLocation
        // is called in onDestroy.
        mLocationOption.setOnceLocation(false); // 设置是否只定位一次
        mLocationOption.setWifiActiveScan(true); // 设置是否强制刷新WIFI
        mLocationOption.setMockEnable(false); // 设置是否允许模拟位置
        // 100000 ms gives one location request about every 100 seconds.
        mLocationOption.setInterval(100000); // 设置定位间隔,单位毫秒
        mLocationOption.setNeedAddress(true); // 设置是否返回地址信息

        // The option object must be applied before startLocation so the mode and interval above
        // take effect.
        mlocationClient.setLocationOption(mLocationOption);

        // 启动定位
        mlocationClient.startLocation();
    }







    /**
     * Restores the default notification preferences, stops the push service, and shuts down both
     * the timer and the location client.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Writing "1" means getNotifition no longer reads "0", so fence alarms are enabled again
        // the next time the service runs.
        MySharedPreferences.put("sp_notifition", "1");// 下次登录的时候，默认能受到消息的通知。
        // Likewise re-enables meeting-point alarms, which are checked through getClumpNotifition
        // against "0".
        MySharedPreferences.put("sp_clump", "1");// 下次登录的时候，默认能受到消息的通知。
        PushManager.getInstance().stopService(getApplicationContext());
        // Cancelling stops further polling runs; a request already sent can still deliver its
        // callback afterwards.
        timer.cancel();
        // The client is created in onCreate, so the null check only matters if initMap failed
        // before assigning it.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    /**
     * A new MsgBinder is returned on every bind, and each one hands back this same service
     * instance.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return new MsgBinder();
    }




    /** 声明MsgBinder类 */
    public class MsgBinder extends Binder {
        /** 获取当前Service的实例 */
        public AlarmService getService() {
            // Returns the enclosing service so a client bound in the same process can call its
            // methods directly.
            return AlarmService.this;
        }
    }

    // 时间的大小比较
    private boolean compareDate(String start_time, String end_time) {
        // Stays false when either string fails to parse, so a malformed alarm window never
        // triggers an alarm.
        boolean is_true = false;

        // The format has minutes but no seconds, so server times such as "08:00" and "18:00" on
        // one day are read to the minute.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date d1 = df.parse(start_time);
            Date d2 = df.parse(end_time);

            Date currentDate = new Date();
            // Both bounds are exclusive: with a window of 08:00 to 18:00, 12:30 gives true, while
            // any time at or before 08:00:00.000, or at or after 18:00:00.000, gives false.
            if (currentDate.after(d1) && currentDate.before(d2)) {// 当前时间在开始时间和结束时间范围之内
                return true;
            } else {
                return is_true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return is_true;
    }

    /***
     * 获取用户所有群组的数据
     */

    private void getGroupAllUser(String url, String userid) {

        // Sends type "get" with the user id to fetch all of this user's groups with their fence
        // settings.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "get");
        params.addQueryStringParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        // A 10000 ms timeout, so a stalled request fails within ten seconds and the next timer run
        // tries again.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    // 定义一个json
                    String json;

                    @Override
                    public void onStart() {
                        Log.e("AlarmService", "onStart");
                    }

                    @Override
                    public void onFailure(HttpException error, String str) {
                        Log.e("AlarmService", "onFailure");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The reply's "realuts" is either a status string ("9" for an error, "0"
                        // for a failure) or an array of groups, so the string check must come
                        // before the array read.
                        json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            if ("9".equals(realuts)) {
                                Log.e("AlarmService", "操作异常");
                            } else if ("0".equals(realuts)) {
                                Log.e("AlarmService", "操作失败");
                            } else {
                                // Reached for any other value; if "realuts" is not an array,
                                // getJSONArray throws and the catch below abandons this reply.
                                JSONArray realutsArray = jsonObj
                                        .getJSONArray("realuts");
                                // Clearing before filling keeps only groups from this reply, so a
                                // group removed on the server stops raising alarms.
                                list_groups.clear();// 只保留本次查询的组
                                for (int i = 0; i < realutsArray.length(); i++) {
                                    JSONObject userJsonObject = new JSONObject(
                                            realutsArray.get(i).toString());
                                    String hxid = userJsonObject.getString("HXGUID");
                                    String teamname = userJsonObject.getString("TEAMNAME");
                                    String starttime = userJsonObject.getString("STARTTIME");
                                    String isopen = userJsonObject.getString("ISOPEN");
                                    String endtime = userJsonObject.getString("ENDTIME");
                                    String centerX = userJsonObject.getString("CENTERX");
                                    String centerY = userJsonObject.getString("CENTERY");
                                    String distance = userJsonObject.getString("DISTANCE");
                                    String alarmstarttime = userJsonObject.getString("ALARMSTARTTIME");
                                    String alarmendtime = userJsonObject.getString("ALARMENDTIME");

                                    // A group is considered only when ISOPEN is "1"; other values
                                    // skip it whatever its settings are.
                                    if (isopen.equals("1")) {// 查询是否已经打开所有参数设置
                                        // The non-short-circuit | evaluates every test, and the
                                        // group is skipped if any one of the five fields is empty
                                        // or the text "null".
                                        if ("".equals(centerX) | "null".equals(centerX)
                                                | "".equals(centerY)
                                                | "null".equals(centerY)
                                                | "".equals(distance)
                                                | "null".equals(distance) // 防止服务器端传回的数据有空
                                                | "".equals(alarmstarttime)
                                                | "null".equals(alarmstarttime)
                                                | "".equals(alarmendtime)
                                                | "null".equals(alarmendtime)) {
                                            // 组的距离设置未完成，跳过
                                        } else {
                                            UserGroupBean userGroupBean = new UserGroupBean();
                                            userGroupBean.setStr_hxid(hxid);
                                            userGroupBean.setStr_teamname(teamname);
                                            userGroupBean.setStr_starttime(starttime);
                                            userGroupBean.setStr_endtime(endtime);
                                            userGroupBean.setStr_centerX(centerX);
                                            userGroupBean.setStr_centerY(centerY);
                                            userGroupBean.setStr_distance(distance);
                                            userGroupBean
                                                    .setStr_alarmstarttime(alarmstarttime);
                                            userGroupBean
                                                    .setStr_alarmendtime(alarmendtime);
                                            // A kept group has numeric-looking centre, distance
                                            // and alarm-window strings; later parsing still throws
                                            // if the server sends non-numeric text.
                                            list_groups.add(userGroupBean);
                                        }
                                    }
                                }//for循环完

                                // 遍历所有组，判断是否超出组设定的范围
                               for (int i = 0; i < list_groups.size(); i++) {
                                    // The fence is checked only while the current time lies
                                    // strictly inside the group's alarm window.
                                    if (compareDate(list_groups.get(i).getStr_alarmstarttime(), list_groups.get(i).getStr_alarmendtime())) {
                                        // LatLng takes latitude first: CENTERY is the
                                        // latitude and CENTERX the longitude.
                                        LatLng groupLatLng = new LatLng(
                                                Double.parseDouble(list_groups
                                                        .get(i)
                                                        .getStr_centerY()),
                                                Double.parseDouble(list_groups
                                                        .get(i)
                                                        .getStr_centerX()));

                                        Log.e(TAG, "myLatLng = " + String.valueOf(myLatLng));
                                        // The line distance is in metres and the int cast
                                        // truncates it, so 620.9 m becomes 620 m.
                                        int mydistance = (int) AMapUtils
                                                .calculateLineDistance(myLatLng,groupLatLng);//单位为米
                                        // The alarm fires only when the distance is strictly
                                        // greater than DISTANCE: with DISTANCE "500", 620 m alarms
                                        // and exactly 500 m does not.
                                        if (mydistance > Integer
                                                .parseInt(list_groups.get(i)
                                                        .getStr_distance())) {
                                            // 振动器和声音通知
                                            Log.e("AlarmService325alarm",
                                                    MySharedPreferences
                                                            .getNotifition());


                                            // Fence alarms are suppressed only when the preference
                                            // reads exactly "0"; any other value allows them.
                                            if (!MySharedPreferences
                                                    .getNotifition().equals("0")) {// 设置为开才是监听

                                                    // Flag "0" alerts at once, with a notification and a
                                                    // broadcast but no server report.
                                                    if ("0".equals(MySharedPreferences.getFlags())) {

                                                        setUpNotification("你已超出团设置的范围!");// 和showcloseNotification()主要是为了让超出范围的通知不仅是在toast上有提现还是让通知出现在状态栏上

                                                        showcloseNotification("你已超出\""+ list_groups.get(i).getStr_teamname() + '"' + "团团主设定的范围");

                                                        Log.i(TAG,"list_groups.get(i).getStr_teamname()= "+list_groups.get(i).getStr_teamname());

                                                    }else if("1".equals(MySharedPreferences.getFlags())){
                                                            // With flag "1" the stored fence time, which the log
                                                            // calls the five-minute mark, must already have
                                                            // passed before any alert is given.
                                                            String sp_save_five_minute = MySharedPreferences.getWLTime();
                                                        Log.i("测试报警","获取围栏5分钟之后的报警时间为"+sp_save_five_minute);

                                                        String current_time = ToastUtil.getCurrentTime();
                                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        try {
                                                            Date d1 = df.parse(current_time);
                                                            // The stored time must use the "yyyy-MM-dd HH:mm:ss"
                                                            // pattern; if it does not parse, the exception is
                                                            // printed and no alert is raised for this group.
                                                            Date d2 = df.parse(sp_save_five_minute);

                                                            // after is strict, so an alert is raised only once
                                                            // the current second is past the stored time.
                                                            if(d1.after(d2)){
                                                                setUpNotification("你已超出团设置的范围!");// 和showcloseNotification()主要是为了让超出范围的通知不仅是在toast上有提现还是让通知出现在状态栏上
                                                                showcloseNotification("你已超出\""+ list_groups.get(i).getStr_teamname() + '"' + "团团主设定的范围");
                                                                // Unlike flag "0", the delayed flags also report the
                                                                // alarm to the server with this group's hxid.
                                                                submitAlarm(HttpURL.submitAlarm,MySharedPreferences.getUserId(), list_groups.get(i).getStr_hxid());
                                                                Log.i("AlarmService347", "报警!!!");
                                                            }

                                                        }catch(ParseException e){
                                                            e.printStackTrace();
                                                        }


                                                    }else if("2".equals(MySharedPreferences.getFlags())){
                                                        // Flag "2" follows the same path as flag "1"; only
                                                        // the log label differs, calling the stored time the
                                                        // ten-minute mark.
                                                        String sp_save_ten_minute = MySharedPreferences.getWLTime();
                                                        Log.i("测试报警","获取围栏10分钟之后的报警时间为"+sp_save_ten_minute);

                                                        String current_time = ToastUtil.getCurrentTime();
                                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        try {
                                                            Date d1 = df.parse(current_time);
                                                            Date d2 = df.parse(sp_save_ten_minute);

                                                            // As with flag "1", the current time must be
                                                            // strictly later than the stored time before the
                                                            // alert and server report go out.
                                                            if(d1.after(d2)){
                                                                setUpNotification("你已超出团设置的范围!");// 和showcloseNotification()主要是为了让超出范围的通知不仅是在toast上有提现还是让通知出现在状态栏上
                                                                showcloseNotification("你已超出\""+ list_groups.get(i).getStr_teamname() + '"' + "团团主设定的范围");
                                                                submitAlarm(HttpURL.submitAlarm,MySharedPreferences.getUserId(), list_groups.get(i).getStr_hxid());
                                                                Log.i("AlarmService347", "报警!!!");
                                                            }

                                                        }catch(ParseException e){
                                                            e.printStackTrace();
                                                        }

                                                    }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A JSON error anywhere, including a missing field in one group,
                            // abandons the rest of this reply, so later groups are not checked on
                            // this run.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /***
     * 获取用户所有群组的集合点的数据
     */
    private void getGroupAllClumps(String url, String userid) {

        // Sends type "getassebbled" with the user id to fetch each group's meeting points.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "getassebbled");
        params.addQueryStringParameter("userid", userid);
        HttpUtils http = new HttpUtils();
        // The same ten-second timeout as the other requests; on failure only a log line is written
        // and the next timer run retries.
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    // 定义一个json
                    String json;
                    // Held in the callback object and overwritten for each group in the reply, so
                    // each kept point records the group it belongs to.
                    String groupId;
                    String groupName;

                    @Override
                    public void onStart() {
                        Log.e(TAG, "onStart");
                    }

                    @Override
                    public void onFailure(HttpException error, String str) {
                        Log.e(TAG, "onFailure");

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only "9" is treated as a status string here; any other reply is read as
                        // an array, and a non-array value ends in the JSON catch.
                        json = responseInfo.result;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            String realuts = jsonObj.getString("realuts");
                            if ("9".equals(realuts)) {
                                Log.e("AlarmService401", "操作异常");
                            } else {
                                JSONArray realutsArray = jsonObj
                                        .getJSONArray("realuts");
                                // Clearing first keeps only points from this reply, so a past or
                                // removed meeting point is no longer checked.
                                clump_groups.clear();// 只保留本次查询的集合点
                                for (int i = 0; i < realutsArray.length(); i++){
                                    JSONObject userJsonObject = new JSONObject(
                                            realutsArray.get(i).toString());
                                    groupId = userJsonObject.getString("HXGUID");
                                    groupName = userJsonObject.getString("GROUPNAME");

                                    // 解析有关集合信息的数据
                                    int first = clump_groups.size();// 本团的集合点从这里开始
                                    JSONArray assembledArray = userJsonObject
                                            .getJSONArray("AssembledClassList");
                                    for (int j = 0; j < assembledArray.length(); j++) {
                                        JSONObject assembledJsonObject = new JSONObject(
                                                assembledArray.get(j).toString());
                                        String clump_x = assembledJsonObject.getString("ZBX");
                                        String clump_y = assembledJsonObject.getString("ZBY");
                                        String startCheckTime = assembledJsonObject.getString("ALARMTIME");
                                        String clumpRange = assembledJsonObject.getString("CONFINES");
                                        String clumpTime = assembledJsonObject.getString("CONGREGATEDTIME");

                                        // A single "now" is taken per point so that the after test
                                        // and the minute count below compare against the same
                                        // instant.
                                        Date date = new Date();
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                                        // CONGREGATEDTIME is parsed before the empty-field tests,
                                        // so an empty or malformed time throws ParseException and
                                        // ends the whole reply in the catch.
                                        Date clumpDate = sdf.parse(clumpTime);
                                        long clumpDateL = clumpDate.getTime();
                                        long dateL = date.getTime();
                                        // Integer division truncates: a meeting 30 minutes 50
                                        // seconds away gives rLong 30; a past meeting gives a
                                        // negative value, which the after test filters out.
                                        long rLong = (clumpDateL - dateL) / (60 * 1000);// 距集合时间还剩的分钟数
                                        // ALARMTIME is the warning lead time in minutes, read as 0
                                        // when empty; non-numeric text throws
                                        // NumberFormatException, which neither catch handles.
                                        long sct = "".equals(startCheckTime) ? 0 : Long.parseLong(startCheckTime);

                                        // A point is kept only while the meeting is ahead and
                                        // closer than its lead time: with rLong 30, ALARMTIME "45"
                                        // keeps it and ALARMTIME "20" drops it.
                                        if (clumpDate.after(date) && !"".equals(clump_x)
                                                && !"".equals(clump_y)
                                                && !"".equals(startCheckTime)
                                                && !"".equals(clumpRange)
                                                && !"".equals(clumpTime)
                                                && rLong < sct) {// 获取比当前日期大的团的集合时间
                                            ClumpGroupBean clumpGroupBean = new ClumpGroupBean();// 存储经纬度，预警的范围，集合时间，以及集合时间前的预警
                                            clumpGroupBean.setClump_x(clump_x);// 获取团x的坐标
                                            clumpGroupBean.setClump_y(clump_y);// 获取团y的坐标
                                            clumpGroupBean.setClumpRange(clumpRange);// 获取团集合点的范围
                                            clumpGroupBean.setClumpTime(clumpTime);// 获取团的集合时间
                                            clumpGroupBean.setStartCheckTime(startCheckTime);// 集合时间的预警时长
                                            clumpGroupBean.setGroupId(groupId);
                                            clumpGroupBean.setGroupName(groupName);
                                            clump_groups.add(clumpGroupBean);
                                        }
                                    }// for循环结束，主要是获取集合信息

                                    // 判断是否超过了集合点的范围(只查本团的集合点)
                                    for (int p = first; p < clump_groups.size(); p++) {
                                        // Reset to true before each point; a later ifClumpIsOpen
                                        // reply with "3" sets it to false.
                                        flag = true;
                                        // The request runs asynchronously, so its reply does not
                                        // arrive before the flag test below on this same pass.
                                        ifClumpIsOpen(HttpURL.getClump, clump_groups.get(p).getGroupId());// 进入团调查是否设置了集合点
                                        // Here ZBX is passed as the latitude and ZBY as the
                                        // longitude of the meeting point.
                                        LatLng groupLatLng1 = new LatLng(Double.parseDouble(clump_groups.get(p).getClump_x()),
                                                Double.parseDouble(clump_groups.get(p).getClump_y()));
                                        int mydistance = (int) AMapUtils
                                                .calculateLineDistance(myLatLng,groupLatLng1);
                                        Log.e("AlarmServicegetGroupAllClumps443", "距离="+mydistance);
                                        // Looks the group up in the chat SDK's local group manager
                                        // by the group id, only to compare its owner with the
                                        // current user.
                                        EMGroup group = EMClient.getInstance().groupManager().getGroup(clump_groups.get(p).getGroupId());
                                        if (flag) {// 当flag为true时说明进入集合时间,离集合时间的时段越短,距离可能越短，所以需要不断获取最新的集合数据
                                            // Members outside CONFINES metres are warned, and the
                                            // group owner is never warned: with CONFINES "200", a
                                            // member 350 m away is alerted and one 200 m away is
                                            // not.
                                            if (mydistance > Integer.parseInt(clump_groups.get(p).getClumpRange())&& !EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                                                Log.i("AlarmService325alarm", "MySharedPreferences.getClumpNotifition()= "+MySharedPreferences.getClumpNotifition());
                                                // Meeting alarms are suppressed only when this
                                                // preference reads exactly "0".
                                                if (!MySharedPreferences.getClumpNotifition()
                                                        .equals("0")) {// 集合提醒已开启的情况下操作提醒
                                                    // JH flag "0" alerts at once with a notification and
                                                    // a broadcast carrying the distance; meeting alarms
                                                    // are never reported to the server.
                                                    if("0".equals(MySharedPreferences.getJHFlags())){
                                                        setUpNotification("您已超出集合范围！");
                                                        String gName = clump_groups.get(p).getGroupName();
                                                        Log.i(TAG,"groupName= "+gName);
                                                        showcloseClump("您距\""+gName+'"'+"团主设定的集合点还有"+mydistance+"米远，请合理安排你的时间！");
                                                    }else if("1".equals(MySharedPreferences.getJHFlags())){
                                                        // With JH flag "1" the toast appears on every pass,
                                                        // even when the stored time has not yet passed and
                                                        // no notification follows.
                                                        ToastUtil.showshort(getApplicationContext(),"已接近集合时间，请前往集合地点！");
                                                        String current_time = ToastUtil.getCurrentTime();
                                                        String jihe_save_five = MySharedPreferences.getJHTime();
                                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        Date d1 = df.parse(current_time);
                                                        // If the stored meeting time does not parse, the
                                                        // ParseException ends this whole reply in the catch,
                                                        // so the remaining points and groups are not
                                                        // checked.
                                                        Date d2 = df.parse(jihe_save_five);
                                                        // The notification goes out only once the current
                                                        // second is strictly past the stored time.
                                                        if(d1.after(d2)){
                                                            setUpNotification("您已超出集合范围！");
                                                            String gName = clump_groups.get(p).getGroupName();
                                                            showcloseClump("您距\""+gName+'"'+"团主设定的集合点还有"+mydistance+"米远，请合理安排你的时间！");
                                                        }
                                                   }else if("2".equals(MySharedPreferences.getJHFlags())){
                                                        // JH flag "2" uses the same delayed check as "1" but
                                                        // shows no toast.
                                                        String current_time = ToastUtil.getCurrentTime();
                                                        String jihe_save_ten = MySharedPreferences.getJHTime();

                                                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        Date d1 = df.parse(current_time);
                                                        Date d2 = df.parse(jihe_save_ten);
                                                        if(d1.after(d2)){
                                                            setUpNotification("您已超出集合范围！");
                                                            String gName = clump_groups.get(p).getGroupName();
                                                            showcloseClump("您距\""+gName+'"'+"团主设定的集合点还有"+mydistance+"米远，请合理安排你的时间！");
                                                        }

                                                }
                                            }
                                        }
                                    }
                                    }


                                }// 获取集合数据外层for循环的结束
                            }
                        } catch (JSONException e) {
                            // A JSON error in any group or point abandons the rest of the reply.
                            e.printStackTrace();
                        } catch (ParseException e) {
                            // Reached when a meeting time or a stored preference time cannot be
                            // parsed; the remaining points of this reply are skipped.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /***
     * 判断群是否设置了集合点
     *  @param hxid
     *            群组的guid
     */
    private void ifClumpIsOpen(String url, String hxid) {

        // Sends type "details" with the group's hxid to ask whether the group has a meeting point
        // set.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "details");
        params.addQueryStringParameter("hxid", hxid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    // On failure nothing changes, so flag keeps whatever value it already holds.
                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        JSONObject jsonObject;

                        try {
                            jsonObject = new JSONObject(result);
                            String results = jsonObject.getString("realuts");

                            // "9" shows a long toast from the service context, "3" clears flag,
                            // and every other result leaves flag unchanged.
                            if ("9".equals(results)) {
                                ToastUtil.showlong(AlarmService.this,
                                        "操作异常");
                            } else if ("3".equals(results)) {
                                flag = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                });
    }


    /**
     * 上传用户当前位置
     */
    private void submitUserLocation(String url, String userid, String x, String y) {
        // Sends type "add" with x as longitude and y as latitude, both as decimal strings produced
        // by String.valueOf.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "add");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("x", x);
        params.addQueryStringParameter("y", y);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            String json;

            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
            }

            @Override
            public void onFailure(HttpException error, String str) {
                Log.e(TAG, "onFailure");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String realuts = jsonObj.getString("realuts");
                    // The result codes only choose a log line: "9" for an error, "0" for a
                    // failure, "2" for success; any other value is ignored.
                    if ("9".equals(realuts)) {
                        Log.e(TAG, "上传当前位置异常");
                    } else if ("0".equals(realuts)) {
                        Log.e(TAG, "上传当前位置失败");
                    } else if ("2".equals(realuts)) {
                        Log.e(TAG, "上传当前位置成功");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 上传团超出范围报警
     */
    private void submitAlarm(String url, String userid, String hxid) {
        // Sends type "adhuge" with the user and group ids; it is called only from the delayed
        // fence branches, and the reply is only logged.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "adhuge");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("hxid", hxid);
        HttpUtils http = new HttpUtils();
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            String json;

            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
            }

            @Override
            public void onFailure(HttpException error, String str) {
                Log.e(TAG, "onFailure");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    String realuts = jsonObj.getString("realuts");
                    if ("9".equals(realuts)) {
                        Log.e("AlarmService683", "上传报警异常");
                    } else if ("0".equals(realuts)) {
                        Log.e(TAG, "上传报警失败");
                    } else if ("2".equals(realuts)) {
                        Log.e(TAG, "上传报警成功");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 设置震动和声音
    private void setUpNotification(String ts) {
        // Builds one notification that shows the given text in a custom layout with a fixed title,
        // then posts it under NOTIFY_ID.
        int icon = R.drawable.icon;
        CharSequence tickerTitle = "皮皮岛提示:";
        CharSequence tickerText = ts;// 顶部状态栏提示语
        long when = System.currentTimeMillis();// 通知产生的时间，会在通知信息里显示，一般是系统获取到的时间

        // 自定义布局
        RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.notification_layout);
        contentView.setTextViewText(R.id.tv_title, tickerTitle);// 提示语
        contentView.setTextViewText(R.id.tv_name, tickerText);// 显示内容

        // 点击通知时的意图
        Intent intent = new Intent();
        // The empty Intent with request code 0 and FLAG_UPDATE_CURRENT reuses the same
        // PendingIntent slot each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Always true here because the class targets Jelly Bean, where Notification.Builder.build
        // is available; the else branch covers older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNotification = new Notification.Builder(this)
                    .setAutoCancel(false)
                    .setContentTitle(tickerTitle)
                    .setContentText(tickerText)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setWhen(when)
                    .setContent(contentView)
                    .build();
            // Adding FLAG_AUTO_CANCEL after build overrides the setAutoCancel(false) above, so
            // tapping the notification dismisses it.
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // DEFAULT_ALL turns on the default sound, vibration and lights, while the older branch
            // uses sound only.
            mNotification.defaults |= Notification.DEFAULT_ALL;
        } else {
            mNotification = new Notification(icon, tickerText, when);
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.contentView = contentView;
        }
        // Set for both branches, so the legacy notification also carries the click intent.
        mNotification.contentIntent = contentIntent;

        // 通过通知管理器发送通知
        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }

// 从服务发送广播，传递超出围栏范围的提示
    private void showcloseNotification(String message) {
        // Broadcast with the plain action "action" and the extra "wlstr"; a receiver must register
        // that exact action to show the fence message.
        Intent intent = new Intent("action");
        intent.putExtra("wlstr", message);
        Log.i("AlarmService756","str1= "+message);
        sendBroadcast(intent);
    }

    // 从服务发送广播，传递超出集合范围的提示
    private void showcloseClump(String message) {
        // The meeting-point message goes out under a separate action, "action1", with the extra
        // "jhstr", so receivers can tell it apart from fence alarms.
        Intent intent = new Intent("action1");
        intent.putExtra("jhstr", message);
        Log.i("AlarmService759","str2= "+message);
        sendBroadcast(intent);
    }

}

/*
 * Shows another user's profile. onCreate reads the target id from the launching intent, binds the
 * views and posts a userinfo request, and the xUtils callback then fills the header name,
 * signature, avatar, email, sex and region from the reply. While filling the views it stores the
 * user's nickname and avatar URL through DemoHelper.saveOther, keyed by the same id, and keeps the
 * phone number in the tel field. A progress dialog stays up for the length of the profile request.
 * A separate isfriend request either shows an informational dialog or sends a Hyphenate contact
 * request.
 */
package com.dorvator.pipidaoSimple.around;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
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
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.hx.DemoHelper;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;
import com.dorvator.pipidaoSimple.views.RoundImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDataActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OtherDataActivity";
    private Intent intent;
    private RoundImageView iv_head;
    private LinearLayout ll_head_bg;
    private TextView tv_head_name, tv_head_sign, tv_email, tv_sex, tv_addr,tv_tel, tv_name,tv_sign;
    private Button btn_back, btn_tel;
    /**
     * userid is set once in onCreate and read again later by the profile callback; tel is
     * overwritten from USERTEL by every array element the reply contains.
     */
    private String tel, userid;
    /**
     * Created in onCreate before any request is sent, shown in the profile request's onStart and
     * dismissed in both its onSuccess and onFailure.
     */
    private MyProcessDialog myProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otherdata);
        myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));
        // getExtras() returns null when the launching intent carries no extras, so starting this
        // screen without extras throws here; a missing "userid" key alone yields null, which is
        // then sent as aguid.
        userid = getIntent().getExtras().getString("userid");


        // Views must be bound before the request goes out, because the callback writes straight
        // into them.
        initView();
        getOtherData(HttpURL.getPersonalData, userid);
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.otherdata_btn_back);
        btn_back.setOnClickListener(this);

        iv_head = (RoundImageView) findViewById(R.id.otherdata_iv_head);
        iv_head.setOnClickListener(this);
        ll_head_bg = (LinearLayout) findViewById(R.id.otherdata_ll_head);
        ll_head_bg.setBackgroundResource(R.drawable.my_iv_bg);

        tv_head_name = (TextView) findViewById(R.id.otherdata_head_tv_name);
        tv_head_sign = (TextView) findViewById(R.id.otherdata_head_tv_sign);

        tv_email = (TextView) findViewById(R.id.otherdata_tv_email);
        tv_sex = (TextView) findViewById(R.id.otherdata_tv_sex);
        tv_addr = (TextView) findViewById(R.id.otherdata_tv_address);

    }

    @Override
    public void onClick(View v) {
        // Only the back button has a case; the avatar also registers this listener in initView but
        // falls to the default branch and does nothing.
        switch (v.getId()) {
            case R.id.otherdata_btn_back:
                Log.e(TAG, "otherdata_btn_back");
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the avatar bitmap and header background so the destroyed views no longer
        // reference those images.
        iv_head.setImageBitmap(null);
        ll_head_bg.setBackgroundDrawable(null);
    }

    /**
     * 获取用户数据
     */
    private void getOtherData(String url, String aguid) {
        // Both parameters go into the query string even though the request is a POST; type selects
        // the userinfo action and aguid carries the id read from the intent.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "userinfo");
        params.addQueryStringParameter("aguid", aguid);
        HttpUtils http = new HttpUtils();
        //设置超时时间
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");
                // Covers the screen from request start until one of the two terminal callbacks
                // dismisses it.
                myProcessDialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply: " + responseInfo.result);
                String json = responseInfo.result;
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // realuts is read as text first: the value "9" marks failure and leads to a
                    // toast and finish(), and any other value is re-read as an array of user
                    // objects. Example: {"realuts":"9"} closes the screen, while
                    // {"realuts":[{...}]} fills the views.
                    String realuts = jsonObj.getString("realuts");
                    if (!"9".equals(realuts)) {
                        JSONArray realutsArray = jsonObj.getJSONArray("realuts");
                        // Each element writes to the same views, so with several entries the last
                        // one stays visible; an empty array leaves the layout as inflated.
                        for (int i = 0; i < realutsArray.length(); i++) {
                            JSONObject userJsonObject = new JSONObject(realutsArray.get(i).toString());
                            // getString throws JSONException when a key is absent, which abandons
                            // the rest of the loop and lands in the catch below, possibly leaving
                            // some views filled and others not.
                            String face = userJsonObject.getString("USERFACE");
                            String name = userJsonObject.getString("USERNAME");
                            String petname = userJsonObject.getString("PETNAME");
                            tel = userJsonObject.getString("USERTEL");
                            String email = userJsonObject.getString("USEREMAIL");
                            String sex = userJsonObject.getString("SEX");
                            String addr = userJsonObject.getString("REGION");
                            String signatures = userJsonObject.getString("SIGNATURES");

                            // The server sends the literal text "null" for missing values. The
                            // nickname falls back to USERNAME when PETNAME is "null" or empty.
                            // Both branches key the EaseUser by this activity's userid and prefix
                            // the face path with HttpURL.IP. The header shows the same name.
                            if (petname.equals("null") || petname.equals("")) {
                                EaseUser easeUser = new EaseUser(userid);
                                easeUser.setNick(name);
                                easeUser.setAvatar(HttpURL.IP + face);
                                DemoHelper.getInstance().saveOther(easeUser);
                            } else {
                                EaseUser easeUser = new EaseUser(userid);
                                easeUser.setNick(petname);
                                easeUser.setAvatar(HttpURL.IP + face);
                                DemoHelper.getInstance().saveOther(easeUser);
                            }

                            // The avatar URL is the face path appended to HttpURL.IP, the same
                            // string cached in the EaseUser above.
                            xUtilsImageLoader.getInstance().display(iv_head, HttpURL.IP + face);
                            tv_head_name.setText(petname.equals("null") || petname.equals("") ? name : petname);

                            // The four blocks below apply one rule: the literal text "null"
                            // becomes an empty label, and any other value, an empty one included,
                            // is shown unchanged.
                            if (signatures.equals("null")) {
                                tv_head_sign.setText("");
                            } else {
                                tv_head_sign.setText(signatures);
                            }

                            if (email.equals("null")) {
                                tv_email.setText("");
                            } else {
                                tv_email.setText(email);
                            }

                            if (sex.equals("null")) {
                                tv_sex.setText("");
                            } else {
                                tv_sex.setText(sex);
                            }

                            if (addr.equals("null")) {
                                tv_addr.setText("");
                            } else {
                                tv_addr.setText(addr);
                            }
                        }

                    } else {
                        // finish() does not end this method, so execution still reaches the dialog
                        // dismissal after the try block.
                        ToastUtil.showlong(OtherDataActivity.this, "操作失败");
                        finish();
                    }



                } catch (JSONException e) {
                    // A malformed reply is only printed; no toast appears and the activity stays
                    // open.
                    e.printStackTrace();
                }
                // Placed after the try/catch so the dialog closes on every path through onSuccess:
                // filled views, the "9" reply and parse errors.
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");
                // A network failure or a timeout past the ten-second limit closes the dialog and
                // shows a toast, but the screen stays open with its views unfilled.
                myProcessDialog.dismiss();
                ToastUtil.showlong(OtherDataActivity.this, getResources().getString(R.string.toast_fail));
            }
        });
    }


    //发送请求加好友
    private void IsFriends(String url, final String userId, final String friends) {
        // Sends userid and friendid as query parameters with type isfriend; unlike the profile
        // request, this one shows no progress dialog.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("type", "isfriend");
        params.addQueryStringParameter("userid", userId);
        params.addQueryStringParameter("friendid", friends);

        HttpUtils http = new HttpUtils();
        //设置超时时间
        http.configTimeout(10000);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                Log.e(TAG, "onStart");


            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "reply:isfriengs " + responseInfo.result);
                String json = responseInfo.result;

                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // This reply uses the key "results", not "realuts": "0" leads to the
                    // self-check and contact request, "1" to the already-friends dialog, and any
                    // other value is ignored without notice.
                    String realuts = jsonObj.getString("results");
                    if ("0".equals(realuts)) {
                        // The self-add check runs only after the server answers "0", so the
                        // request is sent even when both ids are equal.
                        if (userId.equals(friends)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(OtherDataActivity.this);
                            builder.setTitle("提示");
                            builder.setMessage("你不能添加自己为好友");
                            builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();

                                }
                            });

                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            try {
                                // addContact reports failure with HyphenateException, which is
                                // only printed, so the success toast appears only when the call
                                // returns normally.
                                EMClient.getInstance().contactManager()
                                        .addContact(friends, "请求添加你为好友");
                                ToastUtil.showshort(getApplicationContext(),
                                        "发送添加好友请求成功");
                            } catch (HyphenateException e) {
                                e.printStackTrace();

                            }
                        }

                    } else if ("1".equals(realuts)) {
                        Log.i("zyb", friends);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(OtherDataActivity.this);
                        builder.setTitle("提示");
                        builder.setMessage("他已经是你的好友了");
                        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                            }
                        });

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }
}

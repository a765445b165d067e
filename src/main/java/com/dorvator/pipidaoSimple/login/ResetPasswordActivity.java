/*
 * Lets a user set a new password for the phone number handed over by the launching screen.
 * onCreate reads the "tel" extra and wires the back and submit buttons. Submit trims the typed
 * password, rejects it if empty, hashes it with MD5.getMD5 and passes it to resetpwd. resetpwd
 * posts an updatepwd request and uses its asynchronous callbacks to show the shared progress
 * dialog while the request runs. It then reads the realuts field of the JSON reply to choose a
 * toast and to decide whether the screen closes.
 */
package com.dorvator.pipidaoSimple.login;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MD5;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重设密码页面
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ResetPasswordActivity";
    private Button btn_back, btn_submit;
    private EditText et_pwd;

    /**
     * Phone number from the launching Intent's "tel" extra, set once in onCreate and sent
     * unchanged as usertel on every submit.
     */
    private String tel;

    /**
     * Created in initView before any click can start a request, shown in onStart and dismissed in
     * both onSuccess and onFailure.
     */
    private MyProcessDialog myProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);

        // getExtras() is dereferenced directly, so the launching Intent must carry extras that
        // include "tel".
        tel = getIntent().getExtras().getString("tel");
        Log.e(TAG, tel);

        initView();
    }

    private void initView() {
        myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));

        btn_back = (Button) findViewById(R.id.resetpassword_btn_back);
        btn_back.setOnClickListener(this);

        btn_submit = (Button) findViewById(R.id.resetpassword_btn_submit);
        btn_submit.setOnClickListener(this);

        et_pwd = (EditText) findViewById(R.id.resetpassword_et_pw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.resetpassword_btn_back:
            Log.e(TAG, "resetpassword_btn_back");
            finish();
            break;
        case R.id.resetpassword_btn_submit:
            Log.e(TAG, "resetpassword_btn_submit");

            // Trimming before the check makes whitespace-only input count as empty, and the
            // trimmed text is what gets hashed, so leading or trailing spaces never become part of
            // the password.
            if (!"".equals(et_pwd.getText().toString().trim())) {
                String str_pwd = MD5.getMD5(et_pwd.getText().toString().trim());

                resetpwd(HttpURL.resetpwd, tel, str_pwd);
            } else {
                ToastUtil.showlong(this, "密码不能为空");
            }
            break;
        default:
            break;
        }

    }

    /**
     * 重设密码
     * 
     * @param url
     * @param usertel
     *            电话
     * @param pwd
     *            密码
     */
    private void resetpwd(String url, String usertel, String pwd) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("type", "updatepwd");
        params.addBodyParameter("usertel", usertel);
        params.addBodyParameter("pwd", pwd);

        HttpUtils http = new HttpUtils();
        // configTimeout takes milliseconds, so requests are limited to ten seconds.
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
                    // 创建一个解析器
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException when realuts is missing, which lands in the
                    // catch below with 操作失败. "1" shows success and closes the screen, while "0"
                    // and "9" each show a failure toast. Any other value shows nothing and leaves
                    // the screen open.
                    String realuts = jsonObject.getString("realuts");
                    if ("1".equals(realuts)) { // 返回为1，修改成功
                        ToastUtil.showlong(ResetPasswordActivity.this, "修改成功");
                        finish();
                    } else if ("0".equals(realuts)) {
                        ToastUtil.showlong(ResetPasswordActivity.this, "修改失败");
                    } else if ("9".equals(realuts)) {
                        ToastUtil.showlong(ResetPasswordActivity.this, "操作失败");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtil.showlong(ResetPasswordActivity.this, "操作失败");
                }

                // Runs after both the parse and the catch, so the dialog closes on every HTTP
                // reply, including malformed ones.
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");

                myProcessDialog.dismiss();

                ToastUtil.showlong(ResetPasswordActivity.this, getResources().getString(R.string.toast_fail));
            }
        });

    }
}

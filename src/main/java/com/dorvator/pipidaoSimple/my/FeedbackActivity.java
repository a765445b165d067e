/*
 * Sends a free-text feedback message for the current user. The submit handler trims the text,
 * refuses an empty message with a toast, and otherwise calls feedback with the user id from
 * MySharedPreferences. feedback issues a POST and shows the progress dialog while it runs. It then
 * reads realuts from the JSON reply: "2" shows a success toast and closes the screen, while "0"
 * and "9" show a toast and leave the screen open.
 */
package com.dorvator.pipidaoSimple.my;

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
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FeedbackActivity";
    private Button btn_back, btn_submit;
    private EditText et_feedback;
    /**
     * Created in initView, shown in onStart and dismissed by both result callbacks.
     */
    private MyProcessDialog myProcessDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
    }

    private void initView() {
        myProcessDialog = new MyProcessDialog(this, getResources().getString(R.string.progressdialog));

        btn_back = (Button) findViewById(R.id.feedback_btn_back);
        btn_back.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.feedback_btn_submit);
        btn_submit.setOnClickListener(this);

        et_feedback = (EditText) findViewById(R.id.feedback_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.feedback_btn_back:
            Log.e(TAG, "feedback_btn_back");
            finish();
            break;
        case R.id.feedback_btn_submit:
            // Trimmed once and reused, so whitespace-only input counts as empty and the
            // surrounding spaces are not sent.
            String str_feedback = et_feedback.getText().toString().trim();
            if (!"".equals(str_feedback)) {
                feedback(HttpURL.feedback, MySharedPreferences.getUserId(), str_feedback);
            } else {
                ToastUtil.showshort(this, "反馈信息不能为空");
            }
            break;
        default:
            break;
        }
    }

    /**
     * 意见反馈
     * 
     * @param url
     * @param userid
     * @param remark
     *            内容
     */
    private void feedback(String url, String userid, String remark) {
        RequestParams params = new RequestParams();
        // The parameters go into the query string, not the body, even though the method is POST,
        // so the feedback text travels in the URL.
        params.addQueryStringParameter("type", "add");
        params.addQueryStringParameter("userid", userid);
        params.addQueryStringParameter("remark", remark);

        HttpUtils http = new HttpUtils();
        // Ten-second limit, since configTimeout takes milliseconds.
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
                    // A missing realuts throws and is caught below with 操作异常, and values other
                    // than "2", "0" and "9" leave the screen open without a toast.
                    String str_realuts = jsonObject.getString("realuts");
                    if ("2".equals(str_realuts)) {
                        ToastUtil.showlong(FeedbackActivity.this, "提交成功");
                        finish();
                    } else if ("0".equals(str_realuts)) {
                        ToastUtil.showlong(FeedbackActivity.this, "提交失败");
                    } else if ("9".equals(str_realuts)) {
                        ToastUtil.showlong(FeedbackActivity.this, "操作异常");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtil.showlong(FeedbackActivity.this, "操作异常");
                }

                // Runs after both the parse and the catch, so the dialog never stays open after a
                // reply.
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");

                myProcessDialog.dismiss();

                ToastUtil.showlong(FeedbackActivity.this, getResources().getString(R.string.toast_fail));
            }
        });

    }
}

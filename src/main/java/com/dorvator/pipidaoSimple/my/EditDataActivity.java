/*
 * Edits the signed-in user's profile, starting from a PersonalDataBean passed in the
 * "personaldata" extra. initView shows the stored values as hints, shows tel as fixed disabled
 * text and preselects the sex radio button. The radio listener keeps str_sex in step with the
 * checked button. On finish, fields left blank are filled from the bean so unchanged values are
 * resent, and edit posts every field together with the user id from MySharedPreferences. A realuts
 * of "2" counts as success: the new nickname and signature are then saved to MySharedPreferences
 * and the screen closes.
 */
package com.dorvator.pipidaoSimple.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;
import com.dorvator.pipidaoSimple.bean.PersonalDataBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.MySharedPreferences;
import com.dorvator.pipidaoSimple.utils.ToastUtil;
import com.dorvator.pipidaoSimple.views.MyProcessDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class EditDataActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "EditDataActivity";
    private RadioGroup rg_sex;
    private EditText et_name, et_tel, et_addr, et_email, et_sign;
    private Button btn_back, btn_finish;
    private MyProcessDialog myProcessDialog;
    /**
     * Sex value sent to the server. It starts as the bean's value and afterwards holds the label
     * text of whichever radio button is checked.
     */
    private String str_sex;
    /**
     * Source of defaults: its values become the field hints and fill in any field the user leaves
     * empty.
     */
    private PersonalDataBean personalDataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editdata);

        personalDataBean = new PersonalDataBean();
        // The Parcelable extra replaces the instance made on the line above, and it must be
        // present because initView reads from it at once.
        personalDataBean = (PersonalDataBean) getIntent().getExtras().getParcelable("personaldata");

        myProcessDialog = new MyProcessDialog(this, "正在加载，请稍后...");
        initView();
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.editdata_btn_back);
        btn_back.setOnClickListener(this);
        btn_finish = (Button) findViewById(R.id.editdata_btn_finish);
        btn_finish.setOnClickListener(this);

        et_name = (EditText) findViewById(R.id.editdata_et_name);
        // Hints are not part of getText(), so an untouched field reads as empty and is refilled
        // from the bean in onClick.
        et_name.setHint(personalDataBean.getName());
        et_tel = (EditText) findViewById(R.id.editdata_et_tel);
        et_tel.setText(personalDataBean.getTel());
        // Tel is shown as real text but disabled, and edit never sends it.
        et_tel.setEnabled(false);
        et_email = (EditText) findViewById(R.id.editdata_et_email);
        et_email.setHint(personalDataBean.getEmail());
        et_addr = (EditText) findViewById(R.id.editdata_et_address);
        et_addr.setHint(personalDataBean.getAddr());
        et_sign = (EditText) findViewById(R.id.editdata_et_sign);
        et_sign.setHint(personalDataBean.getSign());

        rg_sex = (RadioGroup) findViewById(R.id.editdata_rg);
        rg_sex.setOnCheckedChangeListener(this);
        RadioButton rb_man = (RadioButton) findViewById(R.id.editdata_rb_man);
        RadioButton rb_woman = (RadioButton) findViewById(R.id.editdata_rb_woman);
        // Any sex value other than "男", including null, preselects the woman button.
        if ("男".equals(personalDataBean.getSex())) {
            rb_man.setChecked(true);
        } else {
            rb_woman.setChecked(true);
        }

        // The listener is attached above, so the setChecked call already ran onCheckedChanged and
        // stored the button label. This assignment overrides that label with the bean's raw value.
        str_sex = personalDataBean.getSex(); // 默认是原来的性别
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.editdata_btn_back:
            Log.e(TAG, "editdata_btn_back");
            finish();
            break;
        case R.id.editdata_btn_finish:
            Log.e(TAG, "editdata_btn_finish");
            Log.e(TAG, "id=" + MySharedPreferences.getUserId());

            // Only exactly what was typed is measured, before any refill, and the limit is a char
            // count. A 51-character signature is rejected with a toast and nothing is sent.
            if (et_sign.getText().toString().length()>50) {
                ToastUtil.showshort(this, "个性签名字数不能超过50字");
            } else {
                // Only an exactly empty field is refilled, so a field holding spaces is sent as
                // typed. For example, a name left blank is sent as the old name and later saved as
                // sp_petname.
                if (et_name.getText().toString().equals("")) {
                    et_name.setText(personalDataBean.getName());
                }
                if (et_email.getText().toString().equals("")) {
                    et_email.setText(personalDataBean.getEmail());
                }
                if (et_addr.getText().toString().equals("")) {
                    et_addr.setText(personalDataBean.getAddr());
                }
                if (et_sign.getText().toString().equals("")) {
                    et_sign.setText(personalDataBean.getSign());
                }

                edit(HttpURL.editPersonalData, MySharedPreferences.getUserId(), et_name.getText().toString(), et_email
                        .getText().toString(), str_sex, et_addr.getText().toString(), et_sign.getText().toString());
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the checked id from the group instead of the checkedId argument, and the visible
        // text of that RadioButton becomes str_sex.
        int radioButtonId = group.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) findViewById(radioButtonId);
        Log.e(TAG, "rb=" + rb.getText());

        str_sex = rb.getText().toString();
    }

    /**
     * 修改个人信息
     * 
     * @param url
     * @param aguid
     * @param petname
     *            昵称
     * @param email
     * @param sex
     * @param address
     *            地址
     * @param signatures
     *            个性签名
     */
    private void edit(String url, String aguid, String petname, String email, String sex, String address,
            String signatures) {
        RequestParams params = new RequestParams();
        // "editinfo" selects the operation on the shared endpoint, and aguid carries the user id
        // read from MySharedPreferences.
        params.addBodyParameter("type", "editinfo");
        params.addBodyParameter("aguid", aguid);
        params.addBodyParameter("petname", petname);
        params.addBodyParameter("email", email);
        params.addBodyParameter("sex", sex);
        params.addBodyParameter("address", address);
        params.addBodyParameter("signatures", signatures);

        HttpUtils http = new HttpUtils();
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
                    // A missing realuts is caught below with 操作失败. "2" is success, "1" and "9"
                    // show failure toasts, and any other value shows nothing.
                    String realuts = jsonObject.getString("realuts");
                    if ("2".equals(realuts)) { // 返回为2，修改成功
                        ToastUtil.showlong(EditDataActivity.this, "修改成功");

                        // The EditTexts still hold exactly what was sent, including any refilled
                        // defaults, so the saved values match the request.
                        MySharedPreferences.put("sp_petname", et_name.getText().toString());
                        MySharedPreferences.put("sp_signatures", et_sign.getText().toString());
                        
                        finish();
                    } else if ("1".equals(realuts)) {
                        ToastUtil.showlong(EditDataActivity.this, "修改失败");
                    } else if ("9".equals(realuts)) {
                        ToastUtil.showlong(EditDataActivity.this, "操作失败");
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    ToastUtil.showlong(EditDataActivity.this, "操作失败");
                }

                // Reached after both the parse and the catch, so every HTTP reply closes the
                // dialog.
                myProcessDialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure");

                myProcessDialog.dismiss();

                ToastUtil.showlong(EditDataActivity.this, getResources().getString(R.string.toast_fail));
            }
        });

    }
}

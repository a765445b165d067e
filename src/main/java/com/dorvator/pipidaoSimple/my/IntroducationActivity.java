/*
 * Shows a fixed introduction layout, and its only behavior is a back button that closes the
 * screen.
 */
package com.dorvator.pipidaoSimple.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.activity.BaseActivity;

public class IntroducationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "IntroducationActivity";
    private Button btn_back;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introducation);
        
        initView();
    }
    
    
    /**
     * Only the back button gets a listener, and onClick handles just that id.
     */
    private void initView(){
        btn_back = (Button) findViewById(R.id.introducation_btn_back);
        btn_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.introducation_btn_back:
            Log.e(TAG, "introducation_btn_back");
            finish();
            break;

        default:
            break;
        }
    }

}

/*
 * Lets the user pick a distance and returns it to the activity that started this one. One button
 * returns the fixed value "100" and another returns "500". The add button returns the trimmed text
 * typed into the edit field. Each of these paths stores the value as the string extra "distance"
 * with RESULT_OK and then finishes, while the back button finishes without setting a result.
 */
package com.dorvator.pipidaoSimple;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

public class ChooseDistanceActivity extends Activity implements View.OnClickListener{

	private Button back;
	private Button add;
	private Button choose1;
	private Button choose2;
	private Button choose3;
	private EditText edittext_choose;
	private RadioGroup radioGroup;
	/**
	 * Last chosen distance; it is set just before being packed into the result intent.
	 */
	private String distance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_distance);
		
		//初始化控件
		back = (Button) findViewById(R.id.choosedistance_activity_btn_back);
		add = (Button) findViewById(R.id.choosedistance_activity_add);
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		
		
		choose1=(Button) findViewById(R.id.choosedistance_radiobutton_chooose1);
		choose2=(Button) findViewById(R.id.choosedistance_radiobutton_chooose2);
		
		choose1.setOnClickListener(this);
		choose2.setOnClickListener(this);
		
		
		edittext_choose = (EditText) findViewById(R.id.choosedistance_edittext_choose);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choosedistance_activity_btn_back:
			// No setResult call here, so the caller receives RESULT_CANCELED with no data.
			finish();
			break;
		case R.id.choosedistance_activity_add:
			// Blank or whitespace-only input does nothing and leaves this screen open; for example
			// "  250 " is returned as "250".
			if(edittext_choose.getText().toString().trim().length() > 0)
			{
				//创建Bundle对象
				distance=edittext_choose.getText().toString().trim();
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("distance", distance);
	            intent.putExtras(bundle);
	            setResult(RESULT_OK, intent);
	            //销毁当前的activity
				finish();
			}
			break;
		// Preset option with the same result shape as the typed value, so the caller reads
		// "distance" without knowing which path produced it.
		case R.id.choosedistance_radiobutton_chooose1:
			{
				distance="100";
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("distance", distance);
	            intent.putExtras(bundle);
	            setResult(RESULT_OK, intent);
	            //销毁当前的activity
				finish();
			}
			
			break;
			
		case R.id.choosedistance_radiobutton_chooose2:
		{
			distance="500";
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("distance", distance);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            //销毁当前的activity
			finish();
		}
		
		break;


		default:
			break;
		}
		
	}

}

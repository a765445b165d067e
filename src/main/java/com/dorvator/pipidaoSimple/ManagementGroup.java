/*
 * Menu screen for one group that passes the group id it was started with to either the
 * group-editing screen or the make-boss screen, and returns RESULT_OK when the user backs out.
 */
package com.dorvator.pipidaoSimple;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorvator.pipidaoSimple.hx.ui.HXBaseActivity;

public class ManagementGroup extends HXBaseActivity implements View.OnClickListener{
	private String groupId;
	private RelativeLayout group_edit_Layout;
	private RelativeLayout group_make_boss_layout;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management_group);
		initView();
		// The id is read after the listeners are set, which works because clicks can only arrive
		// once onCreate has returned.
		groupId = getIntent().getStringExtra("groupId");
	}
	
	private void initView() {
		group_edit_Layout = (RelativeLayout) findViewById(R.id.group_edit_Layout);
		group_edit_Layout.setOnClickListener(this);
		group_make_boss_layout = (RelativeLayout) findViewById(R.id.group_make_boss_layout);
		group_make_boss_layout.setOnClickListener(this);
	}
	
	@Override
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.group_edit_Layout:
			intent = new Intent(ManagementGroup.this,ModifyGroupsDataActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		case R.id.group_make_boss_layout:
			intent = new Intent(ManagementGroup.this,MakeBossActivity.class);
			intent.putExtra("groupId", groupId);
			startActivity(intent);
			break;
		}
	}
	
}

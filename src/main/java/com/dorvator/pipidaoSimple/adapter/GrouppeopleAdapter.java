/*
 * Binds group members from GroupDetailBean into rows showing an avatar, a nickname, a location
 * coloured by the DIS field, and an alarm switch. The list is held by reference. updateListView
 * swaps in another list, while clear empties whichever list is current, which is also the caller's
 * object. Toggling a row's switch reports "0" or "1" with the row position to the Callback given
 * at construction.
 */
package com.dorvator.pipidaoSimple.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.bean.GroupDetailBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;

import java.util.List;

public class GrouppeopleAdapter extends BaseAdapter {

	private List<GroupDetailBean.GroupUserListBean> datas;
	private Context context;
	private String groupId;
	/**
	 * Shared field that each getView call overwrites with the holder of the row being bound; it is
	 * only meaningful during that call.
	 */
	ViewHolder viewHolder;
	private Callback mCallback;

	public interface Callback {
		/**
		 * `data` is "0" when the switch becomes checked and "1" when it becomes unchecked;
		 * `position` is the row index at bind time.
		 */
		void click(View v, String data, int position);
	}

	public GrouppeopleAdapter(List<GroupDetailBean.GroupUserListBean> datas, Context context, String groupId, Callback callback) {
		this.datas = datas;
		this.context = context;
		this.groupId = groupId;
		this.mCallback = callback;
	}

	public void updateListView(List<GroupDetailBean.GroupUserListBean> datas) {
		// Only the reference changes; a later clear() empties this new list, which the caller also
		// holds.
		this.datas = datas;
		notifyDataSetChanged();
	}

	public void clear() {
		// Empties the list in place, so the list object passed in by the caller is emptied as
		// well.
		datas.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the parent's layout params are not applied to the root.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_aroundpeople_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//加载图片
		xUtilsImageLoader.getInstance().display(viewHolder.head, HttpURL.IP + datas.get(position).getUSERFACE());
		Log.i("info", datas.get(position).getPETNAME());
		viewHolder.name.setText(datas.get(position).getPETNAME());

		// When DIS is "0" the location is shown as is, in the layout's colour. Otherwise it is shown
		// in red, and the literal text "null" shows as nothing.
		if (datas.get(position).getDIS().equals("0")) {
			viewHolder.loaction.setText(datas.get(position).getDETAILED());
			viewHolder.loaction.setTextColor(context.getResources().getColor(R.color.personaldata_tv_et));
		} else {
			if (!datas.get(position).getDETAILED().equals("null")) {
				viewHolder.loaction.setText(datas.get(position).getDETAILED());
				viewHolder.loaction.setTextColor(Color.RED);
			} else {
				viewHolder.loaction.setText("");
			}

		}

		// The member's own alarm state is not in the list, so a recycled switch goes back to how a
		// new row shows it (unchecked, "开启" in green) before the new listener is set, which sends
		// nothing. A new listener replaces the old one on every bind.
		viewHolder.isopen.setOnCheckedChangeListener(null);
		viewHolder.isopen.setChecked(false);
		viewHolder.isopen.setTextColor(Color.GREEN);
		viewHolder.isopen.setText("开启");
		viewHolder.isopen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischevked) {
				// In both branches the callback runs before the text changes, so it sees the
				// switch's old label. For example, first checking row 2 calls click(v, "0", 2) and
				// then shows "关闭" in gray.
				if (ischevked) {
					Log.i("info", position + "关闭报警");
					buttonView.setTextColor(Color.GRAY);
					// `position` is the final getView parameter captured here, so the listener
					// reports the row it was last bound to, even after recycling.
					mCallback.click(buttonView, "0", position);
					buttonView.setText("关闭");
				}else{
					Log.i("info", position + "开起报警");
					mCallback.click(buttonView,"1",position);
					buttonView.setTextColor(Color.GREEN);
					buttonView.setText("开启");
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView head;
		private ImageView sex;
		private TextView name;
		private TextView loaction;
		private ImageView role;
		private CheckBox isopen;

		/**
		 * Looks up every view once per inflated row, so recycled rows skip findViewById.
		 */
		public ViewHolder(View convertView) {
			head = (ImageView) convertView.findViewById(R.id.aroundpeople_headimageView);
			sex = (ImageView) convertView.findViewById(R.id.aroundpeople_seximageview);
			name = (TextView) convertView.findViewById(R.id.aroundpeople_nametextview);
			loaction = (TextView) convertView.findViewById(R.id.aroundpeople_loactiontextview);
			role = (ImageView) convertView.findViewById(R.id.aroundpeople_roleimageview);
			isopen = (CheckBox) convertView.findViewById(R.id.isopen);
		}

	}
}

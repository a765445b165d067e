/*
 * Renders the member list built by TuanChengYuanActivity into "groupuser" rows that show the
 * nickname, the avatar and a role label. The adapter reads the caller's list by reference, so it
 * shows the caller's changes after notifyDataSetChanged. The first row is always labelled 团主;
 * later rows are labelled only when their identity field says 副团主.
 */
package com.dorvator.pipidaoSimple.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMGroup;
import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.bean.GroupUserBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;
import com.dorvator.pipidaoSimple.views.RoundImageView;

import java.util.List;

/**
 * @Description: 团成员的适配器
 */
public class GroupuserAdpater extends BaseAdapter {
	/**
	 * The same list object the activity clears and refills; rows reflect it after each notify.
	 */
	private List<GroupUserBean> list;

	private boolean flag = true;
	private Context context;
	private EMGroup group;
	private int po;

	public GroupuserAdpater(Context context, List<GroupUserBean> list, EMGroup group) {
		this.list = list;
		this.context = context;
		this.group = group;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Logs every row bind, which includes rows re-bound while scrolling.
		Log.i("GroupuserAdapter56", "position= " + position);
		ViewHolder viewHodler;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.groupuser, null);
			viewHodler = new ViewHolder(convertView);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}
		viewHodler.nameTextView.setText(list.get(position).getPetname());
		// The avatar URL is HttpURL.IP followed by the member's relative face path.
		xUtilsImageLoader.getInstance().display(viewHodler.imageView, HttpURL.IP + list.get(position).getFace());

		// Row 0 gets the 团主 label whatever its identity field holds, so this label depends on list
		// order, not on the data.
		if (position == 0) {
			viewHodler.identity.setText("团主");
			viewHodler.identity.setVisibility(View.VISIBLE);
		} else if ("副团主".equals(list.get(position).getIdentity())) {
			viewHodler.identity.setText("副团主");
			viewHodler.identity.setVisibility(View.VISIBLE);
		} else {
			// Hiding it explicitly keeps a recycled row from carrying over the previous row's
			// label.
			viewHodler.identity.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		private LinearLayout item_person_info;
		private RoundImageView imageView;
		private TextView nameTextView;
		private TextView identity;

		public ViewHolder(View convertView) {
			imageView = (RoundImageView) convertView.findViewById(R.id.user_headimageView);
			nameTextView = (TextView) convertView.findViewById(R.id.user_name);
			identity = (TextView) convertView.findViewById(R.id.identity);
			item_person_info = (LinearLayout) convertView.findViewById(R.id.item_person_info);
		}
	}
}

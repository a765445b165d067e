/*
 * Fills a ListView with one row per GroupBean, showing the group picture loaded from the server
 * and the group name. Because the adapter reads the caller's list directly, changes to that list
 * appear after notifyDataSetChanged.
 */
package com.dorvator.pipidaoSimple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.bean.GroupBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 群聊列表: one row per group, its picture and name. Holds the caller's list by reference.
 */
public class MyGroupListAdapter extends BaseAdapter {
	private List<GroupBean> list;
	private Context context;

	public MyGroupListAdapter(List<GroupBean> list, Context context) {
		this.list = list;
		this.context = context;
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
		// Positions serve as ids, so an id does not stay with its group when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// ViewHolder caches the two child views in the row's tag, so a recycled row skips
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mygrouplist, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The picture path is relative and gets HttpURL.IP in front. Every row, recycled or not,
		// is handed to the loader again, so a reused view shows its new group's image.
		xUtilsImageLoader.getInstance().display(viewHolder.image, HttpURL.IP + list.get(position).getStr_HeadImagePath());
		viewHolder.name.setText(list.get(position).getStr_name());
		return convertView;
	}

	class ViewHolder {
		private ImageView image;
		private TextView name;

		public ViewHolder(View convertView) {
			image = (ImageView) convertView.findViewById(R.id.list_groupimage);
			name = (TextView) convertView.findViewById(R.id.list_groupname);
		}
	}
}

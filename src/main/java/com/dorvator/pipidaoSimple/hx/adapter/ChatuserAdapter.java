/*
 * Shows group members in a list, each row with a server avatar, name and distance text. The
 * adapter reads whichever list it last received. updateListView swaps in a new list by reference
 * and refreshes. clear empties the current list in place, and that list is the caller's own.
 */
package com.dorvator.pipidaoSimple.hx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvator.pipidaoSimple.R;
import com.dorvator.pipidaoSimple.bean.AroundPeopleBean;
import com.dorvator.pipidaoSimple.common.HttpURL;
import com.dorvator.pipidaoSimple.utils.xUtilsImageLoader;

import java.util.List;

/**
 * 团成员侧边栏: one row per member, avatar, name and distance text. Holds the caller's list by
 * reference, so clear() empties the caller's list.
 */
public class ChatuserAdapter extends BaseAdapter {
	private Context context;
	private List<AroundPeopleBean> list;

	public ChatuserAdapter(Context context, List<AroundPeopleBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Keeps the given list itself, not a copy; later changes to it show after the next notify.
	 */
	public void updateListView(List<AroundPeopleBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with no parent; the ViewHolder in the tag spares findViewById on recycled
			// rows.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_groupuser, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		AroundPeopleBean people = list.get(position);
		// The head path is joined to HttpURL.IP, and every row, reused or not, is given its own
		// image.
		xUtilsImageLoader.getInstance().display(viewHolder.head, HttpURL.IP + people.getStr_HeadImagePath());
		viewHolder.name.setText(people.getStr_name());
		viewHolder.distance.setText(people.getDistance());
		return convertView;
	}

	class ViewHolder {
		private ImageView head;
		private TextView name;
		private TextView distance;

		public ViewHolder(View convertView) {
			head = (ImageView) convertView.findViewById(R.id.groupuser_headimageView);
			name = (TextView) convertView.findViewById(R.id.groupuser_name);
			distance = (TextView) convertView.findViewById(R.id.groupuser_distance);
		}
	}
}

/*
 * Shows a list of key and value pairs as setting rows, with the key as the title and the value as
 * the content, reusing recycled rows through a holder kept in the view tag.
 */
package com.minonix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.Value;
import com.minonix.pudding.util.Holders;

import java.util.List;

public class SimpleDataAdapter extends BaseAdapter{

	/**
	 * Held by reference and never replaced; it must not be null, since getCount reads its size
	 * directly.
	 */
	private  List<Value> items;
	private final LayoutInflater inflater;
	
	public SimpleDataAdapter(List<Value> datas, Context context) {
		this.items = datas;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}
	

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		final Value data = items.get(position);
		Holders.SettingHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_setting, null);
			holder = new Holders.SettingHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holders.SettingHolder) convertView.getTag();
		}
		holder.title.setText(data.getKey());
		holder.content.setText(data.getValue());
		return convertView;
	}
}

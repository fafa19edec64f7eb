package com.minonix.pudding.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Robots of the account in the side menu: name, online state and a mark on the current one.
 */
public class HomePageLeftAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<MasterDetail> masters = new ArrayList<MasterDetail>();
    private String currentMasterId;

    public HomePageLeftAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        currentMasterId = AccountUtil.getCurrentMasterId();
    }

    public void setData(List<MasterDetail> masters) {
        this.masters = masters != null ? masters : new ArrayList<MasterDetail>();
    }

    public void setCurrentMasterId(String masterId) {
        currentMasterId = masterId;
    }

    @Override
    public int getCount() {
        return masters.size();
    }

    @Override
    public MasterDetail getItem(int position) {
        return masters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_homepage_left_master, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_master_name);
            holder.state = (TextView) convertView.findViewById(R.id.tv_master_state);
            holder.current = (ImageView) convertView.findViewById(R.id.iv_master_current);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MasterDetail master = masters.get(position);
        holder.name.setText(master.getName());
        holder.state.setText(master.isOnline() ? R.string.master_online : R.string.master_offline);
        boolean current = master.getId() != null && master.getId().equals(currentMasterId);
        holder.current.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        convertView.setSelected(current);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
        TextView state;
        ImageView current;
    }
}

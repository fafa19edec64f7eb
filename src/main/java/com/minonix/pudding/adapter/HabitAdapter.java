package com.minonix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.HabitData;
import com.minonix.pudding.util.Holders;

import java.util.Collections;
import java.util.List;

/**
 * Habit phrases. Tapping a row selects it for editing (OnEditModelListener); a collected phrase
 * shows a star whose tap takes it out of the collection (OnClickCancelCollection). Rows of view
 * type 0 are not collected yet and get the swipe "collect" menu; collected rows are type 1.
 */
public class HabitAdapter extends BaseAdapter {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_COLLECTED = 1;

    private final LayoutInflater inflater;
    private List<HabitData> datas;
    private HabitData selected;
    private OnEditModelListener onEditModelListener;
    private OnClickCancelCollection onClickCancelCollection;

    public HabitAdapter(Context context, List<HabitData> datas) {
        inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    public void setShowDatas(List<HabitData> datas) {
        this.datas = datas;
    }

    public void setOnEditModelListener(OnEditModelListener listener) {
        onEditModelListener = listener;
    }

    public void setOnClickCancelCollection(OnClickCancelCollection listener) {
        onClickCancelCollection = listener;
    }

    /**
     * Clears the row selected for editing.
     */
    public void cancelEditModel() {
        selected = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public HabitData getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isCollection() ? TYPE_COLLECTED : TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holders.HabitHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_habit, parent, false);
            holder = new Holders.HabitHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holders.HabitHolder) convertView.getTag();
        }
        final HabitData data = getItem(position);
        holder.habitCustomContent.setText(data.getContent());
        holder.HabitLayoutItem.setSelected(data.equals(selected));
        holder.collect.setVisibility(data.isCollection() ? View.VISIBLE : View.GONE);
        holder.viewBootmLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        holder.HabitLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = data;
                notifyDataSetChanged();
                if (onEditModelListener != null) {
                    onEditModelListener.editModel(data);
                }
            }
        });
        holder.collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setCollection(false);
                Collections.sort(datas);
                notifyDataSetChanged();
                if (onClickCancelCollection != null) {
                    onClickCancelCollection.click(data);
                }
            }
        });
        return convertView;
    }

    public interface OnEditModelListener {
        void editModel(HabitData data);
    }

    public interface OnClickCancelCollection {
        void click(HabitData data);
    }
}

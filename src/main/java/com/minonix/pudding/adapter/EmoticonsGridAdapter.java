package com.minonix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.EmotionData;

import java.util.List;

/**
 * Grid of the expressions the robot can show: icon and description; tapping a cell reports its
 * EmotionData.
 */
public class EmoticonsGridAdapter extends BaseAdapter {
    private final List<EmotionData> emotions;
    private final LayoutInflater inflater;
    private OnEmotionClickListener onEmotionClickListener;

    public EmoticonsGridAdapter(Context context, List<EmotionData> emotions) {
        this.emotions = emotions;
        inflater = LayoutInflater.from(context);
    }

    public void setOnEmotionClickListener(OnEmotionClickListener listener) {
        onEmotionClickListener = listener;
    }

    @Override
    public int getCount() {
        return emotions == null ? 0 : emotions.size();
    }

    @Override
    public EmotionData getItem(int position) {
        return emotions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_emoticon_grid, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.emoticon_icon);
            holder.desc = (TextView) convertView.findViewById(R.id.emoticon_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final EmotionData data = getItem(position);
        holder.icon.setImageResource(data.getDrawableRes());
        holder.desc.setText(data.getDesc());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmotionClickListener != null) {
                    onEmotionClickListener.clickItem(data);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView desc;
    }

    public interface OnEmotionClickListener {
        void clickItem(EmotionData data);
    }
}

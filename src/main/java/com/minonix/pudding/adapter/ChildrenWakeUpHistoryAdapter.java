package com.minonix.pudding.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.ChildrenMusicHistoryRsp.ChildrenMusicHistoryData;
import com.minonix.pudding.playlist.util.PlayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Resources the robot played for the wake-up or bedtime alarm: title, a playing mark and a
 * favourite button that asks the screen to add or remove the favourite.
 */
public class ChildrenWakeUpHistoryAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<ChildrenMusicHistoryData> items = new ArrayList<ChildrenMusicHistoryData>();
    private ActivityCallBack activityCallBack;

    public ChildrenWakeUpHistoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Takes one page of the history. A list that starts with the first item already shown is the
     * first page loaded again and replaces the list; any other page is appended, without items
     * already shown.
     */
    public void setItems(List<ChildrenMusicHistoryData> list) {
        if (list == null) {
            return;
        }
        if (!items.isEmpty() && !list.isEmpty() && list.get(0).getSrcid() == items.get(0).getSrcid()) {
            items.clear();
        }
        for (ChildrenMusicHistoryData data : list) {
            if (indexOf(data.getSrcid()) < 0) {
                items.add(data);
            }
        }
        notifyDataSetChanged();
    }

    private int indexOf(int srcid) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSrcid() == srcid) {
                return i;
            }
        }
        return -1;
    }

    public void setActivityCallBack(ActivityCallBack callBack) {
        activityCallBack = callBack;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_children_wake_up_history, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.playing = (ImageView) convertView.findViewById(R.id.iv_playing);
            holder.collection = (ImageView) convertView.findViewById(R.id.iv_collection);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChildrenMusicHistoryData data = items.get(position);
        holder.title.setText(data.getTitle());
        holder.playing.setVisibility(PlayUtil.isPlaying(data.getPid(), data.getSrcid()) ? View.VISIBLE : View.INVISIBLE);
        holder.collection.setImageResource(data.isFavoride() ? R.drawable.icon_fav_selected : R.drawable.icon_fav_unselected);
        holder.collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityCallBack != null) {
                    activityCallBack.onCollection(data);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        ImageView playing;
        ImageView collection;
    }

    public interface ActivityCallBack {
        void onCollection(ChildrenMusicHistoryData data);
    }
}

package com.minonix.pudding.playlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of a play list: cover (unless images are off), title and description. The entry the
 * robot plays shows a stop button, which reports it to PlayListFragmentCallBack.onStop.
 */
public class PlayListFragmentAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int defaultItemHeight;
    private List<HomePageCenterData> data = new ArrayList<HomePageCenterData>();
    private boolean canLoadImage = true;
    private int itemHeight;
    private PlayListFragmentCallBack callBack;

    public PlayListFragmentAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        defaultItemHeight = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setCanLoadImage(boolean canLoadImage) {
        this.canLoadImage = canLoadImage;
    }

    public void setData(List<HomePageCenterData> data) {
        this.data = data != null ? data : new ArrayList<HomePageCenterData>();
        notifyDataSetChanged();
    }

    public void addAll(List<HomePageCenterData> more) {
        if (more != null) {
            data.addAll(more);
            notifyDataSetChanged();
        }
    }

    /**
     * Height in px of a row as last laid out (an estimate until one is).
     */
    public int getmItemHeight() {
        return itemHeight > 0 ? itemHeight : defaultItemHeight;
    }

    public void setOnPlayListFragentListener(PlayListFragmentCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_play_list, parent, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.description = (TextView) convertView.findViewById(R.id.tv_description);
            holder.stop = (ImageView) convertView.findViewById(R.id.iv_stop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (convertView.getHeight() > 0) {
            itemHeight = convertView.getHeight();
        }
        final HomePageCenterData item = data.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
        if (canLoadImage) {
            holder.cover.setVisibility(View.VISIBLE);
            ImageLoaderUtils.display(item.getThumb(), holder.cover);
        } else {
            holder.cover.setVisibility(View.GONE);
        }
        boolean playing = PlayUtil.isPlaying(item.getPid(), item.getId());
        holder.title.setSelected(playing);
        holder.stop.setVisibility(playing ? View.VISIBLE : View.GONE);
        holder.stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onStop(item);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView cover;
        TextView title;
        TextView description;
        ImageView stop;
    }

    public interface PlayListFragmentCallBack {
        void onStop(HomePageCenterData data);
    }
}

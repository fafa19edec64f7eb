package com.minonix.pudding.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.model.MorningCallRsp.MorningCallData;
import com.minonix.pudding.playlist.util.PlayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per wake-up (or bedtime) resource: title, description and a try button that plays it
 * on the robot, or stops it while it plays. Each page view carries its ViewHolder as tag and its
 * MorningCallData under R.id.tag_second, so the screen can update the buttons in place.
 */
public class MorningCallPageAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private final List<MorningCallData> items = new ArrayList<MorningCallData>();
    private boolean showPlayIcon;
    private OnMorningCallActiviCallback callback;

    public MorningCallPageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
    }

    public void addAll(List<MorningCallData> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    /**
     * The try button shows only for real resources, not for the placeholder step pages.
     */
    public void setShowPlayIcon(boolean show) {
        showPlayIcon = show;
    }

    public void setOnCallBack(OnMorningCallActiviCallback callback) {
        this.callback = callback;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The toast text of each page, in page order ("" where a page has none).
     */
    public String[] getPlaTip() {
        String[] tips = new String[items.size()];
        for (int i = 0; i < tips.length; i++) {
            String tip = items.get(i).getPlayToastTip();
            tips[i] = tip != null ? tip : "";
        }
        return tips;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.item_morning_call_page, container, false);
        ViewHolder holder = new ViewHolder();
        holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        holder.tvDes = (TextView) view.findViewById(R.id.tv_des);
        holder.imTry = (ImageView) view.findViewById(R.id.im_try);
        MorningCallData data = items.get(position);
        holder.tvTitle.setText(data.getTitle());
        holder.tvDes.setText(data.getDescription());
        boolean playing = !TextUtils.isEmpty(PlayUtil.getPlayingCache())
                && PlayUtil.getPlayingResId() == data.getSrcid();
        holder.imTry.setImageResource(playing ? R.drawable.morning_children_stop : R.drawable.morning_children_play);
        holder.imTry.setVisibility(showPlayIcon ? View.VISIBLE : View.GONE);
        holder.imTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTry(position);
                }
            }
        });
        view.setTag(holder);
        view.setTag(R.id.tag_second, data);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt whenever the list changes.
        return POSITION_NONE;
    }

    public static class ViewHolder {
        public ImageView imTry;
        TextView tvTitle;
        TextView tvDes;
    }

    public interface OnMorningCallActiviCallback {
        void onTry(int index);
    }
}

/*
 * Feeds a list view with play-history rows, each showing either an animated play icon or a round
 * cover, the item name, and a favourite icon. setItems keeps the caller's list by reference, so
 * clear, removeItem, addAllItems and updateItem all change that same list. Most of these mutators
 * refresh the view with notifyDataSetChanged, but clear does not, so a refresh after it is left to
 * the caller. Taps on the favourite icon go to the ActivityCallBack registered through
 * setActivityCallBack, if there is one.
 */
package com.minonix.pudding.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.pudding.R;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.PuddingHistoryRsp.PuddingHistory;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史列表适配器
 * 
 */
public class PuddingHistoryAdapter extends BaseAdapter {
    /**
     * Held by reference from setItems and null until setItems or addAllItems runs; getCount treats
     * null as an empty list.
     */
    private List<PuddingHistory> items;
    private LayoutInflater inflater;
    private ActivityCallBack callBack;
    /**
     * Kept so getView can hand it to Glide when loading album covers.
     */
    private Context context;

    /**
     * Activity回调接口
     * 
     */
    public interface ActivityCallBack {
        /**
         * Called from the favourite icon's click listener with that row's history item.
         */
        public void onCollection(PuddingHistory history);
    }
    
    public PuddingHistoryAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }


    public void setItems(List<PuddingHistory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<PuddingHistory> getItems() {
        return items;
    }

    /**
     * Empties the list in place without notifyDataSetChanged, so the rows on screen only change at
     * the next refresh.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * Creates the list when none was set, so this can be the first load; newItems must not be null
     * because addAll is called on it directly.
     */
    public void addAllItems(List<PuddingHistory> newItems) {
        if (items == null) {
            items = new ArrayList<PuddingHistory>();
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the last row, or null when the list is null or empty.
     */
    public PuddingHistory getLasterItem() {
        if (hasItems()) {
            return items.get(items.size() - 1);
        }
        return null;
    }

    /**
     * Ignores null and refreshes only when the item was present, matched through equals.
     */
    public void removeItem(PuddingHistory puddingHisto) {
    	if (puddingHisto == null) {
    		return;
    	}
        if (hasItems() && items.contains(puddingHisto)) {
            items.remove(puddingHisto);
            notifyDataSetChanged();
        }
    }

    /**
     * Finds the first history whose resource id equals the data's id and whose album id equals its
     * pid, copies the favourite id onto it, refreshes and stops; a null or empty list or null data
     * does nothing.
     */
    public void updateItem(HomePageCenterData mHomePageCenterData) {
        if (items == null || items.isEmpty() || mHomePageCenterData == null) {
            return;
        }
        for (PuddingHistory mPuddingHistory : items) {
            if (mPuddingHistory.getResId() == mHomePageCenterData.getId()
                    && mPuddingHistory.getAlbumId() == mHomePageCenterData
                            .getPid()) {
                mPuddingHistory.setFid(mHomePageCenterData.getFavoriteId());
                notifyDataSetChanged();
                return;
            }
        }
    }
    
    private boolean hasItems() {
        return items != null && !items.isEmpty();
    }

    public void setActivityCallBack(ActivityCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Unlike getCount this has no null guard, so it relies on index being below getCount.
     */
    @Override
    public Object getItem(int index) {
        return items.get(index);

    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated and its children cached in a holder tag only when
        // convertView is null, and later binds reuse that holder.
        CollectioViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pudding_history,
                    null);
            holder = new CollectioViewHolder();
            holder.cover = (CircleImageView) convertView
                    .findViewById(R.id.iv_cover);
            holder.playIcon = (ImageView) convertView
            		.findViewById(R.id.iv_play);
            holder.content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            holder.collectIcon = (ImageView) convertView
                    .findViewById(R.id.im_collection);
            convertView.setTag(holder);
        } else {
            holder = (CollectioViewHolder) convertView.getTag();
        }

        
        
        final PuddingHistory history = (PuddingHistory) getItem(index);
        // The playing row shows the looping frame animation instead of the cover; both
        // visibilities are set in each branch because a recycled row may arrive in the other
        // state.
        if (PlayUtil.isPlaying(history.getAlbumId(), history.getResId())) {
        	holder.playIcon.setVisibility(View.VISIBLE);
        	holder.cover.setVisibility(View.GONE);
        	AnimationDrawable drawable= (AnimationDrawable) 
        			holder.playIcon.getDrawable();
        	if (drawable != null) {
        		drawable.setOneShot(false);
        		drawable.start();
        	}
		} else {
			holder.playIcon.setVisibility(View.GONE);
        	holder.cover.setVisibility(View.VISIBLE);	
        	// Loads the album image as a centre-cropped bitmap, showing the default collection
        	// icon until it arrives.
        	Glide.with(context).load(history.getAlbumImage()).asBitmap().
    		placeholder(R.drawable.icon_collection_default).centerCrop().
    		into(holder.cover);
		}
        
        // The favourite icon is hidden for items that cannot be favourited; otherwise its selected
        // state follows isFavoride.
        if (history.isFavAble()) {
        	holder.collectIcon.setVisibility(View.VISIBLE);
        	if (history.isFavoride()) {
        		holder.collectIcon.setSelected(true);
        	}else {
        		holder.collectIcon.setSelected(false);
        	}
		}else {
			holder.collectIcon.setVisibility(View.GONE);
		}
        holder.content.setText(history.getName());  // 设置名称

        // A new listener is set on every bind so a recycled icon reports the history of the row
        // now shown, not the row it was built for.
        holder.collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.onCollection(history);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views so findViewById runs only when a row is first inflated.
     */
    static class CollectioViewHolder {
        public CircleImageView cover;
        public ImageView playIcon;
        public TextView content;
        public ImageView collectIcon;
    }
}

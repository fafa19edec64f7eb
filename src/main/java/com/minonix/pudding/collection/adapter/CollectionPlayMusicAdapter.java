/*
 * Lists saved collection entries, each tagged with an act value. Leaf entries count as playing
 * when PlayUtil reports their pid and id as playing, and tag entries when their id equals the
 * playing category id; a playing row swaps its cover for a looping animated play icon. setItems
 * keeps the list by reference, and removeItem(HomePageCenterData) drops the matching leaf entry
 * and reports whether it found one.
 */
package com.minonix.pudding.collection.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.collection.dao.PlayMusicCollection;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.imageloader.PicLoader;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.view.CircleImageView;

import java.util.List;

/**
 * 收藏音乐列表
 * 
 */
public class CollectionPlayMusicAdapter extends BaseAdapter {
    /**
     * Null until setItems; getCount and getLastCollection treat null as empty, but addAllItems and
     * removeItem(PlayMusicCollection) use it directly.
     */
    private List<PlayMusicCollection> items;
    private LayoutInflater inflater;

    public CollectionPlayMusicAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(List<PlayMusicCollection> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Matches only leaf entries, with id against the data's id and pid against its pid, copies the
     * favourite id across, removes the first match and returns true; returning straight after the
     * remove keeps the for-each loop from stepping on through a changed list.
     */
    public boolean removeItem(HomePageCenterData mHomePageCenterData) {
        if (items == null || items.isEmpty() || mHomePageCenterData == null) {
            return false;
        }
        for (PlayMusicCollection mPlayMusicCollection : items) {
            if (mPlayMusicCollection.getAct().equals("leaf")
                    && mPlayMusicCollection.getId().intValue() == mHomePageCenterData
                            .getId()
                    && mPlayMusicCollection.getPid().intValue() == mHomePageCenterData
                            .getPid()) {
                mPlayMusicCollection.setFavoriteid(mHomePageCenterData
                        .getFavoriteId());
                items.remove(mPlayMusicCollection);
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }
    
    public List<PlayMusicCollection> getItems() {
        return items;
    }

    /**
     * Empties the list in place without a refresh.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    public void addAllItems(List<PlayMusicCollection> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeItem(PlayMusicCollection coll) {
        if (coll != null && items.contains(coll)) {
            items.remove(coll);
            notifyDataSetChanged();
        }
    }
    
	/**
	 * Example: with three items the position is 2 and that entry is returned; with none it is -1
	 * and null is returned.
	 */
	public PlayMusicCollection getLastCollection() {
		int position = getCount() - 1;
		if (position >= 0 ) {
			return (PlayMusicCollection) getItem(position);
		}
		return null;
	}

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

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
        CollectioViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_collection_play_music, null);
            holder = new CollectioViewHolder();
            holder.cover = (CircleImageView) convertView
                    .findViewById(R.id.iv_cover);
            holder.playIcon = (ImageView) convertView
            		.findViewById(R.id.iv_play);
            holder.content = (TextView) convertView
                    .findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (CollectioViewHolder) convertView.getTag();
        }

        PlayMusicCollection coll = (PlayMusicCollection) getItem(index);
        if ("leaf".equals(coll.getAct())) {
        	if (PlayUtil.isPlaying(coll.getPid(), coll.getId())) {
        		holder.playIcon.setVisibility(View.VISIBLE);
        		holder.cover.setVisibility(View.GONE);
        		// Both visibilities are set in every branch because rows are recycled and may come
        		// back in the other state; the animation is restarted as a loop on each bind.
        		AnimationDrawable drawable= (AnimationDrawable) 
        				holder.playIcon.getDrawable();
        		if (drawable != null) {
        			drawable.setOneShot(false);
        			drawable.start();
        		}
			} else {
				holder.playIcon.setVisibility(View.GONE);
			    holder.cover.setVisibility(View.VISIBLE);
			}
		}else if ("tag".equals(coll.getAct())) {
			 if (PlayUtil.getPlayingCategoryId() == coll.getId().intValue()) {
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
			 }
		}
               
        // Title and cover are bound for every row whatever its act; the cover is loaded through
        // PicLoader with the default collection icon as placeholder, even while the play icon
        // hides it.
        holder.content.setText(coll.getTitle());  // 设置名称

        // 设置封面
        PicLoader.getInstance().loadImage(holder.cover, coll.getThumb(),
                R.drawable.icon_collection_default);
        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs only when a row is first inflated.
     */
    static class CollectioViewHolder {
        public CircleImageView cover;
        public ImageView playIcon;
        public TextView content;
    }
}

/*
 * Stand-in for jc.sky.view.adapter.recycleview.SKYRVAdapter of the SKY MVP framework, which no
 * Maven registry serves: a RecyclerView adapter over a list of items, each shown by a SKYHolder.
 */
package jc.sky.view.adapter.recycleview;

import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jc.sky.SKYHelper;
import jc.sky.view.SKYActivity;

public abstract class SKYRVAdapter<T, V extends SKYHolder> extends RecyclerView.Adapter<V> {

    private List<T> items = new ArrayList<T>();

    /**
     * activity: the screen the list belongs to; biz lookups go through SKYHelper.
     */
    public SKYRVAdapter(SKYActivity activity) {
    }

    public abstract V newViewHolder(ViewGroup parent, int type);

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(V holder, int position) {
        holder.bindData(getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item at position, or null when there is none (e.g. RecyclerView.NO_POSITION).
     */
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Replaces all items.
     */
    public void setItems(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    /**
     * Inserts the items at position.
     */
    public void addList(int position, List<T> list) {
        items.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    /**
     * The biz of the open screen whose biz interface this is, or null.
     */
    public <B> B biz(Class<B> bizInterface) {
        return SKYHelper.biz(bizInterface);
    }
}

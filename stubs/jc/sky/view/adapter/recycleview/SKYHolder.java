/*
 * Stand-in for jc.sky.view.adapter.recycleview.SKYHolder of the SKY MVP framework, which no Maven
 * registry serves: a RecyclerView holder that binds its views through its generated
 * <HolderClass>_ViewBinding class and shows one item in bindData.
 */
package jc.sky.view.adapter.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Finder;
import jc.sky.view.SKYViewBinder;

public abstract class SKYHolder<T> extends RecyclerView.ViewHolder {

    public SKYHolder(View itemView) {
        super(itemView);
        SKYViewBinder.bind(this, Finder.VIEW, itemView);
    }

    public abstract void bindData(T data, int position);
}

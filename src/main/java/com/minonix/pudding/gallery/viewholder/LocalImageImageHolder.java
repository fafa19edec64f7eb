/*
 * Holds the child views of one picture cell in the gallery grid.
 */
package com.minonix.pudding.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.R;

public class LocalImageImageHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public View itemRl;
    public ImageView itemIv1;
    public TextView itemTv1;
    public CheckBox checkMsg;

    /**
     * Each child is looked up once here so bind code reads the fields; an id absent from the
     * inflated layout leaves its field null.
     */
    public LocalImageImageHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.image);
        itemRl = view.findViewById(R.id.item_rl);
        itemIv1 = (ImageView) view.findViewById(R.id.item_iv1);
        itemTv1 = (TextView) view.findViewById(R.id.item_tv1);
        checkMsg = (CheckBox) view.findViewById(R.id.check_msg);
    }
}

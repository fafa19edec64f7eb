/*
 * Holds the title text view of one date-header row in the gallery list, looked up once when the
 * holder is created.
 */
package com.minonix.pudding.gallery.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minonix.pudding.R;

public class LocalImageTitleHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public LocalImageTitleHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.tv_title);
    }
}

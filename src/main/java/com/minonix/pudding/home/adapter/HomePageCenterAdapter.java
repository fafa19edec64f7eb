package com.minonix.pudding.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.imageloader.PicLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of one home page grid: the category icon (through PicLoader, whose cache the status line
 * reads the playing cell's picture from) with its title below. The icon is the cell's
 * first child, which the first-run guide highlights. Each cell is one grid line high.
 */
public class HomePageCenterAdapter extends BaseAdapter {
    private final Context context;
    private List<HomePageCenterData> data = new ArrayList<HomePageCenterData>();

    public HomePageCenterAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HomePageCenterData> data) {
        this.data = data != null ? data : new ArrayList<HomePageCenterData>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HomePageCenterData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            int lineHeight = HomePageDataManager.HOMEPAGE_ONE_LINE_HEIGHT_PX;
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    lineHeight > 0 ? lineHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int iconSize = (int) (56 * context.getResources().getDisplayMetrics().density);
            cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        HomePageCenterData item = data.get(position);
        ImageView icon = (ImageView) cell.getChildAt(0);
        TextView title = (TextView) cell.getChildAt(1);
        title.setText(item.getTitle());
        PicLoader.getInstance().loadImage(icon, item.getThumb(), R.drawable.ic_launcher);
        return cell;
    }
}

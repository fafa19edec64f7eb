package com.minonix.pudding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.spinnerwheel.AbstractWheel;
import com.minonix.pudding.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.Locale;

/**
 * Alarm time picker: an hour wheel (00-23) and a minute wheel (00-59), both cyclic.
 */
public class SelectTimeView extends LinearLayout {
    private final AbstractWheel hourWheel;
    private final AbstractWheel minuteWheel;

    public SelectTimeView(Context context) {
        this(context, null);
    }

    public SelectTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        hourWheel = createWheel(context, 24);
        minuteWheel = createWheel(context, 60);
        TextView separator = new TextView(context);
        separator.setText(":");
        separator.setGravity(Gravity.CENTER);
        addView(hourWheel, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addView(separator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(minuteWheel, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private AbstractWheel createWheel(Context context, int count) {
        AbstractWheel wheel = new AbstractWheel(context);
        wheel.setCyclic(true);
        wheel.setViewAdapter(new NumberAdapter(context, count));
        return wheel;
    }

    public void setCurrentItem(int hour, int min) {
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(min);
    }

    public int getHour() {
        return hourWheel.getCurrentItem();
    }

    public int getMin() {
        return minuteWheel.getCurrentItem();
    }

    /**
     * Two-digit numbers 0..count-1, one centred TextView per item.
     */
    private static class NumberAdapter extends AbstractWheelTextAdapter {
        private final int count;

        NumberAdapter(Context context, int count) {
            super(context, 0, 0);
            this.count = count;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                text.setGravity(Gravity.CENTER);
                text.setTextSize(20);
                int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
                text.setPadding(0, padding, 0, padding);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            return count;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return String.format(Locale.US, "%02d", index);
        }
    }
}

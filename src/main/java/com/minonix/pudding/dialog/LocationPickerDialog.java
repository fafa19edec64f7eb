/*
 * Bottom panel with two linked wheels, for picking a province and then one of its cities. The
 * constructor loads the province names and a map from each province name to its city names.
 * initViews fills the province wheel, builds the city wheel for the current province and slides
 * the panel in. Whenever the province wheel stops scrolling, setupCityWheel rebuilds the city
 * wheel for the newly selected province. Every close goes through dismissWithResult, which slides
 * the panel out and, when the animation ends, dismisses and calls the listener for the result
 * code.
 */
package com.minonix.pudding.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.spinnerwheel.AbstractWheel;
import com.minonix.pudding.spinnerwheel.OnWheelScrollListener;
import com.minonix.pudding.spinnerwheel.adapters.AbstractWheelTextAdapter;
import com.minonix.pudding.util.LocationUtil;

import java.util.Map;

public class LocationPickerDialog extends BaseDialog {
    /**
     * Result codes that are also passed as the which argument to the matching listener, so one
     * listener can tell the actions apart.
     */
    public static final int DIALOG_CLICK_CHANGE_MANAGER = 101;
    public static final int DIALOG_CLICK_CHANGE_NAME = 102;
    public static final int DIALOG_CLICK_DEL_MEMBER = 103;
    private View windowView;
    private View layoutView;
    private AbstractWheel locationWheel;
    private AbstractWheel locationAddWheel;
    private View confirmTimeView;
    /** 省份的索引 */
    private int provinceIndex;
    /** 城市的索引 */
    private int cityIndex;
    /** 地址数据 */
    private String[] provinces;
    /**
     * Keyed by the exact strings in provinces; a province with no entry gives a city wheel with no
     * rows.
     */
    private Map<String, String[]> cityMap;
    /** 当前城市滚轮的适配器 */
    private LocationWheelAdapter cityAdapter;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener changeManagerListener;
    private DialogInterface.OnClickListener changeNameListener;
    private DialogInterface.OnClickListener deleteMemListener;
    /**
     * Set by the first dismissWithResult and never cleared, so each instance runs at most one exit
     * animation and one listener call.
     */
    private boolean dismissing = false;

    public LocationPickerDialog(Context context) {
        super(context);
        mContext = context;
        provinces = LocationUtil.getCityDatas();
        cityMap = LocationUtil.getCityDataMap();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        layoutView = findViewById(R.id.layout);
        layoutView = findViewById(R.id.layout);
        locationWheel = (AbstractWheel) findViewById(R.id.location);
        locationAddWheel = (AbstractWheel) findViewById(R.id.location_add);
        confirmTimeView = findViewById(R.id.confirm_time);
        // Repeats the click wiring for a listener stored before the views existed.
        setConfirm(confirmListener);
        final LocationWheelAdapter adapter = new LocationWheelAdapter(mContext, locationWheel,
                provinces);
        locationWheel.setCyclic(true);
        locationWheel.setViewAdapter(adapter);
        // While the wheel moves, startScrolling shows every row in the plain style; when it stops,
        // the current row is highlighted and the city wheel is rebuilt for the province now
        // selected.
        locationWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                adapter.startScrolling();
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                adapter.finishScrolling();
                setupCityWheel();
            }
        });
        // The province is positioned before setupCityWheel runs, because setupCityWheel looks up
        // cities by the province wheel's current item.
        locationWheel.setCurrentItem(provinceIndex);
        setupCityWheel();

        // A tap on the outer window closes the panel with result 3.
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        // An empty listener makes the panel consume its own taps, so tapping the panel itself does
        // nothing.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        windowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.cancel_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(3);
            }
        });
        // Slides the panel up from AppConfig.WINDOW_HEIGHT below its place to 0 over 500 ms,
        // overshooting slightly before settling.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutView,
                "translationY",
                AppConfig.WINDOW_HEIGHT,
                0);
        objectAnimator.setInterpolator(new OvershootInterpolator(1));
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * Replaces the city wheel's adapter with one for the province at the province wheel's current
     * item, then moves the city wheel to cityIndex; if cityMap has no entry for that province, the
     * adapter gets null items and shows no rows.
     */
    private void setupCityWheel() {
        String[] provinceData = provinces.clone();
        final LocationWheelAdapter adapter = new LocationWheelAdapter(mContext,
                locationAddWheel,
                cityMap.get(provinceData[locationWheel.getCurrentItem()]));
        // The scroll listener is added only on the first build and reads cityAdapter, so after
        // each rebuild it drives the newest adapter and no extra listener is added per province
        // change.
        final boolean firstSetup = cityAdapter == null;
        cityAdapter = adapter;
        locationAddWheel.setCyclic(true);
        locationAddWheel.setViewAdapter(adapter);
        if (firstSetup) {
            locationAddWheel.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(AbstractWheel wheel) {
                    cityAdapter.startScrolling();
                }

                @Override
                public void onScrollingFinished(AbstractWheel wheel) {
                    cityAdapter.finishScrolling();
                }
            });
        }
        // cityIndex is applied on every rebuild, so a province change does not keep the previous
        // city position.
        locationAddWheel.setCurrentItem(cityIndex);
    }

    @Override
    public void onBackPressed() {
        dismissWithResult(3);
    }

    /**
     * The panel slides back down over 500 ms, and only then is the dialog dismissed and a listener
     * called. For example, result 1 reaches confirmListener with BUTTON_POSITIVE, 102 reaches
     * changeNameListener with 102, and 3 falls to the last branch.
     */
    private void dismissWithResult(final int result) {
        if (dismissing) {
            return;
        }
        dismissing = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layoutView,
                "translationY",
                0,
                AppConfig.WINDOW_HEIGHT);
        objectAnimator.setInterpolator(new AnticipateInterpolator(1));
        objectAnimator.setDuration(500);
        objectAnimator.start();
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
                if (result == 1) {
                    if (confirmListener != null) {
                        confirmListener.onClick(LocationPickerDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                } else if (result == 2) {
                    if (cancelListener != null) {
                        cancelListener.onClick(LocationPickerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                } else if (result == DIALOG_CLICK_CHANGE_MANAGER) {
                    if (changeManagerListener != null) {
                        changeManagerListener.onClick(LocationPickerDialog.this,
                                DIALOG_CLICK_CHANGE_MANAGER);
                    }
                } else if (result == DIALOG_CLICK_CHANGE_NAME) {
                    if (changeNameListener != null) {
                        changeNameListener.onClick(LocationPickerDialog.this, DIALOG_CLICK_CHANGE_NAME);
                    }
                } else if (result == DIALOG_CLICK_DEL_MEMBER) {
                    if (deleteMemListener != null) {
                        deleteMemListener.onClick(LocationPickerDialog.this, DIALOG_CLICK_DEL_MEMBER);
                    }
                } else {
                    // Any other result, such as 3 from an outside tap, back or the cancel button,
                    // calls the cancel listener only when mDismissIsCancel is set.
                    if (mDismissIsCancel) {
                        if (cancelListener != null) {
                            cancelListener.onClick(LocationPickerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Province and city are joined without a separator, so province "A" with city "B" gives "AB";
     * each part becomes an empty string when it cannot be read.
     */
    public String getResult() {
        return getCurrProvince() + getCurrCity();
    }

    public String getCurrProvince() {
        // Any exception, such as the wheel not yet found before initViews, yields an empty string.
        try {
            return provinces[locationWheel.getCurrentItem()];
        } catch (Exception e) {
            return "";
        }
    }

    public String getCurrCity() {
        try {
            // A province missing from cityMap makes the lookup null and the indexing throw, which
            // is caught and turned into an empty string.
            return cityMap.get(provinces[locationWheel.getCurrentItem()])[locationAddWheel.getCurrentItem()];
        } catch (Exception e) {
            return "";
        }
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setChangeManager(DialogInterface.OnClickListener listener) {
        changeManagerListener = listener;
    }

    public void setChangeName(DialogInterface.OnClickListener listener) {
        changeNameListener = listener;
    }

    public void setDeleteMem(DialogInterface.OnClickListener listener) {
        deleteMemListener = listener;
    }

    /**
     * Before initViews, confirmTimeView is null and the listener is only stored; initViews calls
     * this again so the click gets attached.
     */
    public void setConfirm(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
        if (confirmTimeView == null) {
            return;
        }
        confirmTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithResult(1);
            }
        });
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_location_picker;
    }

    /**
     * 地址滚轮的适配器
     */
    class LocationWheelAdapter extends AbstractWheelTextAdapter {
        private String[] items;
        /**
         * True while this adapter's wheel is moving; no row is highlighted then.
         */
        private boolean scrolling = false;
        private AbstractWheel wheel;

        /**
         * 构造函数
         *
         */
        protected LocationWheelAdapter(Context context, AbstractWheel wheel, String[] items) {
            super(context, R.layout.item_location_picker, 0);
            this.wheel = wheel;
            this.items = items;
        }

        /**
         * Both scroll hooks ask the wheel to redraw its rows so the highlight follows the
         * scrolling flag.
         */
        public void finishScrolling() {
            scrolling = false;
            super.notifyDataChangedEvent();
        }

        public void startScrolling() {
            scrolling = true;
            super.notifyDataChangedEvent();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView textView = (TextView)view.findViewById(R.id.text);
            textView.setText(this.items[index]);
            // Only the wheel's current row, and only while it is not scrolling, gets blue text at
            // size 18; every other row uses the hint color at 14.
            if (!scrolling && index == wheel.getCurrentItem()) {
                textView.setTextColor(mContext.getResources().getColor(R.color.blue));
                textView.setTextSize(18);
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.input_hint_color));
                textView.setTextSize(14);
            }
            return view;
        }

        @Override
        public int getItemsCount() {
            try {
                // A null items array, as from a province missing in cityMap, counts as zero rows.
                return items != null ? items.length : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Rows get their text in getItem from items, not from this method.
         */
        @Override
        public CharSequence getItemText(int index) {
            return "";
        }
    }
}

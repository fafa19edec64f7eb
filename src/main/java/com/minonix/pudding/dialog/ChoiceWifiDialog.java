/*
 * Shows a list of Wi-Fi scan results, lets the user highlight one, and reports the outcome through
 * DialogInterface listeners after a slide-out animation. The constructor stores the host context,
 * the current SSID and the de-duplicated results. initViews binds the views, wires the buttons
 * with any listeners set earlier, builds one row per result with dividers between rows, and slides
 * the panel in. Tapping a row goes through highlightSelected and setItemChecked, which restyle the
 * rows and record the tapped result in checkedResult for getCheckedWifiScanResult. Each close path
 * in this class goes through dismissWithResult, whose dismissing flag lets the exit run only once
 * per instance.
 */
package com.minonix.pudding.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minonix.pudding.AppConfig;
import com.minonix.pudding.R;
import com.minonix.pudding.util.Util;

import java.util.List;

/**
 * 描述：选择wifi对话框
 */
public class ChoiceWifiDialog extends BaseDialog {

    private View windowView;
    private View contentView;

    /**
     * Holds the generated list: addListToContainer adds it either directly or wrapped in a
     * ScrollView, and highlightSelected reads it back from child index 0.
     */
    private LinearLayout wifiListLayout;

    private Button confirmButton;
    /**
     * The listeners are kept in fields so they can be set before the buttons exist; initViews
     * hands them to setConfirm and setCancel again.
     */
    DialogInterface.OnClickListener confirmListener;

    private Button cancelButton;
    DialogInterface.OnClickListener cancelListener;

    private Context hostContext;

    private String currentSsid;
    private List<ScanResult> scanResults;

    /**
     * Result of the last row checked, either the row matching currentSsid when rows are built or
     * the last row tapped; null until one of those happens.
     */
    private ScanResult checkedResult;

    public ChoiceWifiDialog(Context context,List<ScanResult> scanResults,String currentSsid) {
        super(context);
        this.hostContext = context;
        this.currentSsid = currentSsid;
        // The list passes through Util.removeDuplicate before it is stored, so rows are built from
        // what that call returns.
        this.scanResults = Util.removeDuplicate(scanResults);
    }

    @Override
    public void initViews() {
        windowView = findViewById(R.id.window);
        contentView = findViewById(R.id.layout);
        wifiListLayout = (LinearLayout) findViewById(R.id.layout_wifis);

        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        // setConfirm and setCancel return early while their buttons are null, so calling them here
        // attaches click handlers for listeners registered before the views were found.
        setConfirm(confirmListener);
        setCancel(cancelListener);

        windowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Once an exit is under way, further outside taps are ignored, so this handler
                // calls the cancel listener at most once.
                if (dismissing) {
                    return;
                }
                // Option 3 calls no listener when the animation ends, so the cancel listener is
                // called just below, right away, with BUTTON_NEGATIVE while the panel is still
                // sliding out.
                dismissWithResult(3);

                if (null != cancelListener) {
                    cancelListener.onClick(ChoiceWifiDialog.this,
                            DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });

        // A no-op listener makes the content panel clickable, so the panel handles its own taps.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // Rows are built before the entry animation is created; an empty or null result list
        // already starts the exit from inside this call.
        populateWifiList();

        // 动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", -AppConfig.WINDOW_HEIGHT, 0f);
        // The entry slides the panel from one window height above its resting place down to zero,
        // overshooting slightly, over 500 ms.
        animator.setInterpolator(new OvershootInterpolator(1f));
        animator.setDuration(500);
        animator.start();
    }

    private void populateWifiList() {

        try {

            // With nothing to choose from, the dialog slides out with option 3, so neither button
            // listener is called.
            if (null == this.scanResults || this.scanResults.isEmpty()) {

                dismissWithResult(3);
                return;
            }

            LinearLayout wifiItemListLayout = new LinearLayout(hostContext);
            wifiItemListLayout.setOrientation(LinearLayout.VERTICAL);
            wifiItemListLayout.setPadding(0, 0, 0, Util.dip2pxInt(10));

            for (int i = 0; i < this.scanResults.size(); i++) {

                ScanResult scanResult = this.scanResults.get(i);

                // Entries with an empty SSID are skipped here; a null entry passes this test, but
                // createWifiItemView throws on its SSID, catches the exception and returns null,
                // so that entry is dropped below.
                if (null != scanResult && TextUtils.isEmpty(scanResult.SSID)) {
                    continue;
                }

                View wifiItemView = createWifiItemView(scanResult);
                if (null != wifiItemView) {

                    // A divider goes before every row except the first row shown.
                    if (wifiItemListLayout.getChildCount() > 0) {

                        View dividerView = createDividerView();
                        if (null != dividerView) {

                            wifiItemListLayout.addView(dividerView);
                        }
                    }

                    wifiItemListLayout.addView(wifiItemView);
                }
            }

            addListToContainer(wifiItemListLayout);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private void addListToContainer(LinearLayout wifiItemListLayout) {

        // The count includes dividers, so n rows make 2n - 1 children: 3 rows give 5 and stay
        // unwrapped, while 4 rows give 7 and go into a ScrollView fixed at 200 dp with its
        // scrollbar hidden.
        if (wifiItemListLayout.getChildCount() > 6) {
            // 总数超过6个才需要加入滚动条

            // 创建滚轮
            ScrollView scrollView = new ScrollView(hostContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    Util.dip2pxInt(200));
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setLayoutParams(layoutParams);

            // 装配
            scrollView.addView(wifiItemListLayout);
            wifiListLayout.addView(scrollView);
        } else {
            wifiListLayout.addView(wifiItemListLayout);
        }
    }

    private View createWifiItemView(ScanResult scanResult) {

        View wifiItemView = null;

        try {

            // The row is inflated without a parent and attached later by populateWifiList; it
            // starts in the unchecked style, with the unchecked colour and the small Wi-Fi icon on
            // the right.
            wifiItemView = getLayoutInflater().inflate(R.layout.item_wifi_info, null);

            TextView nameTV = (TextView) wifiItemView.findViewById(R.id.name);

            nameTV.setText(scanResult.SSID);

            nameTV.setTextSize(15);
            nameTV.setTextColor(hostContext.getResources().getColor(R.color.unchecked_wifi_color));
            nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_wifi_small, 0);

            // The ScanResult is kept on the view's tag so setItemChecked can recover it when the
            // row is checked.
            wifiItemView.setTag(scanResult);
            wifiItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    highlightSelected(view);
                }
            });

            // The row whose SSID equals currentSsid is pre-checked, which also sets checkedResult;
            // a null currentSsid matches nothing.
            if (scanResult.SSID.equals(currentSsid)) {
                setItemChecked(wifiItemView, true);
            }
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        return wifiItemView;
    }

    private View createDividerView() {

        TextView dividerView = null;

        try {

            dividerView = new TextView(hostContext);
            dividerView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            dividerView.setHeight(1);
            dividerView.setBackgroundColor(hostContext.getResources().getColor(
                    R.color.choose_wifi_line_color));
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }

        return dividerView;
    }

    private void highlightSelected(View view) {

        try {

            // The list is child 0 of wifiListLayout, wrapped in a ScrollView when there were more
            // than six children; in that case the rows are read from the ScrollView's own child.
            View secondView = wifiListLayout.getChildAt(0);
            ViewGroup node = null;
            if (secondView instanceof ScrollView) {

                node = (ViewGroup) ((ScrollView) secondView).getChildAt(0);
            } else {

                node = (ViewGroup) wifiListLayout.getChildAt(0);
            }

            // The tapped view is checked and every other child is unchecked, so one row ends up
            // highlighted and checkedResult holds the tapped row's result.
            for (int i = 0; i < node.getChildCount(); i++) {
                View item = node.getChildAt(i);

                if (item == view) {

                    setItemChecked(item, true);
                } else {

                    setItemChecked(item, false);
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private View setItemChecked(View view, boolean checked) {

        View itemView = null;

        try {

            TextView nameTV = (TextView) view.findViewById(R.id.name);

            if (checked) {

                nameTV.setTextSize(15);
                nameTV.setTextColor(hostContext.getResources().getColor(R.color.checked_wifi_color));
                nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_wifi_big, 0);

                // Only the checked branch writes checkedResult and unchecking leaves it alone, so
                // the order in which highlightSelected visits the rows does not change the result.
                ScanResult scanResult = (ScanResult) view.getTag();
                this.checkedResult = scanResult;
            } else {

                nameTV.setTextSize(15);
                nameTV.setTextColor(hostContext.getResources().getColor(R.color.unchecked_wifi_color));
                nameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_wifi_small, 0);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return itemView;
    }

    /**
     * Returns null until a row has been checked; the value stays readable after the dialog closes,
     * whichever button was pressed.
     */
    public ScanResult getCheckedWifiScanResult() {
        return this.checkedResult;
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_choice_wifi;
    }

    @Override
    public void onBackPressed() {

        // Back slides the dialog out with option 3; unlike an outside tap, no listener is called.
        dismissWithResult(3);
    }

    /**
     * Set on the first dismissWithResult call and never cleared in this class, so any later close
     * request is ignored.
     */
    boolean dismissing = false;

    private void dismissWithResult(final int buttonOption) {

        if (dismissing) {
            return;
        } else {
            dismissing = true;
        }

        // 动画
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", 0f,
                AppConfig.WINDOW_HEIGHT);
        // The exit mirrors the entry: the panel moves from zero down by one window height, pulling
        // back slightly first, over 500 ms.
        animator.setInterpolator(new AnticipateInterpolator(1f));
        animator.setDuration(500);
        animator.start();

        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // The dialog is dismissed before any listener runs. Option 1 reports
                // BUTTON_POSITIVE to the confirm listener, option 2 reports BUTTON_NEGATIVE to the
                // cancel listener, and any other value, such as 3, reports nothing.
                ChoiceWifiDialog.this.dismiss();

                if (buttonOption == 1) {

                    if (null != confirmListener) {
                        confirmListener.onClick(ChoiceWifiDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                } else if (buttonOption == 2) {

                    if (null != cancelListener) {
                        cancelListener.onClick(ChoiceWifiDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }

    public void setConfirm(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;

        // Before initViews the button is null, so only the listener is stored and initViews calls
        // this again. Once wired, the button runs dismissWithResult(1) and is made visible even
        // when the listener is null.
        if (confirmButton == null) {

            return;
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissWithResult(1);
            }
        });
        confirmButton.setVisibility(View.VISIBLE);
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        this.cancelListener = listener;

        // Same pattern as setConfirm, with option 2.
        if (cancelButton == null) {

            return;
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dismissWithResult(2);
            }
        });
        cancelButton.setVisibility(View.VISIBLE);
    }

}

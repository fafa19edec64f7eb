/*
 * Shows and edits the family-dynamics settings: a face-track switch with two modes, "1" and "2",
 * where "0" means off, and a push switch. On creation it asks the presenter for a server refresh
 * and paints the widgets from the cached entity. Each click works out a new status and sends it to
 * the presenter with a type code, "ft" for face track or "ap" for push. The
 * IFamilyDynamicsSettingView callbacks show or hide a progress dialog and apply the outcome. A
 * success updates the widgets and the cache and sends a local broadcast. API error -558 opens a
 * dialog offering to update the master. A receiver for master-detail updates repaints the screen
 * from the cache.
 */
package com.minonix.pudding.dynamics.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.dialog.UpdateMasterDialog;
import com.minonix.pudding.dynamics.entity.FamilyDynamicsTrackEntity;
import com.minonix.pudding.dynamics.presenter.FamilyDynamicsSettingPresenter;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.Toaster;
import com.umeng.analytics.MobclickAgent;

public class FamilyDynamicsSettingActivity extends BaseActivity implements View.OnClickListener, IFamilyDynamicsSettingView
{

    private View settingRl2, settingLin2, settingRl3;
    /**
     * The selected state of these image switches stands for on or off, and clicks read it to
     * decide which status to request.
     */
    private ImageView familyDynamicsSwitch, dynamicsPushSwitch;
    private View settingLl31, settingLl32;
    private ImageView dynamicsModeIv1, dynamicsModeIv2;
    /**
     * Created in onCreate. Every cache read and every setting change goes through it.
     */
    private FamilyDynamicsSettingPresenter presenter;
    /**
     * Holds the dialog shown during a request so that hideProgressView can dismiss it.
     */
    private ProgressView progressView;

    private MasterDetailReceiver masterDetailReceiver;
    /**
     * Kept so that a repeated -558 error does not stack a second dialog over one already showing.
     */
    private UpdateMasterDialog updateMasterDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any setup failure is printed and reported to Umeng analytics instead of crashing, which
        // can leave the screen partly set up.
        try {

            setContentView(R.layout.act_setting_family_dynamics);
            //【注册广播】
            registerMasterDetailReceiver();
            // 【查找view】
            findViews();
            // 【初始化标题栏】
            initTitleBar();

            // The presenter must exist before refreshFamilyDynamicsState, which reads the cache
            // through it.
            presenter = new FamilyDynamicsSettingPresenter(this);
            // This call does not wait for a reply, so the screen is painted next from the current
            // cache.
            presenter.getFamilyDynamicsTrackEntityFromServer();

            refreshFamilyDynamicsState();
            // 【绑定监听】
            bindClickListeners();

        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    private void bindClickListeners()
    {
        familyDynamicsSwitch.setOnClickListener(this);
        dynamicsPushSwitch.setOnClickListener(this);
        settingLl31.setOnClickListener(this);
        settingLl32.setOnClickListener(this);
    }

    private void findViews()
    {
        settingRl2 = findViewById(R.id.setting_rl2);
        settingRl3 = findViewById(R.id.setting_rl3);
        settingLin2 = findViewById(R.id.setting_lin2);

        familyDynamicsSwitch = (ImageView) findViewById(R.id.switch_enable_family_dynamics);

        dynamicsPushSwitch = (ImageView) findViewById(R.id.switch_enable_dynamics_push);
        settingLl31 = findViewById(R.id.setting_ll31);
        settingLl32 = findViewById(R.id.setting_ll32);
        dynamicsModeIv1 = (ImageView) findViewById(R.id.dynamics_mode_iv1);
        dynamicsModeIv2 = (ImageView) findViewById(R.id.dynamics_mode_iv2);

    }

    /**
     * Paints the widgets from the cache. With no cache, or when face track is off, the push switch
     * and mode icons keep their previous look.
     */
    private void refreshFamilyDynamicsState()
    {

        FamilyDynamicsTrackEntity entity = presenter.getFamilyDynamicsTrackEntityCache();
        if (null != entity)
        {
            // Any faceTrack other than "0", including null or an empty string, counts as on.
            boolean on = !"0".equals(entity.getFaceTrack());
            familyDynamicsSwitch.setSelected(on);
            if (on)
            {
                // Push shows on only for userPush "1". The mode icons change only for faceTrack
                // "1" or "2".
                dynamicsPushSwitch.setSelected("1".equals(entity.getUserPush()));

                if ("1".equals(entity.getFaceTrack()))
                {
                    dynamicsModeIv1.setImageResource(R.drawable.setting_on_choose);
                    dynamicsModeIv2.setImageResource(R.drawable.setting_on_unchoose);
                }
                else if ("2".equals(entity.getFaceTrack()))
                {
                    dynamicsModeIv1.setImageResource(R.drawable.setting_on_unchoose);
                    dynamicsModeIv2.setImageResource(R.drawable.setting_on_choose);
                }
            }
        }
    }

    //    title-bar
    private void initTitleBar()
    {
        TextView v = (TextView) findViewById(R.id.title);
        v.setText(R.string.title_setting_family_dynamics);
        v.setVisibility(View.VISIBLE);

        ImageView i = (ImageView) findViewById(R.id.butn_left);
        i.setImageResource(R.drawable.sel_butn_back);
        i.setVisibility(View.VISIBLE);
        // The back button just closes the screen.
        i.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v)
    {
        try {
            switch (v.getId()) {
                case R.id.switch_enable_family_dynamics: {
                    String _status;

                    // Selected means on, so this click turns the feature off with "0".
                    if (familyDynamicsSwitch.isSelected())
                    {
                        _status = "0";
                    }
                    else
                    {
                        // Turning on restores the cached mode. A cached "0" becomes mode "1", no
                        // cache sends an empty string, and a null cached value is sent as null.
                        _status = "";

                        FamilyDynamicsTrackEntity entity = presenter.getFamilyDynamicsTrackEntityCache();
                        if (null != entity)
                        {
                            _status = entity.getFaceTrack();
                            if ("0".equalsIgnoreCase(_status))
                            {
                                _status = "1";
                            }
                        }
                    }
                    // showProgressView and onSetFamilyDynamicsSuccess branch on these same type
                    // codes.
                    presenter.setFamilyDynamicsState(_status, "ft");
                    break;
                }

                case R.id.switch_enable_dynamics_push: {
                    // Push toggles between "1" and "0", based on the switch's current selected
                    // state.
                    String _status = "0";
                    if (!dynamicsPushSwitch.isSelected())
                    {
                        _status = "1";
                    }
                    presenter.setFamilyDynamicsState(_status, "ap");
                    break;
                }

                case R.id.setting_ll31: {
                    // Tapping a mode row sends that mode directly. A success then also shows the
                    // face-track switch as on, even if it was off.
                    presenter.setFamilyDynamicsState("1", "ft");
                    break;
                }

                case R.id.setting_ll32: {
                    presenter.setFamilyDynamicsState("2", "ft");
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void showProgressView(String stateLive, String type)
    {
        progressView = null;
        // Only "0" counts as closing. Empty, null, "1" or "2" all count as opening, so they get
        // the opening message.
        boolean opening = ("0".equalsIgnoreCase(stateLive) || "0".equalsIgnoreCase(stateLive)) ? false : true;
        if (opening)
        {
            if ("ft".equalsIgnoreCase(type))
            {
                progressView = new ProgressView(FamilyDynamicsSettingActivity.this, R.string.opening_family_dynamics);
            }
            else
            {
                progressView = new ProgressView(FamilyDynamicsSettingActivity.this, R.string.opening_live_info_push);
            }
        }
        else
        {
            if ("ft".equalsIgnoreCase(type))
            {
                // Only closing logs an analytics event: 123 for face track and 124 for push.
                EventAgent.onEvent("123");
                progressView = new ProgressView(FamilyDynamicsSettingActivity.this, R.string.closing_family_dynamics);
            }
            else
            {
                EventAgent.onEvent("124");
                progressView = new ProgressView(FamilyDynamicsSettingActivity.this, R.string.closeing_live_info_push);
            }
        }
        // Skipped while the activity is finishing, because showing a window for a closing activity
        // can fail.
        if (null != progressView && !this.isFinishing())
        {
            progressView.show();
        }
    }

    @Override
    public void hideProgressView()
    {
        if (null != progressView && !this.isFinishing())
        {
            progressView.hide();
        }
        // Cleared so that a later hide does nothing until a new dialog is shown.
        progressView = null;
    }

    /**
     * Applies a confirmed change to the widgets and to the cached entity, then saves the cache
     * through the presenter. Any type other than "ft" is treated as push. For example, tapping
     * mode row 2 while off sends "2": the switch turns on, icon 2 is chosen, and the cached
     * faceTrack becomes "2".
     */
    @Override
    public void onSetFamilyDynamicsSuccess(String status, String type)
    {
        FamilyDynamicsTrackEntity cache = presenter.getFamilyDynamicsTrackEntityCache();
        if ("ft".equalsIgnoreCase(type))
        {
            boolean opened = !"0".equals(status);
            familyDynamicsSwitch.setSelected(opened);
            if (null != cache)
            {
                cache.setFaceTrack(status);
                // Push is re-read from the cache because the push switch may not have been painted
                // while face track was off.
                dynamicsPushSwitch.setSelected("1".equals(cache.getUserPush()));
            }

            if ("1".equals(status))
            {
                dynamicsModeIv1.setImageResource(R.drawable.setting_on_choose);
                dynamicsModeIv2.setImageResource(R.drawable.setting_on_unchoose);
            }
            else if ("2".equals(status))
            {
                dynamicsModeIv1.setImageResource(R.drawable.setting_on_unchoose);
                dynamicsModeIv2.setImageResource(R.drawable.setting_on_choose);
            }
        }
        else
        {
            dynamicsPushSwitch.setSelected("1".equals(status));
            if (null != cache)
            {
                cache.setUserPush(status);
            }
        }

        Toaster.show(getString(R.string.disturb_off_succeed));
        // This save runs even when there was no cache, in which case null is passed on.
        presenter.setFamilyDynamicsTrackEntityCache(cache);
        Intent intent = new Intent("com.minonix.pudding.action.receiver.familydynamicsstate");
        // Sent through LocalBroadcastManager, so only this app process sees it. This activity
        // listens for a different action, so it does not receive its own broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onSetFamilyDynamicsFailed(Object error)
    {

        // Only an ApiException carries an error code. Other errors go straight to a toast built
        // from the error, with the generic failure text as the fallback.
        if (VolleyErrorHelper.isApiException(error))
        {
            ApiException ex = (ApiException) error;
            // -558: 主机信息需要更新
            if (-558 == ex.getErrorCode())
            {
                // Instead of a toast, the user is offered a dialog to update the master.
                handleMasterUpdateRequired();
            }
            else
            {
                Toaster.show(VolleyErrorHelper.getMessage(GlobalApplication.mApp, error, getString(R.string.operating_failed)));
            }
        }
        else
        {
            Toaster.show(VolleyErrorHelper.getMessage(GlobalApplication.mApp, error, getString(R.string.operating_failed)));
        }
    }

    /** 注册 监听 主机消息广播 */
    private void registerMasterDetailReceiver()
    {
        // Unregistering first means a repeat call cannot leave an earlier receiver registered.
        unregisterMasterDetailReceiver();
        // 注册广播
        masterDetailReceiver = new MasterDetailReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
        // Registered on the activity Context rather than LocalBroadcastManager, so it must be
        // unregistered in onDestroy or the activity leaks.
        registerReceiver(masterDetailReceiver, intentFilter);
    }

    /** 注销 监听 主机消息广播 */
    private void unregisterMasterDetailReceiver()
    {
        // Exceptions from unregisterReceiver, such as for a receiver that is not registered, are
        // swallowed so teardown never throws.
        try
        {
            if (null != masterDetailReceiver)
            {
                unregisterReceiver(masterDetailReceiver);
                // Cleared so that a second call does nothing.
                masterDetailReceiver = null;
            }
        }
        catch (Exception e)
        {
            // ignore
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // 【反注册广播】
        unregisterMasterDetailReceiver();
    }

    private void handleMasterUpdateRequired()
    {

        showUpdateMasterDialog();

    }

    private void showUpdateMasterDialog()
    {

        // While the dialog is showing, a further -558 error does nothing.
        if (null != updateMasterDialog && updateMasterDialog.isShowing())
        {
            return;
        }

        if (null != updateMasterDialog)
        {
            // An old dialog that is no longer showing is cancelled before a new one replaces it.
            updateMasterDialog.cancel();
            updateMasterDialog = null;
        }

        String msg = getString(R.string.family_dynamics_update_master_info);
        updateMasterDialog = new UpdateMasterDialog(this);
        updateMasterDialog.setMessageGravity(Gravity.LEFT);
        updateMasterDialog.setTitle(R.string.family_dynamics_update_master_title);
        updateMasterDialog.setMessage(msg);
        updateMasterDialog.setCancel(R.string.butn_cancel, null);
        // Only the confirm button acts, by opening the normal settings screen.
        updateMasterDialog.setConfirm(R.string.btn_now_update, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                openSettingNormal();
            }
        });
        updateMasterDialog.show();

    }

    private void openSettingNormal()
    {
        IntentUtil.startSettingNomalActivity(this);
    }

    /**
     * 广播接收类， 接收主机信息更新事件， 刷新家庭动态设置状态
     */
    class MasterDetailReceiver extends BroadcastReceiver
    {

        /**
         * Private, so only code in this activity creates it.
         */
        private MasterDetailReceiver()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                // The filter admits only this action, so this check just guards against other
                // intents.
                if ("com.minonix.pudding.action.receiver.updateMasterDetail".equals(intent.getAction()))
                {
                    // 主机信息已更新
                    refreshFamilyDynamicsState();
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }
}

/*
 * Shows the members of the current master in a two-column grid and lets the user act on them
 * through dialogs: transfer the manager role, rename themselves, set a remark on another member,
 * delete a member, or open an invite popup. The list is first drawn from the master detail cached
 * in AccountUtil. A fresh copy is then requested; its handler stores it and sends a broadcast, and
 * MasterDetailReceiver answers that broadcast by reloading and redrawing. Every successful edit
 * changes the in-memory masterDetail, writes it back with AccountUtil.setMasterDetail and calls
 * refreshMemberList, which rebuilds all rows. The isManager field is set while rows are built and
 * later decides the dialog options and the add tile, so a refresh must run before any of those.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.dialog.InputDialog;
import com.minonix.pudding.dialog.InviteUserPopunFragment;
import com.minonix.pudding.dialog.ManagerDialog;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.imageloader.PicLoader;
import com.minonix.pudding.model.DelUser;
import com.minonix.pudding.model.MasterDetailRsp;
import com.minonix.pudding.model.TransManagerReq;
import com.minonix.pudding.model.UpdateUserName;
import com.minonix.pudding.model.UpdateUserRemark;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.User;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.Holders;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;

public class MemberManagerActivity extends BaseActivity {
    /**
     * Vertical container of row layouts; each refresh empties it and fills it again with rows of
     * two tiles.
     */
    private LinearLayout memberLayout;
    /**
     * Role of the current user, copied from their own entry during refreshMemberList; it is not
     * reset at the start of a refresh, so it keeps its old value when that entry is absent.
     */
    private boolean isManager;
    /**
     * At most one manager dialog is kept; a tile click dismisses any open one before creating a
     * new one.
     */
    private ManagerDialog managerDialog;
    /**
     * Shared state for the whole screen: replaced by the receiver, edited in place by the success
     * handlers, and read again by every refresh.
     */
    private MasterDetail masterDetail;
    private InviteUserPopunFragment inviteFragment;
    private ApiHelper apiHelper;
    /**
     * Non-null exactly while the receiver is registered; register and onDestroy test it so the
     * receiver is never registered twice or unregistered twice.
     */
    private MasterDetailReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering the receiver before the request is sent means the broadcast from its success
        // handler cannot be missed; views are initialised before refreshMemberList because it
        // writes into memberLayout.
        EventAgent.onEvent("42");
        try {
            setContentView(R.layout.act_member_manager);
            registerMasterDetailReceiver();
            masterDetail = AccountUtil.getCurrentMaster();
            // Without a cached master there is nothing to show, so the screen closes; the receiver
            // is already registered and onDestroy unregisters it.
            if (null == masterDetail) {
                finish();
                return;
            }
            initViews();
            initTitleBar();
            refreshMemberList();
            // apiHelper is set only after the first draw; the actions that use it start only from
            // user clicks, which come later.
            apiHelper = ApiHelper.getInstance();
            // The success path does not redraw directly: it stores the new detail and broadcasts,
            // and the receiver's onReceive reloads by id and calls refreshMemberList. A failure is
            // only logged, so the cached list stays on screen.
            apiHelper.getMasterDetail(new JuanReqData(), MemberManagerActivity.class.getSimpleName(), new Response.Listener<MasterDetailRsp>() {
                @Override
                public void onResponse(MasterDetailRsp response) {
                    handleMasterDetail(response);
                }

                public void handleMasterDetail(MasterDetailRsp response) {
                    MLog.logd(MemberManagerActivity.class.getSimpleName(), "get master detail success");
                    AccountUtil.setMasterDetail(response.getData());
                    //发送广播更新列表
                    IntentUtil.sendReceiverUpdateMasterDetail();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MLog.logd(MemberManagerActivity.class.getSimpleName(), "get master detail failed");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure is reported and the activity stays open with whatever views were
            // built.
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_member_manager);
        ImageView backbutn = (ImageView) findViewById(R.id.butn_left);
        backbutn.setImageResource(R.drawable.sel_butn_back);
        backbutn.setVisibility(View.VISIBLE);
        // The back arrow in the title bar only closes this screen.
        backbutn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        memberLayout = (LinearLayout) findViewById(R.id.layout_member);
    }

    /**
     * Builds the grid in this order: the current user first, then one manager who is not the
     * current user, then all other users in server order. Entries that are null or have an empty
     * id are skipped. If several other users are managers, each overwrites the previous one in
     * master, so only the last is placed at the front and the earlier ones are not shown.
     */
    private final void refreshMemberList() {
        memberLayout.removeAllViews();
        // Becomes true when the last member tile sits alone in its row; the finally block then
        // fills the free half instead of starting a new row.
        boolean lastSingle = false;
        LinearLayout vLinearLayout = null;
        try {
            ArrayList<User> users = masterDetail.getUsers();
            // 没有用户，finally 中只创建一个添加界面
            if (null == users) {
                return;
            }
            if (users.isEmpty()) {
                return;
            }
            LinkedList<User> list = new LinkedList<User>();
            User master = null;
            User myself = null;
            for (User user : users) {
                if (null == user || TextUtils.isEmpty(user.getUserId())) {
                    continue;
                }
                if (user.getUserId().equals(AccountUtil.getUserId())) {
                    myself = user;
                    continue;
                }
                if (user.isManager()) {
                    master = user;
                    continue;
                }
                list.add(user);
            }
            if (null != master) {
                list.addFirst(master);
            }
            list.addFirst(myself);

            // A new row is started when there is none yet or the current one already holds two
            // tiles (an even count). Example with three members: row 1 gets self and manager, row
            // 2 gets the third member, and lastSingle ends true.
            for (int i = 0, j = list.size(); i < j; i++) {
                try {
                    if (null == vLinearLayout || vLinearLayout.getChildCount() % 2 == 0) {
                        vLinearLayout = new LinearLayout(this);
                        vLinearLayout.setPadding(0, 0, 0, Util.dip2pxInt(20f));
                        memberLayout.addView(vLinearLayout);
                    }

                    User user = list.get(i);
                    View vChild = createMemberView(user);
                    // isManager is updated here, before the finally block below reads it to decide
                    // whether the add tile appears.
                    if (AccountUtil.getUserId().equals(user.getUserId())) {
                        isManager = user.isManager();
                    }
                    vLinearLayout.addView(vChild);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Set in finally so it is still computed when the last tile throws; the count
                    // is read from the row the last tile was meant to go into.
                    if (i == list.size() - 1) {
                        lastSingle = 1 == vLinearLayout.getChildCount();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        } finally {
            // Also runs after the early returns for a null or empty user list. In that case no row
            // exists yet, so an empty row is created; lastSingle stays false, and a manager then
            // gets an extra row with the add tile.
            try {
                // When the last row is full (two tiles), an empty padded row is appended here
                // before the manager-only add row below.
                if (null == vLinearLayout || vLinearLayout.getChildCount() % 2 == 0) {
                    vLinearLayout = new LinearLayout(this);
                    vLinearLayout.setPadding(0, 0, 0, Util.dip2pxInt(20f));
                    memberLayout.addView(vLinearLayout);
                }
                // Example with three members: the second row has one tile, so a manager gets the
                // add tile beside it and anyone else gets an invisible placeholder that keeps the
                // member tile at half width.
                if (lastSingle) {
                    // 如果是管理员，加入 “添加”界面到列表中
                    if (isManager) {
                        vLinearLayout.addView(createAddMemberView());
                    } else {
                        vLinearLayout.addView(createPlaceholderView());
                    }
                } else {
                    // 如果是管理员，添加新的界面 增加用户
                    if (isManager) {
                        // With an even number of members, the add tile goes into its own row with
                        // a larger bottom padding, paired with a placeholder so it still takes
                        // half the width.
                        LinearLayout add = new LinearLayout(this);
                        add.setPadding(0, 0, 0, Util.dip2pxInt(50f));
                        memberLayout.addView(add);
                        add.addView(createAddMemberView());
                        add.addView(createPlaceholderView());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                MobclickAgent.reportError(getApplicationContext(), e);
            }
        }
    }

    /**
     * Inflates one member tile, fills it from the user and wires the click that opens the manager
     * dialog. On any exception it reports the error and returns null.
     */
    private View createMemberView(final User user) {
        try {
            final boolean isSelf = AccountUtil.getUserId().equals(user.getUserId());
            // Zero width with weight 1 makes the two tiles of a row split its width equally.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.weight = 1;
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vMem = inflater.inflate(R.layout.item_member, null);
            vMem.setLayoutParams(p);
            Holders.UserHolder holder = new Holders.UserHolder(vMem);
            // The holder is stored as the view's tag, keeping the view references and the User
            // next to the tile.
            vMem.setTag(holder);

            holder.user = user;
            PicLoader.getInstance().loadImage(holder.userAvatar, user.getAvatar());
            holder.userName.setText(user.getName());
            if (isSelf) {
                holder.myself.setVisibility(View.VISIBLE);
            }
            if (user.isManager()) {
                holder.manager.setVisibility(View.VISIBLE);
            }

            holder.layoutItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EventAgent.onEvent("45");

                    if (managerDialog != null && managerDialog.isShowing()) {
                        managerDialog.dismiss();
                        managerDialog = null;
                    }
                    // isManager is read at click time, so the options reflect the latest refresh,
                    // and isSelf tells the dialog whether the tapped tile is the current user.
                    managerDialog = new ManagerDialog(MemberManagerActivity.this, isManager, isSelf);
                    managerDialog.show();
                    managerDialog.setChangeManager(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // An empty master name falls back to the default string; the name is
                            // passed to the confirm dialog but only the delete message uses it.
                            String name = TextUtils.isEmpty(masterDetail.getName()) ? getString(R.string.master_default_name) : masterDetail.getName();
                            showConfirmDialog(105, user, name);
                        }
                    });
                    managerDialog.setChangeName(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showChangeNameDialog(user, isSelf);
                        }
                    });
                    managerDialog.setDeleteMem(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name = TextUtils.isEmpty(masterDetail.getName()) ? getString(R.string.master_default_name) : masterDetail.getName();
                            showConfirmDialog(106, user, name);
                        }
                    });
                }
            });
            return vMem;
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
        return null;
    }

    /**
     * 删除用户，改变管理员确定框
     */
    private void showConfirmDialog(final int type, final User user, String name) {
        if (null == user) {
            return;
        }
        try {
            CustomDialog dialog = new CustomDialog(this);
            dialog.setTitle(R.string.title_notify);
            if (105 == type) {
                dialog.setMessage(getString(R.string.trans_manager_msg, user.getName()));
            } else if (106 == type) {
                dialog.setMessage(getString(R.string.del_user_msg, user.getName(), name));
            }
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (105 == type) {
                        transferManager(user);
                    } else if (106 == type) {
                        deleteUser(user);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Opens an input dialog filled with the current name. On confirm, an empty or whitespace-only
     * entry shows a toast, an unchanged name does nothing, and otherwise the new name goes to
     * updateUserName for the current user or to updateRemark for anyone else.
     */
    private void showChangeNameDialog(final User user, final boolean isSelf) {
        try {
            final String originalName = user.getName();
            final InputDialog dialog = new InputDialog(this);
            dialog.setCancel(R.string.butn_cancel, null);
            dialog.setInput(originalName);
            dialog.setTitle(R.string.remark_dialog_title);
            dialog.setHint(R.string.remark_dialog_hint);
            dialog.setConfirm(R.string.butn_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface di, int which) {
                    EventAgent.onEvent("46");

                    String name = dialog.getInputText();
                    // The trim test rejects entries made only of spaces, which the first isEmpty
                    // test lets through.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                        Toaster.show(R.string.name_can_not_null);
                        return;
                    }
                    if (name.equals(originalName)) {
                        return;
                    }
                    if (isSelf) {
                        updateUserName(user, name);
                    } else {
                        updateRemark(user, name);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Sends the transfer request for the given member while a progress view is shown. This method
     * itself does not check isManager; the caller only reaches it through the manager dialog.
     */
    private void transferManager(final User user) {
        try {
            TransManagerReq req = new TransManagerReq();
            req.setOtherid(user.getUserId());
            final ProgressView progress = new ProgressView(this, R.string.transing_manager);
            progress.show();
            apiHelper.transmgr(req, MemberManagerActivity.class.getSimpleName(), new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData response) {
                    handleTransfer(response);
                }

                public void handleTransfer(JuanRspData response) {
                    progress.hide();
                    Toaster.show(R.string.trans_succussed);
                    // The local copy is updated to match the server: the current user loses the
                    // flag and the target gains it. The following refresh then sets isManager to
                    // false, so the add tile disappears.
                    for (User tUser : masterDetail.getUsers()) {
                        if (AccountUtil.getUserId().equals(tUser.getUserId())) {
                            tUser.setManager(false);
                        } else if (user.getUserId().equals(tUser.getUserId())) {
                            tUser.setManager(true);
                        }
                    }
                    AccountUtil.setMasterDetail(masterDetail);
                    refreshMemberList();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.hide();
                    ApiException e = Util.getApiException(error);
                    // Error code -312 gets its own message, and the target is dropped from the
                    // local list, the same handling deleteUser gives that code. Every other
                    // failure, including one with no ApiException, shows the generic message.
                    if (null != e && -312 == e.getErrorCode()) {
                        Toaster.show(R.string.trans_filed_for_not_bind);
                        removeUser(user);
                    } else {
                        Toaster.show(R.string.trans_filed);
                    }
                }
            });
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * An invisible view with weight 1 fills the free half of a row. INVISIBLE keeps its space in
     * the layout, which GONE would not, so the neighbouring tile stays half width.
     */
    private View createPlaceholderView() {
        View holder = new TextView(this);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        holder.setVisibility(View.INVISIBLE);
        holder.setLayoutParams(p);
        return holder;
    }

    /**
     * Builds the add tile. A click opens the invite popup for the current master id, and a
     * successful invite starts the network service instead of redrawing here. Exceptions are only
     * printed.
     */
    private View createAddMemberView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vAdd = inflater.inflate(R.layout.item_mem_add, null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        vAdd.setLayoutParams(p);
        vAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    EventAgent.onEvent("43");

                    inviteFragment = InviteUserPopunFragment.newInstance(masterDetail.getId(), MemberManagerActivity.this);
                    inviteFragment.setSucListener(new InviteUserPopunFragment.SucListener() {

                        @Override
                        public void success() {
                            IntentUtil.startNetworkService(getApplicationContext());
                        }
                    });
                    inviteFragment.show(getSupportFragmentManager(), "invite");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return vAdd;
    }

    /**
     * Renames another member as seen under this master: the request carries the master id, the
     * member id and the new name.
     */
    private void updateRemark(final User user, final String newName) {
        try {
            UpdateUserRemark req = new UpdateUserRemark();
            req.setMainctl(masterDetail.getId());
            req.setUserId(user.getUserId());
            req.setNewName(newName);
            final ProgressView progress = new ProgressView(this, R.string.updating_remark);
            progress.show();
            apiHelper.updateUserRemark(req, MemberManagerActivity.class.getSimpleName(), new Response.Listener<JuanRspData>() {

                @Override
                public void onResponse(JuanRspData response) {
                    handleRemarkSuccess(response);
                }

                public void handleRemarkSuccess(JuanRspData response) {
                    try {
                        progress.hide();
                        EventAgent.onEvent("47");

                        Toaster.show(R.string.update_succeed);
                        // The User is changed in place before replaceUser, so the object stored in
                        // masterDetail already has the new name when it is persisted and redrawn.
                        user.setName(newName);
                        replaceUser(user);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.hide();
                    ApiException e = Util.getApiException(error);
                    // With no ApiException the generic remark message is shown. Otherwise -302 and
                    // -2 each map to their own message and any other code falls back to the
                    // generic one; the name rename below uses the same mapping.
                    if (null == e) {
                        Toaster.show(R.string.update_remark_failed);
                        return;
                    }
                    int code = e.getErrorCode();
                    if (-302 == code) {
                        Toaster.show(R.string.update_failed_for_short_two_char);
                    } else if (-2 == code) {
                        Toaster.show(R.string.update_error);
                    } else {
                        Toaster.show(R.string.update_remark_failed);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Renames the current user's own account, so the request carries only the new name. On success
     * the cached LoginData is updated too; unlike the remark path, no success toast is shown.
     */
    protected void updateUserName(final User user, final String newName) {
        try {

            UpdateUserName req = new UpdateUserName();
            req.setName(newName);
            final ProgressView progress = new ProgressView(this, R.string.updating_name);
            progress.show();
            apiHelper.updateUserName(req, MemberManagerActivity.class.getSimpleName(), new Response.Listener<JuanRspData>() {

                @Override
                public void onResponse(JuanRspData response) {
                    handleNameSuccess(response);
                }

                public void handleNameSuccess(JuanRspData response) {
                    progress.hide();
                    EventAgent.onEvent("47");

                    user.setName(newName);
                    replaceUser(user);
                    LoginData loginData = AccountUtil.getLoginData();
                    loginData.setName(newName);
                    AccountUtil.setLoginData(loginData);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.hide();
                    ApiException e = Util.getApiException(error);
                    if (null == e) {
                        Toaster.show(R.string.update_failed);
                        return;
                    }
                    int code = e.getErrorCode();
                    if (-302 == code) {
                        Toaster.show(R.string.update_failed_for_short_two_char);
                    } else if (-2 == code) {
                        Toaster.show(R.string.update_error);
                    } else {
                        Toaster.show(R.string.update_failed);
                    }
                }
            });
        } catch (Exception e) {
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * 换新用户对象的列表
     */
    private void replaceUser(User user) {
        try {
            ArrayList<User> users = masterDetail.getUsers();
            int index = users.indexOf(user);
            if (index < 0) {
                return;
            }
            users.remove(user);
            users.add(index, user);
            masterDetail.setUsers(users);
            AccountUtil.setMasterDetail(masterDetail);
            refreshMemberList();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * Removes the first matching entry, then persists and redraws. If the user is absent the list
     * is unchanged, but it is still saved and redrawn.
     */
    private void removeUser(User user) {
        try {
            ArrayList<User> users = masterDetail.getUsers();
            users.remove(user);
            masterDetail.setUsers(users);
            AccountUtil.setMasterDetail(masterDetail);
            refreshMemberList();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    /**
     * The current user can never delete themselves; that case returns before any request or
     * progress view. A successful delete removes the member locally without a toast.
     */
    private void deleteUser(final User user) {
        try {
            if (AccountUtil.getUserId().equals(user.getUserId())) {
                return;
            }
            DelUser req = new DelUser();
            req.setMainctl(masterDetail.getId());
            req.setUserId(user.getUserId());
            final ProgressView progress = new ProgressView(this, R.string.deleting_user);
            progress.show();
            apiHelper.deleteUser(req, MemberManagerActivity.class.getSimpleName(), new Response.Listener<JuanRspData>() {
                @Override
                public void onResponse(JuanRspData response) {
                    handleDeleteSuccess(response);

                }

                public void handleDeleteSuccess(JuanRspData response) {
                    progress.hide();
                    removeUser(user);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.hide();
                    ApiException e = Util.getApiException(error);
                    if (null != e) {
                        // -312 is handled like a success: the member is removed locally with no
                        // message. Other codes show the text from ErrorCodeData, or the generic
                        // failure message when that text is empty.
                        if (-312 == e.getErrorCode()) {
                            removeUser(user);
                            return;
                        }
                        String msg = ErrorCodeData.getErrorMsg(e.getErrorCode());
                        if (TextUtils.isEmpty(msg)) {
                            Toaster.show(R.string.delete_user_failed);
                        } else {
                            Toaster.show(msg);
                        }
                        return;
                    }
                    Toaster.show(R.string.delete_user_failed);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on this activity, so it must be unregistered here or Android
        // reports a leaked receiver when the activity is destroyed.
        if (null != receiver) {
            unregisterMasterDetailReceiver();
        }
    }

    /**
     * Any earlier registration is removed first, so only one receiver listens at a time. Only
     * broadcasts with this action reach it.
     */
    private void registerMasterDetailReceiver() {
        if (null != receiver) {
            unregisterMasterDetailReceiver();
        }
        receiver = new MasterDetailReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
        registerReceiver(receiver, intentFilter);
    }

    private void unregisterMasterDetailReceiver() {
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Keeps the list in sync with master detail saved elsewhere, including the copy stored by the
     * fetch in onCreate.
     */
    class MasterDetailReceiver extends BroadcastReceiver {

        private MasterDetailReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.minonix.pudding.action.receiver.updateMasterDetail".equals(action)) {
                // Reloads the master with the same id from AccountUtil instead of using data from
                // the intent, then redraws. onReceive runs on the main thread, so views can be
                // touched directly.
                masterDetail = AccountUtil.getMasterById(masterDetail.getId());
                refreshMemberList();
            }
        }
    }
}

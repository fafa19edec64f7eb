/*
 * Shows the current master's message list, first from a per-master cache and then from the server,
 * and deletes checked messages in batches. Once the root view has been laid out, initAdapter fills
 * the list from the cache through refreshDisplayList and then calls refresh, which asks for the
 * newest page. setShowData rebuilds msgDataList from each page, putting a synthetic date row
 * (category -1) before the first message of every new date, and only a first page replaces the
 * cache. Pull-up paging starts from lastMsgData's id, while deleteMessages sends at most
 * DEL_COUNT_MAX ids per request and reschedules itself for the rest.
 */
package com.minonix.pudding.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.adapter.MsgAdapter;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.model.DeleteMsgReq;
import com.minonix.pudding.model.GetMsgByTimeData;
import com.minonix.pudding.model.MsgOrderTimeRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.Msg;
import com.minonix.pudding.model.data.MsgData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.NotifyUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.RefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MsgCenterActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MsgCenterActivity";
	/**
	 * Page size for every list request; a page with fewer rows than this is taken as the end of
	 * the list, and its last row loses its bottom line.
	 */
	private static final int LOAD_COUNT = 20;
	/**
	 * Upper bound on ids per delete request; for example, 250 checked messages are sent as batches
	 * of 100, 100 and 50.
	 */
	private static final int DEL_COUNT_MAX = 100;
	private boolean editMode = false; // 是否处于编辑模式
	/**
	 * Set only from the launching intent; exitActivity uses it to decide between opening the home
	 * page and finishing.
	 */
	private boolean fromNotify = false;

	private MsgAdapter msgAdapter;
	private ListView listView;
	private RefreshLayout refreshLayout;
	private View emptyView;
	private View dividerLine;
	private TextView deleteButton;
	private TextView rightButton;
	private TextView selectButton;
	private ImageView backButton;

	/**
	 * Rows the adapter displays: real messages mixed with synthetic date rows whose Msg has
	 * category -1 and the date as content.
	 */
	private ArrayList<MsgData> msgDataList;
	/**
	 * Dates that already have a header row; cleared on a refresh but kept across load-more, so a
	 * date that spans two pages gets only one header.
	 */
	private ArrayList<String> dateList;
	private MsgData lastMsgData; // 已加载的最后一条消息, 用于加载更多

	private ProgressView progressView;
	private ApiHelper apiHelper;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventAgent.onEvent("38");
		// Any setup exception is printed and reported through MobclickAgent instead of crashing,
		// leaving whatever views were already set up.
		try {
			// Runs before the layout is set; it only reads extras, may switch the current master
			// and cancels notifications, all before any list data is loaded.
			handleIntent(getIntent());
			try {
				// An inflation failure is swallowed here; the findViewById calls in initViews
				// would then return null and end in the outer catch.
				setContentView(R.layout.act_msg_center);
			} catch (Exception e) {
			}
			// Created on the main thread in onCreate, so delete batches posted to it run on the UI
			// thread.
			handler = new Handler();
			initViews();
			initTitleBar();
			// Assigned after initViews, but requests only start from the global-layout callback,
			// which runs after onCreate returns.
			apiHelper = ApiHelper.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Switches the master only when the intent came from a notification and carries a non-empty
	 * master id; otherwise the current master stays as it was.
	 */
	private void handleIntent(Intent intent) {
		// 推送那边的通知栏点击跳转到Activity
		fromNotify = intent.getBooleanExtra("EXTRA_NOTIFY_TO_MSGCENTER", false);
		String masterId = intent.getStringExtra("EXTRA_MASTER_ID");
		if (fromNotify && !TextUtils.isEmpty(masterId)) {
			Util.changeCurrMaster(masterId);
		}

		cancelNotifications(fromNotify);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		// A null adapter means the first layout pass has not run yet; that pass will load the list
		// itself.
		if (msgAdapter != null) {
			// Dropping the rows and the paging anchor keeps the previous master's messages from
			// mixing with the new ones; the cache is shown first, then the first page is
			// requested.
			msgDataList.clear();
			lastMsgData = null;
			msgAdapter.notifyDataSetChanged();
			refreshDisplayList();
			refreshLayout.setRefreshing(true);
			refresh();
		}
	}

	/**
	 * 取消通知
	 * 
	 * @param fromNotify
	 */
	private void cancelNotifications(boolean fromNotify) {
		// 清除消息推送的通知
		if (fromNotify) {
			NotifyUtil.mNotificationManager.cancel(102);
			NotifyUtil.mNotificationManager.cancel(103);
		}
	}

	private void initViews() {
		final View rootView = findViewById(R.id.root_container);
		listView = (ListView) findViewById(R.id.list);
		refreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		emptyView = findViewById(R.id.msg_empty);
		dividerLine = findViewById(R.id.line);
		deleteButton = (TextView) findViewById(R.id.layout_delete_msg);
		deleteButton.setOnClickListener(this);
		selectButton = (TextView) findViewById(R.id.tv_select);
		selectButton.setOnClickListener(this);

		refreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
		refreshLayout.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color);
		// 设置下拉监听
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});

		// 设置上拉加载监听
		refreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				loadMore();
			}
		});
		// 布局监听
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= 16) {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				// The spinner is shown before initAdapter so it stays visible while the first
				// request is in flight.
				refreshLayout.setRefreshing(true);
				// initAdapter
				initAdapter();
			}
		});
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.title_msg_center);
		title.setVisibility(View.VISIBLE);
		rightButton = (TextView) findViewById(R.id.butn_right);
		rightButton.setText(R.string.msg_edit);
		rightButton.setVisibility(View.VISIBLE);

		// Each tap flips between edit and normal mode, and the select button's label is reset to
		// its select-all text either way.
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editMode) {
					exitEditMode();
				} else {
					enterEditMode();
				}
				selectButton.setText(getString(R.string.select_all));
			}
		});
		backButton = (ImageView) findViewById(R.id.butn_left);
		backButton.setImageResource(R.drawable.sel_butn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivity();
			}
		});
	}

	/**
	 * Called after each check change and after each loaded page, so the label follows the
	 * adapter's current selection state.
	 */
	private void updateSelectAllText() {
		if (msgAdapter.isSelectAll()) {
			selectButton.setText(getString(R.string.select_not_all));
		} else {
			selectButton.setText(getString(R.string.select_all));
		}
	}

	/**
	 * A disabled delete button is grey and not clickable; the adapter's check listener switches it
	 * back on.
	 */
	private void setDeleteEnabled(boolean enabled) {
		if (enabled) {
			deleteButton.setClickable(true);
			deleteButton.setTextColor(getResources().getColor(R.color.red_diy));
		} else {
			deleteButton.setClickable(false);
			deleteButton.setTextColor(getResources().getColor(R.color.gray_disable));
		}
	}

	private void enterEditMode() {
		// With no rows loaded, the edit tap does nothing and the title bar keeps its normal state.
		if (msgDataList != null && !msgDataList.isEmpty()) {
			editMode = true;
			deleteButton.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.butn_cancel);
			msgAdapter.setEditModle(true);
			backButton.setVisibility(View.INVISIBLE);
			selectButton.setVisibility(View.VISIBLE);
			EventAgent.onEvent("39");

		}
	}

	/**
	 * Leaving edit mode resets the adapter's edit state and turns delete off, so the next edit
	 * session starts with delete disabled.
	 */
	private void exitEditMode() {
		editMode = false;
		deleteButton.setVisibility(View.GONE);
		dividerLine.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.msg_edit);
		msgAdapter.setEditModle(false);
		msgAdapter.clearDataList();
		setDeleteEnabled(false);

		backButton.setVisibility(View.VISIBLE);
		selectButton.setVisibility(View.GONE);
	}

	// initAdapter
	private void initAdapter() {
		try {
			// The list object is replaced only when it is null or empty, so rows already present
			// are kept for the adapter.
			if (msgDataList == null || msgDataList.isEmpty()) {
				msgDataList = new ArrayList<MsgData>();
			}
			// The adapter and its check listener are created once; later calls only rebind it to
			// the list view.
			if (msgAdapter == null) {
				msgAdapter = new MsgAdapter(this, msgDataList);
				msgAdapter.setOnCheckChangeListener(new MsgAdapter.OnCheckChangeListener() {
					@Override
					public void onChang(boolean enable) {
						setDeleteEnabled(enable);
						updateSelectAllText();
					}
				});
			}
			listView.setAdapter(msgAdapter);
			// Cached rows appear first, then refresh replaces them with the server's first page.
			refreshDisplayList();
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	public void refresh() {
		try {
			if (refreshLayout != null) {
				// A pull-down while a load-more is running is dropped: the spinner stops and no
				// request is sent, so only one list request runs at a time.
				if (refreshLayout.isLoading()) {
					refreshLayout.setRefreshing(false);
					return;
				}
				// 下拉刷新数据
				requestMessages(false);
				// Pull-up is turned back on here because setShowData disables it after a load-more
				// returns nothing.
				refreshLayout.setCanLoad(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	private void loadMore() {
		requestMessages(true);
	}

	/**
	 * A refresh asks for LOAD_COUNT rows from start -1; a load-more asks from the last loaded
	 * message's id, for example start 5120 when lastMsgData has id 5120.
	 */
	private void requestMessages(final boolean isLoadMore) {
		try {
			GetMsgByTimeData getMsgByTimeData = new GetMsgByTimeData();
			if (isLoadMore) { // 加载更多
				// Without an anchor with a positive id there is nothing to page from, so the load
				// indicator is stopped and no request is made.
				if (lastMsgData == null || lastMsgData.getMsgId() <= 0) {
					refreshLayout.setLoading(false);
					return;
				}
				getMsgByTimeData.setStart(lastMsgData.getMsgId());
			} else { // 刷新
				getMsgByTimeData.setStart(-1);
			}
			getMsgByTimeData.setCount(LOAD_COUNT);
			getMsgByTimeData.setReverse(true);
			apiHelper.getMsgByTime(getMsgByTimeData, TAG, new Response.Listener<MsgOrderTimeRsp>() {
				@Override
				public void onResponse(MsgOrderTimeRsp response) {
					// Both indicators stop on any reply; a null reply leaves the rows as they are.
					emptyView.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
					if (response == null) {
						MLog.logd(TAG, "load message list fail by response data is null");
						return;
					}
					setShowData(isLoadMore, response.getData().getMessages());
					if (!isLoadMore) {
						// Only a first page goes into the cache; pages added by load-more are
						// never cached.
						cacheMessages(response.getData().getMessages());
					}
					// 更新是否全选按钮文字
					updateSelectAllText();
				}

			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The empty view appears on error only when nothing is displayed; the toast
					// uses the mapped error text, or the generic failure text when there is none.
					if (msgAdapter.getCount() <= 0) {
						emptyView.setVisibility(View.VISIBLE);
					}
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
					ApiException ex = Util.getApiException(error);
					if (ex != null) {
						int code = ex.getErrorCode();
						String msg = ErrorCodeData.getErrorMsg(code);
						if (TextUtils.isEmpty(msg)) {
							Toaster.show(R.string.loading_failed);
						} else {
							Toaster.show(msg);
						}
					} else {
						Toaster.show(R.string.loading_failed);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Rebuilds the rows from the cache alone, with a single date row taken from the first cached
	 * message; a null cache result leaves the current rows untouched.
	 */
	private void refreshDisplayList() {
		try {
			List<MsgData> cachedMessages = getCachedMessages();
			if (cachedMessages == null) {
				return;
			}
			emptyView.setVisibility(View.GONE);
			if (msgDataList == null) {
				msgDataList = new ArrayList<MsgData>();
			}
			msgDataList.clear();
			if (cachedMessages.size() > 0) {
				MsgData firstMsgData = cachedMessages.get(0);
				MsgData dateMsgData = new MsgData();
				Msg dateMsg = new Msg();
				dateMsg.setCategory(-1);
				dateMsg.setContent(firstMsgData.getMsg().getDate());
				dateMsgData.setMsgs(dateMsg);
				msgDataList.add(0, dateMsgData);
			}
			msgDataList.addAll(cachedMessages);
			msgAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Worked case on a refresh with dates D1, D1, D2: rows become header D1, m1 (no top line), m2
	 * (top line), header D2, m3; m2 loses its bottom line when D2 starts, and m3 loses its bottom
	 * line because 3 is less than LOAD_COUNT.
	 */
	public void setShowData(boolean isLoadMore, List<MsgData> msgDatas) {
		try {
			if (msgDatas == null || msgDatas.isEmpty()) {
				// 给出无更多"数据的提示"
				Toaster.show(R.string.not_have_data);
				// 如果当前的没有数据,需要展示"无数据",以免引起误解
				if (msgDataList == null || msgDataList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				}
				// After an empty load-more, the last row's bottom line is hidden to mark the end
				// of the list, and pull-up stays off until the next refresh.
				if (isLoadMore) {
					// 取消底部的竖线
					if (msgDataList != null) {
						msgDataList.get(msgDataList.size() - 1).setShowBottomLine(false);
						msgAdapter.notifyDataSetChanged();
					}
					refreshLayout.setCanLoad(false);// 暂时设置此控件不能再上拉加载
				}
				return;
			}
			if (dateList == null) {
				dateList = new ArrayList<String>();
			}
			if (msgDataList == null) {
				msgDataList = new ArrayList<MsgData>();
			}
			// A refresh discards the old rows and dates; a load-more appends to them.
			if (!isLoadMore) {
				if (dateList != null && !dateList.isEmpty()) {
					dateList.clear();
				}
				if (msgDataList != null && !msgDataList.isEmpty()) {
					msgDataList.clear();
				}
			}

			int dataSize = msgDatas.size();
			for (int i = 0; i < dataSize; i++) {
				MsgData msgData = msgDatas.get(i);
				Msg msg = msgData.getMsg();
				// Updated for every message in the page, including those skipped for an empty
				// date, so it ends as the page's last message and is the next load-more anchor.
				lastMsgData = msgData;// 网络数据的最后一条
				// 添加到显示集合
				String date = msg.getDate();
				// Messages with an empty date are not added to the displayed rows.
				if (!TextUtils.isEmpty(date)) { // 有时间戳
					if (!dateList.contains(date)) {
						if (!dateList.isEmpty()) {
							msgDataList.get(msgDataList.size() - 1).setShowBottomLine(false);
						}
						dateList.add(date);
						MsgData dateMsgData = new MsgData();
						Msg dateMsg = new Msg();
						dateMsg.setCategory(-1);
						dateMsg.setContent(date);
						dateMsgData.setMsgs(dateMsg);
						msgDataList.add(dateMsgData);
						msgData.setShowTopLine(false);
						msgData.setShowBottomLine(true);
						msgDataList.add(msgData);
					} else {
						msgData.setShowTopLine(true);
						msgData.setShowBottomLine(true);
						msgDataList.add(msgData);
					}
					if (i == dataSize - 1) {
						if (dataSize < LOAD_COUNT) {// 已经没有更多的数据了
							msgData.setShowBottomLine(false);// 取消底部竖线
						}
					}
				}
			}
			if (msgAdapter != null) {
				msgAdapter.setShowDatas(msgDataList);
				msgAdapter.notifyDataSetChanged();
				// After a refresh the adapter's collected selections are cleared, since the rows
				// they came from have been replaced.
				if (!isLoadMore) {
					msgAdapter.clearCollection();
					msgAdapter.clearDataList();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * Returns null when the cache is empty, when there is no current master id, when the master
	 * has no entry, or when reading fails.
	 */
	private List<MsgData> getCachedMessages() {
		try {
			Map<String, List<MsgData>> cache = AccountUtil.getMsgCacheDataList();
			String masterId = AccountUtil.getCurrentMasterId();
			if (cache != null && cache.size() > 0 && !TextUtils.isEmpty(masterId)) {
				return cache.get(masterId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
		return null;
	}

	/**
	 * Replaces the whole cache with one entry for the current master. It holds only the most
	 * recently received first page; a load-more leaves it as it was.
	 */
	private void cacheMessages(List<MsgData> messages) {
		if (messages == null) {
			return;
		}
		try {
			HashMap<String, List<MsgData>> cache = new HashMap<String, List<MsgData>>();
			cache.put(AccountUtil.getCurrentMasterId(), messages);
			AccountUtil.setMsgCacheDataList(cache);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With request code 0, result 200 redraws the rows from the cache, and result 201 shows
		// the spinner and requests a fresh first page.
		if (requestCode == 0 && resultCode == 200) {
			// 更新数据
			refreshDisplayList();
		} else if (requestCode == 0 && resultCode == 201) {
			// 显示刷新效果
			refreshLayout.setRefreshing(true);
			// 刷新
			requestMessages(false);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.layout_delete_msg:
					try {
						// Deletes the adapter's list of checked messages; true marks the first
						// batch, which changes how a failure is reported.
						deleteMessages(msgAdapter.getMsgDataList(), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case R.id.tv_select:
					toggleSelectAll();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(getApplicationContext(), e);
		}
	}

	/**
	 * The new label is chosen by comparing the current text with the select-all string, and the
	 * adapter's selectAll is called either way.
	 */
	private void toggleSelectAll() {
		String selectAllStr = getString(R.string.select_all);
		String selectButtonStr = selectButton.getText().toString();
		if (selectAllStr.equals(selectButtonStr)) {
			selectButton.setText(getString(R.string.select_not_all));
		} else {
			selectButton.setText(getString(R.string.select_all));
		}
		msgAdapter.selectAll();
	}

	/**
	 * Sends up to DEL_COUNT_MAX ids at a time. After a successful batch, those rows are removed
	 * from msgDataList and from msgDatas, and the call repeats 10 ms later with what remains; the
	 * last batch hides the progress dialog, rebuilds the list and shows the success toast.
	 */
	private void deleteMessages(final List<MsgData> msgDatas, final boolean isFirstDel) {
		EventAgent.onEvent("40");
		// An empty selection only disables the delete button; no request is made.
		if (msgDatas == null || msgDatas.isEmpty()) {
			setDeleteEnabled(false);
			return;
		}
		List<MsgData> tempDatas = new ArrayList<MsgData>();
		if (msgDatas.size() > DEL_COUNT_MAX) {
			tempDatas = msgDatas.subList(0, DEL_COUNT_MAX);
		} else {
			tempDatas = msgDatas;
		}
		List<Integer> midList = new ArrayList<Integer>();
		for (MsgData msgData : tempDatas) {
			midList.add(msgData.getMsgId());
		}
		DeleteMsgReq deleteData = new DeleteMsgReq();
		deleteData.setMidList(midList);
		// showProgress builds a dialog only when none exists, so later batches reuse the one
		// opened by the first batch.
		showProgress();
		apiHelper.deletemsg(deleteData, TAG, new Response.Listener<JuanRspData>() {
			@Override
			public void onResponse(JuanRspData response) {
				List<MsgData> delData = new ArrayList<MsgData>();
				if (msgDatas.size() > DEL_COUNT_MAX) {
					List<MsgData> subData = msgDatas.subList(0, DEL_COUNT_MAX);
					for (MsgData data : subData) {
						msgDataList.remove(data);
					}
					// Runs after the subList loop, because removing from msgDatas invalidates that
					// subList view; removing the first 100 leaves the next call with only the
					// remaining ids.
					for (int i = 0; i < DEL_COUNT_MAX; i++) {
						msgDatas.remove(0);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Stops the chain once the activity is finishing, so no further
							// batches are sent.
							if (!isFinishing()) {// 页面已关闭时不再继续删除
								deleteMessages(msgDatas, false);
							}
						}
					}, 10);

				} else {
					for (MsgData data : msgDatas) {
						msgDataList.remove(data);
					}
					hideProgress();
					updateAfterDelete();
					Toaster.show(R.string.del_msg_succ);
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed first batch removes nothing and only shows a message; a failed later
				// batch first applies the earlier removals through updateAfterDelete, and without
				// an ApiException it reports how many messages remain.
				hideProgress();
				ApiException ex = Util.getApiException(error);
				if (ex == null) {
					if (isFirstDel) {
						Toaster.show(R.string.del_fail);
					} else {
						updateAfterDelete();
						Toaster.show(getString(R.string.del_not_all, msgDatas.size()));
					}

				} else {
					if (!isFirstDel) {
						updateAfterDelete();
					}
					int code = ex.getErrorCode();
					String msg = ErrorCodeData.getErrorMsg(code);
					if (TextUtils.isEmpty(msg)) {
						msg = ex.getErrorDesc();
						Toaster.show(msg);
					} else {
						Toaster.show(msg);
					}
				}
			}

		});
	}

	/**
	 * When the row count equals the adapter's getTimeItemCount, a fresh first page is requested as
	 * well; in every case the rows are rebuilt and all selection is cleared.
	 */
	private void updateAfterDelete() {
		if (msgDataList.size() == msgAdapter.getTimeItemCount()) {
			// 删除了全部消息。刷新列表，获取新消息
			MLog.logd("delMsgs delete all msg,load new msg list");
			refreshLayout.setRefreshing(true);
			refresh();
		}
		msgAdapter.clearCollection();
		// A copy is passed because setShowData clears msgDataList before reading its input;
		// passing msgDataList itself would empty the input first.
		List<MsgData> temp = new ArrayList<MsgData>();
		temp.addAll(msgDataList);
		setShowData(false, temp);
		setDeleteEnabled(false);
		msgAdapter.cancelCheckItem();
		msgAdapter.notifyDataSetChanged();
	}

	private void showProgress() {
		if (progressView == null) {
			progressView = new ProgressView(this, R.string.del_msging);
			progressView.show();
		}
	}

	/**
	 * The field is nulled after hiding, so the next showProgress builds a new dialog.
	 */
	private void hideProgress() {
		if (progressView != null) {
			progressView.hide();
			progressView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitActivity();
	}

	/**
	 * When the screen was opened from a notification and it is the only running activity, the home
	 * page is opened instead of calling finish; a null helper or list counts as zero activities,
	 * which leads to finish.
	 */
	private void exitActivity() {
		int size = 0;
		if (mBaseHelper != null) {
			LinkedList<Activity> list = mBaseHelper.getRunningActivities();
			if (list != null) {
				size = list.size();
			}
		}
		MLog.logi(TAG, "runningActivities:" + size);
		if (fromNotify && size == 1) {
			IntentUtil.showHomePageActivity(this);
		} else {
			finish();
		}
	}
}

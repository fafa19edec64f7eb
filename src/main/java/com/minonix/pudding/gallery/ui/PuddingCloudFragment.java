/*
 * Shows a cloud gallery in a four-column grid, with date header rows placed above the images of
 * each date. onCreate registers a local broadcast receiver. onCreateView binds the views, and
 * after the first layout setupAdapter shows the cached first page for the current master id and
 * then calls refresh. loadList requests pages through ApiHelper and passes the results to
 * setShowData, which rebuilds or appends dataList; only the first page is written back to the
 * cache. The host drives editing and deletion through the PuddingGalleryInterface methods, and
 * deletion ends in refreshAfterDelete, which rebuilds the rows.
 */
package com.minonix.pudding.gallery.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.gallery.adapter.PuddingGalleryAdapter;
import com.minonix.pudding.gallery.entity.PuddingCloudImageEntity;
import com.minonix.pudding.gallery.entity.PuddingCloudListReq;
import com.minonix.pudding.gallery.entity.PuddingCloudListRsp;
import com.minonix.pudding.gallery.entity.PuddingImageDeleteReq;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.views.PullLoadMoreRecyclerView;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 布丁云图库
 */
public class PuddingCloudFragment extends Fragment implements PuddingGalleryInterface{

	private PullLoadMoreRecyclerView recyclerView;
	private PuddingGalleryAdapter adapter;
	private LocalBroadcastManager broadcastManager;
	private RefreshReceiver refreshReceiver;
	private RelativeLayout emptyView;
	private TextView emptyText;
	/**
	 * The same list instance is handed to the adapter through setData, so every change here must
	 * be followed by notifyDataSetChanged. Rows are mixed: type 0 rows are date headers and type 1
	 * rows are images.
	 */
	private List<MinonixImageEntity> dataList = new ArrayList<>();
	/**
	 * Last requested page. A refresh resets it to 1, and a load-more raises it before the request
	 * and lowers it again if that request fails or returns nothing.
	 */
	private int page = 0;
	/**
	 * Date titles that already have a header row in dataList, kept across appended pages so that a
	 * date never gets a second header.
	 */
	private ArrayList<String> dateTitles;
	/**
	 * Supplied by the host through setOnCheckChangeListener and read at call time, so it may be
	 * set before the adapter exists.
	 */
	private PuddingGalleryAdapter.OnCheckChangeListener checkChangeListener;
	/**
	 * Non-null only while the delete dialog is showing; hideProgress sets it back to null.
	 */
	private ProgressView progressView;
	private ApiHelper apiHelper;

	/**
	 * Span count of the grid and also the modulus that gives each image its column index.
	 */
	public static final int COLUMNS_COUNT = 4;
	/** index为0，表示最左列 */
	public static final int INDEX_LEFT = 0;
	/** index为3，表示最右列 */
	public static final int INDEX_RIGHT = 3;

	public static PuddingCloudFragment newInstance() {
		return new PuddingCloudFragment();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before registerRefreshReceiver, which does nothing when the manager is
		// null.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		registerRefreshReceiver();
		apiHelper = ApiHelper.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cloud_gallery, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		bindViews(view);
	}

	/**
	 * 初始化控件
	 */
	private void bindViews(final View view) {
		emptyView = (RelativeLayout) view.findViewById(R.id.rl_empty);
		emptyText = (TextView) view.findViewById(R.id.tv_empty);
		initRecyclerView(view);
		// Adapter setup waits until the view has been laid out. The listener removes itself first
		// so that later layouts do not run setupAdapter again.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout(){
				// removeOnGlobalLayoutListener exists from API 16; older devices need the
				// deprecated method.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				setupAdapter();
			}
		});
	}

	/**
	 * 初始化列表
	 */
	private void initRecyclerView(View view) {
		recyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.recycle_view);
		GridLayoutManager manager = new GridLayoutManager(getActivity(), COLUMNS_COUNT);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int position) {
				// When there is no data, position 0 is given a span size of 0 instead of reading
				// from the list.
				if (adapter.getItemCount() == 0 || adapter.getData() == null) {
					return 0;
				}
				MinonixImageEntity entity = adapter.getData().get(position);
				int type = entity.getType();
				// A header fills the whole row (4 spans) and an image takes 1 span, so each row
				// holds four images; any other type also fills the whole row.
				if (type == 0) {//时间戳占4个单位
					return COLUMNS_COUNT;
				} else if (1 == type) {//图片占1个单位
					return 1;
				}
				return COLUMNS_COUNT;
			}
		});

		recyclerView.setLayoutManager(manager);
		recyclerView.addItemDecoration(new SpacesItemDecoration());
		recyclerView.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override
			public void onRefresh() {
				MLog.logi("PuddingCloudFragment","PullLoadMoreListener  onRefresh called...");
				refresh();
			}

			@Override
			public void onLoadMore() {
				MLog.logi("PuddingCloudFragment","PullLoadMoreListener  onLoadMore called...");
				loadMore();
			}
		});
	}

	/**
	 * Offsets apply only to image rows; headers get none. Each image gets spacing on its left and
	 * the rightmost column also on its right, so a row has five gaps. Half the spacing on top and
	 * bottom adds up to one full spacing between rows.
	 */
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration{
		int spacing = Util.dip2px(GlobalApplication.mApp, 2f);
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Reads the entity from the adapter's data at this child's adapter position, so it
			// relies on that data matching the items being laid out.
			MinonixImageEntity image = adapter.getData().get(parent.getChildAdapterPosition(view));
			if(image.getType() == 1){//图片，设置spaces
				if(image.getIndex() != INDEX_RIGHT){//非最右侧，只留左侧spacing
					outRect.left = spacing;
					outRect.right = 0;
					outRect.bottom = spacing/2;
					outRect.top = spacing/2;
				}else{//最右侧，左右都留spacing
					outRect.left = spacing;
					outRect.right = spacing;
					outRect.bottom = spacing/2;
					outRect.top = spacing/2;
				}
			}

		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registerRefreshReceiver(){
		// Unregistering first means a repeated call never leaves two receivers listening to the
		// same action.
		unregisterRefreshReceiver();
		refreshReceiver = new RefreshReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// RefreshReceiver.onReceive checks for this same action string.
		intentFilter.addAction("BROADCAST_REFRESH_MINONIX_GALLERY_DATA");
		if(broadcastManager != null) {
			broadcastManager.registerReceiver(refreshReceiver, intentFilter);
		}
	}

	/**
	 * 反注册广播接收器
	 */
	private void unregisterRefreshReceiver(){
		if(broadcastManager != null){
			if(refreshReceiver != null){
				broadcastManager.unregisterReceiver(refreshReceiver);
				refreshReceiver = null;
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver lives as long as the fragment.
		unregisterRefreshReceiver();
	}


	/**
	 * 构建recyclerView的adapter
	 */
	private void setupAdapter() {
		try {
			// The adapter is created once and bound to dataList; a recreated view only attaches
			// the existing adapter again.
			if (this.adapter == null) {
				adapter = new PuddingGalleryAdapter(getActivity());
				adapter.setOnCheckChangeListener(new PuddingGalleryAdapter.OnCheckChangeListener() {
					@Override
					public void onChang(boolean allSelected) {
						if (checkChangeListener != null) {
							checkChangeListener.onChang(allSelected);
						}
					}
				});
				adapter.setData(dataList);
			}

			recyclerView.setAdapter(adapter);
			// The cached page is shown first so the grid is not blank while waiting; the refresh
			// that follows replaces it with server data.
			loadCachedImages();
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(GlobalApplication.mApp, e);
		}
	}

	/**
	 * 获取缓存的列表（一页）
	 */
	private List<PuddingCloudImageEntity> getCachedImageList() {
		try {
			Map<String, List<PuddingCloudImageEntity>> cachedListData = AccountUtil.getPuddingCloudGalleryList();
			String masterId = AccountUtil.getCurrentMasterId();

			// Returns null when the cache is missing or empty or there is no current master id.
			// Otherwise the cache is looked up by master id.
			if (cachedListData == null || cachedListData.size() <= 0 || TextUtils.isEmpty(masterId)) {
				return null;
			}
			return cachedListData.get(masterId);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(GlobalApplication.mApp, e);
			return null;
		}
	}

	/**
	 * 刷新列表
	 */
	public void refresh(){
		try {
			if (recyclerView == null) {
				return;
			}
			// While a load-more is running, the refresh is dropped and its spinner stopped, so two
			// requests never change page at the same time.
			if (this.recyclerView.isLoadMore()) {
				recyclerView.setRefreshing(false);
				return;
			}
			loadList(false);
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(GlobalApplication.mApp, e);
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMore() {
		loadList(true);
	}

	/**
	 * 获取云图库列表
	 *
	 * @param isLoadMore 是否是加载更多
	 */
	private void loadList(final boolean isLoadMore) {

		try {
			PuddingCloudListReq reqData = new PuddingCloudListReq();

			// Example: a refresh sets page to 1 and two load-mores request pages 2 and 3; if page
			// 3 fails, the error callback puts page back to 2.
			if (isLoadMore) {
				page++;
				reqData.setPage(page);
			} else {
				page = 1;
				reqData.setPage(page);
				recyclerView.setRefreshing(true);
			}

			ApiHelper.getInstance().getPuddingCloudGallery(reqData, "PuddingCloudFragment", new Response.Listener<PuddingCloudListRsp>() {
				@Override
				public void onResponse(PuddingCloudListRsp response) {
					handleResponse(response);
				}

				public void handleResponse(PuddingCloudListRsp rssp) {
					// Any response ends both the pull-to-refresh and the load-more indicators.
					emptyView.setVisibility(View.GONE);
					recyclerView.setPullLoadMoreCompleted();

					if (rssp == null) {
						MLog.logd("PuddingCloudFragment","load message list fail by response data is null");
						return;
					}
					setShowData(isLoadMore,rssp.getData().getMessages());
					//缓存一页数据
					if (!isLoadMore) {
						cacheImages(rssp.getData().getMessages());
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Rolls back the increment so the next load-more asks for the same page again.
					if(isLoadMore){
						page--;
					}
					// The empty view appears only when nothing is shown, and cached rows count as
					// shown.
					if (dataList == null || dataList.size() <= 0) {//列表为空,显示空视图
						emptyView.setVisibility(View.VISIBLE);
					} else {//显示缓存的列表
						emptyView.setVisibility(View.GONE);
					}
					recyclerView.setPullLoadMoreCompleted();
					ApiException exception = Util.getApiException(error);
					// Uses the message mapped from the API error code when there is one. An
					// unmapped code or an error with no ApiException falls back to the generic
					// loading_failed text.
					String errorStr = "";
					if (exception != null) {
						String errorMsg = ErrorCodeData.getErrorMsg(exception.getErrorCode());
						if (!TextUtils.isEmpty(errorMsg)) {
							errorStr = errorMsg;
						}
					} else {
						errorStr = GlobalApplication.mApp.getString(R.string.loading_failed);
					}

					//没有错误信息时提示加载失败
					errorStr = !TextUtils.isEmpty(errorStr) ? errorStr : GlobalApplication.mApp.getString(R.string.loading_failed);

					Toaster.show(errorStr);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(GlobalApplication.mApp, e);
		}
	}

	/**
	 * 加载本地缓存的数据
	 */
	private void loadCachedImages() {
		try {

			List<PuddingCloudImageEntity> cloudImages = getCachedImageList();
			if (cloudImages == null || cloudImages.size() == 0) {
				return;
			}
			// Converts the cached cloud entities into display entities before the header rows are
			// added.
			List<MinonixImageEntity> data = new ArrayList<>();
			for (PuddingCloudImageEntity cloudImage : cloudImages) {
				MinonixImageEntity minonixImageEntity = new MinonixImageEntity();
				minonixImageEntity.setId(cloudImage.getId());
				minonixImageEntity.setThumb(cloudImage.getThumb());
				minonixImageEntity.setContent(cloudImage.getContent());
				minonixImageEntity.setTime(cloudImage.getTime());
				minonixImageEntity.setIsVideo(cloudImage.isVideo());
				minonixImageEntity.setLength(cloudImage.getLength());
				data.add(minonixImageEntity);
			}

			emptyView.setVisibility(View.GONE);
			// The cached page replaces whatever is shown, and the headers are rebuilt from
			// scratch.
			dataList.clear();
			if (dateTitles == null){
				dateTitles = new ArrayList<>();
			}
			dateTitles.clear();

			// imgIndex counts the images since the last header. Example: a header followed by six
			// images gives column indices 0, 1, 2, 3, 0, 1.
			int imgIndex = 0;
			for (MinonixImageEntity image : data) {

				// The first image with an unseen date title gets a new header row carrying that
				// image's time, and the column count starts again from 0.
				if (!dateTitles.contains(image.getDateTitle())) {//时间戳
					dateTitles.add(image.getDateTitle());//创建
					MinonixImageEntity dateTitle = new MinonixImageEntity();
					dateTitle.setType(0);
					dateTitle.setTime(image.getTime());
					dataList.add(dateTitle);
					imgIndex = 0;
				}

				image.setCategory(0);
				image.setType(1);
				image.setIndex(imgIndex % COLUMNS_COUNT);
				dataList.add(image);//关联图片和时间戳
				imgIndex++;
			}
			emptyView.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(GlobalApplication.mApp, e);
		}
	}


	/**
	 * 设置列表的展示数据
	 *
	 * @param isLoadMore 是否加载更多
	 * @param data       列表数据
	 */
	public void setShowData(boolean isLoadMore, List<PuddingCloudImageEntity> data) {
		try {

			// An empty result shows a toast. If the grid is also empty, the empty view appears and
			// the host activity leaves edit mode. For a load-more, page is rolled back.
			if (data == null || data.isEmpty()) {
				Toaster.show(R.string.not_have_data_1);
				if (dataList == null || dataList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
					if(getActivity() != null && getActivity() instanceof  PuddingGalleryActivity) {
						((PuddingGalleryActivity) getActivity()).cancelEdit();
					}
				}
				if (isLoadMore) {
					if (dataList != null) {
						adapter.notifyDataSetChanged();
					}
					page--;
				}
				return;
			}
			List<MinonixImageEntity> images = new ArrayList<>();
			for (PuddingCloudImageEntity image : data) {
				MinonixImageEntity minonixImage = new MinonixImageEntity();
				minonixImage.setId(image.getId());
				minonixImage.setThumb(image.getThumb());
				minonixImage.setContent(image.getContent());
				minonixImage.setTime(image.getTime());
				minonixImage.setIsVideo(image.isVideo());
				minonixImage.setLength(image.getLength());
				images.add(minonixImage);
			}

			emptyView.setVisibility(View.GONE);
			// A refresh clears the rows and headers before rebuilding; a load-more keeps them and
			// appends.
			if (!isLoadMore) {
				if (dateTitles != null && !dateTitles.isEmpty()){
					dateTitles.clear();
				}
				dataList.clear();
			}

			if (dateTitles == null){
				dateTitles = new ArrayList<>();
			}

			// Counts the images after the last header so appended images continue the unfinished
			// row. Example: if the list ends with a header and six images, imgIndex starts at 6
			// and the next image of that date gets column 6 % 4 = 2.
			int imgIndex = 0;
			for (int i = dataList.size() - 1; i >= 0 && dataList.get(i).getType() == 1; i--) {
				imgIndex++;
			}
			for (MinonixImageEntity image : images) {

				// dateTitles survives across pages, so an appended image whose date already has a
				// header joins that group without a new header.
				if (!dateTitles.contains(image.getDateTitle())) {//时间戳
					dateTitles.add(image.getDateTitle());//创建
					MinonixImageEntity dateTitle = new MinonixImageEntity();
					dateTitle.setType(0);
					dateTitle.setTime(image.getTime());
					dataList.add(dateTitle);
					imgIndex = 0;
				}

				image.setCategory(0);
				image.setType(1);
				image.setIndex(imgIndex % COLUMNS_COUNT);
				dataList.add(image);//关联图片和时间戳
				imgIndex++;
			}
			if (adapter != null) {
				// Passes the same dataList instance back, keeping the adapter and this fragment on
				// one list.
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(GlobalApplication.mApp, e);
		}
	}


	/**
	 * 缓存一页的图片数据
	 */
	private void cacheImages(List<PuddingCloudImageEntity> images) {
		try {
			if (images == null || images.size() == 0) {
				return;
			}
			// A new map is built each time, holding a single entry keyed by the current master id.
			Map<String, List<PuddingCloudImageEntity>> messageMap = new HashMap<>();
			String currentMasterId = AccountUtil.getCurrentMasterId();

			messageMap.put(currentMasterId, images);
			AccountUtil.setPuddingCloudGalleryList(messageMap);

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(GlobalApplication.mApp, e);
		}

	}

	/**
	 * 删除图片
	 */
	private void deleteImages(final List<MinonixImageEntity> images) {
		// The delete request carries only the ids of the selected entities.
		List<Integer> ids = new ArrayList<>();
		for(MinonixImageEntity st : images){
			ids.add(st.getId());
		}

		PuddingImageDeleteReq reqData = new PuddingImageDeleteReq();
		reqData.setIds(ids);
		// The dialog is shown before the request and hidden in both callbacks.
		showProgress();
		apiHelper.deletePuddingCloudGallery(reqData, "PuddingCloudFragment", new Response.Listener<JuanRspData>() {
			@Override
			public void onResponse(JuanRspData response) {
				handleDeleteResponse(response);
			}

			public void handleDeleteResponse(JuanRspData rspData) {
				//删除对应项，刷新数据
				for(MinonixImageEntity st : images){
					// Removes the rows by list equality. Headers may be left with no images here;
					// refreshAfterDelete rebuilds them.
					dataList.remove(st);
				}
				hideProgress();
				refreshAfterDelete();
				Toaster.show(R.string.del_msg_succ);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgress();
				Toaster.show(getString(R.string.delete_failed));
				// The rows are rebuilt even after a failed delete so the selection is cleared and
				// the list is shown again.
				refreshAfterDelete();
			}
		});
	}

	/**
	 * 删除之后，刷新
	 */
	private void refreshAfterDelete() {
		// Snapshot taken before dataList may be cleared below; the rebuild works from this copy.
		List<MinonixImageEntity> cacheMsgs = new ArrayList<>();
		cacheMsgs.addAll(dataList);
		// When the row count equals adapter.getTimeItemCount(), treated as every image having been
		// deleted, the rows are cleared and a refresh fetches page 1 again.
		if (dataList.size() == adapter.getTimeItemCount()) {//如果全部删除
			MLog.logd("delMsgs delete all msg,load new msg list");
			// 数据清空，获取新数据，重置页码为1
			dataList.clear();
			refresh();
		}
		//设置列表
		adapter.clearCollection();
		// The rebuild skips header rows, turns the images back into cloud entities with the video
		// flag as type 1 or 0, and lets setShowData(false) make the headers again, so a date with
		// no images left loses its header.
		List<PuddingCloudImageEntity> images = new ArrayList<>();
		for(MinonixImageEntity image : cacheMsgs){
			if(image.getType() == 0){
				continue;
			}
			PuddingCloudImageEntity cloudImage = new PuddingCloudImageEntity();

			cloudImage.setId(image.getId());
			cloudImage.setThumb(image.getThumb());
			cloudImage.setContent(image.getContent());
			cloudImage.setTime(image.getTime());
			cloudImage.setType(image.isVideo()?1 : 0);
			cloudImage.setLength(image.getLength());
			images.add(cloudImage);
		}
		setShowData(false,images);

		// After a delete the host's delete button is turned off and all checks are cleared.
		if(getActivity() != null && getActivity() instanceof PuddingGalleryActivity){
			((PuddingGalleryActivity)getActivity()).changeDelBtnState(false);
		}

		adapter.cancelCheckItem();
		adapter.notifyDataSetChanged();
	}

	private void showProgress(){
		// Only one dialog exists at a time, and a new one is made for each delete because
		// hideProgress drops the old one.
		if(progressView == null){
			progressView = new ProgressView(getActivity(), getString(R.string.deleteing));
			progressView.show();
		}
	}

	private void hideProgress(){
		if(progressView != null){
			progressView.hide();
			progressView = null;
		}
	}

	/**
	 * 广播接收器 用于接收图库数据刷新
	 */
	final class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals("BROADCAST_REFRESH_MINONIX_GALLERY_DATA", intent.getAction())) {
				// Rows are cleared only when no load-more is running; refresh itself also does
				// nothing then, so the loading page is left alone.
				if (dataList != null && (recyclerView == null || !recyclerView.isLoadMore())){
					dataList.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				refresh();
			}
		}
	}

	@Override
	public void deleteMsg() {
		if(adapter != null){
			// Deletes the rows that the adapter returns from getMsgDataList; all interface methods
			// do nothing until the adapter exists.
			deleteImages(adapter.getMsgDataList());
		}
	}

	@Override
	public void selectAll() {
		if(adapter != null){
			adapter.selectAll();
		}
	}

	@Override
	public boolean isSelectAll() {
		// Reports false before the adapter is created.
		if(adapter != null){
			return adapter.isSelectAll();
		}else {
			return false;
		}
	}

	@Override
	public void setEditMode(boolean editMode){
		if(adapter != null){
			adapter.setEditMode(editMode);
		}
	}

	@Override
	public void clearDataList() {
		if(adapter != null){
			adapter.clearDataList();
		}
	}

	@Override
	public void setOnCheckChangeListener(PuddingGalleryAdapter.OnCheckChangeListener listener){
		this.checkChangeListener = listener;
	}
}

/*
 * Shows one level of a play-list tree in a ListView and turns item taps into play, stop or
 * navigation requests. A PlayModel is built with this fragment as both of its callbacks. Tapping a
 * "leaf" item asks it to play, and tapping a playing item asks it to stop; its asynchronous status
 * callbacks then redraw the adapter and dismiss the progress dialog. Categories whose act is "tag"
 * are filled page by page as the user scrolls to the end, with a footer that shows loading or the
 * end of the list. Nested levels are pushed on fragmentStack and shown through the
 * PuddingHandleView.
 */
package com.minonix.pudding.playlist.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.activity.MinonixVideoActivity;
import com.minonix.pudding.dialog.ProgressView;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.playlist.adapter.PlayListFragmentAdapter;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.view.PuddingHandleView;

import java.util.ArrayList;
import java.util.List;

public class PlayListFragment extends Fragment implements View.OnClickListener,
        PlayModel.OnPlayInterface, PlayModel.OnPlayListInterface {

    /**
     * Message what-value posted by removeFooter; handling it shows the "loaded all" footer.
     */
    private static final int HANDLE_KEY_LAODED_ALL = 1;
    private ListView listView;
    private PlayListFragmentAdapter adapter;
    private View footerView;
    private View countView;
    private TextView countText;
    private ProgressView progressView;

    /**
     * Created in onCreate with this fragment as both the list and the play callback, and cleared
     * in onDestroy so replies that arrive late no longer reach the fragment.
     */
    private PlayModel playModel;

    /**
     * Read from the arguments. When true, the adapter loads no images and the total-count bar is
     * shown.
     */
    private boolean showTitle;
    private HomePageCenterData category;
    /**
     * Set true only when a "tag" category is bound, and false once PlayModel reports no further
     * pages; loadMore does nothing while it is false.
     */
    private boolean canLoadMore = false;

    /**
     * Child fragments opened from this one, most recent last. The last entry is the one shown, and
     * when the list is empty this fragment itself is current.
     */
    private List<PlayListFragment> fragmentStack = new ArrayList<PlayListFragment>();
    private PuddingHandleView handleView;
    private OnPlayListFragmentInteractionListener interactionListener;

    /**
     * Registered only for "tag" categories, and at most once, because registerReceiver3 first
     * checks it for null.
     */
    private MasterStatusReceiver receiver;

    public PlayListFragment() {
        // Required empty public constructor
    }

    /**
     * @param data 列表数据
     * @return 新的 PlayListFragment 实例
     */
    public static PlayListFragment newInstance(HomePageCenterData data) {
        // Same as the two-argument factory with showTitle set to false.
        PlayListFragment fragment = new PlayListFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PARAM_DATA", data);
        args.putBoolean("ARG_PARAM_SHOW_TITLE", false);
        fragment.setArguments(args);
        return fragment;
    }

    public static PlayListFragment newInstance(HomePageCenterData data,
            boolean showTitle) {
        // Keeps the category and title flag in the arguments, so they survive re-creation of the
        // fragment and are read back in onCreate.
        PlayListFragment fragment = new PlayListFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PARAM_DATA", data);
        args.putBoolean("ARG_PARAM_SHOW_TITLE", showTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            category = (HomePageCenterData) bundle
                    .getParcelable("ARG_PARAM_DATA");
            showTitle = bundle.getBoolean("ARG_PARAM_SHOW_TITLE");
        }
        // Both callback interfaces are this fragment, so list pages and play/stop status come back
        // to the methods below.
        playModel = new PlayModel(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_list, container,
                false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setPuddingHandleView(PuddingHandleView handleView) {
        this.handleView = handleView;
    }

    public void setOnPlayListFragmentInteractionListener(
            OnPlayListFragmentInteractionListener listener) {
        interactionListener = listener;
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        countView = view.findViewById(R.id.view_count);
        countText = (TextView) view.findViewById(R.id.item_tv_count);
        adapter = new PlayListFragmentAdapter(getActivity());
        // Images load only when the title bar is off. The footer is inflated once below and then
        // added or removed as the paging state changes.
        if (showTitle) {
            adapter.setCanLoadImage(false);
        } else {
            adapter.setCanLoadImage(true);
        }
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.listview_footer, null, false);
        bindData(category);
        setListeners();
    }

    private void bindData(HomePageCenterData datas) {
        if (datas == null) {
            return;
        }
        // A "tag" category starts empty: its children are cleared, paging is enabled and the first
        // page is requested, so its items arrive through onPlayListResult. canLoadMore must be set
        // before loadMore, which returns early while it is false.
        if ("tag".equals(datas.getAct())) {
            if (datas.getChilds() != null) {
                datas.getChilds().clear();
            }
            setAdapterData(datas);
            addFooter();
            canLoadMore = true;
            loadMore(datas);
            registerReceiver3();
            countView.setVisibility(View.VISIBLE);
        } else {
            // Any other category shows its children at once, with a count of 0 when it has none.
            setAdapterData(datas);
            showTotalCount(datas.getChilds() != null ? datas.getChilds().size()
                    : 0);
        }
    }

    private void appendData(HomePageCenterData datas) {
        // Adds only the latest page, because PlayModel replaces the category's children with each
        // new page before calling back.
        adapter.addAll(datas.getChilds());
    }

    private void registerReceiver3() {
        // Listens for the push, master-detail and master-status actions, so the list follows
        // playback changes made elsewhere.
        Activity activity = getActivity();
        if (activity != null && receiver == null) {
            IntentFilter filter = new IntentFilter(
                    "BROADCAST_STATE_CHANGE_PUSH_INCOMING");
            filter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
            filter.addAction(PlayModel.ACTION_BORADCAST_MASTER_STATUS);
            receiver = new MasterStatusReceiver();
            activity.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver3() {
        Activity activity = getActivity();
        if (activity != null && receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    private void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A click can arrive after the fragment has left its activity; it is dropped then.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The footer sits at position getCount(), so this check ignores taps on it.
                if (position < adapter.getCount()) {
                    HomePageCenterData data = (HomePageCenterData) adapter
                            .getItem(position);
                    String act = data.getAct();
                    // An item that is already playing is stopped rather than started. Other items
                    // are played when they are "leaf", and are handed to the listener to open as a
                    // nested level when they are "cate" or "tag".
                    boolean playing = PlayUtil.isPlaying(data.getPid(),
                            data.getId());
                    if (!playing) {
                        if ("leaf".equalsIgnoreCase(act)) {
                            // The dialog stays up until a status callback or a failure hides it.
                            showProgress();
                            playModel.playResource(data);
                        } else if ("cate".equalsIgnoreCase(act)) {// 包含子节点
                            if (interactionListener != null) {
                                interactionListener
                                        .onPlayListFramentItemClick(data);
                            }
                        } else if ("tag".equalsIgnoreCase(act)) {
                            if (interactionListener != null) {
                                interactionListener
                                        .onPlayListFramentItemClick(data);
                            }
                        }
                    } else {
                        showProgress();
                        playModel.stopResource(data);
                    }
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page only when scrolling has stopped with the last row,
                    // footer included, on screen.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (canLoadMore) {
                            loadMore(category);
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        countView.setOnClickListener(this);
        // The stop button inside a row takes the same stop path as tapping a playing item.
        adapter.setOnPlayListFragentListener(new PlayListFragmentAdapter.PlayListFragmentCallBack() {

            @Override
            public void onStop(HomePageCenterData data) {
                showProgress();
                playModel.stopResource(data);
            }
        });
    }

    private void showProgress() {
        // Creates at most one dialog, so repeated calls while it shows do nothing. hideProgress
        // drops it, so the next call creates a new one.
        if (progressView == null) {
            progressView = new ProgressView(getActivity(), "");
            progressView.show();
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.hide();
            progressView = null;
        }
    }

    public void addFragment(PlayListFragment fragment) {
        if (fragment == null) {
            return;
        }
        // Passes this fragment's listener down, so clicks in the nested list reach the same
        // handler, then pushes the child and shows it.
        fragment.setOnPlayListFragmentInteractionListener(interactionListener);
        fragmentStack.add(fragment);
        notifySwitch();
    }

    private void notifySwitch() {
        if (handleView != null) {

            handleView.switchFromPlayListFragment(getCrurntFragment());
        }
    }

    public void backBeforeFragment() {
        // Pops the top child and asks the handle view to remove it, then shows the new top, or
        // this fragment when the stack is empty. With an empty stack it only shows this fragment
        // again.
        popFragment();
        if (handleView != null) {
            handleView.switchFromPlayListFragment(getCrurntFragment());
        }
    }

    private void popFragment() {
        int size = fragmentStack.size();
        if (size > 0) {
            removeFragment(fragmentStack.remove(size - 1));
        }
    }

    private void removeFragment(Fragment fragment) {
        if (this.handleView != null) {
            handleView.remoeFragmentFromPlayListFragmet(fragment);
        }
    }

    public Fragment getCrurntFragment() {
        // Top of fragmentStack, or this fragment when nothing is stacked.
        if (fragmentStack != null) {
            int size = fragmentStack.size();
            if (size > 0) {
                return fragmentStack.get(size - 1);
            }
        }
        return this;
    }

    private void showTotalCount(int size) {
        // In title mode the size, for example 12, is formatted into the total-count string;
        // otherwise the bar is hidden.
        if (showTitle) {
            countView.setVisibility(View.VISIBLE);
            countText.setText(getActivity().getResources().getString(
                    R.string.play_list_fragment_total_count, size));
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    private void setAdapterData(HomePageCenterData datas) {
        adapter.setData(datas.getChilds());
        listView.setAdapter(adapter);
    }

    private synchronized void addFooter() {
        // Prevents adding the footer twice, since onMore(true) calls this after every page.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
    }

    private synchronized void removeFooter() {
        if (listView.getFooterViewsCount() > 0) {
            try {
                listView.removeFooterView(footerView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // After the loading footer is removed, a message 10 ms later may put the footer back with
        // the "loaded all" text.
        handler.sendEmptyMessageDelayed(HANDLE_KEY_LAODED_ALL, 10);
    }

    private void showLoadedAll() {
        // Acts only when the rows overflow the list: it re-adds the footer if needed, hides its
        // spinner and switches its text to the loaded-all string.
        if (needsFooter()) {
            if (listView.getFooterViewsCount() == 0) {
                addFooter();
            }
            View progress = footerView
                    .findViewById(R.id.pull_to_refresh_load_progress);
            progress.setVisibility(View.GONE);
            TextView textView = (TextView) footerView
                    .findViewById(R.id.pull_to_refresh_loadmore_text);
            textView.setText(getString(R.string.loaded_all));
        }

    }

    /**
     * Bound to the Looper of the thread that constructs the fragment; its pending message is
     * cancelled in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_KEY_LAODED_ALL) {
                showLoadedAll();
            }
        };
    };

    private void cancelFooterMessage() {
        if (handler.hasMessages(HANDLE_KEY_LAODED_ALL)) {
            handler.removeMessages(HANDLE_KEY_LAODED_ALL);
        }
    }

    public int getCategoryId() {
        // -1 when no category was passed in the arguments.
        return category != null ? category.getId() : -1;
    }

    private boolean needsFooter() {
        // True when the rows are taller than the list. With a measured height of 800 and an item
        // height of 100, 10 rows (1000) need the footer but 5 rows (500) do not, so the end marker
        // is skipped when everything fits.
        if (listView.getMeasuredHeight() < adapter.getmItemHeight()
                * adapter.getCount()) {
            return true;
        }
        return false;
    }

    private void loadMore(HomePageCenterData data) {
        // Stops requests from being sent after the last page has been reported.
        if (!canLoadMore) {
            return;
        }
        playModel.loadMore(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the count bar asks the listener to go back one level.
            case R.id.view_count:
                if (interactionListener != null) {
                    interactionListener.onBackBeforeFreament();
                }
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases what is tied to this fragment: it drops the child stack and the listeners,
        // detaches the model so pending replies are ignored, cancels the footer message and
        // unregisters the receiver.
        fragmentStack.clear();
        this.handleView = null;
        interactionListener = null;
        playModel.clear();
        cancelFooterMessage();
        unregisterReceiver3();
    }

    /**
     * Implemented by the host. It receives taps on "cate" and "tag" items and back requests from
     * the count bar.
     */
    public interface OnPlayListFragmentInteractionListener {
        public void onPlayListFramentItemClick(HomePageCenterData data);

        public void onBackBeforeFreament();
    }

    @Override
    public void onPlayListResult(HomePageCenterData data) {
        // This callback and those below return early once the fragment is detached, because
        // network replies can arrive late.
        if (getActivity() == null) {
            return;
        }
        appendData(data);

    }

    @Override
    public void onTotalCount(int totalCount) {
        if (getActivity() == null) {
            return;
        }
        showTotalCount(totalCount);
    }

    @Override
    public void onMore(boolean more) {
        if (getActivity() == null) {
            return;
        }
        // More pages keep the loading footer. The last page turns paging off and swaps the footer
        // for the end marker.
        if (more) {
            addFooter();
        } else {
            canLoadMore = false;
            removeFooter();
        }
    }

    @Override
    public void onPlaySuccess() {
        if (getActivity() == null) {
            return;
        }
        // Redraws the rows but leaves the progress dialog up; the delayed status poll dismisses
        // it.
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onPlayFailed(int errorCode) {
        if (getActivity() == null) {
            return;
        }
        hideProgress();
    }

    /**
     * Nothing is done here; the status poll that PlayModel schedules after a stop hides the
     * dialog.
     */
    @Override
    public void onStopSuccess() {

    }

    @Override
    public void onStopFailed(int errorCode) {
        if (getActivity() == null) {
            return;
        }
        hideProgress();
    }

    @Override
    public void onStatusPlay(PlayInfoData info) {
        if (getActivity() == null) {
            return;
        }
        // The status poll found playback running, so this redraws, dismisses the dialog and tells
        // a MinonixVideoActivity host.
        adapter.notifyDataSetChanged();
        hideProgress();
        if (getActivity() instanceof MinonixVideoActivity) {
            ((MinonixVideoActivity) getActivity()).playStatusSuccess();
        }
    }

    @Override
    public void onStatusStop(PlayInfoData info) {
        if (getActivity() == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        hideProgress();
        if (getActivity() instanceof MinonixVideoActivity) {
            ((MinonixVideoActivity) getActivity()).stopStatusSuccess();
        }
    }

    @Override
    public void onStatusFailed() {
        if (getActivity() == null) {
            return;
        }
        hideProgress();
    }

    /**
     * A null intent, or any action other than the master-status one, triggers a fresh status poll.
     * The master-status broadcast only redraws the rows.
     */
    class MasterStatusReceiver extends BroadcastReceiver {

        private MasterStatusReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                playModel.refreshMasterStatus();
            } else if (intent.getAction().equals(
                    PlayModel.ACTION_BORADCAST_MASTER_STATUS)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                playModel.refreshMasterStatus();
            }
        }
    }
}

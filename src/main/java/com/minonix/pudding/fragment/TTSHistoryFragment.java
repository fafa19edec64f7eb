/*
 * Lists saved text-to-speech entries from a local SQLite database named "tts_db" and lets the user
 * delete or pick them. onCreate opens the database and its DAO. onViewCreated fills an
 * ArrayAdapter in reverse query order and adds a swipe-to-delete menu. The host can call
 * notifyDataSetChanged to reload the list. Tapping an entry's text passes that TTSContent to the
 * OnItemSelectedListener set by the host. The database opened in onCreate is closed in onDestroy,
 * while the adapter is dropped earlier, in onDestroyView.
 */
package com.minonix.pudding.fragment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.R;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.dao.TTSContentDao;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.swipelist.SwipeMenu;
import com.minonix.pudding.swipelist.SwipeMenuCreator;
import com.minonix.pudding.swipelist.SwipeMenuItem;
import com.minonix.pudding.swipelist.SwipeMenuListView;
import com.minonix.pudding.view.RefreshLayout;

import java.util.List;

public class TTSHistoryFragment extends BaseFragment {

    private static final String TAG = TTSHistoryFragment.class.getSimpleName();

    private View emptyView;
    private SwipeMenuListView listView;
    private RefreshLayout refreshLayout;
    private HistoryAdapter historyAdapter;

    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private TTSContentDao contentDao;

    /**
     * Host callback; taps on entries are ignored while it is null.
     */
    private OnItemSelectedListener itemSelectedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened here so that contentDao exists before initViews queries it. If
        // opening fails, the exception is printed and database and contentDao stay null.
        initDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tts_history, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Does nothing before the views exist or after onDestroyView. Change notification is turned
     * off while rows are added; ArrayAdapter's notifyDataSetChanged then refreshes once and turns
     * it back on. The list scrolls to the top.
     */
    public void notifyDataSetChanged() {
        if (historyAdapter != null) {
            historyAdapter.clear();
            historyAdapter.setNotifyOnChange(false);
            List<TTSContent> dat = queryHistory();
            // Adds rows in reverse query order: a query result of [a, b, c] is shown as c, b, a.
            for (int i = dat.size() - 1; i >= 0; i--) {
                historyAdapter.add(dat.get(i));
            }
            historyAdapter.notifyDataSetChanged();
            if (historyAdapter.getCount() > 0) {
                emptyView.setVisibility(View.GONE);
            }
            listView.setSelection(0);
        }
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.msg_empty);
        TextView tip = (TextView) view.findViewById(R.id.empty_tip);
        tip.setText(R.string.empty_tts);
        ImageView icon = (ImageView) view.findViewById(R.id.msg_empty_icon);
        icon.setImageResource(R.drawable.img_history_empty);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.swipe);
        refreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(android.R.color
                .white));
        refreshLayout.setColorSchemeResources(R.color.refresh_color, R.color.refresh_color);
        // Pull-to-refresh is turned off, so the refresh layout only wraps the list.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        historyAdapter = new HistoryAdapter(getActivity());
        listView = (SwipeMenuListView) view.findViewById(R.id.list);
        listView.setAdapter(historyAdapter);
        // Fills the list in the same reverse order as notifyDataSetChanged; the empty view is
        // shown only when there are no rows.
        List<TTSContent> dat = queryHistory();
        for (int i = dat.size() - 1; i >= 0; i--) {
            historyAdapter.add(dat.get(i));
        }
        if (dat.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 0 get a delete action.
                int viewType = menu.getViewType();
                if (viewType == 0) {
                    createDeleteItem(menu);
                }
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row is removed from the database before it leaves the adapter, and the empty
                // view comes back when the last row is deleted.
                contentDao.delete(historyAdapter.getItem(position));
                historyAdapter.remove(historyAdapter.getItem(position));
                if (historyAdapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    private void createDeleteItem(SwipeMenu menu) {
        // Builds the swipe menu's delete button; its width and left margin come from dimension
        // resources in pixels.
        SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
                .getApplicationContext());
        deleteItem.setBackground(R.drawable.sel_list_handle);
        deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.item_list_handle_width));
        deleteItem.setIcon(R.drawable.icon_history_del);
        deleteItem.setTitle(R.string.delete);
        deleteItem.setTitleColor(getResources().getColor(R.color.white));
        deleteItem.setTitleSize(R.dimen.text_btn_size);
        deleteItem.setTitleLeftMargin(getResources().getDimensionPixelSize(R.dimen
                .item_list_content_left_margin));
        menu.addMenuItem(deleteItem);
    }

    @Override
    public void onDestroyView() {
        // Clearing and dropping the adapter makes notifyDataSetChanged do nothing until the views
        // are created again.
        super.onDestroyView();
        if (historyAdapter != null) {
            historyAdapter.clear();
            historyAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        // Closes the database opened in onCreate; the adapter was already dropped in
        // onDestroyView.
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    private void initDatabase() {
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(getActivity(), "tts_db",
                    null);
            database = helper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            contentDao = daoSession.getTTSContentDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<TTSContent> queryHistory() {
        // Runs a raw query sorted by content in descending order with localized collation, then
        // closes its cursor. The list returned comes from the DAO's query builder.
        String orderBy = TTSContentDao.Properties.Content.columnName + " COLLATE LOCALIZED DESC";
        database.query(contentDao.getTablename(), contentDao.getAllColumns(), null,
                null, null, null, orderBy).close();
        return contentDao.queryBuilder().list();
    }

    /**
     * Uses a resource id of 0 because getView inflates item_tts_history itself.
     */
    class HistoryAdapter extends ArrayAdapter<TTSContent> {

        public HistoryAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates and caches child views only for a new row; a recycled row reuses the holder
            // stored in its tag.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_tts_history, null);
                viewHolder = new ViewHolder();
                viewHolder.contentView = (TextView) view
                        .findViewById(R.id.tts_item);
                viewHolder.bottomLine = view.findViewById(R.id.view_bootom_Line);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.contentView.setText(getItem(i).getContent());
            // Stores the row position on the text view so the shared click listener can find the
            // entry.
            viewHolder.contentView.setTag(R.id.answer, i);
            viewHolder.contentView.setOnClickListener(itemClickListener);
            // The bottom divider is shown only on the last row.
            if (i == getCount() - 1) {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomLine.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * One listener serves every row; it reads the stored position and looks the entry up in
         * the fragment's historyAdapter.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onItemSelected(historyAdapter.getItem((int) view.getTag(R.id.answer)));
                }
            }
        };

    }

    /**
     * Child views cached per row; the private constructor can still be called from the enclosing
     * fragment.
     */
    static class ViewHolder {
        TextView contentView;
        View bottomLine;

        private ViewHolder() {
        }
    }

    /**
     * Implemented by the host to receive the entry the user tapped.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(TTSContent content);
    }

}

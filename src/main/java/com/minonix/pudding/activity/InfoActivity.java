/*
 * Lists the current master's information as key/value rows. On create it first shows the list
 * cached by AccountUtil for the master's id, then requests fresh data from the server. A non-empty
 * reply replaces the list and is written back to the cache, while a missing or empty reply or an
 * error shows a failure toast. The adapter reads the activity's items field directly, so changing
 * that field and calling refreshAdapter is how the list is updated.
 */
package com.minonix.pudding.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.model.InfoRsp;
import com.minonix.pudding.model.data.InfoItem;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;

import java.util.List;

public class InfoActivity extends BaseActivity {
	private static final String TAG = InfoActivity.class.getSimpleName();
	private ApiHelper apiHelper;

	private ListView listView;
	private View divider;
	private MasterDetail master;
	private InfoAdapter adapter;
	/**
	 * Shared by the load, fetch and adapter paths; it may be null before any data exists, which
	 * getCount treats as zero rows.
	 */
	private List<InfoItem> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
		initViews();
		initTitleBar();
		apiHelper = ApiHelper.getInstance();
		master = AccountUtil.getCurrentMaster();
		// Cached data is shown before the network call, so the screen is filled even if the
		// request fails.
		loadMasterInfo();
		fetchMasterInfo();

	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_info);
		divider = findViewById(R.id.line1);
		divider.setVisibility(View.VISIBLE);
	}

	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.master_info);

		ImageView backButton = (ImageView) findViewById(R.id.butn_left);
		backButton.setImageResource(R.drawable.sel_butn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void loadMasterInfo() {
		items = AccountUtil.getMasterInfo(master.getId());
		refreshAdapter();
	}

	private void fetchMasterInfo() {
		JuanReqData req = new JuanReqData();
		apiHelper.getMasterInfo(req, TAG, new Response.Listener<InfoRsp>() {
			@Override
			public void onResponse(InfoRsp infoRsp) {
				handleInfoResponse(infoRsp);
			}

			public void handleInfoResponse(InfoRsp infoRsp) {
				MLog.logd(TAG, "getMasterInfo resp success");
				InfoRsp.InfoData data = infoRsp.getData();
				if (data == null) {
					showReadFailed();
					return;
				}
				List<InfoItem> items = data.getList();
				if (items == null || items.size() == 0) {
					showReadFailed();
					// The divider is hidden only for an empty list; a null data block just shows
					// the toast.
					divider.setVisibility(View.GONE);
					return;
				}
				InfoActivity.this.items = items;
				refreshAdapter();
				// Cached only after a non-empty reply, so an empty or failed response never
				// overwrites earlier data.
				AccountUtil.setMasterInfo(master.getId(), items);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ApiException exception = Util.getApiException(volleyError);
				if (exception != null) {
					// Error code -502 shows a network toast and skips the read-failure toast;
					// every other error, or one without an ApiException, logs and shows the
					// failure toast.
					if (-502 == exception.getErrorCode()) {
						Toaster.show(R.string.network_disable);
						return;
					}
				}
				MLog.logd(TAG, "getMasterInfo resp fail");
				showReadFailed();
			}
		});
	}

	private void showReadFailed() {
		Toast.makeText(InfoActivity.this, R.string.master_read_info_failed, Toast.LENGTH_SHORT).show();
	}

	private void refreshAdapter() {
		// The adapter is created and attached on the first call; later calls only notify it, since
		// it already reads the current items field.
		if (adapter == null) {
			adapter = new InfoAdapter();
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	class InfoAdapter extends BaseAdapter {

		private InfoAdapter() {
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is given, caching its two text views in a
			// ViewHolder stored as the tag so that reused rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(InfoActivity.this).inflate(R.layout.item_master_info, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.valueView = (TextView) convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleView.setText(items.get(position).getKey());
			holder.valueView.setText(items.get(position).getVal());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView titleView;
		TextView valueView;

		private ViewHolder() {
		}
	}
}

/*
 * Lists question and answer pairs and has an edit mode in which rows can be checked for batch
 * actions. Check state is kept twice: checkedMap, keyed by row position, drives the checkboxes and
 * the count, and checkedDataList holds the checked data objects returned by getMsgDataList.
 * Tapping a row toggles its check in edit mode and otherwise opens the detail page for that item.
 * The check listener hears only when the selection goes from none to one or from one back to none,
 * and notifyDataSetChanged is ignored off the main thread.
 */
package com.minonix.pudding.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.minonix.pudding.R;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.util.Holders;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueAndAnsAdapter extends BaseAdapter {
	private List<ResponseListData> dataList;
	private final LayoutInflater inflater;
	private boolean editMode = false;
	/**
	 * Only checked positions are stored, always mapped to true; a missing key means unchecked,
	 * which is why the map's size is the checked count.
	 */
	private Map<Integer, Boolean> checkedMap;
	

	private OnCheckChangeListener checkChangeListener;
	private Context context;

	/**
	 * Runs parallel to checkedMap but holds data objects; cancelCheckItem and clearCollection
	 * clear only the map, and this list is emptied only by clearCheckList.
	 */
	private List<ResponseListData> checkedDataList;

	
	public QueAndAnsAdapter(Context context,List<ResponseListData> dataList) {
		this.dataList = dataList;
		this.context = context;
		this.checkedMap = new HashMap<Integer,Boolean>();
		this.checkedDataList = new ArrayList<ResponseListData>();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	public int getCheckSize(){
		return checkedMap.size();
	}
	
	public void cancelCheckItem(){
		clearCollection();
		notifyDataSetChanged();
	}
	
	public void clearCollection(){
		if (checkedMap!=null&&!checkedMap.isEmpty()) {
			checkedMap.clear();
		}
	}

	/**
	 * get returns null for an unchecked position and unboxing that null throws, so the catch turns
	 * it into false.
	 */
	private boolean isChecked(int position){
		try {
			return checkedMap.get(position);
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ResponseListData data = dataList.get(position);
		
		Holders.QueAndAnsHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_que_and_ans, null);
			holder = new Holders.QueAndAnsHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holders.QueAndAnsHolder) convertView.getTag();
		}

		// 处理item 的选中
		holder.question.setText(data.getQuestion());
		holder.answer.setText(data.getResponse());
		// In edit mode the checkbox is set from the map so a recycled row does not keep another
		// row's tick.
		if (editMode) {
			holder.checkItem.setVisibility(View.VISIBLE);
			holder.checkItem.setChecked(isChecked(position));
		} else {
			holder.checkItem.setVisibility(View.GONE);
		}

		// Listeners are set on every bind so they capture this row's position and data.
		setCheckClickListener(holder.checkItem, data, position);
		setItemClickListener(holder.layoutContent,holder.checkItem, data, position);
		

		return convertView;
	}

	/**
	 * In edit mode a row tap flips the checkbox by hand and then records the toggle; otherwise the
	 * context is cast to Activity to open the detail page, and any failure, such as a context that
	 * is not an Activity, is caught and printed.
	 */
	private void setItemClickListener(View view, final CheckBox checkBox,final ResponseListData data,final int position) {
		if (view==null || data == null) {
			return ;
		}
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (editMode) {
					boolean checked = isChecked(position);
					checkBox.setChecked(!checked);
					toggleCheck(position, data);
				} else {
					// 进入详情页
					try {
						IntentUtil.startQueAndAnsActivity((Activity)context,
								data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}

	/**
	 * A checkbox tap has already flipped its own checked state, so only the bookkeeping in
	 * toggleCheck runs here.
	 */
	private void setCheckClickListener(CheckBox checkBox,final ResponseListData data,final int position) {
		if (checkBox == null) return;
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleCheck(position,data);
			}
		});
	}

	/**
	 * Example: checking position 3 with nothing checked stores 3 to true, adds the data and calls
	 * notifyCheckChange(true) with a count of 1, so the listener gets true; unchecking it removes
	 * both, and a count of 0 yields false.
	 */
	private void toggleCheck(int position,final ResponseListData data){
		boolean checked = isChecked(position);
		if (checked) {
			checkedDataList.remove(data);
			checkedMap.remove(position);
		}else {
			checkedMap.put(position, !checked);
			checkedDataList.add(data);
		}
		notifyCheckChange(!checked);		
	}
	

	public List<ResponseListData> getMsgDataList() {
		return checkedDataList;
	}
	
	public void clearCheckList() {
		if (checkedDataList!=null) {
			checkedDataList.clear();
		}
	}
	
	/**
	 * Reports only the edges: true when the first item becomes checked, false when the last is
	 * cleared; moves such as one to two are not reported.
	 */
	private void notifyCheckChange(boolean checked) {
		int checkedNum = checkedMap.size();
		if (checked && checkedNum == 1) {
			if (checkChangeListener!=null) {
				checkChangeListener.onChang(true);
			}
		}else if ((!checked) && checkedNum == 0){
			if (checkChangeListener!=null) {
				checkChangeListener.onChang(false);
			}
		}
	}
	
	
	/**
	 * Swaps the backing list without a refresh; existing checks stay keyed by position.
	 */
	public void setShowDatas(List<ResponseListData> datas) {
		this.dataList = datas;
	}

	/**
	 * Every mode change drops the position checks and refreshes, while checkedDataList is left as
	 * it is.
	 */
	public void setEditModle(boolean  editMode) {
		this.editMode = editMode;
		cancelCheckItem();
	}
	

	public void setOnCheckChangeListener(OnCheckChangeListener checkChangeListener) {
		this.checkChangeListener = checkChangeListener;
	}
	
	public interface OnCheckChangeListener {
		void onChang(boolean isSelected);
	}
	

	/**
	 * Refreshes requested from any thread but the main one are dropped with a log line, since
	 * views may only be touched on the UI thread.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (Looper.myLooper()!=Looper.getMainLooper()) {
			MLog.loge("call notifyDataSetChanged() in not main thread,break");
			return ;
		}
		super.notifyDataSetChanged();
	}
}

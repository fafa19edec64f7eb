/*
 * Collects a baby's nickname, birthday and sex for a master id taken from the intent or, failing
 * that, the current account. It first fills the form from locally cached info for that master, or
 * with a default birthday three years before today. Outside the config flow (EXTRA_INIT_FLAG not
 * 1) it also fetches the info from the server, caches the first entry and refills the form. Finish
 * validates the input, submits it with addBabyInfo and caches it on success. Every exit path goes
 * through exitPage, which in the config flow also closes all config pages and opens the success
 * page.
 */
package com.minonix.pudding.configwifi.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.R;
import com.minonix.pudding.configwifi.data.BabyInfoData;
import com.minonix.pudding.configwifi.entity.AddBabyInfoReq;
import com.minonix.pudding.configwifi.entity.GetBabyInfoRsp;
import com.minonix.pudding.configwifi.helper.ConfigWifiHelper;
import com.minonix.pudding.dialog.BirthdayPickerDialog;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SerialUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.CustomEditText;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 添加宝宝信息第一步 让用户输入宝宝的基本信息，输入宝宝的昵称、生日、性别
 */
public class AddBabyInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView skipButton;
	private TextView finishButton;
	private TextView boyView;
	private TextView girlView;
	private CustomEditText nameEdit;
	private CustomEditText birthdayEdit;

	private int defaultYear;
	private int defaultMonth;
	private int defaultDay;

	private int currentYear;
	private int currentMonth;
	private int currentDay;

	/**
	 * Mirrors the highlighted sex button; selectSex is the only method that changes it.
	 */
	private boolean isBoy = true; // 默认是true,是男性

	private String masterId;

	/**
	 * Any value other than 1 puts the page in edit mode: back button shown, skip hidden, server
	 * fetch on create, and "modify" messages.
	 */
	private int initFlag = 1; // 配网流程过来的为1

	public InputMethodManager mInputMethodManager = null;
	/**
	 * 输入框的监听
	 */
	private TextWatcher birthdayTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			if(!TextUtils.isEmpty(nameEdit.getText())){
				//设置finishButton的背景
				Util.enableBtn(finishButton, R.drawable.sel_btn_solid);
			}else{
				Util.disableBtn(finishButton);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_add_babyinfo);

		// handleIntent must run first, since masterId and initFlag drive initTitleBar and
		// loadBabyInfo; initViews must precede loadBabyInfo, which writes into the views.
		handleIntent();
		initViews();
		initTitleBar();
		loadBabyInfo();

		if (initFlag != 1){
			requestBabyInfo();
		}
	}

	/**
	 * Also sets today's date for isBirthdayInvalid; MONTH gets +1 because Calendar months are
	 * zero-based. Cached info restores nickname and birthday as stored, and any sex other than
	 * "boy" selects girl. With no cache, the birthday defaults to three years back: for day 5 of
	 * month 3 of year Y it shows "(Y-3)-03-05".
	 */
	private void loadBabyInfo() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		Date date = new Date();
		calendar.setTime(date);
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		BabyInfoData babyInfoData = AccountUtil.getCurrentBabyInfoData(masterId);
		// 宝宝信息不为空的时候去显示
		if (babyInfoData != null){
			nameEdit.setText(babyInfoData.getNickname());
			String brithdayTemp = babyInfoData.getBirthday();
			birthdayEdit.setText(brithdayTemp);
			selectSex("boy".equalsIgnoreCase(babyInfoData.getSex()) ? true : false);
		}else{
			selectSex(true);
			defaultYear = currentYear;
			defaultMonth = currentMonth;
			defaultDay = currentDay;
			defaultYear = defaultYear - 3;
			fillDefaultBirthday();
		}
	}

	private void handleIntent() {
		Intent intent = getIntent();
		if (intent != null){
			// Defaults to 1 (config flow) when the extra is absent.
			initFlag = intent.getIntExtra("EXTRA_INIT_FLAG", 1);
			masterId = intent.getStringExtra("EXTRA_MASTER_ID");
		}

		MLog.logi("ConfigWifiThirdStepActivity","handlePassIntent mCurrentMasterId:" + masterId);
		if (TextUtils.isEmpty(masterId)){
			masterId = AccountUtil.getCurrentMasterId();
		}
	}

	private void initViews() {
		nameEdit = (CustomEditText) findViewById(R.id.baby_name);
		nameEdit.setInputHandleIconVisibility(View.GONE);
		nameEdit.setInputSelectAllOnFocus(false);
		nameEdit.setInputMaxLength(getResources().getInteger(R.integer.name_max_length));
		birthdayEdit = (CustomEditText) findViewById(R.id.baby_birthday);
		birthdayEdit.setInputHandleIconVisibility(View.GONE);
		//这里设置成0,防止弹出默认的输入键盘
		birthdayEdit.setInputType(0);
		boyView = (TextView) findViewById(R.id.boy_baby);
		girlView = (TextView) findViewById(R.id.girl_baby);
		finishButton = (TextView) findViewById(R.id.butn_finish);
		skipButton = (TextView) findViewById(R.id.butn_skip);

		birthdayEdit.setInputClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//用户主动点击弹出dialog
				showBirthdayPicker();
			}
		});

		nameEdit.addInputTextChangedListener(birthdayTextWatcher);

		boyView.setOnClickListener(this);
		girlView.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		//获取键盘管理类
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 初始化Header并设置返回按钮可跳转
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.title)).setText(getString(R.string.fill_in_baby_info));
		((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
		ImageView leftbutton = (ImageView) findViewById(R.id.butn_left);
		leftbutton.setImageResource(R.drawable.sel_butn_back);

		// In the config flow, skip is the only way forward without submitting; in edit mode, back
		// replaces it.
		if (initFlag == 1){
			leftbutton.setVisibility(View.GONE);
			skipButton.setVisibility(View.VISIBLE);
		}else{
			leftbutton.setVisibility(View.VISIBLE);
			skipButton.setVisibility(View.INVISIBLE);
		}

		leftbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitPage();
			}
		});
	}


	/**
	 * Checks run in order (nickname non-empty, trimmed birthday non-empty, birthday not after
	 * today), and the first failure toasts and returns without a request. The untrimmed birthday
	 * text is what gets sent and cached.
	 */
	private void submitBabyInfo(){
		final String nickname = nameEdit.getText().toString();
		final String birthday = birthdayEdit.getText().toString();
		final String sex;
		if (isBoy){
			sex = "boy";
		}else{
			sex = "girl";
		}

		if (TextUtils.isEmpty(nickname)){
			Toaster.show(getString(R.string.baby_name_is_not_empty));
			return;
		}

		if (TextUtils.isEmpty(birthday.trim())){
			Toaster.show(R.string.baby_birthday_is_not_empty);
			return;
		}

		if (isBirthdayInvalid(birthday.trim())){
			Toaster.show(R.string.baby_birthday_can_not_larger_totay);
			return;
		}

		AddBabyInfoReq req = new AddBabyInfoReq();
		req.setNickname(nickname);
		req.setBirthday(birthday);
		req.setSex(sex);
		if (!TextUtils.isEmpty(masterId)){
			req.setMainctl(masterId);
		}

		// Edit mode also restarts the network service. The local copy is written only after the
		// server accepts; on error the page stays open with the input kept.
		ApiHelper.getInstance().addBabyInfo(req, new Response.Listener<JuanRspData>() {
			@Override
			public void onResponse(JuanRspData response) {
				if (initFlag == 1){
					Toaster.show(R.string.baby_info_add_success);
				}else{
					Toaster.show(R.string.baby_info_modify_success);
					// 修改宝贝信息的时候启动一次网络服务
					IntentUtil.startNetworkService(GlobalApplication.mApp);
				}

				// 本地缓存数据
				saveBabyInfo(nickname,birthday,sex);

				// 跳转到添加完成或者退出界面
				exitPage();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (initFlag == 1){
					Toaster.show(R.string.baby_info_add_failed);
				}else{
					Toaster.show(R.string.baby_info_modify_failed);
				}
			}
		});
	}


	/**
	 * Expects exactly three '-' parts (year-month-day) and returns true for any other shape or for
	 * a date after today; today itself is valid. With today Y-03-05: "Y-03-06" has equal year and
	 * month and day 6 > 5, so true; "Y-02-28" has month 2 < 3, so false.
	 */
	private boolean isBirthdayInvalid(String birthdayStr){
		String [] splitBirthday = birthdayStr.split("-");
		if (splitBirthday == null || splitBirthday.length != 3){
			return true;
		}else{
			if (Integer.parseInt(splitBirthday[0]) < currentYear){
				return false;
			}else if (Integer.parseInt(splitBirthday[0]) > currentYear){
				return true;
			}else if (Integer.parseInt(splitBirthday[0]) == currentYear){
				if (Integer.parseInt(splitBirthday[1]) < currentMonth){
					return false;
				}else if (Integer.parseInt(splitBirthday[1]) > currentMonth){
					return  true;
				}else if (Integer.parseInt(splitBirthday[1]) == currentMonth){
					if (Integer.parseInt(splitBirthday[2]) > currentDay){
						return true;
					}else{
						return false;
					}
				}
			}
		}

		return true;
	}

	private void requestBabyInfo(){
		// Sends an empty request body; errors are ignored, so the page keeps the local values.
		ApiHelper.getInstance().getBabyInfo(new JuanReqData(), new Response.Listener<GetBabyInfoRsp>() {
			@Override
			public void onResponse(GetBabyInfoRsp response) {
				saveBabyInfoRsp(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * Only the first returned entry is stored, keyed by masterId in the persisted map, which is
	 * created if none was read. loadBabyInfo then redisplays it, replacing anything typed since
	 * the page opened.
	 */
	private void saveBabyInfoRsp(GetBabyInfoRsp response){
		if (response != null){
			List<BabyInfoData> babyInfoDatas = response.getData();
			if(babyInfoDatas != null && babyInfoDatas.size() > 0){
				Map<String,BabyInfoData> datasMap = SerialUtil.readBabyInfoDataList();
				if (datasMap == null){
					datasMap = new HashMap<String ,BabyInfoData>();
				}
				datasMap.put(masterId,babyInfoDatas.get(0));
				SerialUtil.writeBabyInfoDataList(datasMap);

				// 刷新显示
				loadBabyInfo();

			}
		}
	}

	/**
	 * 保存一份到本地
	 * @param nickname
	 * @param birthday
	 * @param sex
     */
	private void saveBabyInfo(String nickname, String birthday, String sex) {
		// Kept under masterId so the next loadBabyInfo for the same master shows the submitted
		// values.
		BabyInfoData babyInfoData = new BabyInfoData();
		babyInfoData.setMcid(masterId);
		babyInfoData.setNickname(nickname);
		babyInfoData.setBirthday(birthday);
		babyInfoData.setSex(sex);
		AccountUtil.setCurrentBabyInfoData(masterId, babyInfoData);
	}

	/**
	 * 选择宝宝的性别
	 *
	 * @param isBoy true:是男孩 false:是女孩
	 */
	private void selectSex(boolean isBoy) {
		if (isBoy) {
			this.isBoy = true;
			boyView.setBackgroundResource(R.drawable.bg_sex_boy);
			girlView.setBackgroundResource(R.drawable.bg_sex_unselected);
		} else {
			this.isBoy = false;
			boyView.setBackgroundResource(R.drawable.bg_sex_unselected);
			girlView.setBackgroundResource(R.drawable.bg_sex_girl);
		}
	}

	/**
	 * 主动弹出生日选择框
	 */
	private void showBirthdayPicker(){
		// The picker opens preset to the field's current text, and confirming writes its selection
		// back; any exception while building or showing it is printed and the field is left
		// unchanged.
		try {
			//弹出生日选择框，需要进行捕获
			final BirthdayPickerDialog picker = new BirthdayPickerDialog(AddBabyInfoActivity.this);
			picker.setDefault(birthdayEdit.getText().toString());
			picker.setConfirm(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String date = picker.getSectionTime();
					birthdayEdit.setText(date);
				}
			});
			picker.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.boy_baby:
				selectSex(true);
				break;

			case R.id.girl_baby:
				selectSex(false);
				break;

			case R.id.butn_finish:
				//提交请求 保存宝宝信息
				submitBabyInfo();
				break;
			case R.id.butn_skip:
				exitPage();
				break;

			case R.id.baby_birthday:
				showBirthdayPicker();
				break;
		}
	}

	/**
	 * Zero-pads month and day to two digits: month 3, day 12 gives "Y-03-12", the same dash format
	 * isBirthdayInvalid splits.
	 */
	private void fillDefaultBirthday() {
		StringBuilder tmp = new StringBuilder();
		String month = "";
		String day = "";

		if (defaultMonth > 9) {
			month += defaultMonth;
		} else {
			month += "0" + defaultMonth;
		}

		if (defaultDay > 9) {
			day += defaultDay;
		} else {
			day += "0" + defaultDay;
		}

		tmp.append(defaultYear).append("-").append(month).append("-").append(day);

		birthdayEdit.setText(tmp.toString());
	}

	/**
	 * In edit mode only the delayed finish runs. The 500 ms delay lets the broadcast and the
	 * success page start before this activity finishes.
	 */
	private void exitPage(){
		if (initFlag == 1){
			// 昵称、生日、性别填写完成，结束配网流程
			ConfigWifiHelper.getInstance().closeAllConfigNetworkActivity(AddBabyInfoActivity.this);
			//配网success页面
			IntentUtil.showAddSuccessActivity(AddBabyInfoActivity.this);
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AddBabyInfoActivity.this.finish();
			}
		},500);
	}


	/**
	 * 让软键盘隐藏
	 * @param ev
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An Activity receives only touches that no view consumed, so a tap on empty space hides
		// the soft keyboard for the focused view.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null) {
					mInputMethodManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Does not call super, so back follows the same path as skip and, in the config flow, ends the
	 * whole config sequence.
	 */
	@Override
	public void onBackPressed() {
		exitPage();
	}
}

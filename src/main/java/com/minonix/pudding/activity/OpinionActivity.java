/*
 * Collects a suggestion and a contact value from two text fields, checks that both are non-blank,
 * and posts them through ApiHelper's addSuggestInfo. On success it shows a toast and closes the
 * screen; on error it shows a failure toast and stays open. onCreate binds the views before it
 * attaches the submit listener, because that listener reads the fields initViews fills. Touches
 * that reach the activity itself hide the soft keyboard.
 */
package com.minonix.pudding.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.R;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.SuggestReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.view.CustomEditText;

public class OpinionActivity extends BaseActivity {

	private EditText suggestEdit;
	private CustomEditText contactEdit;
	/**
	 * Fetched once in initViews and reused by onTouchEvent to dismiss the keyboard.
	 */
	private InputMethodManager inputMethodManager;
	private TextView submitButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_opinion);
		initViews();
		initTitleBar();
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitSuggest();
			}
		});
		
	}

	private void initViews() {
		suggestEdit = (EditText) findViewById(R.id.suggest);
		contactEdit = (CustomEditText) findViewById(R.id.contact);
		submitButton = (TextView) findViewById(R.id.btn_submit);
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initTitleBar() {
		ImageView leftButton = (ImageView) findViewById(R.id.butn_left);
		leftButton.setImageResource(R.drawable.sel_butn_back);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.title_opinion);
	}
	
	private void submitSuggest() {
		String suggest = suggestEdit.getText().toString();
		String contact = contactEdit.getText().toString();
		// The second test rejects whitespace-only input: "   " trims to empty and shows the toast.
		// The text that is sent is the untrimmed original.
		if (TextUtils.isEmpty(suggest) || TextUtils.isEmpty(suggest.trim())) {
			Toaster.show(getString(R.string.advice_content_not_empty));
			return;
		}
		
		// Contact gets the same blank check. The suggestion is checked first, so when both are
		// blank only the suggestion toast appears.
		if (TextUtils.isEmpty(contact) || TextUtils.isEmpty(contact.trim())) {
			Toaster.show(getString(R.string.connect_type_not_empty));
			return;
		}

		SuggestReqData suggestReqData = new SuggestReqData();
		suggestReqData.setContract(contact);
		// The title is not user input: it is the screen's own title string, and the type is fixed
		// at 0.
		suggestReqData.setTitle(this.getResources().getString(R.string.title_opinion));
		suggestReqData.setDescription(suggest);
		suggestReqData.setType(0);
		
		// The listener is raw, so the response arrives as Object and is cast to JuanRspData. The
		// activity's simple class name is passed as the second argument.
		ApiHelper.getInstance().addSuggestInfo(suggestReqData, OpinionActivity.class.getSimpleName(), 
		        new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        handleSubmitSuccess((JuanRspData)response);
                    }
		            
		            public void handleSubmitSuccess(JuanRspData response) {
	                    Toaster.show(getString(R.string.add_seccess));
	                    finish();
	                }
        },new Response.ErrorListener(){
            
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.show(getString(R.string.add_failed));
            }
        });
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent receives only touches that no view consumed. Pressing down on
		// empty space therefore hides the keyboard for the focused view, and the null checks cover
		// the case where nothing has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
}

/*
 * Text label that follows the cloud slider: moveCloudEngryBar shifts it sideways by a distance and
 * shows a left or right rotation message with its tail colored blue, the label coming from an
 * inflated layout and centered at 120 by 50dp.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.util.MLog;

public class CloudEngryBar extends FrameLayout {

	private int viewWidth;
	private int viewHeight;
	private View rootView;
	private TextView textView;
	private ForegroundColorSpan colorSpan;
	
	public CloudEngryBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	public CloudEngryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CloudEngryBar(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		setWillNotDraw(false);
		rootView = View.inflate(getContext(), R.layout.view_cloud_engrybar, null);
		textView = (TextView) rootView.findViewById(R.id.rotate_angle1);
		this.addView(rootView);
		// RelativeLayout params, which take effect when the label's parent in that layout is a
		// RelativeLayout.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dipToPx(120), dipToPx(50));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(lp);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	private int dipToPx(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
	
	public void moveCloudEngryBar(float mDistance,int progress) {
		MLog.logi("CloudEngryBar", "progress: "+progress+"  mDistance: "+mDistance);
		textView.setTranslationX(mDistance);
		String content = "";
		// Positive progress picks the right-hand text; zero and negative values pick the left-hand
		// one with the sign removed, so -30 shows 30.
		if(progress > 0){
			content = getContext().getString(R.string.rotate_right, progress);
		}else{
			content = getContext().getString(R.string.rotate_left, -progress);
		}
		SpannableStringBuilder spannable = new SpannableStringBuilder(content);
		 
		// One span is made lazily and reused on every call; it colors from the fifth character to
		// the end, so the formatted text needs at least four characters or setSpan throws.
		if(colorSpan == null){
			colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
		}
	    spannable.setSpan(colorSpan, 4, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
	    textView.setText(spannable);
	}
	
}

/*
 * Horizontal slider: the user drags a centered indicator over a drawn protractor scale, and the
 * drag distance becomes a signed angle of magnitude 10 to 90 sent to an OnCloudChangedListener.
 * The touch listener, the delayed handler message and onDraw share distance, angle, stepWidth and
 * the view size, so onSizeChanged must have run before angles and the scale make sense. Holding at
 * the end of the scale for one second raises an always-turn event, and lifting the finger
 * recenters the indicator and reports the final angle.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minonix.pudding.R;
import com.minonix.pudding.util.MLog;

public class CloudController extends FrameLayout {
	
	/**
	 * These two bases form the 360:64 ratio that convertPhoneAngle2PuddingAngel scales by.
	 */
	public static final int PHONE_ANGLE_BASE = 360;
	public static final int PUDDING_ANGLE_BASE = 64;
	
	public static final int DEFAULT_PHONE_ANGLE = 15;
	/**布丁默认转动角度 */
	public static final int DEFAULT_PUDDING_ANGLE = 2;
	
	/**布丁一直转 */
	public static final int AWAYS_TURN_PUDDING_ANGLE = 16;
	
	/**
	 * Set on the indicator only; returning true for every event keeps the whole gesture coming to
	 * it.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			switch (arg1.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each press resets the angle, so a tap without moves reports onCloudFixed(0,
				// false).
				downX = arg1.getX();
				angle = 0;
				alwaysTurned = false;
				indicatorImage
						.setImageResource(R.drawable.btn_video_view_p);
				break;

			case MotionEvent.ACTION_MOVE:
				// getX is relative to the indicator, which moves with its translation, so currentX
				// - downX is the offset since the indicator was last moved and is summed into
				// distance.
				float currentX = arg1.getX();
				if (Math.abs(currentX - downX) + indicatorImage.getWidth() / 2 > viewWidth / 2) {
					return true;
				}
				if (distance == 0.0f) {
					distance = currentX - downX;
				} else {
					distance += (currentX - downX);
				}
				
				// The total offset plus half the indicator width must stay within half the view
				// width for the indicator to be moved.
				if (Math.abs(distance) + indicatorImage.getWidth() / 2 > viewWidth/2) {
					return true;
				}
				indicatorImage.setTranslationX(distance);
				// A base of 10 plus 9 degrees per scale step, capped at 90: with stepWidth 40 and
				// distance 120, 10 + 3 * 9 = 37; from about 8.9 steps on the result is 90.
				angle = 10+(int)(Math.abs(distance)/(stepWidth*1.0f)*9);
				angle = angle > 90?90:angle;
				if(Math.abs(angle) == 90){
					indicatorImage.setImageResource(R.drawable.btn_video_view_end);
				}else{
					indicatorImage
					.setImageResource(R.drawable.btn_video_view_n);
				}
				if(cloudChangedListener != null){
					// Left drags make the angle negative; the signed value is what the listener,
					// the delayed message and onCloudFixed receive.
					if(distance < 0){
						angle = -angle;
					}
					cloudChangedListener.onCloudChanged(distance, angle);
					if(Math.abs(angle) == 90){
						// Reaching ±90 queues one message for a second later; while it is queued,
						// further moves at the cap don't postpone it, and leaving the cap cancels
						// it and clears alwaysTurned.
						if(!handler.hasMessages(1)){
							Message msg=handler.obtainMessage(1);
							msg.obj = angle;
							handler.sendMessageDelayed(msg, 1000);
						}
					}else{
						alwaysTurned = false;
						handler.removeMessages(1);
					}
				}
				
				MLog.logi("CloudController", "angel: "+angle+"  mDistance: "+distance);
				break;
			case MotionEvent.ACTION_UP:
				// Lifting cancels a pending always-turn, recenters the indicator and clears
				// distance for the next gesture before reporting the last angle.
				if(handler.hasMessages(1)){
					handler.removeMessages(1);
				}
				indicatorImage
						.setImageResource(R.drawable.btn_video_view_n);
				distance = 0.0f;
				indicatorImage.setTranslationX(0f);
				if(cloudChangedListener != null){
					cloudChangedListener.onCloudFixed(angle, alwaysTurned);
				}
				break;
			default:
				break;
			}
			return true;
		}

	};
	private int viewWidth;
	private int viewHeight;
	private Paint linePaint;
	private Paint textPaint;
	private float downX;
	private float distance;
	private ImageView indicatorImage;
	private ImageView rightImage;
	private ImageView leftImage;
	private int stepWidth  = 0;
	private int angle;
	private boolean alwaysTurned;
	private OnCloudChangedListener cloudChangedListener;
	
	/**
	 * Runs on the looper of the thread that built the view; message 1 sets alwaysTurned, later
	 * read on ACTION_UP, and reports a negative angle as a left turn.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				alwaysTurned  = true;
				if(cloudChangedListener != null){
					Integer obj = (Integer)msg.obj;
					if(obj > 0){
						cloudChangedListener.onCloudAlwaysTurn(false, obj);
					}else{
						cloudChangedListener.onCloudAlwaysTurn(true, obj);
					}
					MLog.logi("CloudController", "onCloudAlwaysTurn angel: "+obj);
				
				}
			}
		}
	};
	
	public interface OnCloudChangedListener{
		
		/**
		 * 角度变化时触发
		 * @param progress
		 * @param angel
		 */
		public void onCloudChanged(float progress,int angel);
		
		
		
		public void onCloudFixed(int angel,boolean alwaysTurned);
		
		/**
		 * 
		 * @param isLeft 是否往左
		 * @param angle
		 */
		public void onCloudAlwaysTurn(boolean isLeft,int angle);
	}
	
	/**
	 * A null listener is ignored, so an existing listener can't be cleared here.
	 */
	public void setCloudChangedListener(OnCloudChangedListener listener){
		if(listener != null){
			cloudChangedListener = listener;
		}
	}
	

	public CloudController(Context context) {
		super(context);
		initView();
	}

	public CloudController(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CloudController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// Without this FrameLayout skips onDraw and the scale is never painted.
		setWillNotDraw(false);
		this.setBackgroundResource(R.drawable.bg_video_view);
		leftImage = (ImageView)View.inflate(getContext(), R.layout.view_cloudcontroller_left, null);
		
		indicatorImage = (ImageView)View.inflate(getContext(), R.layout.view_cloudcontroller_indicator, null);
		
		rightImage = (ImageView)View.inflate(getContext(), R.layout.view_cloudcontroller_right, null);
		
		// The indicator is added last so it draws above the two end images.
		this.addView(leftImage);
		this.addView(rightImage);
		this.addView(indicatorImage);
		indicatorImage.setOnTouchListener(touchListener);
		// The views were inflated without a parent, so addView gave them FrameLayout params,
		// edited here in place before the first layout.
		LayoutParams lp = (LayoutParams)indicatorImage.getLayoutParams();
		if(lp != null){
			lp.width = (int)dipToPx(98);
			lp.gravity = Gravity.CENTER;
		}
		lp = (LayoutParams)leftImage.getLayoutParams();
		if(lp != null){
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.leftMargin = (int)dipToPx(10);
			lp.gravity = Gravity.LEFT;
		}
		lp = (LayoutParams)rightImage.getLayoutParams();
		if(lp != null){
			lp.width = LayoutParams.WRAP_CONTENT;
			lp.rightMargin = (int)dipToPx(10);
			lp.gravity = Gravity.RIGHT;
		}
		
		linePaint = new Paint();
		linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(1f);
		linePaint.setDither(true);
		
		textPaint = new Paint();
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Style.STROKE);
		textPaint.setDither(true);
		textPaint.setTextSize(dipToPx(10));
		textPaint.setARGB(255, 166, 173, 178);
	}

	/**画量角器
	 * @param canvas
	 */
	private void drawScale(Canvas canvas) {
		// Ticks run from 45dp in until 45dp from the right edge; every fifth is long and labeled,
		// giving 90°, 45°, 0°, 45°, 90° at ticks 0, 5, 10, 15 and 20.
		float tmpX = dipToPx(45); 
		int i=0;
		do {
			if (i % 5 == 0) {
				linePaint.setARGB(255, 209, 209, 209);
				canvas.drawLine(tmpX, viewHeight / 2 -dipToPx(15)/2f, tmpX,
						viewHeight / 2 + dipToPx(15)/2f, linePaint);
				if (i == 0) {
					canvas.drawText("90°", tmpX-textPaint.measureText("90°")/2f, viewHeight/2+dipToPx(15)/2f+dipToPx(10), textPaint);
				} else if (i == 5) {
					canvas.drawText("45°", tmpX-textPaint.measureText("45°")/2f, viewHeight/2+dipToPx(15)/2f+dipToPx(10), textPaint);
				} else if (i == 10) {
					canvas.drawText("0°", tmpX-textPaint.measureText("0°")/2f, viewHeight/2+dipToPx(15)/2f+dipToPx(10), textPaint);
				} else if (i == 15) {
					canvas.drawText("45°", tmpX-textPaint.measureText("45°")/2f, viewHeight/2+dipToPx(15)/2f+dipToPx(10), textPaint);
				} else if (i == 20) {
					canvas.drawText("90°", tmpX-textPaint.measureText("90°")/2f, viewHeight/2+dipToPx(15)/2f+dipToPx(10), textPaint);
				}
			} else {
				linePaint.setARGB(255, 212, 212, 212);
				
				canvas.drawLine(tmpX, viewHeight / 2 - dipToPx(7)/2f, tmpX,
						viewHeight / 2 + dipToPx(7)/2f, linePaint);
			}
			
			
			tmpX += stepWidth;
			
			i++;
			
		} while (tmpX <= (viewWidth-dipToPx(45)));
		
		
	}
	

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// 45dp margins on each side leave 20 intervals: width 1080px at density 3 gives (1080 -
		// 270) / 20 = 40.5, truncated to 40.
		stepWidth = (int) ((viewWidth - dipToPx(90))/20f);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawScale(canvas);
	}

	private float dipToPx(int dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * Integer division truncates toward zero, and a nonzero angle that scales to 0 becomes ±2: 90
	 * gives 16, -30 gives -1920 / 360 = -5, and 5 gives 0, replaced by 2.
	 */
	public int convertPhoneAngle2PuddingAngel(int angle){
		if(angle == 0){
			return 0;
		}
		int pudidingAngle = 0;
		int temp = angle*PUDDING_ANGLE_BASE;
		pudidingAngle = temp/PHONE_ANGLE_BASE;
		if(pudidingAngle == 0){
			if(angle > 0){
				pudidingAngle = DEFAULT_PUDDING_ANGLE;
			}else if(angle < 0){
				pudidingAngle = -DEFAULT_PUDDING_ANGLE;
			}
		}
		
		return pudidingAngle;
	}
	
}

/*
 * Draws an arc gauge: a 330-degree track starting at 105 degrees, plus a progress arc whose signed
 * sweep angle runs clockwise from 280 degrees or counter-clockwise from 260, the two sides of the
 * top. Colours, stroke width and inset come from the energyBar styleable, with resource colours as
 * defaults. The sweep is changed by adding a delta (setmArcBarSweepAngle) or by replacing it
 * (setArcBarSweepAngle), each gated at 155 degrees in magnitude. Each draw rebuilds the rect and a
 * gradient shader from the current size and angle.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.minonix.pudding.R;
import com.minonix.pudding.util.Util;

public class EnergyBar extends View {

    //arc bar rect left boundary
    private   int left          = 200;
    //arc bar rect top boundary
    private   int top           = 200;
    //arc bar rect right boundary
    private   int right         = 800;
    //arc bar rect bottom boundary
    private   int bottom        = 800;
    //arc bar stroke width
    private   float strokeWidth     = 100;
    //arc bar radius
    private   float radius          = 600;
    //arc bar sweep angle
    private int sweepAngle         = 0;
    //arc bar rect inset
    private int inset            = Util.dip2pxInt(10);
    //background color
    private int backgroundColor = this.getResources().getColor(R.color.bar_background_color);
    //gradient start color
    private int gradientStartColor = this.getResources().getColor(R.color.transparent);

    private int progressColor = this.getResources().getColor(R.color.bar_progress_color);

    private int trackColor = this.getResources().getColor(R.color.trans_white_20);

    private Paint borderPaint;

    private Paint trackPaint;

    private Paint progressPaint;

    public EnergyBar(Context context) {
        this(context, null);
    }

    /**
     * Reads the attributes and creates the paints; the other constructors go through it.
     */
    public EnergyBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read by their index in R.styleable.energyBar, and getDimension returns
        // pixels.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.energyBar);
        backgroundColor = typedArray.getColor(0, backgroundColor);
        gradientStartColor = typedArray.getColor(3, gradientStartColor);
        progressColor = typedArray.getColor(2, progressColor);
        strokeWidth = typedArray.getDimension(6, strokeWidth);
        radius = typedArray.getDimension(5, radius);
        inset = (int)typedArray.getDimension(4, inset);
        trackColor = typedArray.getColor(1, trackColor);
        typedArray.recycle();

        borderPaint = new Paint();
        borderPaint.setColor(backgroundColor);
        borderPaint.setStrokeWidth(6);

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setDither(true);
        // Both stroke paints share round caps and corner rounding, so track and progress ends look
        // alike.
        trackPaint.setPathEffect(new CornerPathEffect(10));
        trackPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setDither(true);
        progressPaint.setPathEffect(new CornerPathEffect(10));
        progressPaint.setAntiAlias(true);
    }

    public EnergyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Rebuilt from the current size each time, so layout changes are picked up without extra
        // hooks.
        left = 0;
        top = 0;
        right = getWidth();
        bottom = getHeight();

        int y;
        // y1 and y2 are x coordinates of the gradient's start and end, and y3 is its end y, found
        // by integer division. For a 600x600 view at angle 90 the gradient runs vertically from
        // (300, 0) to (300, 300).
        int y1 = (right - left) / 2 + left;
        int y2 = (right - left) / 2 + left;
        int y3 = (bottom - top) * Math.abs(sweepAngle) / 180  + top;
        // gradient start y: top of the view unless the angle is small
        int startY = top;
        // Below 40 degrees the gradient turns horizontal toward the arc's side. At 30 degrees, y
        // is 100, y2 is 400 (or 200 when the angle is negative), and both ends sit at row 100.
        if (Math.abs(sweepAngle) < 40) {
            y = (right - left) * Math.abs(sweepAngle) / 180 + left;
            if (sweepAngle < 0 ) {
                y2 = y1 - y;
            } else {
                y2 = y1 + y;
            }
            startY = y3;
        }
        // Inset keeps the thick stroke inside the view.
        RectF rect = new RectF(left + inset, top + inset, right - inset, bottom - inset);

        // The track is drawn first so the progress arc paints over it.
        canvas.drawArc(rect, 105, 330, false, trackPaint);

        LinearGradient linearGradient = new LinearGradient(y1, startY, y2, y3, gradientStartColor, progressColor, Shader.TileMode.CLAMP);
        progressPaint.setShader(linearGradient);

        // A negative sweep drawn from 260 runs counter-clockwise, and a positive sweep from 280
        // runs clockwise.
        if(sweepAngle < 0){
            canvas.drawArc(rect, 260, sweepAngle, false, progressPaint);
        } else {
            canvas.drawArc(rect, 280, sweepAngle, false, progressPaint);
        }
    }

    //get arc bar sweep angle
    public int getmArcBarSweepAngle() {
        return sweepAngle;
    }

    //set arc bar sweep angle
    public void setmArcBarSweepAngle(int mArcBarSweepAngle) {
        // The limit is checked before adding, so 150 plus a delta of 20 gives 170; only later
        // calls on that side are refused. Deltas toward zero are always applied.
        if (mArcBarSweepAngle > 0 && sweepAngle >= 155) {
            return;
        }

        if (mArcBarSweepAngle < 0 && sweepAngle < 0 && Math.abs(sweepAngle) >= 155) {
            return;
        }
        this.sweepAngle += mArcBarSweepAngle;
        postInvalidate();
    }

    public void setArcBarSweepAngle(int arcBarSweepAngle) {

        // Any magnitude of 155 or more is refused and the previous angle is kept, so accepted
        // values lie between -154 and 154.
        if (arcBarSweepAngle > 0 && arcBarSweepAngle >= 155) {
            return;
        }

        if (arcBarSweepAngle < 0 && Math.abs(arcBarSweepAngle) >= 155) {
            return;
        }
        this.sweepAngle = arcBarSweepAngle;
        postInvalidate();
    }

    public void setInitSweepAngle() {
        // Requests no redraw; the reset shows on the next draw.
        this.sweepAngle = 0;
    }

    public boolean isSweepAngleStart() {
        return sweepAngle == 0;
    }

    public boolean isNeedStop() {
        return Math.abs(sweepAngle) >= 155;
    }

    public double getSweepScale() {
        // A sweep of 62 gives 0.4 and -155 gives -1.0; deltas that overshoot 155 can push it past
        // 1.
        return sweepAngle / 155d;
    }

}

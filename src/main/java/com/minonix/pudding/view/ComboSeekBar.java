/*
 * SeekBar that snaps to a list of labeled dots set through setAdapter. layoutDots spreads the dots
 * evenly across the width, touch handling records where a press began, and onDraw moves the thumb
 * onto the nearest dot, marks it selected and notifies an AdapterView.OnItemClickListener once per
 * change. setSelection instead flags a programmatic choice that the next onDraw applies without
 * notifying. The two-argument constructor installs the custom thumb and progress drawable.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.minonix.pudding.R;

import java.util.ArrayList;
import java.util.List;

public class ComboSeekBar extends SeekBar {
	private CustomThumbDrawable thumb;
	private int color;
	private boolean showDots;
	private int borderWidth;
	private List<Dot> dots = new ArrayList<Dot>();
	private AdapterView.OnItemClickListener itemClickListener;
	private Dot lastClickedDot = null;
	private float downRawX;
	private int minMoveLength;
	/**
	 * Set by setSelection and cleared at the start of each touch event; it tells onDraw to place
	 * the thumb on the chosen dot rather than snap it from its position.
	 */
	private boolean selectionChanged = false;

	public ComboSeekBar(final Context context) {
		super(context);
	}

	public ComboSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ComboSeekBar);
		color = a.getColor(0, 0xFFFF0000);
		borderWidth = a
				.getDimensionPixelSize(2, 5);
		showDots = a.getBoolean(1, false);
		a.recycle();

		thumb = new CustomThumbDrawable(context, color);
		setThumb(thumb);
		setProgressDrawable(new CustomDrawable(getProgressDrawable(), this,
				thumb.getRadius(), dots, color, borderWidth, showDots,
				getContext()));
		setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		selectionChanged = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downRawX = event.getX();
			// Read from resources only while still 0; onDraw later keeps it at the dot spacing.
			minMoveLength = minMoveLength == 0 ? (int) getResources()
					.getDimension(R.dimen.min_move_length) : minMoveLength;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving farther than half a spacing clears downRawX, so onDraw snaps from the thumb's
			// center; a tap instead selects the dot nearest where it landed.
			if (Math.abs(event.getX() - downRawX) > minMoveLength / 2) {
				downRawX = 0;
			}

		}
		return super.onTouchEvent(event);
	}

	public void setColor(final int color) {
		this.color = color;
		thumb.setColor(color);
		// The cast needs the current progress drawable to be the CustomDrawable installed by the
		// two-argument constructor.
		setProgressDrawable(new CustomDrawable(
				(CustomDrawable) getProgressDrawable(), this,
				thumb.getRadius(), dots, color, borderWidth, showDots,
				getContext()));
	}

	public void setSelection(int position) {
		// Clamps to the dot range; with no dots the position ends at -1 and nothing is selected.
		// The listener is not told.
		position = position < 0 ? 0 : position;
		position = position >= dots.size() ? dots.size() - 1 : position;

		for (Dot dot : dots) {
			if (dot.id == position) {
				dot.isSelected = true;
			} else {
				dot.isSelected = false;
			}
		}
		selectionChanged = true;
		invalidate();
	}

	public int getSelection() {
		for (Dot dot : dots) {
			if (dot.isSelected) {
				return dot.id;
			}
		}
		// Also returned when no dot is selected.
		return 0;
	}

	public void setAdapter(List<String> items) {
		dots.clear();
		int i = 0;
		for (String item : items) {
			Dot dot = new Dot();
			dot.text = item;
			// Ids are 0-based list positions, which layoutDots turns into x positions.
			dot.id = i++;
			dots.add(dot);
		}
		layoutDots();
	}

	@Override
	public void setThumb(Drawable thumb) {
		if (thumb instanceof CustomThumbDrawable) {
			this.thumb = (CustomThumbDrawable) thumb;
		}
		super.setThumb(thumb);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Snapping needs at least two dots, since the spacing is taken from dots 0 and 1.
		if (thumb != null && dots.size() > 1) {

			if (selectionChanged) {
				for (Dot dot : dots) {
					if (dot.isSelected) {
						Rect bounds = thumb.copyBounds();
						bounds.right = dot.mX;
						bounds.left = dot.mX;
						thumb.setBounds(bounds);
						break;
					}
				}
			} else {
				// The spacing is the snap tolerance: each dot claims points within half of it.
				minMoveLength = dots.get(1).mX - dots.get(0).mX;
				
				Rect bounds = thumb.copyBounds();
				if (dots.get(dots.size() - 1).mX - bounds.centerX() < 0) {
					bounds.right = dots.get(dots.size() - 1).mX;
					bounds.left = dots.get(dots.size() - 1).mX;
					thumb.setBounds(bounds);
					for (Dot dot : dots) {
						dot.isSelected = false;
					}
					dots.get(dots.size() - 1).isSelected = true;
					notifyItemClick(dots.get(dots.size() - 1));
				} else {
					// Dots at 20, 60 and 100 give spacing 40, half 20; a start of 75 is 15 from 60
					// and 25 from 100, so dot 1 gets the thumb.
					float startX = downRawX == 0 ? bounds.centerX() : downRawX;
					for (int i = 0; i < dots.size(); i++) {
						if (Math.abs(dots.get(i).mX - startX) <= minMoveLength / 2) {
							bounds.right = dots.get(i).mX;
							bounds.left = dots.get(i).mX;
							thumb.setBounds(bounds);
							dots.get(i).isSelected = true;
							notifyItemClick(dots.get(i));
						} else {
							dots.get(i).isSelected = false;
						}
					}
				}
			} 
		}
		super.onDraw(canvas);
	}

	private void notifyItemClick(final Dot cDot) {
		// Dots compare by id, so the listener fires only when the snapped dot differs from the
		// last one reported; position and id both get the dot's id.
		if (lastClickedDot == null || !lastClickedDot.equals(cDot)) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(null, this, cDot.id, cDot.id);
			}
			lastClickedDot = cDot;
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Width is the drawable's intrinsic width, height the larger of thumb and drawable
		// heights, both plus padding and resolved against the parent's specs.
		int dw = 0;
		int dh = 0;
		// The progress drawable is a CustomDrawable when the two-argument constructor set it, and
		// the default drawable otherwise.
		Drawable d = getProgressDrawable();
		int ht = thumb == null ? 0 : thumb.getIntrinsicHeight();
		if (d != null) {
			dw = d.getIntrinsicWidth();
			dh = Math.max(ht, d.getIntrinsicHeight());
		}
		dw += getPaddingLeft() + getPaddingRight();
		dh += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(dw, widthMeasureSpec),
				resolveSize(dh, heightMeasureSpec));
	}

	private void layoutDots() {
		if (thumb == null) {
			return;
		}
		// The first dot sits at the thumb radius and the last at width minus it: width 400, radius
		// 20 and 5 dots give a step of 90 and x of 20, 110, 200, 290, 380.
		final float stepWidth = (getWidth() - thumb.getRadius() * 2)
				/ (dots.size() - 1);
		for (Dot dot : dots) {
			dot.mX = (int) (thumb.getRadius() + dot.id * stepWidth);
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Positions depend on width, so they are redone on each size change; setAdapter before
		// layout sees width 0.
		layoutDots();
	}

	public static class Dot {
		public String text;
		public int mX;
		public int id;
		public boolean isSelected = false;

		@Override
		public boolean equals(Object o) {
			// Equality is by id alone.
			return ((Dot) o).id == id;
		}
	}

	public void setOnItemClickListener(
			final AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
}

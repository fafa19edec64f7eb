package com.minonix.pudding.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.minonix.pudding.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows the adapter's items in a column with the current item in the
 * middle. Dragging or flinging turns it, and when it stops it snaps to the nearest item, which
 * becomes the current item. A cyclic wheel wraps from the last item to the first.
 */
public class AbstractWheel extends View {
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_MS = 300;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem;
    private boolean cyclic;
    /** How far in px the items are dragged down from the current item's resting place. */
    private int scrollingOffset;
    private boolean scrollingPerformed;
    private boolean snapping;
    private int itemHeight;
    private float lastTouchY;
    private int lastScrollerY;
    private boolean itemsInvalid = true;
    private final LinearLayout itemsLayout;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItems();
        }
    };

    public AbstractWheel(Context context) {
        this(context, null);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        scroller = new Scroller(context);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        itemHeight = 0;
        setCurrentItem(currentItem);
        invalidateItems();
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidateItems();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves straight to the item, clamped to the adapter's range (wrapped on a cyclic wheel).
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            currentItem = 0;
        } else if (cyclic) {
            currentItem = ((index % count) + count) % count;
        } else {
            currentItem = Math.max(0, Math.min(index, count - 1));
        }
        scrollingOffset = 0;
        invalidateItems();
    }

    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }

    private void invalidateItems() {
        itemsInvalid = true;
        invalidate();
    }

    /**
     * Rebuilds the item column: current item in the middle, VISIBLE_ITEMS / 2 + 1 items each side
     * (blank where a non-cyclic wheel has none), all measured to the wheel's width.
     */
    private void buildItems() {
        itemsLayout.removeAllViews();
        int count = getItemsCount();
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item = null;
            if (count > 0 && (cyclic || (i >= 0 && i < count))) {
                int index = ((i % count) + count) % count;
                item = viewAdapter.getItem(index, null, itemsLayout);
            }
            if (item == null) {
                item = new View(getContext());
            }
            itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    itemHeight > 0 ? itemHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (itemHeight == 0) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
            }
            if (itemHeight == 0) {
                itemHeight = Math.max(1, getHeight() / VISIBLE_ITEMS);
            }
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
            }
            itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
        itemsInvalid = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getItemsCount() > 0) {
            View sample = viewAdapter.getItem(currentItem, null, itemsLayout);
            if (sample != null) {
                sample.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int wanted = sample.getMeasuredHeight() * VISIBLE_ITEMS;
                height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemHeight = 0;
        itemsInvalid = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0 || getWidth() == 0) {
            return;
        }
        if (itemsInvalid) {
            buildItems();
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        // The current item is child "half"; its top sits centred, moved by the drag offset.
        float top = (getHeight() - itemHeight) / 2f + scrollingOffset - half * itemHeight;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                snapping = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    startScrolling();
                    doScroll(delta);
                    lastTouchY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    startScrolling();
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    invalidate();
                } else if (scrollingPerformed) {
                    snap();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on an item above or below the middle turns the wheel to it.
                    int items = (int) Math.floor((event.getY() - getHeight() / 2f) / itemHeight + 0.5f);
                    if (items != 0 && itemHeight > 0) {
                        startScrolling();
                        snapBy(-items * itemHeight);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidateItems();
    }

    /**
     * Moves the items down by delta px, changing the current item each time a whole item height
     * has passed. A non-cyclic wheel stops at its first and last items.
     */
    private void doScroll(int delta) {
        if (itemHeight <= 0) {
            return;
        }
        int count = getItemsCount();
        scrollingOffset += delta;
        int steps = scrollingOffset / itemHeight;
        int position = currentItem - steps;
        if (cyclic) {
            position = ((position % count) + count) % count;
        } else if (position < 0) {
            steps = currentItem;
            position = 0;
        } else if (position >= count) {
            steps = currentItem - count + 1;
            position = count - 1;
        }
        scrollingOffset -= steps * itemHeight;
        if (!cyclic) {
            // Nothing to show above the first item or below the last one.
            if (position == 0 && scrollingOffset > 0) {
                scrollingOffset = 0;
            } else if (position == count - 1 && scrollingOffset < 0) {
                scrollingOffset = 0;
            }
        }
        if (position != currentItem) {
            currentItem = position;
            itemsInvalid = true;
        }
        invalidate();
    }

    private void snap() {
        int offset = scrollingOffset;
        int target;
        if (offset > itemHeight / 2) {
            target = itemHeight - offset;
        } else if (offset < -itemHeight / 2) {
            target = -itemHeight - offset;
        } else {
            target = -offset;
        }
        if (target == 0) {
            scrollingOffset = 0;
            finishScrolling();
            return;
        }
        snapBy(target);
    }

    private void snapBy(int distance) {
        snapping = true;
        lastScrollerY = 0;
        scroller.startScroll(0, 0, 0, distance, SNAP_MS);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollerY);
            lastScrollerY = y;
            if (scroller.isFinished()) {
                if (snapping) {
                    snapping = false;
                    scrollingOffset = 0;
                    finishScrolling();
                } else {
                    snap();
                }
            } else {
                postInvalidate();
            }
        }
    }
}

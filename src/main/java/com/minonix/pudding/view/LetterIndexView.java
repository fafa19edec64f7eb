/*
 * Draws a vertical strip of letters in equal cells over the view's height and turns touches into
 * letter picks. A touch inside the strip greys the background, shows the letter in an optional
 * dialog TextView, reports it through UpdateListView and marks it red. Lifting or cancelling
 * clears the grey and hides the dialog but keeps the red mark. updateLetterIndexView moves the
 * mark from outside without reporting anything.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LetterIndexView extends View {
    private Paint paint;
    private int selectedIndex = -1;
    /**
     * 32 entries, one cell each; onDraw and onTouchEvent both size cells from this length.
     */
    private String[] letters = {"A", "Б", "В", "Г", "Д", "Ё", "Ж", "З",
            "И", "Й", "К", "Л", "М", "Н", "О", "П", "Р", "С",
            "Т", "У", "Ф", "Х", "Ц", "Ч", "Ш", "Щ", "Ъ", "Ы", "Ь",
            "Э", "Ю", "Я"};
    private UpdateListView updateListener;// 定位 上层接口
    private TextView dialogTextView;

    public LetterIndexView(Context context) {
        this(context, null, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(getDp(context, 14));
    }

    /**
     * Converts dp to px with rounding: 14 dp at density 3 gives 42.5, truncated to 42.
     */
    public int getDp(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void setTextViewDialog(TextView textView) {
        dialogTextView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //单个cell
        int cellWidth = getHeight() / letters.length;
        // cellWidth is actually each letter's share of the height, and each baseline sits at the
        // bottom of its cell; a height of 640 gives 20 px cells and the first baseline at 20.
        for (int i = 0; i < letters.length; i++) {
            if (i == selectedIndex) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.BLACK);
            }

            canvas.drawText(letters[i], (getWidth() - paint.measureText(letters[i])) / 2.0f, cellWidth * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int cellWidth = getHeight() / letters.length;//返回cell的宽度
        // Truncation toward zero maps Y 95 with 20 px cells to 4.75, so cell 4. It also maps a Y
        // slightly above the top, such as -5, to cell 0.
        int currentPosition = (int) (event.getY() / cellWidth);//取到点击的第几个格子
        Log.d("currentPosition", currentPosition + " = currentPosition");
        // A touch outside the strip is consumed here, except an ACTION_UP or ACTION_CANCEL, which
        // still resets the background and dialog.
        if ((currentPosition < 0 || currentPosition >= letters.length)
                && event.getAction() != MotionEvent.ACTION_UP
                && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.TRANSPARENT);
                if (dialogTextView != null) {
                    dialogTextView.setVisibility(GONE);
                }
                break;
            default:
                // Every action other than up and cancel, including down and move, greys the strip.
                setBackgroundColor(Color.parseColor("#cccccc"));
                if (currentPosition > -1 && currentPosition < letters.length) {
                    String key = letters[currentPosition];
                    if (dialogTextView != null) {
                        dialogTextView.setVisibility(VISIBLE);
                        dialogTextView.setText(key);
                    }
                    if (updateListener != null) {
                        // The listener fires on every in-range move, even when the letter has not
                        // changed.
                        updateListener.updateListView(key);
                    }
                    selectedIndex = currentPosition;
                }
                break;
        }
        invalidate();
        return true;
    }

    public void setUpdateListView(UpdateListView updateListView) {
        updateListener = updateListView;
    }

    /**
     * Compares the argument with each entry's first char code. On no match the selection and
     * drawing stay as they were, and the dialog and listener are never touched.
     */
    public void updateLetterIndexView(int firstLetter) {//手动去更新这个list view
        for (int i = 0; i < letters.length; i++) {
            if (firstLetter == letters[i].charAt(0)) {
                selectedIndex = i;
                invalidate();
                return;
            }
        }
    }

    public interface UpdateListView {
        void updateListView(String key);
    }
}

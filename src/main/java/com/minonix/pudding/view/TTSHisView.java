package com.minonix.pudding.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.TTSContentDao;
import com.minonix.pudding.model.data.TTSContent;

import java.util.List;

/**
 * The history of texts sent for close-range speech, one bubble per text, oldest on top. A text is
 * kept once (sending it again moves it to the bottom), as in the "tts_db" table. A long press on
 * a saved text offers to delete it from the table and the list; ITTSHisView hears of each delete.
 */
public class TTSHisView extends LinearLayout {
    private ITTSHisView ittsHisView;
    private TTSContentDao contentDao;

    public TTSHisView(Context context) {
        this(context, null);
    }

    public TTSHisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setIttsHisView(ITTSHisView ittsHisView) {
        this.ittsHisView = ittsHisView;
    }

    /**
     * Appends one text. clear is true when the list shows only the "empty" placeholder, which
     * is dropped first.
     */
    public void buildSingle(TTSContent content, boolean clear) {
        if (clear) {
            removeAllViews();
        }
        removeText(content.getContent());
        addView(createItem(content));
    }

    public void buildTTSContents(List<TTSContent> contents) {
        removeAllViews();
        for (TTSContent content : contents) {
            removeText(content.getContent());
            addView(createItem(content));
        }
    }

    private void removeText(String text) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            TTSContent shown = (TTSContent) getChildAt(i).getTag();
            if (shown != null && text != null && text.equals(shown.getContent())) {
                removeViewAt(i);
            }
        }
    }

    private View createItem(final TTSContent content) {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        final TextView item = new TextView(context);
        item.setTag(content);
        item.setText(content.getContent());
        item.setGravity(Gravity.RIGHT);
        int padding = (int) (10 * density);
        item.setPadding(padding, padding, padding, padding);
        // Texts without an id were never saved (the placeholder), so they cannot be deleted.
        if (content.getId() != null) {
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(item, content);
                    return true;
                }
            });
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) (6 * density);
        item.setLayoutParams(params);
        return item;
    }

    private void confirmDelete(final View item, final TTSContent content) {
        new AlertDialog.Builder(getContext())
                .setItems(new CharSequence[]{getContext().getString(R.string.delete)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteItem(item, content);
                            }
                        })
                .show();
    }

    private void deleteItem(View item, TTSContent content) {
        try {
            if (contentDao == null) {
                contentDao = new DaoMaster(new DaoMaster.DevOpenHelper(getContext(), "tts_db", null)
                        .getWritableDatabase()).newSession().getTTSContentDao();
            }
            contentDao.deleteByContent(content.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeView(item);
        if (ittsHisView != null) {
            ittsHisView.onDeleteItem();
        }
    }

    public interface ITTSHisView {
        void onDeleteItem();
    }
}

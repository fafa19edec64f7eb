package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.minonix.pudding.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Picks a birthday date. The result is "yyyy-MM-dd", the form the baby info page keeps.
 */
public class BirthdayPickerDialog extends BaseDialog {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private DatePicker datePicker;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Starts at today; setDefault and confirm change it.
     */
    private Calendar date = Calendar.getInstance();

    private DialogInterface.OnClickListener confirmListener;

    boolean dismissed = false;

    public BirthdayPickerDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void initViews() {
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(2);
            }
        });
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss(3);
            }
        });
        // Taps inside the panel stop here instead of closing the dialog.
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        onDismiss(3);
    }

    @Override
    public void show() {
        dismissed = false;
        super.show();
    }

    /**
     * Option 1 is confirm: the picked date is kept, then the listener runs after the dialog
     * closed. Any other option only closes.
     */
    private void onDismiss(int option) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (option == 1) {
            date.clear();
            date.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
        dismiss();
        if (option == 1 && confirmListener != null) {
            confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * Opens the picker on a "yyyy-MM-dd" date; an empty or unreadable text keeps today.
     */
    public void setDefault(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            format.setLenient(false);
            Date parsed = format.parse(birthday.trim());
            date.setTime(parsed);
        } catch (Exception e) {
            return;
        }
        if (datePicker != null) {
            datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH));
        }
    }

    public void setConfirm(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * @return the confirmed date as "yyyy-MM-dd"
     */
    public String getSectionTime() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date.getTime());
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_birthday_picker;
    }
}

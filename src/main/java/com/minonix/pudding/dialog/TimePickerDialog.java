package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.minonix.pudding.R;

import java.util.Locale;

/**
 * Picks a daily time period, start and end as hour and minute. The result is the section text
 * "HH:mm-HH:mm" (for example "22:00-07:00"); the end may lie before the start, the period then
 * running past midnight.
 */
public class TimePickerDialog extends BaseDialog {

    private NumberPicker startHourPicker;
    private NumberPicker startMinPicker;
    private NumberPicker endHourPicker;
    private NumberPicker endMinPicker;
    private Button confirmButton;
    private Button cancelButton;

    private int startHour = 22;
    private int startMin = 0;
    private int endHour = 7;
    private int endMin = 0;

    private DialogInterface.OnClickListener confirmListener;

    boolean dismissed = false;

    public TimePickerDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public void initViews() {
        startHourPicker = (NumberPicker) findViewById(R.id.start_hour);
        startMinPicker = (NumberPicker) findViewById(R.id.start_min);
        endHourPicker = (NumberPicker) findViewById(R.id.end_hour);
        endMinPicker = (NumberPicker) findViewById(R.id.end_min);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        setupPicker(startHourPicker, 23, startHour);
        setupPicker(startMinPicker, 59, startMin);
        setupPicker(endHourPicker, 23, endHour);
        setupPicker(endMinPicker, 59, endMin);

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

    private void setupPicker(NumberPicker picker, int max, int value) {
        // Two digits, so 7 reads "07".
        String[] labels = new String[max + 1];
        for (int i = 0; i <= max; i++) {
            labels[i] = String.format(Locale.US, "%02d", i);
        }
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setValue(value);
    }

    @Override
    public void onBackPressed() {
        onDismiss(3);
    }

    /**
     * Option 1 is confirm, which reads the chosen period into the fields before the listener
     * runs; any other option only closes.
     */
    private void onDismiss(int option) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        if (option == 1) {
            startHour = startHourPicker.getValue();
            startMin = startMinPicker.getValue();
            endHour = endHourPicker.getValue();
            endMin = endMinPicker.getValue();
        }
        dismiss();
        if (option == 1 && confirmListener != null) {
            confirmListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * Presets the pickers from a section "HH:mm-HH:mm". A text that does not parse leaves the
     * default 22:00-07:00.
     */
    public void setDefault(String section) {
        if (section == null) {
            return;
        }
        String[] times = section.split("-");
        if (times.length != 2) {
            return;
        }
        int[] start = parseTime(times[0]);
        int[] end = parseTime(times[1]);
        if (start == null || end == null) {
            return;
        }
        startHour = start[0];
        startMin = start[1];
        endHour = end[0];
        endMin = end[1];
        if (startHourPicker != null) {
            startHourPicker.setValue(startHour);
            startMinPicker.setValue(startMin);
            endHourPicker.setValue(endHour);
            endMinPicker.setValue(endMin);
        }
    }

    /**
     * @return {hour, minute} of "HH:mm" (seconds, if any, ignored), or null if out of range
     */
    private int[] parseTime(String time) {
        try {
            String[] parts = time.trim().split(":");
            int hour = Integer.parseInt(parts[0].trim());
            int min = Integer.parseInt(parts[1].trim());
            if (hour < 0 || hour > 23 || min < 0 || min > 59) {
                return null;
            }
            return new int[]{hour, min};
        } catch (Exception e) {
            return null;
        }
    }

    public void setConfirm(DialogInterface.OnClickListener listener) {
        this.confirmListener = listener;
    }

    /**
     * @return the confirmed period "HH:mm-HH:mm", or the preset one before confirm
     */
    public String getSectionTimeArea() {
        return String.format(Locale.US, "%02d:%02d-%02d:%02d", startHour, startMin, endHour, endMin);
    }

    @Override
    public int getContentResourceId() {
        return R.layout.dialog_time_picker;
    }
}

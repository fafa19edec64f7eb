package com.minonix.pudding.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.util.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app's dialogs that no screen opens yet, opened as their code means. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicked = new ArrayList<>();
    private final DialogInterface.OnClickListener record = (dialog, which) -> clicked.add(which);

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Lets the slide-out animation (500 ms) end. */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Draws the dialog's window as the screen would, a frame every 16 ms of the looper's clock. */
    private static void frames(Dialog dialog, int count) {
        View window = dialog.getWindow().getDecorView();
        for (int i = 0; i < count; i++) {
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void noticeClosesOnItsButton() {
        boolean[] closed = {false};
        DialogUtil.showIKnowDialog(activity, "Volume is low", "Turn the phone's volume up", "I know",
                () -> closed[0] = true);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Volume is low", text(notice, R.id.title));
        assertEquals("Turn the phone's volume up", text(notice, R.id.message));
        assertEquals("I know", text(notice, R.id.cancel));

        notice.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        assertTrue(closed[0]);
    }

    @Test
    public void inputDialogShowsItsMessage() {
        InputDialog input = new InputDialog(activity);
        input.setMessage(R.string.app_name);
        input.show();
        assertEquals(activity.getString(R.string.app_name), text(input, R.id.message));
        assertTrue(shown(input, R.id.message));
    }

    @Test
    public void offlineNoticeOffersBackAndRestartOrOneOtherButton() {
        DeviceOfflineDialog offline = new DeviceOfflineDialog(activity);
        offline.setTitle(R.string.master_off_line);
        offline.setConfirm("Try again", record);
        offline.setCancel("Close", record);
        offline.show();
        assertEquals("Your Pudding is offline", text(offline, R.id.title));
        assertEquals("Back", text(offline, R.id.cancel));
        assertEquals("Restart", text(offline, R.id.confirm));
        assertTrue(shown(offline, R.id.layout_nomal_btn));
        assertFalse(shown(offline, R.id.layout_other_btn));
        offline.findViewById(R.id.confirm).performClick();
        animate();
        assertFalse(offline.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicked);

        DeviceOfflineDialog other = new DeviceOfflineDialog(activity);
        other.setOther("Set up Wi-Fi", (dialog, which) -> clicked.add(4));
        other.show();
        assertFalse(shown(other, R.id.layout_nomal_btn));
        assertTrue(shown(other, R.id.layout_other_btn));
        assertEquals("Set up Wi-Fi", text(other, R.id.butn_other));
        other.findViewById(R.id.butn_other).performClick();
        animate();
        assertFalse(other.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, 4), clicked);
    }

    @Test
    public void deviceSheetRenamesOrDeletes() {
        DeviceSettingDialog sheet = new DeviceSettingDialog(activity, true);
        sheet.setChangeName(record);
        sheet.setDeleteDevice(record);
        sheet.show();
        assertEquals("Rename", text(sheet, R.id.change_device_name));
        assertEquals("Delete", text(sheet, R.id.delete_device));
        sheet.findViewById(R.id.delete_device).performClick();
        animate();
        assertFalse(sheet.isShowing());
        assertEquals(List.of(DeviceSettingDialog.DIALOG_CLICK_DEL_DEVICE), clicked);

        DeviceSettingDialog cancelOnly = new DeviceSettingDialog(activity, false);
        cancelOnly.setChangeName(record);
        cancelOnly.show();
        assertFalse(shown(cancelOnly, R.id.change_device_name));
        assertFalse(shown(cancelOnly, R.id.delete_device));
        cancelOnly.findViewById(R.id.cancel).performClick();
        animate();
        assertFalse(cancelOnly.isShowing());
        assertEquals(List.of(DeviceSettingDialog.DIALOG_CLICK_DEL_DEVICE), clicked);
    }

    @Test
    public void skillPanelShowsNineSkillsTheLastThreeLocked() {
        HomeSkillDialog skills = new HomeSkillDialog(activity);
        skills.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, ((ProgressBar) skills.findViewById(R.id.progress)).getProgress());
        GridView grid = (GridView) skills.findViewById(R.id.layout_skill);
        assertEquals(9, grid.getAdapter().getCount());
        View seventh = grid.getAdapter().getView(6, null, grid);
        assertEquals("Skill 7", ((TextView) seventh.findViewById(R.id.name)).getText().toString());

        skills.findViewById(R.id.butn_close).performClick();
        animate();
        assertFalse(skills.isShowing());
    }

    @Test
    public void locationPickerConfirmsProvinceAndCity() {
        LocationPickerDialog picker = new LocationPickerDialog(activity);
        picker.setConfirm(record);
        picker.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京东城区", picker.getResult());

        // Two rows (40 dp each) dragged up, slowly: the province wheel settles two provinces on.
        View provinces = picker.findViewById(R.id.location);
        float row = 40 * activity.getResources().getDisplayMetrics().density;
        float y = provinces.getHeight() / 2f;
        frames(picker, 1);
        provinces.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 8; i++) {
            provinces.dispatchTouchEvent(MotionEvent.obtain(0, i * 500, MotionEvent.ACTION_MOVE, 10, y - i * row / 4, 0));
        }
        provinces.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_UP, 10, y - 2 * row, 0));
        frames(picker, 30);
        assertEquals("上海黄浦区", picker.getResult());

        picker.findViewById(R.id.confirm_time).performClick();
        animate();
        assertFalse(picker.isShowing());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicked);
        assertEquals("上海", picker.getCurrProvince());
        assertEquals("黄浦区", picker.getCurrCity());
    }
}

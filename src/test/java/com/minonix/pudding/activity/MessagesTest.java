package com.minonix.pudding.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.minonix.pudding.util.FileUtil;
import com.minonix.pudding.view.gallerywidget.GalleryViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTest {

    /** The app keeps login data in a static: later test classes start logged out. */
    @After
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesShowByDateAndTwoAreDeleted() {
        String user = loggedInUser("9301", "secret1").getUserId();
        server.albums().sendMessage(user, "2026-12-14", "Someone came home", 1);
        server.albums().sendMessage(user, "2026-12-15", "Motion in the hall", 1);
        int third = server.albums().sendMessage(user, "2026-12-15", "Motion in the kitchen", 2);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showMsgCenterActivity(home);
        MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = center.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("2026-12-15", text(row(list, 0), R.id.msg_time));
        assertEquals("Motion in the kitchen", text(row(list, 1), R.id.msg_content));
        assertEquals("2026-12-14", text(row(list, 3), R.id.msg_time));

        center.findViewById(R.id.butn_right).performClick();
        assertEquals(View.VISIBLE, center.findViewById(R.id.layout_delete_msg).getVisibility());
        row(list, 2).findViewById(R.id.check_msg).performClick();
        row(list, 4).findViewById(R.id.check_msg).performClick();
        center.findViewById(R.id.layout_delete_msg).performClick();
        idleUntil(() -> center.getString(R.string.del_msg_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList(third), server.albums().messageIds(user));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Motion in the kitchen", text(row(list, 1), R.id.msg_content));

        // outside edit mode a picture opens the review of the message's two pictures
        center.findViewById(R.id.butn_right).performClick();
        row(list, 1).findViewById(R.id.show_image_one).performClick();
        Intent review = shadowOf(center).getNextStartedActivity();
        assertEquals(PicReviewActivity.class.getName(), review.getComponent().getClassName());
        ArrayList<String> urls = review.getStringArrayListExtra("EXTRA_URLS");
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).startsWith(server.url()));
    }

    @Test
    public void twoPicturesAreReviewedAndOneIsSavedToThePhone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String user = loggedInUser("9302", "secret1").getUserId();
        server.albums().sendMessage(user, "2026-12-15", "Motion in the kitchen", 2);
        MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        row(list, 1).findViewById(R.id.show_image_one).performClick();
        PicReviewActivity review = Robolectric.buildActivity(PicReviewActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        ArrayList<String> urls = review.getIntent().getStringArrayListExtra("EXTRA_URLS");
        File second = new File(FileUtil.getDownloadImageFile(urls.get(1)));
        idleUntil(() -> new File(FileUtil.getDownloadImageFile(urls.get(0))).length() > 0 && second.length() > 0);
        assertEquals(View.VISIBLE, review.findViewById(R.id.pic_two).getVisibility());

        review.findViewById(R.id.layout_pic_two).performClick();
        review.findViewById(R.id.show_pic).performClick();
        Intent galleryIntent = shadowOf(review).getNextStartedActivity();
        assertEquals(1, galleryIntent.getIntExtra("EXTRA_CURRENT_ITEM", -1));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.show_item)).getText().toString());

        GalleryViewPager pager = gallery.findViewById(R.id.viewer);
        long down = SystemClock.uptimeMillis();
        pager.mCurrentView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.save_pic).performClick();
        idleUntil(() -> gallery.getString(R.string.save_pic_success).equals(ShadowToast.getTextOfLatestToast()));
        Intent scan = shadowOf(gallery.getApplication()).getBroadcastIntents().get(
                shadowOf(gallery.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(second.getPath(), scan.getData().getPath());
    }
}

package com.minonix.pudding.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.minonix.pudding.Base;
import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.ui.PuddingGalleryActivity;
import com.minonix.pudding.gallery.ui.PuddingGalleryDetailActivity;
import com.minonix.pudding.gallery.ui.PuddingSnapshotFragment;
import com.minonix.pudding.gallery.views.PullLoadMoreRecyclerView;
import com.minonix.pudding.util.IntentUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends ServerTest {

    /** The app keeps login data in a static: later test classes start logged out. */
    @After
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    private static final long NOW = 1765800000000L;

    /** The cell the grid shows at a position. */
    private static View cell(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The phone's media store, which the app removes deleted pictures from; it holds no rows here. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static PuddingGalleryActivity openGallery() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showPuddingGalleryActivity(home, null);
        return Robolectric.buildActivity(PuddingGalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void cloudPicturesAreDeletedAndOpenedInTheDetailPager() {
        String user = loggedInUser("9501", "secret1").getUserId();
        int first = server.albums().keepInCloud(user, NOW, false);
        int video = server.albums().keepInCloud(user, NOW + 1000, true);
        int last = server.albums().keepInCloud(user, NOW + 2000, false);
        PuddingGalleryActivity gallery = openGallery();
        PullLoadMoreRecyclerView cloud = gallery.findViewById(R.id.recycle_view);
        RecyclerView grid = cloud.getRecyclerView();
        // a date title, then the three pictures newest first
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);

        gallery.findViewById(R.id.butn_right).performClick();
        cell(grid, 2).findViewById(R.id.image).performClick();
        gallery.findViewById(R.id.layout_delete_msg).performClick();
        idleUntil(() -> server.albums().cloudIds(user).size() == 2);
        assertEquals(Arrays.asList(last, first), server.albums().cloudIds(user));
        idleUntil(() -> grid.getAdapter().getItemCount() == 3);

        gallery.findViewById(R.id.butn_right).performClick();
        cell(grid, 2).findViewById(R.id.image).performClick();
        Intent detailIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals("EXTRA_FROM_CLOUD_GALLERY", detailIntent.getStringExtra("EXTRA_LAUNCHER_FROM"));
        PuddingGalleryDetailActivity detail = Robolectric.buildActivity(PuddingGalleryDetailActivity.class,
                detailIntent).setup().get();
        assertEquals("2 / 2", ((TextView) detail.findViewById(R.id.index_tv)).getText().toString());

        // what is in the cloud already is not added again; it is deleted from the menu
        detail.findViewById(R.id.download_iv).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.add_to_family_dynamics).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        idleUntil(() -> server.albums().cloudIds(user).size() == 1);
        assertEquals(Arrays.asList(last), server.albums().cloudIds(user));
        assertFalse(server.albums().cloudIds(user).contains(video));
    }

    @Test
    public void snapshotsOnThePhoneAreShownAndDeleted() throws IOException {
        loggedInUser("9502", "secret1");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File dir = new File(Base.VIDEO_SNAPSHOT_CACHE_DIR);
        dir.mkdirs();
        // the phone holds one snapshot and nothing else
        for (File other : dir.listFiles()) {
            other.delete();
        }
        File snapshot = new File(dir, "snap1.jpg");
        try (FileOutputStream out = new FileOutputStream(snapshot)) {
            out.write(new byte[]{1, 2, 3});
        }
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showPuddingGalleryActivity(home, "EXTRA_FROM_VIDEO");
        PuddingGalleryActivity gallery = Robolectric.buildActivity(PuddingGalleryActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View page = null;
        for (Fragment fragment : gallery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PuddingSnapshotFragment) {
                page = fragment.getView();
            }
        }
        RecyclerView grid = page.findViewById(R.id.recycle_view);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);

        cell(grid, 1).findViewById(R.id.image).performClick();
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals("EXTRA_FROM_VIDEO_SNAPSHOT", detail.getStringExtra("EXTRA_LAUNCHER_FROM"));
        ArrayList<MinonixImageEntity> images = detail.getParcelableArrayListExtra("EXTRA_LIST");
        assertEquals(snapshot.getPath(), images.get(0).getImagePath());

        gallery.findViewById(R.id.butn_right).performClick();
        cell(grid, 1).findViewById(R.id.image).performClick();
        gallery.findViewById(R.id.layout_delete_msg).performClick();
        idleUntil(() -> !snapshot.exists());
        idleUntil(() -> grid.getAdapter().getItemCount() == 0);
        assertTrue(page.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
    }
}

package com.minonix.pudding.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.minonix.pudding.Base;
import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.gallery.entity.MinonixImageEntity;
import com.minonix.pudding.gallery.ui.PuddingGalleryDetailActivity;
import com.minonix.pudding.util.IntentUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends ServerTest {

    /** The app keeps login data in a static: later test classes start logged out. */
    @After
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    private static ShareEntryActivity share(String content, int type) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showShareEntryActivity(from, null, null, content, content, type, 5);
        return Robolectric.buildActivity(ShareEntryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aLocalPictureGoesToTheChooserWithItsFile() throws IOException {
        loggedInUser("9801", "secret1");
        new File(Base.VIDEO_SNAPSHOT_CACHE_DIR).mkdirs();
        File picture = new File(Base.VIDEO_SNAPSHOT_CACHE_DIR, "share1.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        MinonixImageEntity entity = new MinonixImageEntity();
        entity.setImagePath(picture.getPath());
        entity.setCategory(1);
        entity.setType(1);
        ArrayList<MinonixImageEntity> list = new ArrayList<>();
        list.add(entity);
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.showPuddingGalleryDetailActivity(gallery, 0, list, "EXTRA_FROM_VIDEO_SNAPSHOT");
        PuddingGalleryDetailActivity detail = Robolectric.buildActivity(PuddingGalleryDetailActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.iv_share).performClick();
        Intent shareIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareConstant.LOCAL_PIC_CONTENTTYPE, shareIntent.getIntExtra(ShareConstant.EXTRA_CONTENTTYPE, 0));
        ShareEntryActivity share = Robolectric.buildActivity(ShareEntryActivity.class, shareIntent).setup().get();
        share.findViewById(R.id.ll3).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.isFinishing());

        // a picture deleted meanwhile is not shared
        ShareEntryActivity gone = share(new File(Base.VIDEO_SNAPSHOT_CACHE_DIR, "gone.jpg").getPath(),
                ShareConstant.LOCAL_PIC_CONTENTTYPE);
        gone.findViewById(R.id.ll3).performClick();
        assertEquals(gone.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(gone.isFinishing());
    }

    @Test
    public void cloudItemsAreSharedAsALinkOrPostedToAPlatform() {
        String user = loggedInUser("9802", "secret1").getUserId();
        server.albums().keepInCloud(user, 1765800000000L, true);
        server.albums().keepInCloud(user, 1765800001000L, false);
        String picture = server.albums().cloudContents(user).get(0);
        String video = server.albums().cloudContents(user).get(1);

        ShareEntryActivity link = share(video, ShareConstant.CLOUD_VIDEO_CONTENTTYPE);
        link.findViewById(R.id.ll3).performClick();
        idleUntil(() -> shadowOf(link).peekNextStartedActivity() != null);
        Intent send = shadowOf(link).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(server.url() + "/share?v=" + video));

        int before = Platform.shared().size();
        ShareEntryActivity facebook = share(picture, ShareConstant.CLOUD_PIC_CONTENTTYPE);
        facebook.findViewById(R.id.ll1).performClick();
        idleUntil(() -> Platform.shared().size() == before + 1);
        Platform.ShareParams posted = Platform.shared().get(before);
        assertEquals("Facebook", posted.getPlatform());
        assertTrue(new File(posted.getImagePath()).length() > 0);
    }
}

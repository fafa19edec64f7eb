package com.minonix.pudding.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.R;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.activity.MsgCenterActivity;
import com.minonix.pudding.web.ui.MinonixWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends ServerTest {

    /** The app keeps login data in a static: later test classes start logged out. */
    @After
    public void loggedOut() {
        AccountUtil.clearCache();
    }

    @Test
    public void aMessageLinkOpensItsPageAndBackWalksThePageHistory() {
        String user = loggedInUser("9701", "secret1").getUserId();
        String url = server.url() + "/pages/offer";
        server.albums().sendLink(user, "2026-12-15", "A new story for the robot", url);
        MsgCenterActivity center = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        ListView list = center.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("A new story for the robot", ((TextView) row.findViewById(R.id.msg_content)).getText().toString());
        row.findViewById(R.id.layout_item).performClick();
        Intent page = shadowOf(center).getNextStartedActivity();
        assertEquals(MinonixWebViewActivity.class.getName(), page.getComponent().getClassName());

        MinonixWebViewActivity web = Robolectric.buildActivity(MinonixWebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        view.loadUrl(url + "/more");
        shadowOf(view).setCanGoBack(true);
        web.onBackPressed();
        assertFalse(web.isFinishing());
        shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}

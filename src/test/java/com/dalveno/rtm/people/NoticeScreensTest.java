/*
 * Robolectric tests for the notice list and notice details screens, run signed in against the test
 * server. The list test filters by search and follows a row to the details Intent. The details
 * test reads a notice, downloads one attached file through the shadowed DownloadManager, completes
 * it by broadcast and opens it in a viewer. The last test checks that a notice addressed to others
 * is refused.
 */
package com.dalveno.rtm.people;

import com.dalveno.rtm.support.Screens;
import static com.dalveno.rtm.support.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.ui.notice.NoticeDetailsActivity;
import com.dalveno.generic.ui.notice.NoticeListActivity;
import com.dalveno.rtm.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.List;

import s1.FileCache;

/**
 * Robolectric installs DownloadManagerStandIn as the DownloadManager shadow for every test here,
 * and the download test reads requests back through it as a ShadowDownloadManager.
 */
@Config(shadows = DownloadManagerStandIn.class)
public class NoticeScreensTest extends PeopleTestBase {

    /**
     * setQuery with submit true filters the list, and the filtered row's click starts the details
     * screen with that notice's id as a Long extra.
     */
    @Test
    public void listsTheUsersNoticesAndSearchesThem() {
        NoticeListActivity list = Screens.start(NoticeListActivity.class, Screens.openFromDashboard("Notices"));
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        // the notice for everyone and the one naming this user; not the managers' one
        await(() -> rows(recycler).size() == 2);
        assertEquals("Quarterly sales meeting", rows(recycler).get(0).get(0));
        assertEquals("New price list", rows(recycler).get(1).get(0));

        SearchView search = (SearchView) Screens.optionsMenu(list).findItem(R.id.action_search).getActionView();
        search.setQuery("price", true);
        await(() -> rows(recycler).size() == 1);
        Screens.row(recycler, 0).itemView.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NoticeDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // assertEquals on Object compares the boxed value with 2L, so the extra must be a Long,
        // not an Integer.
        assertEquals(2L, opened.getSerializableExtra("NOTICE_ID"));

        search.setQuery("no such notice", true);
        await(() -> rows(recycler).isEmpty());
    }

    /**
     * The notice with id 1 has two files: the first is not an image, and the second is a picture
     * whose name contains a space.
     */
    @Test
    public void readsANoticeAndDownloadsAndOpensItsFile() {
        Intent intent = new Intent(context, NoticeDetailsActivity.class).putExtra("NOTICE_ID", 1L);
        NoticeDetailsActivity details = Screens.start(NoticeDetailsActivity.class, intent);
        LinearLayout files = details.findViewById(R.id.files_container);
        // Waits until both file rows are inflated into files_container before the texts are read.
        await(() -> files.getChildCount() == 2);
        List<String> texts = texts(details.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.containsAll(List.of("Quarterly sales meeting", "By Karim Ahmed (HR-002)",
                "All territory officers meet at the head office on Sunday at 10 am.")));
        // the names come from the server's Content-Disposition; only the picture is marked as an image
        await(() -> texts(files.getChildAt(1)).contains("Image"));
        assertTrue(!texts(files.getChildAt(0)).contains("Image"));

        // the second file downloads under its own name, into Downloads
        files.getChildAt(1).findViewById(R.id.download_button).performClick();
        // The shadow lets the test read back what the download button enqueued: exactly one
        // request, titled with the decoded file name.
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = org.robolectric.shadow.api.Shadow.extract(manager);
        assertEquals(1, shadowManager.getRequestCount());
        DownloadManager.Request request = shadowManager.getRequest(0);
        assertEquals("venue map.png", shadowOf(request).getTitle().toString());

        // when the download completes the row offers Open, which hands the file to a viewer
        details.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        await(() -> files.getChildAt(1).findViewById(R.id.open_button).isShown());
        // FileCache maps the URL-encoded file address to the decoded name under Download, so %20
        // in the URL becomes a space on disk.
        assertTrue(new FileCache(context).getPath(server.getUrl() + "notice-files/1/venue%20map.png").endsWith("/Download/venue map.png"));
        files.getChildAt(1).findViewById(R.id.open_button).performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer receives a content URI, not a file path.
        assertEquals("content", view.getData().getScheme());
    }

    /**
     * A notice not addressed to this user makes the screen show the No such notice dialog and add
     * no file rows.
     */
    @Test
    public void aNoticeForOthersIsRefused() {
        Intent intent = new Intent(context, NoticeDetailsActivity.class).putExtra("NOTICE_ID", 3L);
        NoticeDetailsActivity details = Screens.start(NoticeDetailsActivity.class, intent);
        await(() -> "No such notice".equals(Screens.latestDialogMessage()));
        LinearLayout files = details.findViewById(R.id.files_container);
        assertEquals(0, files.getChildCount());
    }
}

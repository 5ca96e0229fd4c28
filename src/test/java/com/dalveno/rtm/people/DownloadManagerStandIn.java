package com.dalveno.rtm.people;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * Stand-in for the system download manager (test only): Robolectric's shadow keeps the queued
 * requests but has no finished files, so a finished download is the request's title in Downloads.
 */
@Implements(DownloadManager.class)
public class DownloadManagerStandIn extends ShadowDownloadManager {

    @Implementation
    protected Uri getUriForDownloadedFile(long id) {
        DownloadManager.Request request = getRequest(id);
        if (request == null) return null;
        String title = org.robolectric.Shadows.shadowOf(request).getTitle().toString();
        return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), title));
    }

    @Implementation
    protected String getMimeTypeForDownloadedFile(long id) {
        return null;
    }
}

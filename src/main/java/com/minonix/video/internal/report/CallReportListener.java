package com.minonix.video.internal.report;

/**
 * Receives the JSON of a finished call's report, to send it to the server.
 */
public interface CallReportListener {
    void onReport(String json);
}

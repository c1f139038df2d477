package com.elvorix.br;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.github.kevinsawicki.http.HttpRequest;

/**
 * Sends launch and game events to the stats URL, each on its own background thread so that no
 * caller waits. Events reported before a URL is set are dropped.
 */
public final class EventReporter {
    private static volatile String url;

    public static void setUrl(String statsUrl) {
        url = statsUrl;
    }

    public static void report(final int id, final String text) {
        final String target = url;
        if (target == null) {
            AppLog.logDebug("no stats url, event dropped: " + id);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int code = HttpRequest.get(target, true, "id", id, "text", text,
                            "deviceId", AppContext.getDeviceId()).connectTimeout(10000).readTimeout(10000).code();
                    AppLog.logDebug("event " + id + " sent, http code:" + code);
                } catch (Exception e) {
                    AppLog.logWarning("event " + id + " not sent: " + e);
                }
            }
        }, "EventReporter").start();
    }
}

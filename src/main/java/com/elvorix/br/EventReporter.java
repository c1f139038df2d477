/*
 * Sends each reported event as an HTTP GET to the URL last given to setUrl, on a new thread per
 * event, and counts the sends in flight under one lock so that a shutdown hook can wait for them.
 * report reads the URL once and raises the count before starting its thread. That thread lowers
 * the count and wakes any waiters in a finally block, whatever the outcome. The hook waits on the
 * same lock until the count reaches zero or three seconds pass.
 */
package com.elvorix.br;

import com.elvorix.AppContext;
import com.elvorix.net.AppLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.net.URLEncoder;

/**
 * Sends launch and game events to the stats URL, each on its own background thread so that no
 * caller waits. Events reported before a URL is set are dropped. When the process exits, sends
 * still in flight get a bounded time to go out.
 */
public final class EventReporter {
    private static final long EXIT_WAIT_MILLIS = 3000;
    private static volatile String url;
    private static final Object lock = new Object();
    /**
     * Sends that have started but not finished; read and written only while holding lock.
     */
    private static int sending;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                long end = System.currentTimeMillis() + EXIT_WAIT_MILLIS;
                synchronized (lock) {
                    long left;
                    // The time left is worked out again after each wake-up, so a notifyAll from
                    // one finished send does not restart the full wait; e.g. if the hook is woken
                    // after 1200 ms, the next wait is 1800 ms.
                    while (sending > 0 && (left = end - System.currentTimeMillis()) > 0) {
                        try {
                            lock.wait(left);
                        } catch (InterruptedException e) {
                            // An interrupted hook thread stops waiting at once.
                            return;
                        }
                    }
                }
            }
        }, "EventReporter-exit"));
    }

    public static void setUrl(String statsUrl) {
        url = statsUrl;
    }

    public static void report(final int id, final String text) {
        // The volatile field is read once, so a concurrent setUrl can't change the target between
        // the null check and the request.
        final String target = url;
        if (target == null) {
            AppLog.logDebug("no stats url, event dropped: " + id);
            return;
        }
        synchronized (lock) {
            // Counted before the thread starts, so the exit hook can't miss a send that has not
            // begun running yet.
            sending++;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // String.valueOf turns a null text or device id into "null" before encoding,
                    // so URLEncoder is never given null.
                    int code = HttpRequest.get(target, false, "id", id,
                            "text", URLEncoder.encode(String.valueOf(text), "UTF-8"),
                            "deviceId", URLEncoder.encode(String.valueOf(AppContext.getDeviceId()), "UTF-8"))
                            .connectTimeout(10000).readTimeout(10000).code();
                    AppLog.logDebug("event " + id + " sent, http code:" + code);
                } catch (Exception e) {
                    AppLog.logWarning("event " + id + " not sent: " + e);
                } finally {
                    // In finally so the count drops even when the request throws; otherwise the
                    // exit hook would wait its whole time.
                    synchronized (lock) {
                        sending--;
                        lock.notifyAll();
                    }
                }
            }
        }, "EventReporter").start();
    }
}

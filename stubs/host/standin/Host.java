/*
 * The host's part for runs and tests under Robolectric, standing in for what Android and the
 * network do around the app: installing the package's native library, sending the app's
 * requests for named hosts to the stand-in servers on this machine, and running the main looper.
 */
package standin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    /** The engine library the package ships; logic.lvl lists its md5. */
    public static final String INSTALLED_LIB = "lib/armeabi-v7a/libjamain.so";
    public static final byte[] INSTALLED_LIB_BYTES = "stand-in for the engine library libjamain, armeabi-v7a\n".getBytes();

    /** Puts the shipped native library where the package installer would. */
    public static void installPackage(Context context) throws IOException {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            info.nativeLibraryDir = new File(info.dataDir, "lib").getPath();
        }
        File dir = new File(info.nativeLibraryDir);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "libjamain.so"))) {
            out.write(INSTALLED_LIB_BYTES);
        }
    }

    /**
     * Sends the app's requests for each named "host[:port]" to a stand-in's base URL. Requests the
     * http-request library makes are the ones redirected; other hosts go where they are named.
     */
    public static void redirect(final Map<String, String> hosts) {
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                String base = hosts.get(url.getAuthority());
                return (HttpURLConnection) (base == null ? url : new URL(base + url.getFile())).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                return create(url);
            }
        });
    }

    /** Runs the main looper until the condition holds, for at most timeoutMillis. */
    public static boolean runUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}

/*
 * Exercises the update downloader against a local UpdateServer: segmented ranged downloads with
 * resume and MD5 checks, zip unpacking, HTTP error handling, and ResUpdateTask fetching zipped
 * files and patches. Each test gets a fresh server that holds 10000 seeded random bytes as version
 * 3's dex/a.dex, and a temporary folder whose leftover contents some tests check.
 */
package com.elvorix.net;

import com.github.kevinsawicki.http.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.Host;
import standin.UpdateServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    private final byte[] bytes = new byte[10000];

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same bytes on every run, so the MD5s and ranges repeat.
        new Random(7).nextBytes(bytes);
        server = new UpdateServer(0);
        server.putFile(3, "dex/a.dex", bytes, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DownloadTask task(String md5) {
        // The expected size is the full 10000 bytes; passing "" as md5 gives a task with no
        // checksum, as one test below needs.
        return new DownloadTask(server.baseUrl() + "/res/logic/3/dex/a.dex", new File(tmp.getRoot(), "a.dex"), bytes.length, md5);
    }

    private List<String> ranges() {
        List<String> ranges = new ArrayList<>();
        for (String request : server.requests()) {
            // Keeps the last space-separated word of each recorded request, which these tests read
            // as its Range value.
            ranges.add(request.substring(request.lastIndexOf(' ') + 1));
        }
        return ranges;
    }

    @Test
    public void downloadsInSegmentsAndMerges() throws Exception {
        DownloadTask task = task(UpdateServer.md5(bytes));
        DownloadResult result = DownloadHelper.download(task, null);

        assertEquals(result.message, 0, result.code);
        assertArrayEquals(bytes, Files.readAllBytes(task.file.toPath()));
        // 10000 bytes in three segments: 0-3333 and 3334-6667 are 3334 bytes each, and 6668-9999
        // takes the remaining 3332; containsAll tolerates extra requests.
        assertTrue(ranges().containsAll(Arrays.asList("bytes=0-3333", "bytes=3334-6667", "bytes=6668-9999")));
        // Segment files are removed after merging, so only a.dex is left in the folder.
        assertEquals(Arrays.asList("a.dex"), Arrays.asList(tmp.getRoot().list()));
    }

    @Test
    public void resumesFromAPartialSegment() throws Exception {
        DownloadTask task = task(UpdateServer.md5(bytes));
        // A 1000-byte part file for segment 0, named DL_<segment>_<md5>.dling, makes segment 0
        // resume from byte 1000 instead of fetching it again.
        Files.write(new File(tmp.getRoot(), "DL_0_" + task.md5 + ".dling").toPath(), Arrays.copyOf(bytes, 1000));
        DownloadResult result = DownloadHelper.download(task, null);

        assertEquals(result.message, 0, result.code);
        assertArrayEquals(bytes, Files.readAllBytes(task.file.toPath()));
        assertTrue(ranges().toString(), ranges().contains("bytes=1000-3333") && !ranges().contains("bytes=0-3333"));
    }

    @Test
    public void md5MismatchFails() throws Exception {
        DownloadResult result = DownloadHelper.download(task("0123456789abcdef0123456789abcdef"), null);
        new File("/sdcard/tmp/a.dex").delete();

        assertEquals(-1, result.code);
        assertTrue(result.message, result.message.contains("md5 missing match"));
    }

    @Test
    public void aShortBlockFailsADownloadWithNoMd5AndStaysForResume() throws Exception {
        DownloadTask task = task("");
        // Claiming 12000 bytes makes the three segments 4000 bytes each; segment 2 asks for
        // 8000-11999, but the server only has data up to 9999, so it gets 2000 bytes, and with no
        // md5 to check, the short block itself must fail the download.
        task.size = bytes.length + 2000;
        DownloadResult result = DownloadHelper.download(task, null);

        assertEquals(-1, result.code);
        // With an empty md5 the part file is named DL_2_.dling, and it is kept at 2000 bytes so
        // that a later run can resume it.
        assertEquals(2000, new File(tmp.getRoot(), "DL_2_.dling").length());
    }

    @Test
    public void unzipMakesTheFoldersOfItsFiles() throws Exception {
        File zip = new File(tmp.getRoot(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("dex/sub/c.dex"));
            out.write("nested".getBytes());
        }
        // The entry's dex/sub folders do not exist beforehand, so unzipToParent must create them
        // under the zip's own folder.
        assertTrue(FileUtils.unzipToParent(zip));
        assertEquals("nested", new String(Files.readAllBytes(new File(tmp.getRoot(), "dex/sub/c.dex").toPath())));
    }

    @Test
    public void aPostTheServerRefusesIsAnError() throws Exception {
        try {
            // A 404 must raise an IOException that names the status instead of returning the error
            // body.
            HttpUtils.httpPost(server.baseUrl() + "/no-such-api", "a=1", 5000);
            fail("a 404 came back as a body");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }

    private Object[] update(PatchItem item) throws Exception {
        // A one-slot array lets the callback lambda store the result; the wait ends when the
        // result is set or after 10000 ms.
        final Object[][] result = new Object[1][];
        List<PatchItem> items = new ArrayList<>(Arrays.asList(item));
        new ResUpdateTask(server.baseUrl() + "/query/pkg", server.baseUrl() + "/res", (code, r) -> result[0] = r, null).execute(items);
        assertTrue(Host.runUntil(() -> result[0] != null, 10000));
        return result[0];
    }

    private LogicNode publishedNode(int version, String path) {
        LogicList list = new LogicList();
        // Reads the list the server published for that version and takes a node's size, checksum
        // and zip name from it.
        list.load(HttpRequest.get(server.baseUrl() + "/res/logic/" + version + ".lvl").body());
        return list.findByPath(path);
    }

    @Test
    public void zippedFileIsUnpackedAndChecked() throws Exception {
        // Stored zipped as version 4 and published, so that the published node carries its zip
        // name.
        server.putFile(4, "dex/b.dex", "zipped code".getBytes(), true);
        server.publish(4);
        LogicNode node = publishedNode(4, "dex/b.dex");
        File target = new File(tmp.getRoot(), "b.dex");

        Object[] ok = update(new PatchItem(node.path, server.baseUrl() + "/res/logic_zip/4/dex/b.dex", target, node.size, node.checksum, -1, 4, node.zipName));
        assertEquals(0, ok[0]);
        assertEquals("zipped code", new String(Files.readAllBytes(target.toPath())));

        target.delete();
        // The same item with a wrong checksum: the unpacked content no longer matches, and the
        // task reports -6.
        Object[] bad = update(new PatchItem(node.path, server.baseUrl() + "/res/logic_zip/4/dex/b.dex", target, node.size, UpdateServer.md5(bytes), -1, 4, node.zipName));
        assertEquals(-6, bad[0]);
    }

    @Test
    public void patchIsFetchedAndCheckedUpToTheEnginesPatchCall() throws Exception {
        File local = new File(tmp.getRoot(), "a.dex");
        Files.write(local.toPath(), "version 1".getBytes());
        server.putPatch("dex/a.dex", 1, 3, "patch 1 to 3".getBytes());

        List<PatchItem> items = new ArrayList<>(Arrays.asList(new PatchItem("dex/a.dex",
                server.baseUrl() + "/res/logic/3/dex/a.dex", local, bytes.length, UpdateServer.md5(bytes), 1, 3, "")));
        // No callback is given here; the result is read through get, which rethrows the task's
        // failure as an ExecutionException.
        ResUpdateTask task = new ResUpdateTask(server.baseUrl() + "/query/pkg", server.baseUrl() + "/res", null, null);
        task.execute(items);
        try {
            task.get(10, TimeUnit.SECONDS);
            fail("the engine's patch call is not on this machine");
        } catch (ExecutionException e) {
            // Applying the patch needs the native jamain library, which cannot be linked on the
            // JVM, so the task fails at that point; the fetched patch file beside the local file
            // shows that the steps before it ran.
            assertTrue(e.getCause().toString(), e.getCause() instanceof UnsatisfiedLinkError && e.getCause().getMessage().contains("jamain"));
        }
        assertEquals("patch 1 to 3", new String(Files.readAllBytes(new File(local.getPath() + ".patch").toPath())));
        // The task queries the package endpoint before it fetches anything.
        assertTrue(server.requests().get(0).startsWith("GET /query/pkg"));
    }
}

/*
 * Checks LogicList, the file list of an update version: parsing its text form (a version line,
 * then one comma-separated line per file), comparing two lists, saving and reloading, and lookups
 * by path and by checksum. In each line, the third field is what findByChecksum matches and the
 * last is the zip name, which is empty when absent.
 */
package com.elvorix.net;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LogicListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The local list, version 1.
     */
    private static final String LOCAL = "1\n"
            + "lib/armeabi-v7a/libjamain.so,NativeLibrary,aaaa,10,1,\n"
            + "dex/old.dex,Dex,bbbb,20,1,\n";
    /**
     * Version 2: libjamain.so has a new checksum, old.dex is unchanged, and new.dex is added with
     * a zip name.
     */
    private static final String REMOTE = "2\n"
            + "lib/armeabi-v7a/libjamain.so,NativeLibrary,cccc,11,2,\n"
            + "dex/old.dex,Dex,bbbb,20,1,\n"
            + "dex/new.dex,Dex,dddd,30,2,eeee\n";

    private static List<String> paths(List<LogicNode> nodes) {
        List<String> paths = new ArrayList<>();
        for (LogicNode node : nodes) {
            paths.add(node.path);
        }
        return paths;
    }

    @Test
    public void diffListsAddedAndChangedFiles() {
        LogicList local = new LogicList();
        local.parse(LOCAL);
        LogicList remote = new LogicList();
        remote.load(REMOTE);

        List<LogicNode> changed = new ArrayList<>();
        // diff collects the nodes of this list that are new or changed relative to the given list,
        // in this list's order, so the unchanged old.dex is left out.
        remote.diff(local, changed);
        assertEquals("[lib/armeabi-v7a/libjamain.so, dex/new.dex]", paths(changed).toString());
        assertEquals("eeee", changed.get(1).zipName);

        List<LogicNode> all = new ArrayList<>();
        // With no list to compare against, every node counts as changed.
        remote.diff(null, all);
        assertEquals(3, all.size());
    }

    @Test
    public void savedListLoadsBack() throws Exception {
        LogicList remote = new LogicList();
        remote.load(REMOTE);
        File file = new File(tmp.getRoot(), "logic/logic.lvl");
        // The logic folder does not exist yet, so save must create it.
        remote.save(file);

        LogicList loaded = new LogicList();
        try (FileInputStream in = new FileInputStream(file)) {
            loaded.load(in);
        }
        assertEquals(2, loaded.getVersion());
        List<LogicNode> differences = new ArrayList<>();
        // A reloaded list equals what was saved, so diffing it against the source finds nothing.
        loaded.diff(remote, differences);
        assertEquals(0, differences.size());
        assertEquals("dex/new.dex", loaded.findByChecksum("dddd").path);
        assertNull(loaded.findByPath("dex/missing.dex"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownFileTypeIsRefused() {
        // A type outside those the parser knows, such as Texture, makes parse throw.
        new LogicList().parse("1\nres/a.png,Texture,ffff,1,1,\n");
    }
}

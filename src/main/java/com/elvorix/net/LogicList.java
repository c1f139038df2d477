/*
 * Holds a logic list parsed from text or a UTF-8 stream: an integer version on the first line,
 * then one LogicNode per non-blank line. save writes the same layout back, so a saved file loads
 * again. diff compares this list with another by path and checksum to pick the nodes that need
 * updating. The two find methods scan the nodes in order and return the first match or null.
 */
package com.elvorix.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The logic list (.lvl): its version on the first line, then one LogicNode per line.
 */
public final class LogicList {
    private int version;
    private final List<LogicNode> nodes = new ArrayList<>();

    public void parse(String text) {
        nodes.clear();
        // The whole text is trimmed first, so leading blank lines don't shift the version line,
        // and both \n and \r\n endings split. A non-numeric first line or a bad node line throws,
        // leaving nodes only partly filled.
        String[] lines = text.trim().split("\r?\n");
        version = Integer.parseInt(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].trim().isEmpty()) {
                nodes.add(LogicNode.parse(lines[i].trim()));
            }
        }
    }

    public void load(String text) {
        parse(text);
    }

    public void load(InputStream in) {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, next() returns the whole stream as one token; an empty stream
            // throws NoSuchElementException.
            parse(scanner.useDelimiter("\\A").next());
        }
    }

    public void save(File file) throws IOException {
        StringBuilder sb = new StringBuilder().append(version).append('\n');
        for (LogicNode node : nodes) {
            sb.append(node).append('\n');
        }
        FileUtils.writeStringToFile(sb.toString(), file);
    }

    public int getVersion() {
        return version;
    }

    /**
     * Adds to out each node of this list that other lacks or holds with another checksum; with no
     * other list, every node.
     */
    public void diff(LogicList other, List out) {
        for (LogicNode node : nodes) {
            LogicNode old = other == null ? null : other.findByPath(node.path);
            // A node whose path has no match in other, or whose checksum differs, counts as
            // changed; e.g. the same path with checksum a1 here and b2 in other is added.
            if (old == null || !old.checksum.equals(node.checksum)) {
                out.add(node);
            }
        }
    }

    public LogicNode findByChecksum(String checksum) {
        for (LogicNode node : nodes) {
            if (node.checksum.equals(checksum)) {
                return node;
            }
        }
        return null;
    }

    public LogicNode findByPath(String path) {
        for (LogicNode node : nodes) {
            if (node.path.equals(path)) {
                return node;
            }
        }
        return null;
    }
}

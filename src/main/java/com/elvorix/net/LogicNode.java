package com.elvorix.net;

/**
 * One file of a logic list: where it goes, its md5 checksum and size, the logic version it was
 * published in, and the md5 of its zip when it is served zipped (empty otherwise).
 */
public final class LogicNode {
    public enum Type {
        NativeLibrary, Dex
    }

    public String path;
    public Type type;
    public String checksum;
    public long size;
    public int version;
    public String zipName;

    /**
     * Reads one line "path,type,checksum,size,version,zipName"; zipName may be empty.
     */
    static LogicNode parse(String line) {
        String[] fields = line.split(",", -1);
        if (fields.length != 6) {
            throw new IllegalArgumentException("bad logic node: " + line);
        }
        LogicNode node = new LogicNode();
        node.path = fields[0];
        node.type = Type.valueOf(fields[1]);
        node.checksum = fields[2];
        node.size = Long.parseLong(fields[3]);
        node.version = Integer.parseInt(fields[4]);
        node.zipName = fields[5];
        return node;
    }

    @Override
    public String toString() {
        return path + "," + type + "," + checksum + "," + size + "," + version + "," + zipName;
    }
}

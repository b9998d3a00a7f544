/*
 * Mutable paging cursor for file list queries, holding a folder, a start offset and a page size;
 * both update methods return this so calls can be chained.
 */
package com.dalterex.app.core.custom.impl.soc;

public class FileListParamRange {
    public static int QUERY_FILE_PAGE_SIZE = 10;

    public int start = 0;
    /**
     * Copies the static default when the object is created, so a later change to
     * QUERY_FILE_PAGE_SIZE affects only new instances.
     */
    public int pageSize = QUERY_FILE_PAGE_SIZE;

    public String folder;

    public FileListParamRange updateStart(String folder, int start) {
        this.folder = folder;
        this.start = start;

        return this;
    }

    public FileListParamRange updateStart(int start) {
        this.start = start;

        return this;
    }
}

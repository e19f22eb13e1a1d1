// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.criteria;

/**
 * Paging of a read: the page size from $top and the record offset, as text, from $skip.
 */
public class PaginationBatchContext {

    private final long pageSize;

    private final String batchPointer;

    public PaginationBatchContext(long pageSize, String batchPointer) {
        this.pageSize = pageSize;
        this.batchPointer = batchPointer;
    }

    public long getPageSize() {
        return this.pageSize;
    }

    public String getBatchPointer() {
        return this.batchPointer;
    }
}

// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.model;

/**
 * What the host hands to a read beside its Criteria.
 */
public class Context {

    private final Object batchContext;

    public Context(Object batchContext) {
        this.batchContext = batchContext;
    }

    /**
     * @return the batch context, such as a PaginationBatchContext, or null when no paging was asked for.
     */
    public Object getBatchContext() {
        return this.batchContext;
    }
}

// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.criteria;

/**
 * The parsed $filter of a read: its root filter, or null when none was given.
 */
public class Criteria {

    private final IFilter filter;

    public Criteria(IFilter filter) {
        this.filter = filter;
    }

    public IFilter getFilter() {
        return this.filter;
    }
}

// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.criteria;

import com.wellato.adapter.exception.DataAdapterException;

/**
 * Walks a Criteria's filter tree: each node's accept calls back the matching visit.
 */
public abstract class FilterVisitor {

    public void visit(Criteria criteria) throws DataAdapterException {
        if (criteria.getFilter() != null) {
            criteria.getFilter().accept(this);
        }
    }

    public abstract void visit(Filter filter) throws DataAdapterException;

    public abstract void visit(CompositeFilter compositeFilter) throws DataAdapterException;
}

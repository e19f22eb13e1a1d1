// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.criteria;

import com.wellato.adapter.exception.DataAdapterException;

/**
 * A node of a $filter: a single clause or a composite of clauses.
 */
public interface IFilter {

    void accept(FilterVisitor visitor) throws DataAdapterException;
}

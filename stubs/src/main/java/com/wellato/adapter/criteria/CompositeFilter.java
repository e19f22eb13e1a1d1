// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.criteria;

import com.wellato.adapter.exception.DataAdapterException;

import java.util.List;

/**
 * Child filters joined by "and" or by "or".
 */
public class CompositeFilter implements IFilter {

    public enum OPERATOR {
        AND, OR
    }

    private final OPERATOR operator;

    private final List<IFilter> filters;

    public CompositeFilter(OPERATOR operator, List<IFilter> filters) {
        this.operator = operator;
        this.filters = filters;
    }

    public OPERATOR getOperator() {
        return this.operator;
    }

    public List<IFilter> getFilters() {
        return this.filters;
    }

    @Override
    public void accept(FilterVisitor visitor) throws DataAdapterException {
        visitor.visit(this);
    }
}

// Stand-in for the host framework's type of this name, written from the adapter's calls to it.
package com.wellato.adapter.criteria;

import com.wellato.adapter.exception.DataAdapterException;

/**
 * One "key op value" clause of a $filter.
 */
public class Filter implements IFilter {

    public enum FilterType {
        EQ, NE, LT, GT, LE, GE
    }

    private final String filterKey;

    private final FilterType filterType;

    private final String filterValue;

    public Filter(String filterKey, FilterType filterType, String filterValue) {
        this.filterKey = filterKey;
        this.filterType = filterType;
        this.filterValue = filterValue;
    }

    public String getFilterKey() {
        return this.filterKey;
    }

    public FilterType getFilterType() {
        return this.filterType;
    }

    public String getFilterValue() {
        return this.filterValue;
    }

    @Override
    public void accept(FilterVisitor visitor) throws DataAdapterException {
        visitor.visit(this);
    }
}

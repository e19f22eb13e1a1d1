/*
 * Turns a criteria tree into a MongoDB filter document and pulls out the one collection name it
 * targets. Callers run visit(Criteria) first, then read getCollectionName and getFilterDocument. A
 * simple filter either names the collection or adds a field condition. A composite filter gives
 * each child its own generator, passes each child's collection name up, and joins the non-empty
 * child filters with $and or $or. Naming a collection twice anywhere in the tree, or not at all,
 * throws MongoAdapterException.
 */
package com.wellato.adapter.mongodb;

import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.FilterVisitor;
import com.wellato.adapter.criteria.IFilter;
import com.wellato.adapter.exception.DataAdapterException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * Converts a filter object to a MongoDB Filter query for CRUD operations.
 * <br><br>
 * This class implements Visitor pattern to deconstruct the hierarchical
 * Filter and Composite Filter objects and build a filter document for MongoDB.
 * 
 * 
 **/

public final class MongoFilterQueryGenerator extends FilterVisitor {

    /**
     * Null until a CollectionName eq filter is seen, and settable only once.
     */
    private String collectionName;

    /**
     * Returned as the live object, so callers that edit it change this generator's filter.
     */
    private Document filterDocument = new Document();

    private static final Map<Filter.FilterType, String> QUERY_MAP = initializeFilterTypeMap();

    private static final Map<CompositeFilter.OPERATOR, String> OPERATOR_MAP = initializeOperatorMap();

    public String getCollectionName() {
        return this.collectionName;
    }

    public Document getFilterDocument() {
        return this.filterDocument;
    }

    @Override
    public void visit(Criteria criteria) throws DataAdapterException {
        super.visit(criteria);
        // Checked after the whole tree is walked, because the name may come from any nested
        // filter.
        if (this.collectionName == null) {
            throw new MongoAdapterException("[\"CollectionName\" eq 'some name'] clause is mandatory.");
        }
    }

    @Override
    public void visit(Filter simpleFilter) throws DataAdapterException {
        String filterKey = simpleFilter.getFilterKey();
        Filter.FilterType filterType = simpleFilter.getFilterType();

        // The collection-name key never goes into the filter document.
        if (MongoConstants.MONGO_COLLECTION_NAME.equals(filterKey)) {
            if (!Filter.FilterType.EQ.equals(filterType)) {
                throw new MongoAdapterException("Only 'eq' clause is supported with Mongo collection name.");
            }
            setCollectionName(simpleFilter.getFilterValue());
        } else if (Filter.FilterType.EQ.equals(filterType)) {
            // eq keeps the plain value, for example age eq 30 gives {"age": 30}.
            this.filterDocument.put(filterKey, simpleFilter.getFilterValue());
        } else {
            // Other types nest the Mongo operator under the key, for example age gt 30 gives
            // {"age": {"$gt": 30}}.
            this.filterDocument.put(filterKey, new Document(QUERY_MAP.get(filterType), simpleFilter.getFilterValue()));
        }
    }

    @Override
    public void visit(CompositeFilter compositeFilter) throws DataAdapterException {
        List<Document> documentList = new ArrayList<>();

        for (IFilter filter : compositeFilter.getFilters()) {
            // A new generator per child keeps each child's conditions in their own document for
            // the $and or $or list.
            MongoFilterQueryGenerator subQueryGenerator = new MongoFilterQueryGenerator();
            filter.accept(subQueryGenerator);
            setCollectionName(subQueryGenerator.getCollectionName());

            Document subQuery = subQueryGenerator.getFilterDocument();
            // A child that only named the collection yields an empty document and is left out.
            if (!subQuery.isEmpty()) {
                documentList.add(subQuery);
            }
        }

        // One remaining condition is used unwrapped: CollectionName eq 'users' AND age gt 30 gives
        // {"age": {"$gt": 30}}. With none, the filter document is left as it was.
        if (documentList.size() == 1) {
            this.filterDocument = documentList.get(0);
        } else if (documentList.size() > 1) {
            // Two or more conditions give, for example, {"$and": [{"a": 1}, {"b": 2}]}.
            this.filterDocument = new Document(OPERATOR_MAP.get(compositeFilter.getOperator()), documentList);
        }
    }

    /**
     * Set the Mongo collection from the visitor.
     * 
     * @param newCollectionName
     **/
    private void setCollectionName(String newCollectionName) throws MongoAdapterException {
        // A null name is ignored, so children without the clause neither clear nor clash with one
        // already set.
        if (newCollectionName != null) {
            if (this.collectionName != null) {
                throw new MongoAdapterException("Only one Mongo collection name can be specified.");
            }

            this.collectionName = newCollectionName;
        }
    }

    /**
     * Supported operator map for CompositeFilter
     * 
     * @return Map of Operators
     **/
    private static Map<CompositeFilter.OPERATOR, String> initializeOperatorMap() {
        Map<CompositeFilter.OPERATOR, String> map = new HashMap<>();
        
        map.put(CompositeFilter.OPERATOR.AND, MongoConstants.MONGO_AND_OPERATOR);
        map.put(CompositeFilter.OPERATOR.OR, MongoConstants.MONGO_OR_OPERATOR);

        return map;
    }

    /**
     * Supported operator map for filter type
     * 
     * @return Map of Filter type (NE / LE / GE / LT / GT).
     * 
     **/
    private static Map<Filter.FilterType, String> initializeFilterTypeMap() {
        // EQ has no entry because visit(Filter) handles it without an operator.
        Map<Filter.FilterType, String> map = new HashMap<>();

        map.put(Filter.FilterType.NE, MongoConstants.MONGO_NOT_EQUALS_OPERATOR);
        map.put(Filter.FilterType.LT, MongoConstants.MONGO_LESS_THAN_OPERATOR);
        map.put(Filter.FilterType.GT, MongoConstants.MONGO_GREATER_THAN_OPERATOR);
        map.put(Filter.FilterType.LE, MongoConstants.MONGO_LESS_THAN_EQUALS_OPERATOR);
        map.put(Filter.FilterType.GE, MongoConstants.MONGO_GREATER_THAN_EQUALS_OPERATOR);

        return map;
    }

}

/*
 * Exercises MongoFilterQueryGenerator by visiting a Criteria, then reading back the collection
 * name it took out of the filter tree and the BSON filter it built from the remaining clauses. The
 * tests cover the checks on the collection clause, how each Filter type maps to a Mongo operator,
 * and how a composite joins its children.
 */
package com.wellato.adapter.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.IFilter;
import com.wellato.adapter.exception.DataAdapterException;

import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

class MongoFilterQueryGeneratorTest {

    /**
     * The key is written out literally here, while MongoAdapterJobsTest uses
     * MongoConstants.MONGO_COLLECTION_NAME, so both suites rely on the two being the same text.
     */
    private static final Filter COLLECTION = new Filter("CollectionName", Filter.FilterType.EQ, "people");

    @Test
    void collectionClauseIsTakenOutAndRequiredOnce() throws DataAdapterException {
        // Without any collection clause, generation is refused.
        assertEquals("[\"CollectionName\" eq 'some name'] clause is mandatory.", refusal(
                new Filter("city", Filter.FilterType.EQ, "Oslo")));
        // The collection clause accepts eq only.
        assertEquals("Only 'eq' clause is supported with Mongo collection name.", refusal(
                new Filter("CollectionName", Filter.FilterType.NE, "people")));
        // A second collection clause is refused even when it names the same collection.
        assertEquals("Only one Mongo collection name can be specified.", refusal(
                and(COLLECTION, new Filter("CollectionName", Filter.FilterType.EQ, "people"))));
    }

    @Test
    void filterTypesBecomeMongoOperators() throws DataAdapterException {
        // eq becomes a plain {field: value}, and the value stays the string "5".
        assertEquals(new Document("age", "5"), generate(and(COLLECTION, age(Filter.FilterType.EQ))).getFilterDocument());
        Map<Filter.FilterType, String> operators = Map.of(Filter.FilterType.NE, "$ne", Filter.FilterType.LT, "$lt",
                Filter.FilterType.GT, "$gt", Filter.FilterType.LE, "$lte", Filter.FilterType.GE, "$gte");
        for (Map.Entry<Filter.FilterType, String> operator : operators.entrySet()) {
            // Every other type becomes {field: {operator: value}}.
            assertEquals(new Document("age", new Document(operator.getValue(), "5")),
                    generate(and(COLLECTION, age(operator.getKey()))).getFilterDocument());
        }
    }

    @Test
    void compositesJoinTheirRemainingChildren() throws DataAdapterException {
        // The inner "or" keeps both children; the outer "and" keeps only the "or", used as it is.
        Filter city = new Filter("city", Filter.FilterType.EQ, "Oslo");
        IFilter either = new CompositeFilter(CompositeFilter.OPERATOR.OR, List.of(age(Filter.FilterType.EQ), city));
        // Here the collection clause comes second in the "and", so it is found wherever it sits
        // among the children.
        MongoFilterQueryGenerator nested = generate(and(either, COLLECTION));
        assertEquals("people", nested.getCollectionName());
        assertEquals(new Document("$or", List.of(new Document("age", "5"), new Document("city", "Oslo"))),
                nested.getFilterDocument());
    }

    private static Filter age(Filter.FilterType type) {
        return new Filter("age", type, "5");
    }

    private static IFilter and(IFilter... filters) {
        return new CompositeFilter(CompositeFilter.OPERATOR.AND, List.of(filters));
    }

    private static MongoFilterQueryGenerator generate(IFilter filter) throws DataAdapterException {
        // A new generator is made for each call because it keeps the collection name and the
        // filter as state from its visit.
        MongoFilterQueryGenerator generator = new MongoFilterQueryGenerator();
        generator.visit(new Criteria(filter));
        return generator;
    }

    private static String refusal(IFilter filter) {
        return assertThrows(MongoAdapterException.class, () -> generate(filter)).getMessage();
    }
}

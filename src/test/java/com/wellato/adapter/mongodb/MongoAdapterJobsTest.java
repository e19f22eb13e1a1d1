/*
 * Runs each collection and document job end to end against an in-memory MongoServer, calling the
 * controllers with one shared MongoConnectionProperties, as the host does. The server and the
 * properties are static and built once in startServer; the properties build a single MongoClient
 * on first use, and the per-test drop and the final close reuse it. dropDatabase runs after every
 * test, so each test starts from an empty database. The document tests all work in the "people"
 * collection through helpers that fill a MongoDocument, wrap filters in a Criteria and paging in a
 * Context, and collect what comes back.
 */
package com.wellato.adapter.mongodb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.IFilter;
import com.wellato.adapter.criteria.PaginationBatchContext;
import com.wellato.adapter.model.Context;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each job of the adapter through its controllers, as the host calls them, against an in-memory
 * server on a free port of localhost.
 */
class MongoAdapterJobsTest {

    private static MongoServer server;

    private static MongoConnectionProperties properties;

    private final MongoCollectionController collections = new MongoCollectionController();

    private final MongoDocumentController documents = new MongoDocumentController();

    @BeforeAll
    static void startServer() {
        server = new MongoServer(new MemoryBackend());
        // Port 0 lets the operating system pick a free port, so the port has to be read back only
        // after bind.
        server.bind("localhost", 0);
        properties = new MongoConnectionProperties();
        properties.setHost("localhost");
        properties.setPort(server.getLocalAddress().getPort());
        // The name must match the one dropped in dropDatabase, or documents and collections would
        // leak from one test into the next.
        properties.setDatabaseName("jobs");
    }

    @AfterEach
    void dropDatabase() {
        properties.getMongoClient().getDatabase("jobs").drop();
    }

    @AfterAll
    static void stopServer() {
        // The shared client is closed before the server stops.
        properties.getMongoClient().close();
        server.shutdownNow();
    }

    @Test
    void createdCollectionIsListed() throws Exception {
        this.collections.createCollection(new MongoCollectionBean("users"), properties);
        // Exactly one name is expected because the database was dropped after the previous test.
        assertEquals(List.of("users"), collectionNames());
    }

    @Test
    void deletedCollectionIsNoLongerListed() throws Exception {
        this.collections.createCollection(new MongoCollectionBean("users"), properties);
        this.collections.createCollection(new MongoCollectionBean("orders"), properties);
        this.collections.deleteCollection(new MongoCollectionBean("users"), properties);
        assertEquals(List.of("orders"), collectionNames());
    }

    @Test
    void collectionNamesAreChecked() {
        // A name of only whitespace is expected to count as empty.
        assertEquals("Collection name cannot be empty", assertThrows(MongoAdapterException.class,
                () -> this.collections.createCollection(new MongoCollectionBean(" "), properties)).getMessage());
        // One name contains "$" and the other starts with "system.", and both are expected to give
        // the same message.
        for (String name : new String[] {"a$b", "system.users"}) {
            assertEquals("\"$\" and \"system.\" are not allowed in collection name",
                    assertThrows(MongoAdapterException.class, () -> this.collections
                            .createCollection(new MongoCollectionBean(name), properties)).getMessage());
        }
        assertEquals("Collection name cannot be empty", assertThrows(MongoAdapterException.class,
                () -> this.collections.deleteCollection(new MongoCollectionBean(""), properties)).getMessage());
    }

    @Test
    void createdDocumentGetsGeneratedOrGivenId() throws Exception {
        // A null documentId is expected to yield a generated ObjectId, returned as its hex string.
        String generatedId = create("{\"name\": \"Ann\"}", null).getDocumentId();
        assertTrue(ObjectId.isValid(generatedId), generatedId);
        assertEquals("Ann", readOne(generatedId).getDocument().getString("name"));

        // A given id that is not 24 hex digits is expected to be kept as a plain string "_id".
        assertEquals("bob", create("{\"name\": \"Bob\"}", "bob").getDocumentId());
        assertEquals("Bob", readOne("bob").getDocument().getString("name"));

        // A given 24-hex-digit id, or an ObjectId "_id" in the record, is stored as an ObjectId.
        String hexId = new ObjectId().toHexString();
        create("{\"name\": \"Cy\"}", hexId);
        assertEquals(new ObjectId(hexId), readOne(hexId).getDocument().get("_id"));
        String objectId = new ObjectId().toHexString();
        // The record carries "_id" in extended JSON ({"$oid": ...}), and documentId is null.
        create("{\"_id\": {\"$oid\": \"" + objectId + "\"}, \"name\": \"Dan\"}", null);
        assertEquals(new ObjectId(objectId), readOne(objectId).getDocument().get("_id"));
    }

    @Test
    void updateSetsFieldsByObjectIdOrStringId() throws Exception {
        String generatedId = create("{\"name\": \"Ann\", \"city\": \"Rome\"}", null).getDocumentId();
        create("{\"name\": \"Bob\", \"city\": \"Rome\"}", "bob");

        // Each id is updated in turn: first the generated ObjectId, then the plain string. After
        // the update "name" is still present, so only the given fields are expected to be set; the
        // document is not replaced.
        for (String id : new String[] {generatedId, "bob"}) {
            this.documents.updateDocument(document("{\"city\": \"Oslo\"}", id), properties);
            Document updated = readOne(id).getDocument();
            assertEquals("Oslo", updated.getString("city"));
            assertEquals(id.equals("bob") ? "Bob" : "Ann", updated.getString("name"));
        }

        // An id that matches nothing is expected to fail with a message instead of passing
        // silently.
        assertEquals("No records updated. Records matched: 0", assertThrows(MongoAdapterException.class,
                () -> this.documents.updateDocument(document("{\"city\": \"Oslo\"}", "nobody"), properties))
                .getMessage());
    }

    @Test
    void readFiltersAndPages() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Creates n = "0".."4". The even ones ("0", "2", "4") get city Oslo and the odd ones
            // get Rome. The values are strings, so the lt and ge comparisons below are textual.
            create("{\"n\": \"" + i + "\", \"city\": \"" + (i % 2 == 0 ? "Oslo" : "Rome") + "\"}", null);
        }
        assertEquals(List.of("0", "2", "4"), values(read(new CompositeFilter(CompositeFilter.OPERATOR.AND,
                List.of(collectionClause(), new Filter("city", Filter.FilterType.EQ, "Oslo"))), null)));
        // The collection clause is taken out before the "or" is built, so the "or" covers only the
        // n clauses: "0" and "1" are below "2", and "4" is at least "4".
        assertEquals(List.of("0", "1", "4"), values(read(new CompositeFilter(CompositeFilter.OPERATOR.OR,
                List.of(collectionClause(), new Filter("n", Filter.FilterType.LT, "2"),
                        new Filter("n", Filter.FilterType.GE, "4"))), null)));
        // Page size 2 with pointer "2" skips two records, giving "2" and "3". This relies on the
        // records coming back in insertion order.
        assertEquals(List.of("2", "3"), values(read(collectionClause(), new PaginationBatchContext(2, "2"))));
        // Page size 0 is expected to mean no limit, so skipping 3 leaves "3" and "4".
        assertEquals(List.of("3", "4"), values(read(collectionClause(), new PaginationBatchContext(0, "3"))));
        // A null pointer means no skip, and page size 1 keeps only "0".
        assertEquals(List.of("0"), values(read(collectionClause(), new PaginationBatchContext(1, null))));
    }

    @Test
    void deleteRemovesByIdAndReportsMisses() throws Exception {
        String generatedId = create("{\"name\": \"Ann\"}", null).getDocumentId();
        create("{\"name\": \"Bob\"}", "bob");

        // Deletes need only the collection and the id, so the record is null.
        this.documents.deleteDocument(document(null, generatedId), properties);
        this.documents.deleteDocument(document(null, "bob"), properties);
        assertEquals(List.of(), values(read(collectionClause(), null)));

        // "bob" is already gone, so this second delete is expected to report a miss.
        assertEquals("No document deleted.", assertThrows(MongoAdapterException.class,
                () -> this.documents.deleteDocument(document(null, "bob"), properties)).getMessage());
        // A blank id is rejected with the same message as a null one.
        assertEquals("DocumentId cannot be null.", assertThrows(MongoAdapterException.class,
                () -> this.documents.deleteDocument(document(null, " "), properties)).getMessage());
    }

    private static List<String> collectionNames() throws MongoAdapterException {
        List<String> names = new ArrayList<>();
        // A new controller is used because this helper is static and cannot reach the instance
        // fields.
        new MongoCollectionController().getAllCollections(properties)
                .forEach(collection -> names.add(collection.getCollectionName()));
        return names;
    }

    /**
     * Builds the document bean the way the host fills it from its entity attributes.
     */
    private static MongoDocument document(String record, String documentId) throws MongoAdapterException {
        MongoDocument mongoDocument = new MongoDocument();
        mongoDocument.setCollection("people");
        mongoDocument.setRecord(record);
        mongoDocument.setDocumentId(documentId);
        return mongoDocument;
    }

    private MongoDocument create(String record, String documentId) throws MongoAdapterException {
        return this.documents.createDocument(document(record, documentId), properties);
    }

    private static Filter collectionClause() {
        return new Filter(MongoConstants.MONGO_COLLECTION_NAME, Filter.FilterType.EQ, "people");
    }

    private List<MongoDocument> read(IFilter filter, PaginationBatchContext paging) throws MongoAdapterException {
        List<MongoDocument> found = new ArrayList<>();
        // fetchDocuments returns an Iterable, and it is copied into a list so the tests can index
        // and count the results.
        this.documents.fetchDocuments(properties, new Criteria(filter), new Context(paging)).forEach(found::add);
        return found;
    }

    private MongoDocument readOne(String documentId) throws MongoAdapterException {
        // This filters on DOCUMENT_ID_NAME inside "people". Exactly one match is required, and the
        // returned id must equal the id asked for, even when it was stored as an ObjectId.
        List<MongoDocument> found = read(new CompositeFilter(CompositeFilter.OPERATOR.AND, List.of(collectionClause(),
                new Filter(MongoConstants.DOCUMENT_ID_NAME, Filter.FilterType.EQ, documentId))), null);
        assertEquals(1, found.size());
        assertEquals(documentId, found.get(0).getDocumentId());
        assertEquals("people", found.get(0).getCollection());
        return found.get(0);
    }

    private static List<String> values(List<MongoDocument> found) {
        List<String> values = new ArrayList<>();
        // Every document used with this helper stores "n" as a string, which getString requires.
        found.forEach(mongoDocument -> values.add(mongoDocument.getDocument().getString("n")));
        return values;
    }
}

// Does the host framework's part, and no more: fills MongoConnectionProperties from system
// properties, builds the entity beans, the Criteria and the Context as the host would, calls the
// adapter's real controllers and prints what comes back.
package stubs;

import com.wellato.adapter.annotations.Adapter;
import com.wellato.adapter.criteria.CompositeFilter;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.Filter;
import com.wellato.adapter.criteria.IFilter;
import com.wellato.adapter.criteria.PaginationBatchContext;
import com.wellato.adapter.model.Context;
import com.wellato.adapter.mongodb.MongoAdapter;
import com.wellato.adapter.mongodb.MongoAdapterException;
import com.wellato.adapter.mongodb.MongoCollectionBean;
import com.wellato.adapter.mongodb.MongoCollectionController;
import com.wellato.adapter.mongodb.MongoConnectionProperties;
import com.wellato.adapter.mongodb.MongoDocument;
import com.wellato.adapter.mongodb.MongoDocumentController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HostExample {

    private static final String USAGE = "Commands: describe | create-collection NAME | collections"
            + " | delete-collection NAME | create COLLECTION JSON [DOCUMENT_ID] | update COLLECTION DOCUMENT_ID JSON"
            + " | delete COLLECTION DOCUMENT_ID | read FILTER [TOP [SKIP]]";

    private static final Pattern JOINER = Pattern.compile("\\s+(and|or)\\s+", Pattern.CASE_INSENSITIVE);

    private static final Pattern CLAUSE = Pattern.compile("(\\S+)\\s+(eq|ne|lt|gt|le|ge)\\s+(.+)",
            Pattern.CASE_INSENSITIVE);

    private HostExample() {

    }

    public static void main(String[] args) {
        if (args.length == 1 && "describe".equals(args[0])) {
            Adapter adapter = MongoAdapter.class.getAnnotation(Adapter.class);
            System.out.println("name: " + adapter.name());
            System.out.println("display name: " + adapter.displayName());
            System.out.println("description: " + adapter.description());
            System.out.println("supported criteria params: " + Arrays.toString(adapter.supportedCriteriaParams()));
            return;
        }
        MongoConnectionProperties properties = connectionProperties();
        int status = 0;
        try {
            run(args, properties);
        } catch (MongoAdapterException e) {
            System.err.println(e.getMessage());
            status = 1;
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // A wrong command, a missing argument or a filter that can't be parsed.
            System.err.println("Wrong arguments: " + e.getMessage() + "\n" + USAGE);
            status = 2;
        } finally {
            properties.getMongoClient().close();
        }
        if (status != 0) {
            System.exit(status);
        }
    }

    private static MongoConnectionProperties connectionProperties() {
        MongoConnectionProperties properties = new MongoConnectionProperties();
        properties.setHost(System.getProperty("mongo.host"));
        properties.setPort(Integer.getInteger("mongo.port", 0));
        properties.setDatabaseName(System.getProperty("mongo.database", "test"));
        properties.setUsername(System.getProperty("mongo.username"));
        properties.setPassword(System.getProperty("mongo.password"));
        properties.setConnectTimeout(Integer.getInteger("mongo.connectTimeout", 0));
        properties.setMaxWaitTime(Integer.getInteger("mongo.maxWaitTime", 0));
        properties.setSocketTimeout(Integer.getInteger("mongo.socketTimeout", 0));
        properties.setConnectionsPerHost(Integer.getInteger("mongo.connectionsPerHost", 0));
        return properties;
    }

    private static void run(String[] args, MongoConnectionProperties properties) throws MongoAdapterException {
        MongoCollectionController collections = new MongoCollectionController();
        MongoDocumentController documents = new MongoDocumentController();
        switch (args.length == 0 ? "" : args[0]) {
            case "create-collection":
                collections.createCollection(new MongoCollectionBean(args[1]), properties);
                System.out.println("Created collection " + args[1]);
                break;
            case "collections":
                for (MongoCollectionBean collection : collections.getAllCollections(properties)) {
                    System.out.println(collection.getCollectionName());
                }
                break;
            case "delete-collection":
                collections.deleteCollection(new MongoCollectionBean(args[1]), properties);
                System.out.println("Deleted collection " + args[1]);
                break;
            case "create":
                MongoDocument created = documents.createDocument(
                        document(args[1], args[2], args.length > 3 ? args[3] : null), properties);
                System.out.println(created.getDocumentId());
                break;
            case "update":
                documents.updateDocument(document(args[1], args[3], args[2]), properties);
                System.out.println("Updated " + args[2]);
                break;
            case "delete":
                documents.deleteDocument(document(args[1], null, args[2]), properties);
                System.out.println("Deleted " + args[2]);
                break;
            case "read":
                PaginationBatchContext paging = args.length > 2
                        ? new PaginationBatchContext(Long.parseLong(args[2]), args.length > 3 ? args[3] : null) : null;
                for (MongoDocument found : documents.fetchDocuments(properties, criteria(args[1]), new Context(paging))) {
                    System.out.println(found.getDocumentId() + " " + found.getRecord());
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown command: " + String.join(" ", args));
        }
    }

    /**
     * Fills a document bean from its entity attributes: CollectionName, Record and DocumentId.
     */
    private static MongoDocument document(String collection, String record, String documentId)
            throws MongoAdapterException {
        MongoDocument document = new MongoDocument();
        document.setCollection(collection);
        document.setRecord(record);
        document.setDocumentId(documentId);
        return document;
    }

    /**
     * Parses a $filter such as "CollectionName eq 'users' and city eq 'Oslo'": clauses "key op value"
     * joined by "and" or by "or"; several clauses become one CompositeFilter.
     */
    private static Criteria criteria(String filter) {
        Set<String> joiners = new HashSet<>();
        Matcher joiner = JOINER.matcher(filter.trim());
        while (joiner.find()) {
            joiners.add(joiner.group(1).toLowerCase(Locale.ROOT));
        }
        if (joiners.size() > 1) {
            throw new IllegalArgumentException("Join the clauses with \"and\" or with \"or\", not both.");
        }
        List<IFilter> clauses = new ArrayList<>();
        for (String text : JOINER.split(filter.trim())) {
            Matcher clause = CLAUSE.matcher(text);
            if (!clause.matches()) {
                throw new IllegalArgumentException("Not a \"key op value\" clause: " + text);
            }
            clauses.add(new Filter(clause.group(1), Filter.FilterType.valueOf(clause.group(2).toUpperCase(Locale.ROOT)),
                    clause.group(3).replaceAll("^'(.*)'$", "$1")));
        }
        if (clauses.size() == 1) {
            return new Criteria(clauses.get(0));
        }
        return new Criteria(new CompositeFilter(joiners.contains("or") ? CompositeFilter.OPERATOR.OR
                : CompositeFilter.OPERATOR.AND, clauses));
    }
}

package com.wellato.adapter.mongodb;

import com.wellato.adapter.annotations.entity.EntityController;
import com.wellato.adapter.annotations.entity.operations.Create;
import com.wellato.adapter.annotations.entity.operations.Delete;
import com.wellato.adapter.annotations.entity.operations.Read;
import com.wellato.adapter.annotations.entity.operations.Update;
import com.wellato.adapter.criteria.Criteria;
import com.wellato.adapter.criteria.PaginationBatchContext;
import com.wellato.adapter.model.Context;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.bson.Document;
import org.bson.types.ObjectId;

@EntityController(forEntity = MongoDocument.class)
public class MongoDocumentController {

    private static final Logger LOGGER = Logger.getLogger(MongoDocumentController.class);

    /**
     * Create the supplied document in the given Collection
     * 
     * @param mongoDocument - Custom class for of the Mongodocument
     * @param mongoDBConnectionProperties -  the custom class for Mongo Connection Properties
     * @return MongoDocument - Custom class for of the Mongodocument
     * @throws MongoAdapterException
     **/
    @Create
    public MongoDocument createDocument(final MongoDocument mongoDocument,
            MongoConnectionProperties mongoDBConnectionProperties) throws MongoAdapterException {

        LOGGER.debug("Inside create document function");

        try {
            MongoCollection<Document> mongoCollection =
                    MongoConnectionUtil.getMongoCollection(mongoDocument.getCollectionBean(), mongoDBConnectionProperties);

            Document document = mongoDocument.getDocument();
            // A non-blank id is stored by the same rule that update and delete look it up by.
            String documentId = mongoDocument.getDocumentId();
            if (StringUtils.isNotBlank(documentId)){
                document.append(MongoConstants.UNIQUE_ID, toIdValue(documentId));
            }
            mongoCollection.insertOne(document);
            LOGGER.info("Document created successfully.");
            return mongoDocument;
        } catch (MongoAdapterException e) {
            // No need to wrap MongoAdapterException again and again. Just pass it on!
            LOGGER.error("Failed to create document: " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Failed to create document: " + e.getMessage(), e);
            throw new MongoAdapterException("Failed to create document: " + e.getMessage(), e);
        }
    }

    /**
     * Update the supplied document in the given Collection
     * 
     * @param mongoDocument - Custom class for of the Mongodocument
     * @param mongoDBConnectionProperties -  the custom class for Mongo Connection Properties
     * @throws MongoAdapterException
     * 
     **/

    @Update
    public void updateDocument(final MongoDocument mongoDocument,MongoConnectionProperties mongoDBConnectionProperties)
            throws MongoAdapterException {

        LOGGER.debug("Inside update document function");

        try {
            MongoCollection<Document> mongoCollection =
                    MongoConnectionUtil.getMongoCollection(mongoDocument.getCollectionBean(), mongoDBConnectionProperties);
            // The document is checked for null only after the collection has been looked up.
            Document document = mongoDocument.getDocument();
            Document updatedDocument = new Document();
            String documentId = mongoDocument.getDocumentId();
            Document filter = new Document();
            if (document == null) {
                throw new MongoAdapterException("Document cannot be null.");
            }
            if (document.get(MongoConstants.UNIQUE_ID) == null){
                document.append(MongoConstants.UNIQUE_ID, toIdValue(documentId));
            }
            filter.put(MongoConstants.UNIQUE_ID, document.get(MongoConstants.UNIQUE_ID));
            
            // The whole document, including "_id", is wrapped in "$set", so only the fields it
            // lists are changed and other fields are kept.
            updatedDocument.put(MongoConstants.MONGO_UPDATE_OPERATOR, document);
            final UpdateResult updateResult = mongoCollection.updateOne(filter, updatedDocument);
            // Zero modified also covers a match whose values were already equal; the matched count
            // in the message tells the two cases apart.
            if (updateResult.getModifiedCount() == 0) {
                throw new MongoAdapterException("No records updated. Records matched: "
                        + updateResult.getMatchedCount());
            }
            LOGGER.info(updateResult.getModifiedCount()
                    + " record updated successfully with record" + document.toString());
        } catch (MongoAdapterException e) {
            // No need to wrap MongoAdapterException again and again. Just pass it on!
            LOGGER.error("Failed to update document: " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Failed to update document: " + e.getMessage(), e);
            throw new MongoAdapterException("Failed to update document: " + e.getMessage(), e);
        }
    }

    /**
     * Fetch all the documents from the given Collection
     * 
     * @param mongoDBConnectionProperties -  the custom class for Mongo Connection Properties
     * @param criteria - Criteria request parameters
     * @param context - Context request parameters.
     * @return Iterable- Iterable of the Mongodocument
     * @throws MongoAdapterException
     * 
     **/

    @Read
    public Iterable<MongoDocument> fetchDocuments(MongoConnectionProperties mongoDBConnectionProperties,
            Criteria criteria,
            Context context)
            throws MongoAdapterException {

        LOGGER.debug("Inside fetch document function");

        try {
            // Get Filter Conditions
            MongoFilterQueryGenerator visitor = new MongoFilterQueryGenerator();
            // The visit fails unless exactly one CollectionName eq clause is present.
            visitor.visit(criteria);

            // Create MongoCollection Object
            MongoCollectionBean mongoCollectionBean = new MongoCollectionBean();
            mongoCollectionBean.setCollectionName(visitor.getCollectionName());

            MongoCollection<Document> mongoCollection =
                    MongoConnectionUtil.getMongoCollection(mongoCollectionBean, mongoDBConnectionProperties);

            // Must run before find, so a DocumentId filter is rewritten to "_id" with the right
            // type.
            visitor = filterDocumentId(visitor);
            FindIterable<Document> documentIterable = mongoCollection.find(visitor.getFilterDocument());

            // Without a batch context every matching document is returned.
            if (context.getBatchContext() != null) {
                documentIterable = doPagination(context, documentIterable);
            }

            List<MongoDocument> documentList = new ArrayList<>();
            try (MongoCursor<Document> cursor = documentIterable.iterator()) {
                while (cursor.hasNext()) {
                    Document doc = cursor.next();
                    MongoDocument mongoDocument = new MongoDocument();
                    mongoDocument.setDocument(doc);
                    // The collection name is set after setDocument so each result carries both keys.
                    mongoDocument.setCollection(visitor.getCollectionName());
                    documentList.add(mongoDocument);
                }
            }
            return documentList;
        } catch (MongoAdapterException e) {
            // No need to wrap MongoAdapterException again and again. Just pass it on!
            LOGGER.error("Failed to fetch document: " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Failed to fetch document: " + e.getMessage(), e);
            throw new MongoAdapterException("Failed to fetch document: " + e.getMessage(), e);
        }
    }

    /**
     * Delete the given document from the given Collection
     * 
     * @param mongoDocument - Custom class for of the Mongodocument
     * @throws MongoAdapterException
     * 
     **/
    @Delete
    public void deleteDocument(final MongoDocument mongoDocument,
    		MongoConnectionProperties mongoDBConnectionProperties)
            throws MongoAdapterException {

        LOGGER.debug("inside delete document function");

        try {
            MongoCollection<Document> mongoCollection =
                    MongoConnectionUtil.getMongoCollection(mongoDocument.getCollectionBean(), mongoDBConnectionProperties);

            String documentId = mongoDocument.getDocumentId();
            if(StringUtils.isBlank(documentId)) {
                throw new MongoAdapterException("DocumentId cannot be null.");
            }
            Document deletedDocument = mongoCollection.findOneAndDelete(
                    new Document(MongoConstants.UNIQUE_ID, toIdValue(documentId)));
            // findOneAndDelete returns null when nothing matched, so a missing id is reported as
            // an error.
            if (deletedDocument == null) {
                throw new MongoAdapterException("No document deleted.");
            }

            LOGGER.info("Record deleted successfully");
        } catch (MongoAdapterException e) {
            // No need to wrap MongoAdapterException again and again. Just pass it on!
            LOGGER.error("Failed to delete document: " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Failed to delete document: " + e.getMessage(), e);
            throw new MongoAdapterException("Failed to delete document: " + e.getMessage(), e);
        }
    }

    /**
     * Fetch documents based on given pagination values.
     * 
     * @param context - Context request parameters.
     * @param documentIterable - Iterator for CRUD operations
     * @return FindIterable - Iterator for CRUD operations
     * 
     **/
    private FindIterable<Document> doPagination(final Context context, FindIterable<Document> documentIterable) {

        if (context.getBatchContext() instanceof PaginationBatchContext) {
            PaginationBatchContext paginationBatchContext = (PaginationBatchContext) context.getBatchContext();

            // The page size is cast to int, so values beyond the int range wrap.
            final int resultsToFetch = (int) paginationBatchContext.getPageSize();
            // The batch pointer holds a record offset as text; for example "40" with page size 20
            // skips 40 documents and returns the next 20.
            int recordsToSkip = paginationBatchContext.getBatchPointer() == null ? 0 : 
                Integer.parseInt(paginationBatchContext.getBatchPointer());
            // Zero or negative values leave that bound unset, so a page size of 0 means no limit.
            if (recordsToSkip > 0 && resultsToFetch > 0) {
                documentIterable.skip(recordsToSkip).limit(resultsToFetch);
            } else if (recordsToSkip > 0) {
                documentIterable.skip(recordsToSkip);
            } else if (resultsToFetch > 0) {
                documentIterable.limit(resultsToFetch);
            }
        }
         return documentIterable;
    }
    
    /**
     * Converts the document id from studio to "_id" field. 
     * If the _id value is a valid ObjectId, then that value 
     * is converted into ObjectId.
     * 
     * @param visitor - Custom class for filter query genertor.
     * @return MongoFilterQueryGenerator - Custom class for filter query genertor.
     * 
     **/
    private static MongoFilterQueryGenerator filterDocumentId(MongoFilterQueryGenerator visitor){
        Document filterDocument = visitor.getFilterDocument();
        // Only a top-level DocumentId key is rewritten; one nested inside "$and" or "$or" stays
        // unchanged.
        if (filterDocument.containsKey(MongoConstants.DOCUMENT_ID_NAME)){
            // getString throws if the value is not a String.
            String documentId = filterDocument.getString(MongoConstants.DOCUMENT_ID_NAME);
            filterDocument.put(MongoConstants.UNIQUE_ID, toIdValue(documentId));
            filterDocument.remove(MongoConstants.DOCUMENT_ID_NAME);
        }
        return visitor;
    }

    /**
     * The "_id" value for a document id: a 24-hex-digit id becomes an ObjectId, so it matches
     * ids the server generated; any other id stays a string.
     * 
     * @param documentId - Document id as text.
     * @return Object - ObjectId or String.
     * 
     **/
    private static Object toIdValue(String documentId) {
        return ObjectId.isValid(documentId) ? new ObjectId(documentId) : documentId;
    }
}

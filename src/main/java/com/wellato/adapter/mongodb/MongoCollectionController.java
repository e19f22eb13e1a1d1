package com.wellato.adapter.mongodb;

import com.wellato.adapter.annotations.entity.EntityController;
import com.wellato.adapter.annotations.entity.operations.Create;
import com.wellato.adapter.annotations.entity.operations.Delete;
import com.wellato.adapter.annotations.entity.operations.Read;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.bson.Document;

/**
 * Collections are exposed as an entity whose only data is the collection name.
 */
@EntityController(forEntity = MongoCollectionBean.class)
public class MongoCollectionController {
    
    private static final Logger LOGGER = Logger.getLogger(MongoCollectionController.class);

    /**
     * Create a new collection in the Database
     * 
     * @param collection - Name of the collection
     * @param mongoDBConnectionProperties - Connection request parameters
     * @throws MongoAdapterException
     * 
     **/
    @Create
    public void createCollection(MongoCollectionBean collection, MongoConnectionProperties mongoDBConnectionProperties)
            throws MongoAdapterException {

        LOGGER.debug("Inside create collection");

        try {
            // The database handle is obtained before the name check, so a connection failure is
            // reported ahead of a bad name.
            MongoDatabase mongoDatabase = MongoConnectionUtil.getMongoDB(mongoDBConnectionProperties);

            String collectionName = collection.getCollectionName();
            // Rejects blank names and names containing "$" or "system." before the server is asked
            // to create anything.
            validateCollectionName(collectionName);
            mongoDatabase.createCollection(collectionName);
            LOGGER.info(collectionName + " created in database " + mongoDatabase.getName());
        } catch (MongoAdapterException e) {
            LOGGER.error("Failed to create collection: " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Failed to create collection: " + e.getMessage(), e);
            throw new MongoAdapterException("Failed to create collection: " + e.getMessage(), e);
        }
    }

    /**
     * Fetch all the collections from the given Mongo Database.
     * 
     * @param mongoDBConnectionProperties - Connection request parameters
     * @return Iterable - Collection of the MongoCollection type
     * @throws MongoAdapterException
     * 
     **/
    @Read
    public Iterable<MongoCollectionBean> getAllCollections(MongoConnectionProperties mongoDBConnectionProperties)
            throws MongoAdapterException {

        LOGGER.debug("Inside get all collection function");

        // Names are copied into a list while the cursor is open, so the caller gets a detached
        // list rather than a live cursor.
        List<MongoCollectionBean> collections = new ArrayList<>();
        try {
            MongoDatabase mongoDatabase = MongoConnectionUtil.getMongoDB(mongoDBConnectionProperties);
            MongoIterable<String> collectionList = mongoDatabase.listCollectionNames();
            try (MongoCursor<String> collectionIterator = collectionList.iterator()) {
                while (collectionIterator.hasNext()) {
                    collections.add(new MongoCollectionBean(collectionIterator.next()));
                }
            }
            LOGGER.info("Collections fetched succesfully");
            return collections;
        } catch (MongoAdapterException e) {
            // No need to wrap MongoAdapterException again and again. Just pass it on!
            LOGGER.error("Failed to fetch list of collections " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Failed to fetch list of collections " + e.getMessage(), e);
            throw new MongoAdapterException("Failed to fetch list of collections " + e.getMessage(), e);
        }
    }

    /**
     * Delete the Collection with the given name
     * 
     * @param collection - Name of the collection
     * @param mongoDBConnectionProperties - Connection request parameters
     * @throws MongoAdapterException
     * 
     **/
    @Delete
    public void deleteCollection(MongoCollectionBean collection, MongoConnectionProperties mongoDBConnectionProperties)
            throws MongoAdapterException {

        LOGGER.debug("Inside delete collection function");

        try {
            MongoCollection<Document> mongoCollection =
                    MongoConnectionUtil.getMongoCollection(collection, mongoDBConnectionProperties);
            // Dropping goes through getMongoCollection, which only checks that the name is not
            // blank; the "$" and "system." checks apply only to create.
            mongoCollection.drop();
            LOGGER.info("collection deleted successfully");
        } catch (MongoAdapterException e) {
            // No need to wrap MongoAdapterException again and again. Just pass it on!
            LOGGER.error("Failed to delete collection " + e.getMessage(), e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("Failed to delete collection " + e.getMessage(), e);
            throw new MongoAdapterException("Failed to delete collection " + e.getMessage(), e);
        }
    }

    /**
     * Validate the supplied collection name
     * 
     * @param collectionName - Name of the collection
     * 
     **/
    private static void validateCollectionName(String collectionName) throws MongoAdapterException {

        // Check null or empty name
        if (StringUtils.isBlank(collectionName)) {
            throw new MongoAdapterException("Collection name cannot be empty");
        }

        // Reserved word check
        if (collectionName.contains("$") || collectionName.contains("system.")) {
            // Collection name should not have "$" or "system. "
            throw new MongoAdapterException("\"$\" and \"system.\" are not allowed in collection name");
        }
    }
}

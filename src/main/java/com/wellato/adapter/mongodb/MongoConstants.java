/*
 * Holds the query-operator keywords and the filter key names that the document controller and the
 * filter generator use to build MongoDB filters and updates.
 */
package com.wellato.adapter.mongodb;

public final class MongoConstants {
    
    private MongoConstants() {
        
    }
    
    /**
     * updateDocument nests the whole incoming document under this key, so only the given fields
     * are overwritten.
     */
    public static final String MONGO_UPDATE_OPERATOR = "$set";
    public static final String MONGO_OR_OPERATOR = "$or";
    public static final String MONGO_AND_OPERATOR = "$and";
    public static final String MONGO_NOT_EQUALS_OPERATOR = "$ne";
    public static final String UNIQUE_ID = "_id";    
    public static final String MONGO_COLLECTION_NAME = "CollectionName";
    
    // Filter Operator Constants
    public static final String MONGO_LESS_THAN_OPERATOR = "$lt";
    public static final String MONGO_GREATER_THAN_OPERATOR = "$gt";
    public static final String MONGO_LESS_THAN_EQUALS_OPERATOR = "$lte";
    public static final String MONGO_GREATER_THAN_EQUALS_OPERATOR = "$gte";
    
    /**
     * fetchDocuments renames this filter key to "_id" before querying.
     */
    public static final String DOCUMENT_ID_NAME = "DocumentId";
   
}

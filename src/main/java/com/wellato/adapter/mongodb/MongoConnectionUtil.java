package com.wellato.adapter.mongodb;

import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.bson.Document;

/**
 * Utilities functions to create a MongoDB Connection to MongoDB Database with
 * given connection properties
 * 
 **/
public final class MongoConnectionUtil {

    // Private Constructor to convert it into pure utility class.

    private MongoConnectionUtil() {

    }
    
    private final static Logger LOGGER = Logger.getLogger(MongoConnectionUtil.class);

    /**
     * Creates a ServerAddress object based on given properties.
     * 
     * @param host of MongoDB Server
     * @param port of MongoDB Server
     * 
     * @return an instance of ServerAddress.
     **/
    public static ServerAddress getServerAddress(String host, int port) {
        if (StringUtils.isEmpty(host)) {
            // Default to localhost
            host = "localhost";
        }
        if (port <= 0) {
            // Default to 27017
            port = ServerAddress.defaultPort();
        }

        return new ServerAddress(host, port);
    }

    /**
     * Creates a MongoCredential object with the supplied username and
     * password.
     * If username and password are empty, null will be returned.
     * 
     * @param mongoConnectionProperties - the custom class for Mongo Connection Properties
     **/
    public static MongoCredential getMongoCredentials(MongoConnectionProperties mongoConnectionProperties) {

        MongoCredential credential = null;
        String username = mongoConnectionProperties.getUsername();
        String password = mongoConnectionProperties.getPassword();
        String dbName = mongoConnectionProperties.getDatabaseName();

        // Both username and password must be non-empty; if either is empty, null is returned and
        // the connection is unauthenticated.
        if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            // The database name becomes the authentication source database for this credential.
            credential = MongoCredential.createCredential(username, dbName, password.toCharArray());
        }

        return credential;
    }

    /**
     * Creates MongoClientOptions.Builder object with the supplied Client
     * Options.
     * 
     * @param mongoConnectionProperties - the custom class for Mongo Connection Properties
     **/
    public static MongoClientOptions.Builder buildClientOptions(MongoConnectionProperties mongoConnectionProperties) {

        // Fixed at 30000 ms regardless of the connection properties.
        final int serverSelectionTimeout = 30000;
        MongoClientOptions.Builder clientOptions = MongoClientOptions.builder();

        // Each timeout or pool value is applied only when it is positive, so zero or a negative
        // value keeps the driver default.
        int connectTimeout = mongoConnectionProperties.getConnectTimeout();
        if (connectTimeout > 0) {
            clientOptions.connectTimeout(connectTimeout);
        }

        int maxWaitTime = mongoConnectionProperties.getMaxWaitTime();
        if (maxWaitTime > 0) {
            clientOptions.maxWaitTime(maxWaitTime);
        }

        int socketTimeout = mongoConnectionProperties.getSocketTimeout();
        if (socketTimeout > 0) {
            clientOptions.socketTimeout(socketTimeout);
        }

        int connectionsPerHost = mongoConnectionProperties.getConnectionsPerHost();
        if (connectionsPerHost > 0) {
            clientOptions.connectionsPerHost(connectionsPerHost);
        }
        
        // Server selection timeout is always fixed.
        clientOptions.serverSelectionTimeout(serverSelectionTimeout);

        return clientOptions;
    }

    /**
     * Gets the MongoDB instance using the managed connection details.
     * 
     * @return An instance of DB
     * @throws MongoAdapterException
     **/
    public static MongoDatabase getMongoDB(MongoConnectionProperties mongoConnectionProperties)
            throws MongoAdapterException {
    	
        LOGGER.debug("Inside getMongoDatabase function");
        // The client comes from the connection properties, so this class never opens or closes
        // connections itself.
        return mongoConnectionProperties.getMongoClient().getDatabase(mongoConnectionProperties.getDatabaseName());
    }

    public static MongoCollection<Document> getMongoCollection(MongoCollectionBean collection, MongoConnectionProperties mongoDBConnectionProperties) throws MongoAdapterException{
        MongoDatabase mongoDatabase = getMongoDB(mongoDBConnectionProperties);
        
        // The database is looked up before the name is checked; a blank name still fails, with
        // "Collection name cannot be empty".
        if (StringUtils.isBlank(collection.getCollectionName())) {
            throw new MongoAdapterException("Collection name cannot be empty");
        }
        
        // getCollection does not check that the collection exists, so later reads and deletes may
        // run against an absent collection.
        return mongoDatabase.getCollection(collection.getCollectionName());
    }
}

package com.wellato.adapter.mongodb;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

/**
 * Connection request parameters that the host hands to every controller method.
 * <br>
 * Zero timeouts and pool size keep the driver defaults; an empty host or a port of zero falls
 * back to localhost:27017.
 * 
 **/
public class MongoConnectionProperties {

    private String host;

    private int port;

    private String databaseName;

    private String username;

    private String password;

    private int connectTimeout;

    private int maxWaitTime;

    private int socketTimeout;

    private int connectionsPerHost;

    /**
     * Cached by getMongoClient; setters called after the first call no longer reach the client it
     * returns.
     */
    private MongoClient mongoClient;

    /**
     * Gets the client for these properties, built on the first call and reused after it.
     * 
     * @return An instance of MongoClient
     **/
    public MongoClient getMongoClient() {
        if (this.mongoClient == null) {
            ServerAddress serverAddress = MongoConnectionUtil.getServerAddress(this.host, this.port);
            // Null unless both username and password are set, and then the client is built without
            // authentication; the database name is used as the credential's source.
            MongoCredential credential = MongoConnectionUtil.getMongoCredentials(this);
            // Only values above zero replace the driver defaults, so zero or a negative timeout
            // keeps the default.
            MongoClientOptions clientOptions = MongoConnectionUtil.buildClientOptions(this).build();
            // Without a username and password the connection is unauthenticated.
            this.mongoClient = credential == null ? new MongoClient(serverAddress, clientOptions)
                    : new MongoClient(serverAddress, credential, clientOptions);
        }
        return this.mongoClient;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabaseName() {
        return this.databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getMaxWaitTime() {
        return this.maxWaitTime;
    }

    public void setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
    }

    public int getSocketTimeout() {
        return this.socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getConnectionsPerHost() {
        return this.connectionsPerHost;
    }

    public void setConnectionsPerHost(int connectionsPerHost) {
        this.connectionsPerHost = connectionsPerHost;
    }
}

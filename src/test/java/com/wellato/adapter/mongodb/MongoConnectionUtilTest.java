/*
 * Calls the three MongoConnectionUtil helpers that MongoConnectionProperties.getMongoClient
 * combines (server address, credential and client options) directly, without any server.
 */
package com.wellato.adapter.mongodb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import org.junit.jupiter.api.Test;

class MongoConnectionUtilTest {

    @Test
    void addressFallsBackToLocalhostAndDefaultPort() {
        // An empty host and port 0 fall back to localhost:27017, and given values pass through
        // unchanged.
        assertEquals(new ServerAddress("localhost", 27017), MongoConnectionUtil.getServerAddress("", 0));
        assertEquals(new ServerAddress("mongo.test", 4000), MongoConnectionUtil.getServerAddress("mongo.test", 4000));
    }

    @Test
    void credentialNeedsBothUsernameAndPassword() {
        // A username alone, or a password alone, yields no credential. With both set, the
        // credential's source is the database name.
        MongoConnectionProperties properties = new MongoConnectionProperties();
        properties.setDatabaseName("admin");
        properties.setUsername("ann");
        assertNull(MongoConnectionUtil.getMongoCredentials(properties));
        properties.setUsername(null);
        properties.setPassword("secret");
        assertNull(MongoConnectionUtil.getMongoCredentials(properties));

        properties.setUsername("ann");
        MongoCredential credential = MongoConnectionUtil.getMongoCredentials(properties);
        assertEquals("ann", credential.getUserName());
        assertEquals("admin", credential.getSource());
        assertArrayEquals("secret".toCharArray(), credential.getPassword());
    }

    @Test
    void onlyPositiveTimeoutsAndPoolSizeAreApplied() {
        MongoConnectionProperties properties = new MongoConnectionProperties();
        // -1 is expected to be ignored like 0, so only positive values replace the driver's
        // defaults.
        properties.setConnectTimeout(-1);
        MongoClientOptions defaults = MongoClientOptions.builder().build();
        MongoClientOptions unset = MongoConnectionUtil.buildClientOptions(properties).build();
        assertEquals(defaults.getConnectTimeout(), unset.getConnectTimeout());
        assertEquals(defaults.getMaxWaitTime(), unset.getMaxWaitTime());
        assertEquals(defaults.getSocketTimeout(), unset.getSocketTimeout());
        assertEquals(defaults.getConnectionsPerHost(), unset.getConnectionsPerHost());
        // 30000 is expected whether or not the other values are set.
        assertEquals(30000, unset.getServerSelectionTimeout());

        properties.setConnectTimeout(1000);
        properties.setMaxWaitTime(2000);
        properties.setSocketTimeout(3000);
        properties.setConnectionsPerHost(4);
        MongoClientOptions set = MongoConnectionUtil.buildClientOptions(properties).build();
        assertEquals(1000, set.getConnectTimeout());
        assertEquals(2000, set.getMaxWaitTime());
        assertEquals(3000, set.getSocketTimeout());
        assertEquals(4, set.getConnectionsPerHost());
        assertEquals(30000, set.getServerSelectionTimeout());
    }
}

package com.wellato.adapter.mongodb;

import com.wellato.adapter.annotations.entity.Entity;
import com.wellato.adapter.annotations.entity.EntityAttribute;
import com.wellato.adapter.annotations.param.PrimaryKey;

/**
 * A Mongo collection as an entity; its only data is the collection name.
 * 
 **/
@Entity
public class MongoCollectionBean {

    /**
     * The host maps this field to the entity attribute named by MONGO_COLLECTION_NAME; as the
     * primary key it alone identifies the collection.
     */
    @EntityAttribute(name = MongoConstants.MONGO_COLLECTION_NAME)
    @PrimaryKey
    private String collectionName;

    public MongoCollectionBean() {
        // Fields are initialized with their default values.
    }

    public MongoCollectionBean(String collectionName) {
        // The name is not checked here: the controller refuses blank names and names with "$" or a
        // "system." prefix.
        this.collectionName = collectionName;
    }

    public String getCollectionName() {
        return this.collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}

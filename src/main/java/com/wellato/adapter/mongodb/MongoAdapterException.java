package com.wellato.adapter.mongodb;

import com.wellato.adapter.exception.DataAdapterException;

import org.apache.log4j.Logger;

/**
 * This class represents a targeted Exception for this Adapter.
 * Use it for preparing custom errors.
 * 
 **/
public class MongoAdapterException extends DataAdapterException {

    private static final long serialVersionUID = 1L;
    
    private static final Logger LOGGER = Logger.getLogger(MongoAdapterException.class);

    /**
     * 
     * Create an Exception for this Data Adapter with given message.
     * <br>
     * 
     * @param message Error message for this exception.
     * 
     **/
	public MongoAdapterException(String message) {
        // Each constructor logs the message as it is built, so a caller that also logs the caught
        // exception writes the same error twice.
        super(message);
        LOGGER.error(message);
    }

    public MongoAdapterException(String message, Throwable exception) {
        super(message, exception);
        LOGGER.error(message, exception);
    }
    
    /**
     * The error code is passed to the parent and also appended to the logged text, for example
     * "Bad name [ErrorCode: E1]".
     */
    public MongoAdapterException(String errorCode, String message) {
        super(errorCode, message);
        LOGGER.error(message + " [ErrorCode: "+errorCode+"]");
    }
}

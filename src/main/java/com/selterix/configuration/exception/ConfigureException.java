package com.selterix.configuration.exception;

/**
 * Thrown when a requested configuration cannot be resolved.
 */
public class ConfigureException extends Exception {

    /**
     * This is fixed; change it only when the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates the exception with the given detail message.
     *
     * @param message the detail message
     */
    public ConfigureException(String message) {
        super(message);
    }
}

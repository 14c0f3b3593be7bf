package com.velrotor.reader.exception;

/**
 * The app's resources or configuration do not set up a feature that was asked for.
 */
public class InvalidConfigurationException extends RuntimeException {

    /**
     * Unchecked, so code that hits a missing setup need not declare it.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }
}

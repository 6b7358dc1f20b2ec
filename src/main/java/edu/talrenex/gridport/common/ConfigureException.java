/*
 * Checked exception with only a message, which gsiLogin throws for unusable settings.
 */
package edu.talrenex.gridport.common;

/**
 * Thrown when GridPort's settings are missing or not usable.
 */
public class ConfigureException extends Exception {

    public ConfigureException(String message) {
        super(message);
    }
}

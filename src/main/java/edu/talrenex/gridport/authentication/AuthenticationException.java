/*
 * Checked exception with only a message, which gsiLogin throws when the MyProxy fetch fails.
 */
package edu.talrenex.gridport.authentication;

/**
 * Thrown when the GridPort repository gives no proxy credential for a user.
 */
public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}

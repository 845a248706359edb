package org.velreren.net.exception;

/**
 * A request could not be authenticated.
 */
public class AuthFailureException extends Exception {
}

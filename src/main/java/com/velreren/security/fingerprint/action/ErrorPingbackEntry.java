/*
 * Empty abstract type that serves only as the result type of ErrorRequestParser.
 */
package com.velreren.security.fingerprint.action;

public abstract class ErrorPingbackEntry {
}

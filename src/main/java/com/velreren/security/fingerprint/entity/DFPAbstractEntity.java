/*
 * Empty abstract class with no members, only a common supertype.
 */
package com.velreren.security.fingerprint.entity;

public abstract class DFPAbstractEntity {
}

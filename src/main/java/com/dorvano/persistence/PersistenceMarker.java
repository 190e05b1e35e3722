/*
 * Empty interface declaring no methods, so implementing it adds no behavior.
 */
package com.dorvano.persistence;

public interface PersistenceMarker { }

package org.brametro.handbook.domain;

/**
 * Handbook security permission interface.
 */
public interface SecPermission {

}

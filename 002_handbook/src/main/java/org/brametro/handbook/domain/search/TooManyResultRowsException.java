/*
 * Thrown when a result holds more rows than the allowed limit.
 */
package org.brametro.handbook.domain.search;

import org.brametro.handbook.HandbookSerialVersionUID;

public class TooManyResultRowsException extends Exception {

    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    private final int limitNbRows;

    public TooManyResultRowsException(final int limitNbRows) {
        super("More than " + limitNbRows + " result rows");
        this.limitNbRows = limitNbRows;
    }

    public int getLimitNbRows() {
        return limitNbRows;
    }

}

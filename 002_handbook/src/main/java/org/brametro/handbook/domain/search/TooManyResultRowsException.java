/*
 * Thrown when a result holds more rows than the allowed limit.
 */
package org.brametro.handbook.domain.search;

public class TooManyResultRowsException extends Exception {

    public static final long serialVersionUID = 3048450144849904170L;

    private final int limitNbRows;

    public TooManyResultRowsException(final int limitNbRows) {
        super("More than " + limitNbRows + " result rows");
        this.limitNbRows = limitNbRows;
    }

    public int getLimitNbRows() {
        return limitNbRows;
    }

}

/*
 * How a TextCriteria pattern is compared with a text column.
 */
package org.brametro.handbook.domain.search;

public enum TextOperator {

    CONTAINS("contains"),
    STARTS_WITH("starts with"),
    ENDS_WITH("ends with"),
    EQUALS("equals");

    private final String descr;

    private TextOperator(final String descr) {
        this.descr = descr;
    }

    public String getDescr() {
        return descr;
    }

}

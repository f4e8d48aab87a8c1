package org.brametro.tools;

/**
 * Gives the text of a value when a table is copied or exported.
 */
public interface ClipboardRenderer {

    String getClipboardStr(Object value);
}

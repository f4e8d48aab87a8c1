/*
 * Signals a failed database connection as a checked exception, so callers must catch or declare
 * it; the second constructor keeps the underlying cause for the stack trace.
 */
package org.brametro.handbook.domain.connection;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Checked connection failure; see {@link DBConnectionUnckeckedException} for the unchecked twin.
 */
public class DBConnectionException extends Exception
{
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    public DBConnectionException(String message)
    {
        super(message);
    }

    public DBConnectionException(String message, Throwable cause)
    {
        super(message, cause);
    }

}

/*
 * Unchecked wrapper with a message and a cause. RemoteHttpClient throws it for failed calls, and
 * sendHello turns it back into a checked DBConnectionException.
 */
package org.brametro.handbook.domain.connection;

import org.brametro.handbook.HandbookSerialVersionUID;

/**
 * Unchecked wrapper for connection failures.
 */
public class DBConnectionUnckeckedException extends RuntimeException
{
    public static final long serialVersionUID = HandbookSerialVersionUID.SERIAL_VERSION_UID;

    public DBConnectionUnckeckedException(String message, Throwable cause)
    {
        super(message, cause);
    }

}

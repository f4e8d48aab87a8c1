package org.brametro.handbook.domain.connection;

/**
 * Unchecked wrapper for connection failures.
 */
public class DBConnectionUnckeckedException extends RuntimeException
{
    public static final long serialVersionUID = 3048450144849904170L;

    public DBConnectionUnckeckedException(String message, Throwable cause)
    {
        super(message, cause);
    }

}

package org.brametro.handbook.domain.connection;

/**
 * Checked connection failure; see {@link DBConnectionUnckeckedException} for the unchecked twin.
 */
public class DBConnectionException extends Exception
{
    public static final long serialVersionUID = 3048450144849904170L;

    public DBConnectionException(String message)
    {
        super(message);
    }

    public DBConnectionException(String message, Throwable cause)
    {
        super(message, cause);
    }

}

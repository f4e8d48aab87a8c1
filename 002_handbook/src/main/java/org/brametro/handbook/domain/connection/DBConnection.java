/*
 * Base type for one data source connection. It holds the parameters it was built from and reads
 * its label and URL from them. Subclasses supply close() and hello(), which DBConnectionManager
 * uses to test and release connections.
 */
package org.brametro.handbook.domain.connection;

public abstract class DBConnection
{
    public static final String URL_JDBC         = "jdbc:";
    public static final String URL_JDBC_HISTORY = "hist:jdbc:";
    public static final String URL_HTTP         = "http:";
    public static final String URL_HTTPS        = "https:";
    public static final String URL_MUX          = "mux:";
    
    private final DBConnectionParameters params;

    public DBConnection(DBConnectionParameters params)
    {
        this.params = params;
    }

    public String getLabel()
    {
        return this.params.getLabel();
    }

    public String getUrl()
    {
        return this.params.getUrl();
    }

    public abstract void close();

    /**
     * @return A String identifying the data source.
     */
    public abstract String hello() throws DBConnectionException;

}

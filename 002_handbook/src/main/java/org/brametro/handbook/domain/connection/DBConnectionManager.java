/*
 * Loads named connection definitions from two property sources, keeps one current connection and
 * tells observers when it changes. initialize reads an optional developer file in the user's home
 * directory and then the factory resource bundle. It turns every dbN.label key and its dbN.*
 * siblings into a DBConnectionParameters entry, then tries the labels in load order until one
 * connection answers hello(). connect later swaps the current connection for another label, and
 * only connect notifies observers. Subclasses pick the developer file name and build concrete
 * connections through buildConnection.
 */
package org.brametro.handbook.domain.connection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public abstract class DBConnectionManager<ConnImpl extends DBConnection> extends Observable
{
    private static final Logger logger = Logger.getLogger(DBConnectionManager.class);

    /**
     * Base name passed to ResourceBundle.getBundle; if no such bundle exists, initialize throws
     * MissingResourceException.
     */
    private final String factoryDatabasesResourceBundle;
    private static final String KEY_PREFIX       = "db";
    private static final String KEY_LABEL_SUFFIX = ".label";

    /**
     * Parameters by label. A label defined in both sources keeps the entry parsed last, which is
     * the factory one.
     */
    private final Map<String, DBConnectionParameters> availableParametersMap;
    /**
     * Labels in load order: developer file first, each source in sorted key order. initialize
     * tries connections in this order.
     */
    private final List<String> availableLabelsList;

    /**
     * Null until a connection succeeds. connect closes the one it replaces; shutdown closes it but
     * leaves the reference set.
     */
    private ConnImpl currentConnection;

    /**
     * HTML log of each attempt made by initialize. It is only appended to, never cleared, and
     * getHtmlMessages returns it.
     */
    private final StringBuilder sbMessages;

    protected DBConnectionManager(String factoryDatabasesResourceBundle)
    {
        super();
        this.factoryDatabasesResourceBundle = factoryDatabasesResourceBundle;
        this.availableParametersMap = new HashMap<>();
        this.availableLabelsList = new ArrayList<>();
        this.sbMessages = new StringBuilder();
    }

    @Override
    public synchronized void addObserver(Observer o)
    {
        logger.debug("addObserver(" + o.getClass() + ")");
        super.addObserver(o);
    }

    @Override
    public synchronized void deleteObserver(Observer o)
    {
        logger.debug("deleteObserver(" + o.getClass() + ")");
        super.deleteObserver(o);
    }

    @Override
    public synchronized void deleteObservers()
    {
        logger.debug("deleteObservers()");
        super.deleteObservers();
    }

    protected abstract String getDevelPropertiesFileName();

    /**
     * @return A meaningful information message about the first data source
     *         connected to.
     */
    public String initialize()
    {
        // The developer file is optional and is read before the factory bundle, so its connections
        // are tried first.
        Path databasesFile = Paths.get(System.getProperty("user.home"), this.getDevelPropertiesFileName());
        if (Files.exists(databasesFile))
        {
            logger.info("Load " + databasesFile.toAbsolutePath());
            // An IOException while reading this file is only logged, and the factory bundle is
            // still loaded afterwards.
            try (InputStream is = Files.newInputStream(databasesFile))
            {
                PropertyResourceBundle prb = new PropertyResourceBundle(is);
                this.parseResourceBundle(prb);
            } catch (IOException e)
            {
                logger.error("initialize", e);
            }
        }
        else
        {
            logger.info("No file " + databasesFile.toAbsolutePath());
        }
        logger.info("Load " + this.factoryDatabasesResourceBundle + ".properties");
        ResourceBundle resource = ResourceBundle.getBundle(this.factoryDatabasesResourceBundle);
        this.parseResourceBundle(resource);
        logger.info("Loaded " + this.availableParametersMap.size() + " connections");

        // Stays null when there are no labels or none answers, so the caller gets null in that
        // case.
        String helloAnswer = null;
        for (String label : this.availableLabelsList)
        {
            DBConnectionParameters params = this.availableParametersMap.get(label);
            logger.info("Try connection to " + params.getUrl());
            this.sbMessages.append("<b>Try connection to ").append(params.getUrl()).append("</b><br>");

            try
            {
                // The connection is stored before hello() is called so that the catch block can
                // close it when hello() fails.
                this.currentConnection = this.openConnection(label);
                helloAnswer = this.currentConnection.hello();
                logger.info("Connected to " + params.getUrl());
                this.sbMessages.append("Connected to ").append(params.getUrl()).append("<br>");

                // The first success wins, and later labels are never opened.
                break;
            } catch (Throwable t)
            {
                // Any Throwable counts as a failed attempt, including runtime errors from
                // buildConnection. Its cause, when present, is appended in parentheses to the
                // message.
                String exceptionStr = t.toString();
                if (t.getCause() != null)
                {
                    exceptionStr += " (" + t.getCause() + ")";
                }
                logger.info("Cannot connect to " + params.getUrl() + " : " + exceptionStr);
                this.sbMessages.append("Cannot connect to ").append(params.getUrl()).append(" : ").append(exceptionStr)
                               .append("<br>");
                if (this.currentConnection != null)
                {
                    this.currentConnection.close();
                }
                // Reset so the next label starts with no connection, and a final failure leaves
                // none current.
                this.currentConnection = null;
            }
        }

        return helloAnswer;
    }

    public String getHtmlMessages()
    {
        return this.sbMessages.toString();
    }

    public List<String> getAvailableConnectionsLabels()
    {
        // Returns the internal list itself, not a copy, so callers see labels added by a later
        // initialize.
        return this.availableLabelsList;
    }

    public ConnImpl getCurrentConnection()
    {
        return this.currentConnection;
    }

    public void shutdown()
    {
        logger.info("Shutdown");
        // The reference is kept, so getCurrentConnection still returns the closed connection
        // afterwards.
        if (this.currentConnection != null)
        {
            this.currentConnection.close();
        }
    }

    public String connect(String label) throws DBConnectionException
    {
        logger.info("Connect " + label);
        // Same label as the current connection: there is no reconnection and no observer
        // notification, and null is returned.
        if ((this.currentConnection != null) && (this.currentConnection.getLabel().compareTo(label) == 0))
        {
            return null; // Nothing to do
        } else
        {
            // An unknown label fails here with DBConnectionException before the current connection
            // is touched.
            ConnImpl newConnection = this.openConnection(label);
            String helloAnswer;
            try
            {
                helloAnswer = newConnection.hello();  // Test before closing current connection
            } catch (Throwable t)
            {
                // The new connection is closed and the original exception is rethrown, so the
                // current connection stays open and unchanged.
                newConnection.close();
                throw t;
            }
            
            if (this.currentConnection != null)
            {
                this.currentConnection.close();
                this.currentConnection = null;
            }
            logger.info("Connected to " + label);
            this.currentConnection = newConnection;
            // Without setChanged, notifyObservers does nothing. Observers receive no argument and
            // must read getCurrentConnection.
            setChanged();
            notifyObservers();
            return helloAnswer;
        }
    }

    protected ConnImpl openConnection(String label) throws DBConnectionException
    {
        DBConnectionParameters params = this.availableParametersMap.get(label);
        if (params == null)
        {
            throw new DBConnectionException("No connection [" + label + "]");
        }
        return this.buildConnection(params);
    }

    protected abstract ConnImpl buildConnection(DBConnectionParameters params) throws DBConnectionException;

/*-----------------------------------------------------------------------*\
 |                        Properties file parsing                        |
\*-----------------------------------------------------------------------*/

    private void parseResourceBundle(ResourceBundle resource)
    {
        // Keys are sorted as strings, so 'db10.label' comes before 'db2.label', and that order
        // fixes the label list.
        SortedSet<String> sortedKeys = new TreeSet<>(Collections.<String> list(resource.getKeys()));

        for (String key : sortedKeys)
        {
            // Only label keys start a definition. A key such as 'dbx.label' also passes this test
            // and then ends in the NumberFormatException branch.
            if ((key.startsWith(KEY_PREFIX)) && (key.endsWith(KEY_LABEL_SUFFIX)))
            {
                String label = resource.getString(key);
                int iDot = key.indexOf('.');
                String keyRadical = "";
                try
                {
                    // Takes the text between 'db' and the first dot and normalises it through int.
                    // For example, 'db01.label' gives 1 and radical 'db1', so properties are then
                    // read from the 'db1.*' keys. 'db.label' gives an empty string and is logged
                    // as unparsable.
                    String iDBStr = key.substring(KEY_PREFIX.length(), iDot);
                    int iDB = Integer.parseInt(iDBStr);
                    keyRadical = KEY_PREFIX + Integer.toString(iDB);
                    DBConnectionParameters newParameters = new DBConnectionParameters(label);
                    this.parseResourceBundleLoadProperties(newParameters, resource, keyRadical);
                    // The label is registered only after all its properties have been read. A
                    // failure skips this label, and parsing goes on with the next key.
                    this.availableParametersMap.put(label, newParameters);
                    this.availableLabelsList.add(label);
                } catch (MissingResourceException e)
                {
                    logger.error("Missing value for key " + keyRadical);
                } catch (NumberFormatException e)
                {
                    logger.error("Cannot parse value for key " + key, e);
                }

            }
        }
    }

    private void parseResourceBundleLoadProperties(
            DBConnectionParameters params,
            ResourceBundle resource,
            String keyRadical)
    {
        Enumeration<String> keys = resource.getKeys();
        while (keys.hasMoreElements())
        {
            String key = keys.nextElement();
            // Match "db1.xxx" but not "db10.xxx"
            if (key.startsWith(keyRadical + "."))
            {
                int iDot = key.indexOf('.');
                // The property name is everything after the first dot: 'db1.url' gives 'url', and
                // 'db1.label' itself is stored as 'label'.
                String propertyName = key.substring(iDot+1);
                String propertyValue = resource.getString(key);
                params.setValue(propertyName, propertyValue);
            }
        }
    }
}

package org.brametro.handbook.domain.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * The named values of one connection of the databases bundle ("dbN.name=value"): its label, its
 * "url", and whatever else the manager's buildConnection reads (user, password...).
 */
public class DBConnectionParameters
{
    private static final String KEY_URL = "url";

    private final String label;
    private final Map<String, String> values;

    public DBConnectionParameters(String label)
    {
        this.label = label;
        this.values = new HashMap<>();
    }

    public String getLabel()
    {
        return this.label;
    }

    public void setValue(String name, String value)
    {
        this.values.put(name, value);
    }

    /**
     * @return null if no such value
     */
    public String getValue(String name)
    {
        return this.values.get(name);
    }

    public String getUrl()
    {
        return this.values.get(KEY_URL);
    }

}

/*
 * Immutable holder for HTTP proxy settings. The no-argument constructor gives a "no proxy" value.
 * The four-argument constructor gives a proxy host and port, with an optional username and
 * password. Inputs are canonicalized before they are checked: blank strings and empty arrays
 * become null. The constructor then rejects a missing host or an out-of-range port, so whenever
 * isUseProxy is true the host is set. toString reports the password only by its length.
 */
package org.brametro.handbook.app.gui;

/**
 * Encapsulation of proxy settings. Username/password is optional - set to null
 * if not desired.
 */
public class ProxySettings {
    private final boolean useProxy;
    private final String host;
    private final int port;
    private final String username;
    private final char[] password;

    public ProxySettings() {
        this.useProxy = false;
        this.host = null;
        // -1 marks "no port" in the no-proxy value, and the getters return these nulls and -1 when
        // isUseProxy is false.
        this.port = -1;
        this.username = null;
        this.password = null;
    }

    public ProxySettings(String host, int port, String username, char[] password) {
        // Canonicalize
        host = canonical(host);
        username = canonical(username);
        password = canonical(password);

        // Check params meet minimum reqs
        if (host == null)
            throw new IllegalArgumentException("host is null or empty");

        // The accepted range is 0 through 65536 inclusive, so 3128 passes while -1 or 70000 throw.
        if (port < 0 || port > 65536)
            throw new IllegalArgumentException("Illegal port : " + port);

        // We're good to go
        this.useProxy = true;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    private static String canonical(String s) {
        if (s==null) return s;
        // For example, " proxy " becomes "proxy", and "   " becomes null.
        s = s.trim();
        return (s.length()<=0) ? null : s;
    }
    private static char[] canonical(char[] s) {
        if (s==null) return s;
        // The characters are not trimmed, so only a zero-length array becomes null, and any other
        // array is kept as the same instance.
        return (s.length<=0) ? null : s;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (useProxy) {
            sb.append("host=").append(host);

            sb.append(" port=").append(port);

            if (username != null)
                sb.append(" username=").append(username);

            // Only the length is appended, so the characters are not written out; for example
            // {'a','b','c'} gives "password.length=3".
            if (password != null)
                sb.append(" password.length=").append(password.length);
        } else {
            sb.append("no proxy");
        }

        return sb.toString();
    }

    /**
     * Flag for if proxy is to be used. If true, then host and port are set.
     */
    public boolean isUseProxy() {
        return useProxy;
    }

    /**
    * The proxy host.
     * Guaranteed non-null and non empty when a proxy is used.
    */
    public String getHost() {
        return host;
    }

   /**
    * Proxy port.
     * Guaranteed to be in the range 0.. 65536, inclusive, when a proxy is used.
    */
    public int getPort() {
        return port;
    }

    /**
     * Proxy username. Null if no username has been set.
     */
    public String getUsername() {
        return username;
    }

    /**
     *
     * @return Proxy authorization password. Null if not set.
     */
    public char[] getPassword() {
        return password;
    }
}

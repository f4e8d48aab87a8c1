/*
 * Supplies credentials to Java's network layer for proxy and server authentication through one
 * shared instance. installForProxy and installForServer each enable one requestor type, and only
 * the first of the two registers the instance as the JVM-wide default. When the JDK asks for
 * credentials, getPasswordAuthentication routes by requestor type: proxy credentials come from
 * system properties, server credentials come from a user dialog, and any type not enabled gets
 * null.
 */
package org.brametro.handbook.app.gui;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * A simple Authenticator for HandbookApplication.
 * It opens a JDialog to enter a username and a password.
 * It should be installed by the application.
 * It is a singleton so that installForProxy() and installForServer()
 * won't conflict.
 *  
 * 
 */
public class HandbookAuthenticator extends Authenticator {

    /** The logger */
    private static final Logger logger = Logger.getLogger(HandbookAuthenticator.class);
    
    /**
     * Lazy initialization policy.
     */
    private static class LazyHolder {
        /**
         * Holder-class idiom: the instance is created when getInstance first touches LazyHolder,
         * and class initialization guarantees this happens exactly once.
         */
        private static final HandbookAuthenticator INSTANCE = new HandbookAuthenticator();
    }
    
    /**
     * volatile lets the unlocked reads in the install methods and in getPasswordAuthentication see
     * flags that another thread set under the lock.
     */
    private volatile boolean installedForProxy = false;
    private volatile boolean installedForServer = false;


    /**
     * private constructor.
     */
    private HandbookAuthenticator() {
    }
    
    
    /**
     * Retrieves the unique instance of HandbookAuthenticator
     * @return the unique instance of HandbookAuthenticator
     */
    private static HandbookAuthenticator getInstance() {
        return LazyHolder.INSTANCE;
    }
    
    
    /**
     * Installs the Authenticator for Proxy (if no previous installation was done).
     * @return true is all ok
     */
    public static boolean installForProxy() {
        return getInstance().installForProxyImpl();
    }
        
    
    /**
     * Installs the Authenticator for Server.
     * @return true is all ok
     */
    public static boolean installForServer() {
        return getInstance().installForServerImpl();
    }
        
    
    /**
     * Installs the Authenticator for proxy. 
     * If already installed for proxy, does nothing.
     * If already installed for server, only enables proxy authentication.
     * @return true is all ok 
     */
    private boolean installForProxyImpl() {
        // The unlocked check skips the lock once proxy mode is enabled. The re-check inside the
        // lock ensures setDefault runs at most once, even when both install methods race.
        if (!installedForProxy) {
            synchronized(this) {
                boolean ok=true;
                // check that we have not already called setDefault()
                // with another instance of HandbookAuthenticator !
                if (!installedForProxy && !installedForServer) {
                    ok=install();
                }
                // Set regardless of install()'s outcome; a false result is reported only to this
                // first call.
                installedForProxy=true;
                return ok;
            }
        } else {
            return true;
        }
    }

    
    /**
     * Installs the Authenticator for server. 
     * If already installed for server, does nothing.
     * If already installed for proxy, only enables server authentication.
     * @return true is all ok 
     */
    private boolean installForServerImpl() {
        if (!installedForServer) {
            synchronized(this) {
                boolean ok=true;
                // check that we have not already called setDefault()
                // with another instance of HandbookAuthenticator !
                if (!installedForProxy && !installedForServer) {
                    ok=install();
                }
                // Mirrors the proxy path: whichever install method runs first registers the
                // instance, and the other only turns on its own flag.
                installedForServer=true;
                return ok;
            }
        } else {
            return true;
        }
    }

    
    /**
     * Installs ourselves as active Authenticator
     * @return true is all ok
     */
    private boolean install() {
        try {
            logger.debug("Install Authenticator");
            // Replaces any Authenticator already registered in the JVM. A security manager may
            // refuse this, which is reported as false.
            setDefault(this);
            return true;
        }
        catch (SecurityException e) {
            logger.error("Cannot install Authenticator (SecurityException)", e);
            return false;
        }
        catch (RuntimeException e) {
            logger.error("Install Authenticator failed", e);
            return false;
        }
    }


    /* (non-Javadoc)
     * @see java.net.Authenticator#getPasswordAuthentication()
     */
    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Returning null makes the JDK continue without credentials, so a requestor type that was
        // not enabled never receives any.
        if (getRequestorType()==Authenticator.RequestorType.PROXY) {
            return installedForProxy ? getPasswordAuthentication_forProxy() : null;
        } else if (getRequestorType()==Authenticator.RequestorType.SERVER) {
            return installedForServer ? getPasswordAuthentication_forServer() : null;
        } else {
            // Any other requestor type is logged and answered with null.
            logger.warn("getPasswordAuthentication() called with getRequestorType()=" + getRequestorType());
            return null;
        }
    }


    /**
     * Retrieves login/password for proxy
     * @return the retrieved login/password
     */
    private PasswordAuthentication getPasswordAuthentication_forProxy() {
        // Property names are built from the lower-cased protocol. For example, a request over
        // "HTTP" reads http.proxyHost, http.proxyPort, http.proxyUser and http.proxyPassword; the
        // port defaults to "80" and the others to empty strings.
        final String prot = getRequestingProtocol().toLowerCase();
        final String host = System.getProperty(prot + ".proxyHost", "");
        final String port = System.getProperty(prot + ".proxyPort", "80");
        final String user = System.getProperty(prot + ".proxyUser", "");
        final String password = System.getProperty(prot + ".proxyPassword", "");
        // Credentials go only to the configured proxy. For example, http.proxyHost=Proxy.local
        // with http.proxyPort=8080 matches a request from host "proxy.local" on port 8080, while
        // any other host or port gets null. A non-numeric port property makes parseInt throw
        // NumberFormatException.
        if (getRequestingHost().equalsIgnoreCase(host) && 
            Integer.parseInt(port) == getRequestingPort()) {
            return new PasswordAuthentication(user, password.toCharArray());
        } else {
            return null;
        }
    }


    /**
     * Retrieves login/password for server
     * Each of these methods return information that identifies different aspects of the entity that is requesting authentication.
     * Typically for Authenticators installed by HTTP protocol handlers, this will be the hostname and port number of the server requesting authentication.
     * @return the retrieved login/password
     */
    private PasswordAuthentication getPasswordAuthentication_forServer() {
        final String realm = getRequestingPrompt();
        final String host = getRequestingHost();
        final int port = getRequestingPort();
        final String protocol = getRequestingProtocol();
        final String scheme = getRequestingScheme();
        final InetAddress ip = getRequestingSite();
        final URL url = getRequestingURL();
        final RequestorType requestorType = getRequestorType();

        // Logs the request details, but no credentials, before the dialog opens; a missing host or
        // address prints as "<?>".
        logger.info(String.format("Prompt user for credentials : type=%s prompt=%s host=%s port=%d protocol=%s scheme=%s ip=%s url=%s",
                requestorType.name(), realm, (host == null ? "<?>" : host), port, protocol, scheme, (ip == null ? "<?>" : ip.toString()), url));
        
        String hostDescr;
        if (url != null) {
            final StringBuilder sb = new StringBuilder();
            sb.append(url.getProtocol()).append("://");
            sb.append(url.getHost());
            if (url.getPort() >= 0) {
                sb.append(':').append(url.getPort());
            }
            hostDescr = sb.toString();
        } else if (host == null && ip == null) {
            hostDescr = "NEA server";
        } else {
            // Without a URL, the description combines the requesting protocol with the host name,
            // or with the address when no name is known.
            final StringBuilder sb = new StringBuilder();
            sb.append(protocol).append("://");
            if (host != null) {
                sb.append(host);
            } else {
                sb.append(ip);
            }
            hostDescr = sb.toString();
        }
        // The realm prompt and the host description are passed to the dialog, and its result is
        // returned as-is.
        return HandbookAuthenticatorDialog.prompt(realm, hostDescr);
    }
}

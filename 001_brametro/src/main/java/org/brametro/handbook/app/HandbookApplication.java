package org.brametro.handbook.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.brametro.handbook.Versions;
import org.brametro.handbook.app.gui.GenericBox;
import org.brametro.handbook.app.gui.HandbookAuthenticator;
import org.brametro.handbook.app.gui.MessageBox;
import org.brametro.handbook.app.gui.NoConnectionBox;
import org.brametro.handbook.app.gui.SplashBox;
import org.brametro.handbook.cases.CasesVersions;
import org.brametro.handbook.connection.HandbookDBConnectionManager;
import org.brametro.settings.Settings;
import org.brametro.tools.Frames;

/**
 * Starts the handbook client: logging, error handler, versions, the user's settings, the proxy
 * and the authenticator, then connects to the first data source that answers (behind a splash
 * box) and opens the main window, or the "no connection" box when none answers.
 * <p>
 * The tab panels are built by reflection with only a StatusBarInterface, so this class holds the
 * application context statically.
 */
public class HandbookApplication {

    private static final Logger logger = Logger.getLogger(HandbookApplication.class);

    private static final String MESSAGES_BUNDLE_NAME = "org.brametro.handbook.app.messages";
    private static final String SETTINGS_DEFAULTS_RESOURCE = "/org/brametro/handbook/app/settings-defaults.properties";
    private static final String LOG4J_RESOURCE = "log4j.properties";

    private static Versions versions;
    private static Settings settings;
    private static HandbookDBConnectionManager connectionManager;
    /**
     * What the data source answered when the application connected to it.
     */
    private static String startupHelloAnswer;

    private HandbookApplication() {
    }

    public static Versions getVersions() {
        return versions;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static HandbookDBConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public static String getMessagesBundleName() {
        return MESSAGES_BUNDLE_NAME;
    }

    public static String getStartupHelloAnswer() {
        return startupHelloAnswer;
    }

    public static void main(String[] args) throws InterruptedException, InvocationTargetException {
        PropertyConfigurator.configure(HandbookApplication.class.getResource(LOG4J_RESOURCE));
        versions = new CasesVersions();
        HandbookErrorHandler.errorHandler = new HandbookErrorHandler(versions.getAppName());
        logger.info("Start " + versions.getAppName() + " " + versions.getVersionSource());

        // The settings file changes name with the settings version, so an older file is left alone.
        settings = new Settings(new File(System.getProperty("user.home"),
                ".brametro-handbook-settings-" + versions.getVersionSettings() + ".properties"),
                SETTINGS_DEFAULTS_RESOURCE);
        Frames.setSettings(new HandbookNeaToolsSettingsImplementation(settings));

        applyProxySettings();
        HandbookAuthenticator.installForProxy();
        HandbookAuthenticator.installForServer();

        connectionManager = new HandbookDBConnectionManager();

        final SplashBox[] splashBox = new SplashBox[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                splashBox[0] = new SplashBox(versions, MESSAGES_BUNDLE_NAME, settings);
                splashBox[0].setVisible(true);
            }
        });

        // Connecting may take long (network, creation of the sample database): not on the event
        // thread, which keeps the splash box painted.
        startupHelloAnswer = connectionManager.initialize();
        logger.info("Data source: " + startupHelloAnswer);

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                splashBox[0].dispose();
                if (connectionManager.getCurrentConnection() == null) {
                    showNoConnectionBox();
                } else {
                    showMainFrame();
                }
            }
        });
    }

    /**
     * Copies the proxy saved by the "no connection" box to the system properties that the JDK and
     * HandbookAuthenticator read, for http and https.
     */
    private static void applyProxySettings() {
        if (!settings.hasValue("http.proxy.host") || !settings.hasValue("http.proxy.port")) {
            return;
        }
        final String host = settings.getString("http.proxy.host").trim();
        final String port = settings.getString("http.proxy.port").trim();
        if (host.length() == 0 || port.length() == 0) {
            return;
        }
        logger.info("Use proxy " + host + ":" + port);
        for (String protocol : new String[] { "http", "https" }) {
            System.setProperty(protocol + ".proxyHost", host);
            System.setProperty(protocol + ".proxyPort", port);
            if (settings.hasValue("http.proxy.username")) {
                System.setProperty(protocol + ".proxyUser", settings.getString("http.proxy.username"));
            }
            if (settings.hasValue("http.proxy.password")) {
                System.setProperty(protocol + ".proxyPassword", settings.getString("http.proxy.password"));
            }
        }
    }

    private static void showNoConnectionBox() {
        try {
            final NoConnectionBox box = new NoConnectionBox(versions, MESSAGES_BUNDLE_NAME, settings,
                    connectionManager.getHtmlMessages());
            // Closing the box, by its Exit button or its window, ends the program.
            box.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    System.exit(0);
                }
            });
            box.setVisible(true);
        } catch (Throwable t) {
            HandbookErrorHandler.errorHandler.catchError(t);
        }
    }

    private static void showMainFrame() {
        try {
            final HandbookMainFrame mainFrame = new HandbookMainFrame(versions, settings);
            mainFrame.setVisible(true);
            final MessageBox startupBox = new MessageBox(versions, MESSAGES_BUNDLE_NAME, settings,
                    GenericBox.MESSAGE_STARTUP, true);
            startupBox.setVisible(true);
        } catch (Throwable t) {
            HandbookErrorHandler.errorHandler.catchError(t);
        }
    }
}

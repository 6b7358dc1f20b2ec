/*
 * Fetches a proxy credential from a MyProxy server whose host, port and lifetime come from
 * gridport.properties at the classpath root. gsiLogin reads the file anew on every call, converts
 * the lifetime from hours to seconds and keeps the returned credential for getCredential. A
 * missing file, a missing setting or a number that won't parse raises ConfigureException. A
 * MyProxy failure raises AuthenticationException. Because the assignment happens only after get
 * returns, a failed call leaves any earlier credential in place.
 */
package edu.talrenex.gridport.authentication;

import edu.talrenex.gridport.common.ConfigureException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.globus.myproxy.MyProxy;
import org.globus.myproxy.MyProxyException;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/**
 * Logs a user in against the GridPort repository, a MyProxy server named in GridPort's settings
 * file, and keeps the proxy credential it gives.
 */
public class Authentication {

    /**
     * The leading slash makes getResourceAsStream look at the classpath root rather than this
     * class's package directory.
     */
    private static final String SETTINGS = "/gridport.properties";
    /**
     * Multiplies the hour-based repository.lifetime setting into the seconds MyProxy expects.
     */
    private int SECS_PER_HOUR = 3600;
    private GSSCredential credential = null;

    /**
     * Fetches a proxy credential for the user from the GridPort repository.
     *
     * @param username the user name in the repository
     * @param passphrase the user's pass phrase in the repository
     * @param portalUsername the user's name in the portal; it has no part in the login
     * @throws ConfigureException if the settings file or one of its values is missing or not usable
     * @throws AuthenticationException if the repository gave no proxy credential
     */
    public void gsiLogin(String username, String passphrase, String portalUsername)
        throws ConfigureException, IOException, AuthenticationException, GSSException {

        Properties settings = new Properties();
        // Try-with-resources accepts a null resource and skips closing it, so the null check can
        // sit inside the block.
        try (InputStream in = Authentication.class.getResourceAsStream(SETTINGS)) {
            if (in == null) {
                throw new ConfigureException("GridPort settings file " + SETTINGS + " not found");
            }
            // A read error from load leaves gsiLogin as the declared IOException, not as
            // ConfigureException.
            settings.load(in);
        }
        String hostname = setting(settings, "repository.hostname");
        int port;
        int lifetime;
        try {
            port = Integer.parseInt(setting(settings, "repository.port"));
            // For example, repository.lifetime=12 gives 12 * 3600 = 43200 seconds. A value above
            // 596523 hours exceeds the int range and wraps.
            lifetime = Integer.parseInt(setting(settings, "repository.lifetime")) * SECS_PER_HOUR;
        } catch (NumberFormatException e) {
            throw new ConfigureException("GridPort setting is not a number: " + e.getMessage());
        }
        try {
            // The assignment runs only if get returns, so the field changes only on success.
            credential = new MyProxy(hostname, port).get(username, passphrase, lifetime);
        } catch (MyProxyException | IllegalArgumentException e) {
            // MyProxy refuses a pass phrase shorter than it allows with an IllegalArgumentException
            throw new AuthenticationException("Could not get a proxy from " + hostname + ":" + port
                                              + " for " + username + ": " + e.getMessage());
        }
    }

    /**
     * Returns the trimmed value, so " 7512 " parses as 7512. A value that is only whitespace
     * counts as missing.
     */
    private String setting(Properties settings, String name) throws ConfigureException {
        String value = settings.getProperty(name);
        if (value == null || value.trim().isEmpty()) {
            throw new ConfigureException("GridPort setting " + name + " is missing");
        }
        return value.trim();
    }

    /**
     * @return the proxy credential of the last login, or null before one succeeded
     */
    public GSSCredential getCredential() {
        return credential;
    }
}

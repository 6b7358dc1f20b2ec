package org.evlavio.security.modules;

import java.util.ArrayList;

import org.globus.myproxy.MyProxy;
import org.globus.myproxy.MyProxyException;
import org.gridlab.gridsphere.portlet.PortletLog;
import org.gridlab.gridsphere.portlet.User;
import org.gridlab.gridsphere.portlet.impl.SportletLog;
import org.gridlab.gridsphere.portlet.service.spi.PortletServiceFactory;
import org.gridlab.gridsphere.portlet.service.spi.impl.SportletServiceFactory;
import org.gridlab.gridsphere.services.core.security.auth.AuthenticationException;
import org.gridlab.gridsphere.services.core.security.auth.modules.LoginAuthModule;
import org.gridlab.gridsphere.services.core.security.auth.modules.impl.BaseAuthModule;
import org.gridlab.gridsphere.services.core.security.auth.modules.impl.descriptor.AuthModuleDefinition;
import org.gridlab.gridsphere.services.core.security.password.PasswordManagerService;
import org.gridlab.gridsphere.services.core.user.LoginService;
import org.gridlab.gridsphere.services.core.user.UserSessionManager;
import org.ietf.jgss.GSSCredential;

import xportlets.proxymanager.ProxyManager;
import xportlets.proxymanager.ProxyStorageException;

/**
 * Authenticates a user against more than one MyProxy repository.
 * Assumptions are that the user will have the same username and password for each.
 * This module tries, in order, to get a proxy credential for up to a set number of repositories.
 * Currently set to work with two, however, this can be changed to allow for a different number.
 */
public class MyProxyAuthModule extends BaseAuthModule implements LoginAuthModule {

    private PasswordManagerService passwordManager = null;
    private UserSessionManager sessionManager = null;
    private LoginService loginService = null;
    /**
     * The lifetime attributes are read as hours and multiplied by this value, so "12" becomes
     * 43200 seconds.
     */
    private int SECS_PER_HOUR = 3600;
    private int SECS_PER_MIN = 60;
    private String ERROR = "error";
    private PortletLog log = SportletLog.getInstance(MyProxyAuthModule.class);

    /**
     * Creates an instance of this authentication module with the required properties.
     *
     * @param moduleDef the authentication module definition
     */
    public MyProxyAuthModule(AuthModuleDefinition moduleDef) {
        super(moduleDef);
        PortletServiceFactory factory = SportletServiceFactory.getInstance();
        try {
            passwordManager = (PasswordManagerService) factory.createPortletService(PasswordManagerService.class, null, true);

        } catch (Exception e) {
            log.error("Unable to get instance of password manager service!", e);
        }
    }

    /**
     * The authentication method for this module.
     *
     * @param user the <code>User</code> to login
     * @param password the password of the User
     * @throws AuthenticationException if the credentials of the user could not be authenticated
     */
    public void checkAuthentication(User user, String password) throws AuthenticationException  {

        log.debug("In SSOGridAuthModule checkAuthentication");

        PortletServiceFactory factory = SportletServiceFactory.getInstance();

        try {
            loginService = (LoginService) factory.createUserPortletService(LoginService.class, user, null, false);
            log.info("Got login service!");
        } catch (Exception e) {
            log.error("Unable to get a login service!", e);
        }

        String NULL_PASSWORD = "A password was not provided";

        if (password == null) {
            log.debug(NULL_PASSWORD);
            AuthenticationException ex = new AuthenticationException(NULL_PASSWORD);
            ex.putInvalidParameter("password", NULL_PASSWORD);
            throw ex;
        }

        // These three lists run in parallel, so index i holds the host, port and lifetime of one
        // repository. A further repository needs hostnameN, portN and lifetimeN added to all three
        // lists.
        ArrayList hostnames = new ArrayList();
        ArrayList ports = new ArrayList();
        ArrayList lifetimes = new ArrayList();

        hostnames.add(getAttribute("hostname1"));
        ports.add(getAttribute("port1"));
        lifetimes.add(getAttribute("lifetime1"));
        hostnames.add(getAttribute("hostname2"));
        ports.add(getAttribute("port2"));
        lifetimes.add(getAttribute("lifetime2"));

        String username = user.getUserName();

        log.debug("username: " + username);

        log.debug("trying myproxy authentication...");

        boolean isAuthenticated = false;
        
        try {
            // need to try to authenticate against each repository
            for (int i=0; i<hostnames.size(); i++) {

                GSSCredential proxy = null;

                // A missing or non-numeric port or lifetime makes parseInt throw. The outer catch
                // then ends the loop, and the login fails unless an earlier repository already
                // gave a proxy.
                int port = Integer.parseInt((String)ports.get(i));

                MyProxy myproxy = new MyProxy((String)hostnames.get(i), port);
                int lifetime = Integer.parseInt((String)lifetimes.get(i)) * SECS_PER_HOUR;
                System.out.println("trying... " + hostnames.get(i) + ":" + port);
                try {
                    proxy = myproxy.get(username, password, lifetime);
                } catch (MyProxyException e) {
                    System.out.println("Error getting proxy from MyProxy");
                    continue;
                }
                // The loop does not stop after a success. Every repository is tried, and each
                // proxy obtained is added under the same user name.
                if (proxy != null) {
                    isAuthenticated = true;
                    log.debug("got a proxy: " + proxy.toString());
                    try {
                            System.out.println("adding a proxy!"
                                               + "\nhostname: " + hostnames.get(i)
                                               + "\nport: " + port
                                               + "\nlifetime: " + lifetime);
                            ProxyManager.addProxy(username, proxy);
                            log.debug("added proxy to session with id " + username);
                    } catch (ProxyStorageException pse) {
                            // A proxy that could not be stored refuses the login.
                            throw new AuthenticationException("ProxyStorageException: " + pse);
                    }
                }
            }

        } catch (AuthenticationException e) {
            throw e;
        } catch (Exception e) {
            // Every other failure caught here is logged only, so the outcome depends on
            // isAuthenticated alone.
            log.error("Error checking authenticaiton", e);
        }

        // The login fails only if no repository returned a proxy.
        if (!isAuthenticated) {
            log.debug("Couldn't get a proxy credential from MyProxy");
            throw new AuthenticationException("Couldn't get a proxy credential from MyProxy");
        }
    }

}

/*
 * Logs a portal user in by running a GSI login against the GridPort repository with the supplied
 * user name and password, then stores the resulting credential with ProxyManager under that user
 * name. The constructor looks up a password manager service once, while checkAuthentication looks
 * up a per-user login service on each call and keeps it in a field. Each checked failure of the
 * GridPort login or of the proxy storage is rethrown as the portal's AuthenticationException. A
 * login that returns without a credential is refused as well.
 */
package edu.talrenex.gridport.security.modules;

import edu.talrenex.gridport.authentication.Authentication;
import edu.talrenex.gridport.common.ConfigureException;

import java.io.IOException;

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
import org.ietf.jgss.GSSException;

import xportlets.proxymanager.ProxyManager;
import xportlets.proxymanager.ProxyStorageException;

/**
 * Authentication module that logs the user in against the GridPort repository,
 * retrieves a proxy credential and stores it with the ProxyManager.
 */
public class GridPortAuthModule extends BaseAuthModule implements LoginAuthModule {

    /**
     * Set once by the constructor; stays null if the service lookup fails.
     */
    private PasswordManagerService passwordManager = null;
    private UserSessionManager sessionManager = null;
    private LoginService loginService = null;
    private PortletLog log = SportletLog.getInstance(GridPortAuthModule.class);

    /**
     * Creates an instance of this authentication module with the required properties.
     *
     * @param moduleDef the authentication module definition
     */
    public GridPortAuthModule(AuthModuleDefinition moduleDef) {
        super(moduleDef);
        PortletServiceFactory factory = SportletServiceFactory.getInstance();
        // A failed lookup is only logged, so construction still succeeds with passwordManager left
        // null.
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

        // A failed lookup is only logged, so loginService keeps whatever an earlier call stored
        // (null on the first call); the login below does not depend on it.
        try {
            loginService = (LoginService) factory.createUserPortletService(LoginService.class, user, null, false);
            log.info("Got login service!");
        } catch (Exception e) {
            log.error("Unable to get a login service!", e);
        }

        String NULL_PASSWORD = "A password was not provided";
        String BAD_PASSWORD = "Password was not valid";
        String MYPROXY_AUTH_ERROR = "Could not get a proxy from MyProxy";
        String GRIDPORT_AUTH_ERROR = "Could not get a proxy from GridPort Repository";

        // Rejects a null password before any repository is contacted, and names "password" as the
        // invalid parameter so the caller can point at that field.
        if (password == null) {
            log.debug(NULL_PASSWORD);
            AuthenticationException ex = new AuthenticationException(NULL_PASSWORD);
            ex.putInvalidParameter("password", NULL_PASSWORD);
            throw ex;
        }

        String username = user.getUserName();

        log.debug("username: " + username);

        log.debug("trying gridport authentication");

        boolean isAuthenticated = false;

        try {
	    Authentication auth = new Authentication();
	    System.out.println("trying gridport repository authentication...");
	    // The user name is passed both as the login name and as the third argument.
	    auth.gsiLogin(user.getUserName(), password, username);
            log.debug("got a proxy from gridport " + auth.getCredential());
	    // isAuthenticated turns true only when a credential came back, and the check after the try
	    // block depends on that.
	    if (auth.getCredential() != null) {
		isAuthenticated = true;
	    }

	    // The credential is stored with the user name as its key, the same id that is logged next.
	    ProxyManager.addProxy(username, auth.getCredential());
            log.debug("added proxy to session with id " + username);
        
	} catch (ConfigureException e) {
            System.out.println("threw ConfigureException " + e);
            throw new AuthenticationException("GridPort ConfigurationException: " +e);
        } catch (IOException e) {
            System.out.println("threw IOException " + e);
            throw new AuthenticationException("GridPort IOException: " +e);
        } catch (edu.talrenex.gridport.authentication.AuthenticationException e) {
            System.out.println("threw AuthenticationException " + e);
            throw new AuthenticationException("GridPort AuthenticationException: " +e);
        } catch (ProxyStorageException e) {
            System.out.println("threw ProxyStorageException " + e);
            throw new AuthenticationException("ProxyStorageException: " +e);
	} catch (GSSException e) {
            System.out.println("threw GSSException " + e);
            throw new AuthenticationException("GSSException: " +e);
        }

	// Covers the case where gsiLogin finished without throwing but getCredential returned null, so
	// the login is still refused.
	if (!isAuthenticated) {
            System.out.println("Couldn't get a proxy credential from GridPort");
            throw new AuthenticationException("Couldn't get a proxy credential from GridPort");
        }
    }

}

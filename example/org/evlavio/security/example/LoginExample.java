/*
 * Takes a login module class name, a user name and name=value attributes from the command line.
 * build turns these into a module by reflection, and main runs checkAuthentication on it with a
 * password read from standard input. On refusal it prints the message and each invalid parameter,
 * then exits with status 1. On success it lists the proxies ProxyManager holds under the user
 * name. The tests call build directly, so modules are built the same way there.
 */
package org.evlavio.security.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.gridlab.gridsphere.portlet.User;
import org.gridlab.gridsphere.services.core.security.auth.AuthenticationException;
import org.gridlab.gridsphere.services.core.security.auth.modules.LoginAuthModule;
import org.gridlab.gridsphere.services.core.security.auth.modules.impl.descriptor.AuthModuleDefinition;
import org.ietf.jgss.GSSCredential;

import xportlets.proxymanager.ProxyManager;

/**
 * The host's part, as the portal plays it: builds a login module from its class name and attributes
 * and logs a user in with it. The password is one line of standard input (no line: no password).
 * <pre>LoginExample MODULE_CLASS USERNAME [name=value ...]</pre>
 */
public class LoginExample {

    /**
     * Builds a login module the way the portal does, from its class name and its attributes.
     */
    public static LoginAuthModule build(String className, String... attributes) throws ReflectiveOperationException {
        AuthModuleDefinition moduleDef = new AuthModuleDefinition();
        for (String attribute : attributes) {
            // The split is at the first '=', so "port1=7512" gives name "port1" and value "7512",
            // and "a=b=c" gives "a" and "b=c". Every attribute must contain '=': without one,
            // indexOf gives -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
            int eq = attribute.indexOf('=');
            moduleDef.setAttribute(attribute.substring(0, eq), attribute.substring(eq + 1));
        }
        // The class must implement LoginAuthModule and have a public constructor taking an
        // AuthModuleDefinition. Otherwise getConstructor throws NoSuchMethodException or the cast
        // throws ClassCastException. Class.forName also initializes the class, which runs its
        // static initializers.
        return (LoginAuthModule) Class.forName(className).getConstructor(AuthModuleDefinition.class).newInstance(moduleDef);
    }

    public static void main(String[] args) throws Exception {
        // A usage error exits with 2, so it can be told apart from a refused login, which exits
        // with 1.
        if (args.length < 2) {
            System.err.println("usage: LoginExample MODULE_CLASS USERNAME [name=value ...] < password");
            System.exit(2);
        }
        String username = args[1];
        // With exactly two arguments, copyOfRange returns an empty array, so the module gets no
        // attributes.
        LoginAuthModule module = build(args[0], Arrays.copyOfRange(args, 2, args.length));
        // readLine returns null on empty input, and that null is passed on as the password.
        String password = new BufferedReader(new InputStreamReader(System.in)).readLine();
        // User declares only getUserName, so this lambda implements it by returning the
        // command-line name.
        User user = () -> username;
        try {
            module.checkAuthentication(user, password);
        } catch (AuthenticationException e) {
            System.out.println("Refused: " + e.getMessage());
            e.getInvalidParameters().forEach((name, msg) -> System.out.println("invalid " + name + ": " + msg));
            System.exit(1);
        }
        System.out.println(username + " is in; proxies stored for " + username + ":");
        for (GSSCredential proxy : ProxyManager.getProxies(username)) {
            // getRemainingLifetime counts in seconds. getName may throw GSSException, which main
            // lets through.
            System.out.println("  " + proxy.getName() + ", " + proxy.getRemainingLifetime() + " s left");
        }
    }
}

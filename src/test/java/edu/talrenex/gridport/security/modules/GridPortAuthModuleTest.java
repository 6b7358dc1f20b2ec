/*
 * Tests GridPortAuthModule built through LoginExample.build with no attributes, so the server
 * comes only from GridPort's settings file. ProxyManager keeps proxies in a static map for the
 * whole JVM. Each test therefore takes a count first and checks growth from that baseline, not
 * absolute sizes. Refusals are checked through the message of GridSphere's
 * AuthenticationException.
 */
package edu.talrenex.gridport.security.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.gridlab.gridsphere.services.core.security.auth.AuthenticationException;
import org.junit.Test;

import org.evlavio.security.example.LoginExample;
import xportlets.proxymanager.ProxyManager;

/**
 * Needs the MyProxy test bed: scripts/myproxy-testbed.sh. GridPort's settings name its first server.
 */
public class GridPortAuthModuleTest {

    private static void login(String username, String password) throws Exception {
        LoginExample.build(GridPortAuthModule.class.getName()).checkAuthentication(() -> username, password);
    }

    @Test
    public void theRepositoryProxyIsStored() throws Exception {
        // New proxies are appended, so with two stored before the login, the new one sits at index
        // 2, the old size.
        int alice = ProxyManager.getProxies("alice").size();
        login("alice", "alicepass1");
        assertEquals(alice + 1, ProxyManager.getProxies("alice").size());
        assertTrue(ProxyManager.getProxies("alice").get(alice).getName().toString().contains("CN=alice"));
    }

    @Test
    public void refusals() throws Exception {
        assertTrue(refusal("alice", "wrongpass1").startsWith("GridPort AuthenticationException:"));
        // "short" tests that a pass phrase too short for MyProxy also ends as a refusal. Any other
        // exception would escape refusal and error the test.
        assertTrue(refusal("alice", "short").startsWith("GridPort AuthenticationException:"));
        assertEquals("A password was not provided", refusal("alice", null));
    }

    /**
     * Returns the refusal message. If the login succeeds, fail throws, so the final return only
     * satisfies the compiler.
     */
    private static String refusal(String username, String password) throws Exception {
        try {
            login(username, password);
        } catch (AuthenticationException e) {
            return e.getMessage();
        }
        fail(username + " got in");
        return null;
    }
}

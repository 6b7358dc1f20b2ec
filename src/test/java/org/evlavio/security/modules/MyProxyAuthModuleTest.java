/*
 * Tests MyProxyAuthModule with numbered repository attributes (hostnameN, portN, lifetimeN)
 * pointing at the test bed's two local servers. Baselines are taken before each login because
 * ProxyManager keeps proxies for the whole JVM. Together the tests show that alice is held on both
 * servers and bob only on the second. A repository whose attributes are absent is skipped. Every
 * failure surfaces as the same generic refusal, and a missing password is also flagged under the
 * "password" invalid parameter.
 */
package org.evlavio.security.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.gridlab.gridsphere.services.core.security.auth.AuthenticationException;
import org.ietf.jgss.GSSCredential;
import org.junit.Test;

import org.evlavio.security.example.LoginExample;
import xportlets.proxymanager.ProxyManager;

/**
 * Needs the MyProxy test bed: scripts/myproxy-testbed.sh.
 */
public class MyProxyAuthModuleTest {

    private static final String[] FIRST = {"hostname1=localhost", "port1=7512", "lifetime1=12"};
    private static final String[] BOTH = {"hostname1=localhost", "port1=7512", "lifetime1=12",
                                          "hostname2=localhost", "port2=7513", "lifetime2=12"};

    private static void login(String[] attributes, String username, String password) throws Exception {
        LoginExample.build(MyProxyAuthModule.class.getName(), attributes).checkAuthentication(() -> username, password);
    }

    @Test
    public void eachRepositoryWithTheUserGivesAStoredProxy() throws Exception {
        int alice = ProxyManager.getProxies("alice").size();
        int bob = ProxyManager.getProxies("bob").size();
        // Alice should gain two proxies, one per server. Bob should gain one, since only the
        // second server holds him.
        login(BOTH, "alice", "alicepass1");
        login(BOTH, "bob", "bobpass123");

        List<GSSCredential> stored = ProxyManager.getProxies("alice");
        assertEquals(alice + 2, stored.size());
        assertTrue(stored.get(alice).getName().toString().contains("CN=alice"));
        // Twelve hours is 43200 s, so requiring more than 39600 s leaves an hour for time spent
        // during the test.
        assertTrue(stored.get(alice).getRemainingLifetime() > 11 * 3600);
        assertEquals(bob + 1, ProxyManager.getProxies("bob").size());
    }

    @Test
    public void aRepositoryWithoutAttributesIsSkippedAfterAnEarlierProxy() throws Exception {
        int alice = ProxyManager.getProxies("alice").size();
        // FIRST sets no hostname2, port2 or lifetime2, yet the login succeeds with exactly one new
        // proxy.
        login(FIRST, "alice", "alicepass1");
        assertEquals(alice + 1, ProxyManager.getProxies("alice").size());
    }

    @Test
    public void refusals() throws Exception {
        assertEquals("Couldn't get a proxy credential from MyProxy", refusal(BOTH, "alice", "wrongpass1").getMessage());
        // Bob is held only on the second server, so with FIRST he is refused.
        assertEquals("Couldn't get a proxy credential from MyProxy", refusal(FIRST, "bob", "bobpass123").getMessage());
        // A null password is refused with this message, which is also stored under the "password"
        // invalid parameter.
        AuthenticationException e = refusal(BOTH, "alice", null);
        assertEquals("A password was not provided", e.getMessage());
        assertEquals("A password was not provided", e.getInvalidParameters().get("password"));
    }

    private static AuthenticationException refusal(String[] attributes, String username, String password) throws Exception {
        try {
            login(attributes, username, password);
        } catch (AuthenticationException e) {
            return e;
        }
        fail(username + " got in");
        return null;
    }
}

// Small working replacement of xportlets' ProxyManager (served by no registry): keeps every proxy
// credential it is given under the user name it was given with.
package xportlets.proxymanager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ietf.jgss.GSSCredential;

public class ProxyManager {

    private static Map<String, List<GSSCredential>> proxies = new HashMap<String, List<GSSCredential>>();

    public static synchronized void addProxy(String userName, GSSCredential proxy) throws ProxyStorageException {
        proxies.computeIfAbsent(userName, k -> new ArrayList<GSSCredential>()).add(proxy);
    }

    public static synchronized List<GSSCredential> getProxies(String userName) {
        return new ArrayList<GSSCredential>(proxies.getOrDefault(userName, new ArrayList<GSSCredential>()));
    }
}

// Small working replacement of xportlets' ProxyStorageException (served by no registry): a proxy
// that could not be stored.
package xportlets.proxymanager;

public class ProxyStorageException extends Exception {
}

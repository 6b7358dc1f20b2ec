// Stand-in of GridSphere's AuthenticationException (the host portal, served by no registry): a refused
// login, with the parameters that were found invalid.
package org.gridlab.gridsphere.services.core.security.auth;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthenticationException extends Exception {

    private Map<String, String> invalidParameters = new LinkedHashMap<String, String>();

    public AuthenticationException(String message) {
        super(message);
    }

    public void putInvalidParameter(String name, String message) {
        invalidParameters.put(name, message);
    }

    public Map<String, String> getInvalidParameters() {
        return invalidParameters;
    }
}

// Stand-in of GridSphere's AuthModuleDefinition (the host portal, served by no registry): holds a
// module's attributes.
package org.gridlab.gridsphere.services.core.security.auth.modules.impl.descriptor;

import java.util.HashMap;
import java.util.Map;

public class AuthModuleDefinition {

    private Map<String, String> attributes = new HashMap<String, String>();

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }
}

// Stand-in of GridSphere's BaseAuthModule (the host portal, served by no registry): a login module
// built from its definition, reading that definition's attributes.
package org.gridlab.gridsphere.services.core.security.auth.modules.impl;

import java.lang.reflect.Field;

import org.globus.gsi.gssapi.GlobusGSSContextImpl;
import org.gridlab.gridsphere.services.core.security.auth.modules.impl.descriptor.AuthModuleDefinition;

public abstract class BaseAuthModule {

    // jglobus 2.1.0 offers only TLSv1 and SSLv3, which Java 17 and the MyProxy server refuse; every
    // module passes through here when it is built, so its MyProxy fetches offer TLSv1.2 instead.
    static {
        try {
            Field field = GlobusGSSContextImpl.class.getDeclaredField("ENABLED_PROTOCOLS");
            field.setAccessible(true);
            String[] protocols = (String[]) field.get(null);
            for (int i = 0; i < protocols.length; i++) {
                protocols[i] = "TLSv1.2";
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to enable TLSv1.2 in jglobus", e);
        }
    }

    private AuthModuleDefinition moduleDef;

    public BaseAuthModule(AuthModuleDefinition moduleDef) {
        this.moduleDef = moduleDef;
    }

    public String getAttribute(String name) {
        return moduleDef.getAttribute(name);
    }
}

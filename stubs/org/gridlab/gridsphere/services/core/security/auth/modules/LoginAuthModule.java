// Stand-in of GridSphere's LoginAuthModule (the host portal, served by no registry): what the portal
// calls on a login module.
package org.gridlab.gridsphere.services.core.security.auth.modules;

import org.gridlab.gridsphere.portlet.User;
import org.gridlab.gridsphere.services.core.security.auth.AuthenticationException;

public interface LoginAuthModule {

    void checkAuthentication(User user, String password) throws AuthenticationException;
}

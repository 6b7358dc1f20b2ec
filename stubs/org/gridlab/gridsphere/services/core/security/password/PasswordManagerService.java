// Stand-in of GridSphere's PasswordManagerService (the host portal, served by no registry): a service type only.
package org.gridlab.gridsphere.services.core.security.password;

public interface PasswordManagerService {
}

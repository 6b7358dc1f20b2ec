// Stand-in of GridSphere's LoginService (the host portal, served by no registry): a service type only.
package org.gridlab.gridsphere.services.core.user;

public interface LoginService {
}

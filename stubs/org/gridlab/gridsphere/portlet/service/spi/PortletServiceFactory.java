// Stand-in of GridSphere's PortletServiceFactory (the host portal, served by no registry).
package org.gridlab.gridsphere.portlet.service.spi;

import org.gridlab.gridsphere.portlet.User;

public interface PortletServiceFactory {

    Object createPortletService(Class service, Object context, boolean useCachedService);

    Object createUserPortletService(Class service, User user, Object context, boolean useCachedService);
}

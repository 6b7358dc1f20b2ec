// Stand-in of GridSphere's SportletServiceFactory (the host portal, served by no registry): it holds
// no portal services, so asking for one throws.
package org.gridlab.gridsphere.portlet.service.spi.impl;

import org.gridlab.gridsphere.portlet.User;
import org.gridlab.gridsphere.portlet.service.spi.PortletServiceFactory;

public class SportletServiceFactory implements PortletServiceFactory {

    private static final SportletServiceFactory INSTANCE = new SportletServiceFactory();

    public static PortletServiceFactory getInstance() {
        return INSTANCE;
    }

    public Object createPortletService(Class service, Object context, boolean useCachedService) {
        throw new IllegalStateException("no portal service " + service.getName() + " outside the portal");
    }

    public Object createUserPortletService(Class service, User user, Object context, boolean useCachedService) {
        return createPortletService(service, context, useCachedService);
    }
}

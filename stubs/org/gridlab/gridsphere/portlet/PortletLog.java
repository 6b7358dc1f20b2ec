// Stand-in of GridSphere's PortletLog (the host portal, served by no registry): the calls the modules make.
package org.gridlab.gridsphere.portlet;

public interface PortletLog {

    void debug(String message);

    void info(String message);

    void error(String message, Throwable t);
}

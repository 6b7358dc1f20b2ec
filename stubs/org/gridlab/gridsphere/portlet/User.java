// Stand-in of GridSphere's User (the host portal, served by no registry): the user who logs in.
package org.gridlab.gridsphere.portlet;

public interface User {

    String getUserName();
}

// Stand-in of GridSphere's SportletLog (the host portal, served by no registry): prints each line
// with its level and class to standard error.
package org.gridlab.gridsphere.portlet.impl;

import org.gridlab.gridsphere.portlet.PortletLog;

public class SportletLog implements PortletLog {

    private String name;

    private SportletLog(Class clazz) {
        name = clazz.getSimpleName();
    }

    public static PortletLog getInstance(Class clazz) {
        return new SportletLog(clazz);
    }

    public void debug(String message) {
        System.err.println("DEBUG " + name + ": " + message);
    }

    public void info(String message) {
        System.err.println("INFO " + name + ": " + message);
    }

    public void error(String message, Throwable t) {
        System.err.println("ERROR " + name + ": " + message + " (" + t + ")");
    }
}

// Stand-in for the JCore host framework's description of a loaded component.
package com.hp.jcore.framework;

public class ComponentInfo {

    public ComponentInfo(String className) {
        m_className = className;
    }

    public String getClassName() {
        return m_className;
    }

    private String m_className;
}

// Stand-in for the JCore host framework's component manager: interfaces served by name.
package com.hp.jcore.framework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentMgr {

    public Object getInterface(String name) {
        return m_interfaces.get(name);
    }

    public void addInterface(String name, Object intf) {
        m_interfaces.put(name, intf);
    }

    private Map<String, Object> m_interfaces = new ConcurrentHashMap<String, Object>();
}

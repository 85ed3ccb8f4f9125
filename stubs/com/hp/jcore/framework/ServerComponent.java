// Stand-in for the JCore host framework's base class of a loadable component.
package com.hp.jcore.framework;

public class ServerComponent {

    public ServerComponent() {
    }

    public void initialize(ComponentInfo info, ComponentMgr mgr) {
    }

    public void shutdown() {
    }

    public String getName() {
        return getClass().getSimpleName();
    }
}

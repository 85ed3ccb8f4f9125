// Stand-in for the JCore host framework's description of a loaded component.
package com.hp.jcore.framework;

public class ComponentInfo {
}

/*
 * Agent-side properties loader that plugs in AppEventDriverLoader as its driver loader; the static
 * block sets the inherited tracer and points the default event definition path at
 * config/JCEventConfig under the working folder.
 */
package com.hp.nis.eventmgr.agent.mappevent;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.common.AbstractAppEventPropertiesLoader;

import java.io.File;

public class AppEventPropertiesLoader extends AbstractAppEventPropertiesLoader {
    
	@Override
	protected void setDriverLoader() {
		m_driverLoader = new AppEventDriverLoader();
	}
	
	static{
        s_tracer = EventMgrAgentComp.getInstance().getTracer();
        m_defaultEventDefinitionPath = JCoreFramework.getWorkingFolder() + File.separator + "config/JCEventConfig";
	}

}

/*
 * Supplies the agent-side driver loader: DefaultAppEventDriver as the fallback driver, and the
 * framework's jar loader, fetched on first use. The static block fills inherited statics for
 * tracing and the working-folder path prefix.
 */
package com.hp.nis.eventmgr.agent.mappevent;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.util.JarClassLoader;
import com.hp.nis.eventmgr.agent.EventMgrAgentComp;
import com.hp.nis.eventmgr.common.AbstractAppEventDriverLoader;

import java.io.File;

public class AppEventDriverLoader extends AbstractAppEventDriverLoader {

	@Override
	protected void setDefaultDriver() {
		m_defaultDriver = new DefaultAppEventDriver();
	}

	@Override
	public JarClassLoader getClassLoader() {
		if(_classLoader == null)
		{
			_classLoader = JCoreFramework.getJarLoader();
		}
		return _classLoader;
	}
	
    static {
        s_tracer = EventMgrAgentComp.getInstance().getTracer();
        s_relativePathPrefix = JCoreFramework.getWorkingFolder() + File.separator;
    }

}

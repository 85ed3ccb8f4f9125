/*
 * Publishes agent statistics and a few runtime settings over JMX by registering itself with the
 * platform MBean server under a fixed ObjectName when constructed. Each getter and setter goes
 * through EventMgrAgentComp.getInstance() on every call, reaching the network (common)
 * transporter, the syslog transporter or the NIO input thread, so nothing is cached here.
 * unregisterMXBean removes the same name. Registration and unregistration failures are only
 * logged.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.jcore.logger.Tracer;
import com.hp.nis.eventmgr.common.EventRateSample;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ImplEventMgrAgentMXBean implements EventMgrAgentMXBean {

	/**
	 * Constructing a second instance while the first is still registered under this name makes
	 * registerMBean throw InstanceAlreadyExistsException, which is only logged.
	 */
	ImplEventMgrAgentMXBean() {
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName(
					"com.hp.nis.eventmgr.agent:type=ImplEventMgrAgentMXBean");

			mbs.registerMBean(this, name);
		} catch (Exception e) {
			stackTrace(5, "Failed to register MBean", e);
		}
	}
		
	/**
	 * Stats methods
	 */
	public int getNumEventsInPrefilteredCommonEventQueue() {
		return EventMgrAgentComp.getInstance().getPreFilteredQueueSize();
	}

	public int getNumEventsInPostfilteredCommonEventQueue() {
		return EventMgrAgentComp.getInstance()
				.getAgentNetworkEventTransporter()
				.getCurrentQueueSize();
	}

	public int getNumEventsInSyslogEventQueue() {
		return EventMgrAgentComp.getInstance()
				.getAgentSyslogEventTransporter()
				.getCurrentQueueSize();
	}

	/*
	 * converts millisecs to secs
	 */
	public long getTxportDownTime() { // secs
		// Integer division truncates: a down time of 125999 ms is reported as 125 seconds.
		return EventMgrAgentComp.getInstance().getTxportDownTime() / 1000;
	}

	/**
	 * True if SEV Event An agent can run a tornado server so "ToServer" can
	 * sometimes be a local DAP
	 */
	public boolean getSendingCommonEventsToServerFlag() {
		return EventMgrAgentComp.getInstance()
				.getAgentNetworkEventTransporter()
				.canSendEventsToServer();
	}

	/**
	 * True if eventmgr_Syslog Event An agent can run a tornado server so
	 * "ToServer" can sometimes be a local DAP
	 */
	public boolean getSendingSyslogEventsToServerFlag() {
		return EventMgrAgentComp.getInstance()
				.getAgentSyslogEventTransporter()
				.canSendEventsToServer();
	}

	public int getCommonEventQueueFullSleepTime() {
		return EventMgrAgentComp.getInstance()
			.getAgentNetworkEventTransporter()
			.getSleepTime();
	}

	/**
	 * This setter is not declared in EventMgrAgentMXBean, so JMX exposes the attribute as
	 * read-only.
	 */
	public void setCommonEventQueueFullSleepTime(int millisecs) {
		EventMgrAgentComp.getInstance()
			.getAgentNetworkEventTransporter()
			.setSleepTime(millisecs);
	}

	public int getSyslogEventQueueFullSleepTime() {
		return EventMgrAgentComp.getInstance()
			.getAgentSyslogEventTransporter()
			.getSleepTime();
	}

	public void setSyslogEventQueueFullSleepTime(int millisecs) {
		EventMgrAgentComp.getInstance()
			.getAgentSyslogEventTransporter()
			.setSleepTime(millisecs);
	}

	/**
	 * Trap and syslog rates come from the NIO input thread, while the app rate comes from the
	 * component itself; all three are shown in the sample's short string form.
	 */
	public String getAgentTrapRate() {
		EventRateSample sample = EventMgrAgentComp.getInstance()
				.getNioEventInputThread()
				.getTrapEventRateSample();
		return sample.toShortString();
	}

	public String getAgentAppRate() {
		EventRateSample sample = EventMgrAgentComp.getInstance()
				.getAppEventRateSample();
		return sample.toShortString();
	}

	public String getAgentSyslogRate() {
		EventRateSample sample = EventMgrAgentComp.getInstance()
				.getNioEventInputThread()
				.getSyslogEventRateSample();
		return sample.toShortString();
	}

	public long getNumCommonEventsSentToServer() {
		return EventMgrAgentComp.getInstance()
				.getAgentNetworkEventTransporter()
				.getNumEventsSentToServer();
	}

	public long getNumCommonEventsDropped() {
		return EventMgrAgentComp.getInstance()
				.getNumCommonEventsDropped();
	}

	public long getNumSyslogEventsSentToServer() {
		return EventMgrAgentComp.getInstance()
				.getAgentSyslogEventTransporter()
				.getNumEventsSentToServer();
	}

	/*
	 * Config attributes
	 */
	public boolean isTrapIgnored() {
		return EventMgrAgentComp.getInstance().getNioEventInputThread()
				.isTrapIgnored();
	}

	public boolean isSyslogIgnored() {
		return EventMgrAgentComp.getInstance().getNioEventInputThread()
				.isSyslogIgnored();
	}

	/**
	 * Writes straight to the live input thread; the setting is not persisted here.
	 */
	public void setTrapIgnored(boolean flag) {
		EventMgrAgentComp.getInstance().getNioEventInputThread().setTrapIgnored(flag);
	}

	public void setSyslogIgnored(boolean flag) {
		EventMgrAgentComp.getInstance().getNioEventInputThread().setSyslogIgnored(flag);
	}

	public void unregisterMXBean() {
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();

			// Must match the name used in the constructor, or unregisterMBean throws
			// InstanceNotFoundException and the failure is only logged.
			ObjectName name = new ObjectName(
					"com.hp.nis.eventmgr.agent:type=ImplEventMgrAgentMXBean");

			mbs.unregisterMBean(name);
		} catch (Exception e) {
			stackTrace(5, "Failed to unregister MBean", e);
		}
	}

	protected static void trace(int level, String msg) {
		if (s_tracer != null) {
			s_tracer.trace(level, msg);
		} else {
			System.out.println(msg);
		}
	}
	
	protected static void stackTrace(int level, String msg, Exception e) {
		if (s_tracer != null) {
			s_tracer.stackTrace(level, msg, e);
		} else {
			e.printStackTrace();
		}
	}

	/**
	 * Initialized when the class loads, so the component's tracer is read once at that point.
	 */
	private static Tracer s_tracer = EventMgrAgentComp.getInstance().getTracer();

}

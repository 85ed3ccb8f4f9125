/*
 * Specializes AgentEventTransporter for syslog events. The static block assigns the event name, a
 * local store directory of data/events/syslog under the working folder, and a logger path derived
 * from the event name. The constructor passes the queue settings to the superclass and delays
 * creating the periodic MultiTimer by 10 seconds.
 */
package com.hp.nis.eventmgr.agent;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.jcore.util.MultiTimer;
import com.hp.nis.eventmgr.common.EventListenerTypeEnum;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SyslogEventTransporter extends AgentEventTransporter {

	static {
		EVENT_NAME = "SyslogEvent";
		LOCAL_STORE_DIR = JCoreFramework.getWorkingFolder() + File.separator +
			"data" + File.separator + "events" + File.separator + "syslog";
		EVENT_LOGGER_PATH = "EventMgrAgent.LocalStore." + EVENT_NAME;
	}

	public SyslogEventTransporter(EventListenerTypeEnum eventListenerType, 
			int queueSize, int frequency, int maxSize) {
		super(eventListenerType, queueSize, frequency, maxSize);
		// start the MultiTimer after a 10 second delay
        ScheduledExecutorService startMultiTimerTask = Executors
                .newScheduledThreadPool(1);
        // Until this one-shot task runs, this constructor has not set m_timer. The timer then
        // fires every getFrequency() ms with this transporter as its listener. Calling shutdown
        // right after scheduling still lets this delayed task run.
        startMultiTimerTask.schedule(new Runnable() {
            @Override
            public void run() {
                m_timer = new MultiTimer(getFrequency(),
                        SyslogEventTransporter.this, getEventTranpsortSchedulerName());
                trace(8, "started <" + getSdaCategory()
                        + "> timer for every " + getFrequency() + " millisecs.");
            }
        }, 10L, TimeUnit.SECONDS);
        // The scheduled task still runs; the scheduler's thread ends after it.
        startMultiTimerTask.shutdown();
	}

	@Override
	protected String getTransporterName() {
		return "SyslogEventTransporter";
	}

}

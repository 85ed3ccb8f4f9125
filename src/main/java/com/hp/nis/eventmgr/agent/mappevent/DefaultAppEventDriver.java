/*
 * Turns an incoming JCE message into an AppEventInfo, taking identity and timing from the message
 * and severity, description and entity fields from the event properties attached to it.
 */
package com.hp.nis.eventmgr.agent.mappevent;

import com.hp.jcore.eventserver.SEvent;
import com.hp.nis.eventmgr.agent.mevents.NioEventInputThread;
import com.hp.nis.eventmgr.common.AbstractAppEventDriver;
import com.hp.nis.eventmgr.common.AppEventInfo;
import com.hp.nis.eventmgr.common.IEventInfo;
import com.hp.nis.eventmgr.common.IEventMessage;
import com.hp.nis.eventmgr.common.JCEMessage;

public class DefaultAppEventDriver extends AbstractAppEventDriver {

	@Override
	public IEventInfo handleMessage(IEventMessage eventMessage) {
		// Both casts assume the message is a JCEMessage whose properties are the common package's
		// AppEventProperties, not the same-named class in this package; other types fail with
		// ClassCastException.
		JCEMessage jceMessage = (JCEMessage)eventMessage;
		com.hp.nis.eventmgr.common.AppEventProperties eventProperties = (com.hp.nis.eventmgr.common.AppEventProperties) eventMessage
				.getEventProperties();
		SEvent sevent = jceMessage.getSEvent();
		Object payload = sevent.getPayload();
		String text;
		// The payload's text wins over the configured description, which is used only when the
		// payload is null.
		if(payload != null)
			text = sevent.getPayload().toString();
		else
			text = eventProperties.getDesc();
		AppEventInfo eventInfo = new AppEventInfo();

		eventInfo.setNetworkEventId(getUid(jceMessage.getAgentId()));
		eventInfo.setTimestamp(jceMessage.getTimestamp());
		eventInfo.setAgentId(jceMessage.getAgentId());

		eventInfo.setEventId(jceMessage.getSource());
		eventInfo.setSeverity(eventProperties.getSeverity());
		eventInfo.setSource(getSource(jceMessage));
		eventInfo.setBaseText(text);	
		
		eventInfo.setGeneratingEntity(eventProperties.getEntity());
		eventInfo.setGeneratingSubEntity1(eventProperties.getSubEntity1());
		eventInfo.setGeneratingSubEntity2(eventProperties.getSubEntity2());
		eventInfo.setGeneratingSubEntity3(eventProperties.getSubEntity3());
		
		return eventInfo;
	}

	// this callback method should be override if the UID is not retrieve from
	// Network Event ID pool
	@Override
	public long getUid(long agentId) {
		// The ID comes from the NIO input thread's network event ID lookup for this agent.
		return NioEventInputThread.getInstance().getNetworkEventId(agentId);
	}

}

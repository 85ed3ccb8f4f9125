package com.hp.nis.eventmgr.common;

/**
 * This interface is used to process event info objects, masked by type id
 */

public interface IEventInfoListener <E> 
{		
	int ALL_IDS_MASK = 0xFFFFFFFF;

	boolean maskEvent(int typeID);
	long getIDMask();
	void processEventInfo(E eventInfo);
}

package com.hp.nis.eventmgr.common;

/**
 * Abstract implementation of an IEventInfoListener.
 * All subclasses should call super() to initialize the ID mask in any sub class constructor.
 */
public abstract class AbstractEventInfoListener<E> implements IEventInfoListener<E>
{
	protected int m_mask;

	/**
	 * Constructor set the id mask to all bits set.
	 */
	public AbstractEventInfoListener()
	{
		// -1 sets all 32 bits, so every positive category id matches.
		this(-1);
	}
	
	/**
	 * Constructor sets the id mask to a given value.
	 * @param idMask the id mask
	 */
	public AbstractEventInfoListener(int idMask)
	{
		m_mask = idMask;
	}
	
	/**
	 * Implements the mask event comparison
	 * @return true if categoryId masks to true in this listener's mask, false otherwise
	 * @see com.hp.nis.eventmgr.common.IEventInfoListener#maskEvent(int)
	 */
	public boolean maskEvent(int categoryId)
	{
		// A match requires a result strictly greater than zero. Example: mask 6 with category 4
		// gives 4, a match; category 1 gives 0, no match. Category 0 never matches.
		return (m_mask & categoryId) > 0;
	}
	
	/**
	 * Gets the id mask for this listener
	 * @return id mask
	 */
	public long getIDMask()
	{
		return m_mask;
	}
}

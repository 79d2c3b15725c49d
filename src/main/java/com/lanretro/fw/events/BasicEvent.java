/*
 * Holds an event's type, fixed at construction, and its source, which stays null until set.
 */
package com.lanretro.fw.events;

//=================================================================================================
public class BasicEvent implements IEvent
//=================================================================================================
{
	protected final String _type;
	/**
	 * BasicEventDispatcher.dispatchEvent overwrites this with its target on every dispatch.
	 */
	protected Object _source;

	public BasicEvent(String type)
	{
		_type = type;
	}

	@Override
	public String getType()
	{
		return _type;
	}

	@Override
	public void setSource(Object source)
	{
		_source = source;
	}

	@Override
	public Object getSource()
	{
		return _source;
	}
}

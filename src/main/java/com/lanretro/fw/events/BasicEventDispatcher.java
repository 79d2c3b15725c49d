/*
 * Keeps an ordered listener list for each event type string and calls that list when an event of
 * the type is dispatched, after stamping the event with the target. A listener is held at most
 * once per type. A type's list, once created, stays in the map even after its last listener is
 * removed.
 */
package com.lanretro.fw.events;

import java.util.ArrayList;
import java.util.HashMap;

//=================================================================================================
public class BasicEventDispatcher implements IEventDispatcher
//=================================================================================================
{
	/**
	 * The object set as the source of every dispatched event.
	 */
	protected final Object _target;
	protected final HashMap<String, ArrayList<IEventListener>> _listeners = new HashMap<String, ArrayList<IEventListener>>();

	public BasicEventDispatcher(Object target)
	{
		_target = target;
	}

	@Override
	public void addListener(String type, IEventListener listener)
	{
		ArrayList<IEventListener> list = _listeners.get(type);
		if(list == null)
		{
			list = new ArrayList<IEventListener>();
			_listeners.put(type, list);
		}
		// contains uses equals, so adding the same listener twice for one type keeps a single
		// entry, called once per dispatch.
		if(!list.contains(listener))
		{
			list.add(listener);
		}
	}

	@Override
	public void removeListener(String type, IEventListener listener)
	{
		ArrayList<IEventListener> list = _listeners.get(type);
		if(list != null)
		{
			// Removing a listener that was never added changes nothing.
			list.remove(listener);
		}
	}

	@Override
	public boolean hasListener(String type, IEventListener listener)
	{
		ArrayList<IEventListener> list = _listeners.get(type);
		return (list != null) && list.contains(listener);
	}

	/**
	 * Listeners are called in the order they were added, over a copy, so one may remove itself.
	 */
	@Override
	public void dispatchEvent(IEvent event)
	{
		// The source is set even when no listener is registered for the event's type.
		event.setSource(_target);
		ArrayList<IEventListener> list = _listeners.get(event.getType());
		if(list != null)
		{
			for(IEventListener listener : new ArrayList<IEventListener>(list))
			{
				listener.onEvent(event);
			}
		}
	}
}

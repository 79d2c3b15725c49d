/*
 * Type-keyed event dispatch contract: listeners subscribe per event type string, and dispatchEvent
 * delivers an event to the listeners of its getType value.
 */
package com.lanretro.fw.events;

//=================================================================================================
public interface IEventDispatcher
//=================================================================================================
{
	void addListener(String type, IEventListener listener);
	void removeListener(String type, IEventListener listener);
	boolean hasListener(String type, IEventListener listener);
	
	void dispatchEvent(IEvent event);
}

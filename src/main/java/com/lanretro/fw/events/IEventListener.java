/*
 * Callback that receives the events a dispatcher delivers for the types this listener subscribed
 * to.
 */
package com.lanretro.fw.events;

//=================================================================================================
public interface IEventListener 
//=================================================================================================
{
	public void onEvent(IEvent event);
}

/*
 * Event with a fixed type string used for routing, plus a settable source object.
 */
package com.lanretro.fw.events;

//=================================================================================================
public interface IEvent
//=================================================================================================
{
	String	getType();

	void 	setSource(Object source);
	Object	getSource();
}

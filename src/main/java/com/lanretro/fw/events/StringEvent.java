/*
 * Event carrying one string payload with its type; the constructor sets it, theString() reads it
 * and theString(String) replaces it.
 */
package com.lanretro.fw.events;

//=================================================================================================
public class StringEvent extends BasicEvent
//=================================================================================================
{
	protected String _s;

	public StringEvent(String type, String theString)
	{
		super(type);

		this.theString(theString);
	}

	public String theString()
	{
		return this._s;
	}

	public void theString(String theString)
	{
		_s = theString;
	}
}

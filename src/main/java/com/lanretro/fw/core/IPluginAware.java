/*
 * Lets an object carry a plugin identifier string, read through getPluginId and assigned through
 * setPluginId.
 */
package com.lanretro.fw.core;

//-------------------------------------------------------------------------------------------------
public interface IPluginAware
//-------------------------------------------------------------------------------------------------
{
	String getPluginId();
	void setPluginId(String pluginId);
}

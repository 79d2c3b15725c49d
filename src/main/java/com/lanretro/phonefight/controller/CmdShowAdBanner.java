/*
 * Handles the banner command by logging a debug line only; the event is not read and nothing is
 * shown.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.utils.MilLog;

public class CmdShowAdBanner implements ICommand
{
	@Override
	public void execute(IEvent evt)
	{
		MilLog.Debug( "CmdShowAdBanner.execute", "()");
	}
}

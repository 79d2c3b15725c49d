/*
 * Unity command that ignores its event payload and asks the LocationModel singleton for the device
 * location right away.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.location.LocationModel;
import com.lanretro.fw.utils.MilLog;

public class CmdGeolocMe implements ICommand {

	@Override
	public void execute(IEvent event) {
		MilLog.Debug("CmdGeolocMe.execute", " ");
		LocationModel.getInstance().getNow();
	}

}

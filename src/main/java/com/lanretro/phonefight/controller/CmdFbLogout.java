/*
 * Unity command that ignores its event payload and asks the UserModel singleton to log out of
 * Facebook.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.UserModel;

public class CmdFbLogout implements ICommand {

	@Override
	public void execute(IEvent event) {
		MilLog.Debug("CmdFbLogout.execute", "");
		UserModel.getInstance().fbLogout();
	}

}

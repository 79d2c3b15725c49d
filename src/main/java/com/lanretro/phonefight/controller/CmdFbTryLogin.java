package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.UserModel;

public class CmdFbTryLogin implements ICommand {

	@Override
	public void execute(IEvent event) {
		MilLog.Debug("CmdFbTryLogin.execute", "");
		UserModel.getInstance().fbLogin();
	}

}

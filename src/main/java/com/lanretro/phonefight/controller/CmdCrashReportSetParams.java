/*
 * Unity command that logs its JsonEvent and hands the whole JSON object to the CrashReportingModel
 * singleton's setParams, without reading any key here.
 */
package com.lanretro.phonefight.controller;

import com.lanretro.fw.controller.ICommand;
import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.JsonEvent;
import com.lanretro.fw.utils.MilLog;
import com.lanretro.phonefight.model.CrashReportingModel;

import org.json.JSONObject;

public class CmdCrashReportSetParams implements ICommand {

	@Override
	public void execute(IEvent event) {
		JSONObject js = ((JsonEvent)event).json();
		MilLog.Debug("CmdCrashReportSetParams.execute", js.toString());
		CrashReportingModel.getInstance().setParams(js);
	}

}

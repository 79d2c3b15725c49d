/*
 * Unit of work run by FrontController, which builds a new instance per event and passes that event
 * to execute.
 */
package com.lanretro.fw.controller;

import com.lanretro.fw.events.IEvent;

//-------------------------------------------------------------------------------------------------
public interface ICommand
//-------------------------------------------------------------------------------------------------
{
    public void execute(IEvent event);
}

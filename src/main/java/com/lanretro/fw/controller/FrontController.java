/*
 * Runs a fresh command object for each dispatched event whose type has a registered command class.
 * addCommand loads the class by reflection from the derived controller package, keeps it in the
 * map and subscribes this controller to the dispatcher for that type. onEvent then instantiates
 * that class and calls execute with the event. Each event type maps to at most one class, and
 * removeCommand or destroy unsubscribes from the dispatcher and drops the entries.
 */
package com.lanretro.fw.controller;

import com.lanretro.fw.events.IEvent;
import com.lanretro.fw.events.IEventDispatcher;
import com.lanretro.fw.events.IEventListener;
import com.lanretro.fw.utils.IDestroyable;
import com.lanretro.fw.utils.MilLog;

import java.util.HashMap;

//-------------------------------------------------------------------------------------------------
public class FrontController implements IEventListener, IDestroyable
//-------------------------------------------------------------------------------------------------
{
    private final IEventDispatcher dispatcher;
    /**
     * Keys are exactly the event types this controller is subscribed to; the add, remove and
     * destroy methods keep the map and the dispatcher in step.
     */
    private final HashMap<String, Class<ICommand>> map;

    private final String cmdPackName;

    public FrontController(IEventDispatcher dispatcher)
    {
        this.dispatcher = dispatcher;
        this.map = new HashMap<String, Class<ICommand>>();

        // Command classes are looked up in a package derived from the dispatcher's runtime class.
        // For example, a dispatcher in com.lanretro.phonefight.ui yields
        // com.lanretro.phonefight.controller. The package must start with "com.lanretro."
        // because that prefix is cut off by length, not matched.
        Class<?> dispatcherClass = this.dispatcher.getClass();
        Package pack = dispatcherClass.getPackage();
        String packName = pack.getName();
        final String sBeg = "com.lanretro.";
        String sCmdPackName = packName.substring(sBeg.length());
        int ind = sCmdPackName.indexOf(".");
        // With no further dot the whole remainder is kept, so com.lanretro.fw gives
        // com.lanretro.fw.controller.
        if(ind > 0)
        {
        	sCmdPackName = sCmdPackName.substring(0, ind);
        }
        cmdPackName = sBeg + sCmdPackName + ".controller";
    }

    @SuppressWarnings("unchecked")
    public Boolean addCommand(String cmdClassName, String eventType)
    {
        boolean res;
        // A second registration for the same type returns false without loading anything, so call
        // removeCommand first to replace a command.
        if(map.containsKey(eventType))
        {
            res = false;
        }
        else
        {
            // Class names are relative to cmdPackName, so "StartCmd" under a phonefight dispatcher
            // loads com.lanretro.phonefight.controller.StartCmd.
            String sCmdType = cmdPackName + "." + cmdClassName;
            try
            {
                Class<?> cmdClass = Class.forName(sCmdType);
                // This check is what lets the unchecked cast below hold, so the map only ever
                // holds ICommand implementations.
                if(!ICommand.class.isAssignableFrom(cmdClass))
                {
                    MilLog.Error("FrontController.addCommand", "'" + cmdClassName + "' is not a ICommand object");
                    res = false;
                }
                else
                {
                    map.put(eventType, (Class<ICommand>)cmdClass);
                    dispatcher.addListener(eventType, this);

                    res = true;
                }

            }
            catch(Exception e)
            {
                // A missing class or any other reflection exception leaves nothing registered and
                // returns false.
                MilLog.Error("FrontController.addCommand", "Reflection with '" + cmdClassName + "' throws exception: " + e.toString());
                res = false;
            }
        }

        return res;
    }

    public boolean removeCommand(String eventType)
    {
        boolean isRemoved;
        if(!map.containsKey(eventType))
        {
            isRemoved = false;
        }
        else
        {
            dispatcher.removeListener(eventType, this);
            map.remove(eventType);

            isRemoved = true;
        }

        return isRemoved;
    }

    /**
     * Builds a new instance for each event through the public no-argument constructor, so commands
     * keep no state between events; returns null after logging when the type is unknown or
     * instantiation fails.
     */
    protected ICommand _createCommand(String eventType)
    {
        ICommand command;
        if(!map.containsKey(eventType))
        {
            MilLog.Error("FrontController.onEvent", "'" + eventType + "' doesn t match any registered command");
            command = null;
        }
        else
        {
            Class<ICommand> cmdClass = map.get(eventType);
            command = null;
            try
            {
                command = cmdClass.newInstance();
            }
            catch(Exception e)
            {
                MilLog.Error("FrontController.onEvent", "'" + eventType + "'. Can t instanciate '" + cmdClass.getName() + "'");
                e.printStackTrace();
            }
        }

        return command;
    }

    public void onEvent(IEvent event)
    {
        ICommand cmd = _createCommand(event.getType());
        if(cmd != null)
        {
            cmd.execute(event);
        }
    }

    public void destroy()
    {
        // The map is cleared only after the loop, so its key set is not modified while it is being
        // iterated.
        for(String cmdName : map.keySet())
        {
            dispatcher.removeListener(cmdName, this);
        }

        map.clear();
    }
}

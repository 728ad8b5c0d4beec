/*
 * Contract for handling a user event, with a separate overload for scheduler events; both return a
 * UserEventResponse.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.controller.event.SchedulerUserEvent;
import com.ec.eccore.controller.event.UserEvent;
import com.ec.eccore.controller.event.UserEventResponse;

public interface UserEventHandler {
    public UserEventResponse handleEvent(UserEvent event);

    public UserEventResponse handleEvent(SchedulerUserEvent event);
}

package com.ec.eccore.controller.event;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserEventCollector {
	
	private final Logger log = Logger.getLogger(getClass());
	private Date started;
    private Date ended;
    private Map tracked=new HashMap();
    private int highestReturnCode=-1;
    
    /**
     * Utility method so other classes do not need to dig into all the eventTrackers
     * to find the highest status code of the collected responses.
     * @return the highest status code, or -1 when no response was collected
     */
    public int getHighestReturnCode() {
    	return highestReturnCode;
    }
    
    /**
     * Constructor
     */
    public UserEventCollector() {
    	started = new Date();
    	ended=new Date();
    }
    
	/**
	 * get The datetime representation when the event was last added
	 * @return
	 */
	public Date getEnd() {
		return ended;
	}
	
	/**
	 * Get the Date when this User Event logging was started
	 * @return
	 */
	public Date getStart() {
		return started;
	}
	
    public void add(UserEventTracker eventTracker) {
    	
    	// do not bother for events which are not supposed to be traced.
    	if (!eventTracker.shouldTrack()) {
    		return;
    	}
    	
    	log.debug("Adding Tracker");
    	// The end time records the last tracked add. Events that are not tracked leave it
    	// unchanged.
    	this.ended=new Date();
    	
    	// Trackers are keyed by the decimal string of their action instance number, so a later
    	// tracker with the same number replaces the earlier one.
    	tracked.put(""+eventTracker.getActionInstanceNo(), eventTracker);
    	
    	UserEventResponse res = eventTracker.getReponse();
    	if (null != res) {
    		// The highest code is only ever raised. It is never recomputed when a tracker is
    		// replaced, and a tracker whose response is set after it was added does not count.
    		if (res.getStatusCode() > highestReturnCode) {
    			highestReturnCode=res.getStatusCode();
    		}
    	}
    }

    public UserEventTracker getTracker(int instanceNo) {
    	return (UserEventTracker) tracked.get(""+instanceNo);
    }
    
    /**
     * Returns the user Events so they can easilly be accessed and recalled
     * @return
     */
    public UserEventTracker[] getTrackers() {
    	Collection list = tracked.values();
    	// The order of the returned array follows the HashMap and is not the order in which
    	// trackers were added.
    	return (UserEventTracker[]) list.toArray(new UserEventTracker[list.size()]);
    }
    
}

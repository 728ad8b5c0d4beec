package com.ec.eccore.util.session;

import org.apache.log4j.Logger;

/**
 * the class is used to recognise if application is running in the standalone mode
 */
@Deprecated
public class RunModeHelper {

	private static final Logger log = Logger.getLogger(RunModeHelper.class);

    /**
     * System property name to set run mode
     */
    public static final String PROPERTY_NAME = "com.ec.runmode";

	/**
	 * Type of environment where application runs in ECJBoss
	 */
	public static final String MODE_ECJBOSS = "ECJBOSS";

	/**
	 * Simple standalone mode
	 */
	public static final String MODE_STANDALONE = "STANDALONE";

	/**
	 * Cached run mode, read once from system properties
	 */
	private static String currentMode = null;

    /**
     *
     * @return run mode read from system properties
     */
	@Deprecated
    public static String getCurrentMode(){
        // The property is read once and cached; the check is not synchronized, so concurrent first
        // calls may each read and log it.
        if (currentMode == null) {
            try {
                // The value is stored exactly as set, with no case change, so it can differ from
                // MODE_STANDALONE by case alone.
                currentMode = System.getProperty(PROPERTY_NAME);
            } catch (SecurityException e) {
                log.fatal("Not able to read current run mode property.", e);
            }

            // A missing property, or one that could not be read, means ECJBOSS.
            if (currentMode == null) {
                currentMode = MODE_ECJBOSS;
            }

            log.info("Current run mode is " + currentMode);
        }

        return currentMode;
    }

}

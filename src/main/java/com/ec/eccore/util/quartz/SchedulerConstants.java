/*
 * Collects the string and int constants that the quartz scheduler code shares: schedule type
 * values, parameter and map keys, SQL statements with positional bind parameters, XML element and
 * attribute names, flag and status words, date macro codes and return codes. It holds no behaviour
 * or state, so every value here must match exactly the database values, XML documents or map keys
 * it is compared against elsewhere. Several values are defined twice under different names, so
 * changing one spelling may require changing its twin.
 */
package com.ec.eccore.util.quartz;

/**
 * Constants shared by the scheduler: schedule types, parameter keys,
 * SQL statements, XML element and attribute names, macro codes and
 * status values.
 */
public interface SchedulerConstants
{
    /** DB value for sub daily (minutes based) schedule	*/
    public static final String SCHED_SUB_DAILY = "SUB_DAILY";
    /**
     * The remaining schedule type values sit beside SCHED_SUB_DAILY and are compared as exact
     * strings, so their case and spelling are part of the stored data.
     */
    public static final String SCHED_DAILY = "DAILY";
    public static final String SCHED_CRON = "CRON";
    public static final String SCHED_MONTHLY = "MONTHLY";
    public static final String SCHED_YEARLY = "YEARLY";
    public static final String SCHED_WEEKLY = "WEEKLY";
    public static final String SCHED_COMPLEX = "COMPLEX";
    public static final String SCHED_ONCE = "ONCE";

    /**
     * Human-readable labels with spaces, unlike the upper-case P_ keys below.
     */
    public static final String L_SYSTEM = "System Name";
    public static final String L_NODE = "Node Name";
    public static final String L_STATE = "State";

    /**
     * Parameter keys for the general properties of a schedule; each value is the upper-case key
     * text itself.
     */
    public static final String P_NAME = "NAME";
    public static final String P_GROUP = "GROUP";
    public static final String P_ENABLED = "ENABLED";
    public static final String P_DESCRIPTION = "DESCRIPTION";
    public static final String P_FUNCTIONAL_AREA_ID = "FUNCTIONAL_AREA_ID";
    public static final String P_END_DATE = "END_DATE";
    public static final String P_START_DATE = "START_DATE";
    public static final String P_RUN_STATUS = "RUN_STATUS";

    /**
     * Keys for the time fields of a schedule, one per calendar unit from minute to month; there is
     * no key for year.
     */
    public static final String P_MIN = "MINUTE";
    public static final String P_HOUR = "HOUR";
    public static final String P_DOW = "DAYOFWEEK";
    public static final String P_DOM = "DAYOFMONTH";
    public static final String P_MONTH = "MONTH";


    public static final String P_SCHED_TYPE = "SCHEDULE_TYPE";
    public static final String P_CRON_EXPRESSION = "CRON_EXPRESSION";

    public static final String P_STATEFUL = "STATEFUL_IND";

    /**
     * The Java name and the key differ: P_RUN_AS_USER maps to "USERNAME".
     */
    public static final String P_RUN_AS_USER = "USERNAME";
    public static final String P_USER_PASSWORD = "USER_PASSWORD";

    public static final String P_SYSTEM_NAME = "SYSTEM_NAME";
    public static final String P_NODE_NAME = "NODE_NAME";
    public static final String P_HASH_CODE = "HASH_CODE";
    /**
     * P_NODE_STATE maps to the key "STATUS", not to a value containing "STATE".
     */
    public static final String P_NODE_STATE = "STATUS";
    public static final String P_FIRE_TIME = "FIRE_TIME";

    public static final String O_CLUSTER_NODES = "CLUSTER_NODES";
    public static final String O_CLUSTER_JOB = "CLUSTER_JOB";

    // sql strings
    public static final String Q_USER_SQL = "SELECT user_id FROM t_basis_user WHERE user_id = ? AND password_login = ?";
    /**
     * Takes one bind parameter, the schedule_no, and joins each action instance to its business
     * action; the ascending exec_order sort returns the actions in execution order.
     */
    public static final String Q_ACTION_INSTANCE =
        "SELECT ai.action_instance_no, ai.exec_order, ai.isolated_tx_ind, ba.action_class_name, ba.name, ai.description, " +
         "ba.business_action_no, ba.jbpm_process_name, ba.jbpm_deployment_id, ba.jbpm_process_version FROM action_instance ai, business_action ba " +
        "WHERE ai.business_action_no = ba.business_action_no AND schedule_no = ? order by ai.exec_order asc";

    /**
     * Binds action_instance_no first and action_parameter_no second; rows come back with the
     * highest exec_order first.
     */
    public static final String Q_ACTION_INSTANCE_MACRO = "select exec_order, macro_code from action_instance_macro where action_instance_no = ? and action_parameter_no = ? " +
        "order by exec_order desc";

    /**
     * Reads parameters through the v_action_value view rather than a base table, with
     * action_instance_no as the only bind parameter.
     */
    public static final String Q_ACTION_PARAMETER =
        "SELECT action_parameter_no, NAME, parameter_type, parameter_sub_type, parameter_value, parameter_static_value, mandatory_ind " +
        "FROM v_action_value WHERE action_instance_no = ?";

    /**
     * Looks a schedule up by its name and group, bound in that order, and returns its run settings
     * together with the enabled flag.
     */
    public static final String Q_SCHEDULE =
        "select schedule_no, run_as_user, notify_level_code, log_level, notify_role, " +
        "description, retain_count, ignore_misfire, pin_to, enabled_ind from schedule where name =? and schedule_group = ?";
    /**
     * Finds the stored XML configuration for one run, keyed by schedule_no and daytime.
     */
    public static final String Q_XML_CONFIG =
    	"select serialized_xml_config from schedule_history where schedule_no = ? and daytime = ?";

    public static final String Q_APP_ID = "SELECT app_id FROM t_basis_application WHERE app_name = ?";

    /**
     * Has no bind parameters; the preference id is written into the SQL text.
     */
    public static final String Q_TIMEZONE = "SELECT pref_verdi FROM T_PREFERANSE WHERE pref_id = 'TIME_ZONE_REGION'";

    public static final String Q_ACTION_INSTANCE_HISTORY = "select * from action_instance_history where action_instance_no = ? and daytime = ?";

    /**
     * This parenthesised sub-select is the same text spelled out in each *_S delete below; those
     * deletes do not build on this constant, so an edit here is not reflected in them.
     */
    public static final String Q_SUB_IN_QUERY =
    	  "(select action_instance_no from action_instance ai, schedule s WHERE ai.schedule_no = s.schedule_no and s.name = ? and s.schedule_group = ?)";
    /**
     * Every *_S delete binds the schedule name first and the group second, the same order as
     * Q_SCHEDULE.
     */
    public static final String Q_DELETE_INSTANCE_HISTORY_S =
    	  "DELETE action_instance_history WHERE action_instance_no in "
    	  + "(select action_instance_no from action_instance ai, schedule s WHERE ai.schedule_no = s.schedule_no and s.name = ? and s.schedule_group = ?)";
    /**
     * Like the history delete, this finds its action instances by joining action_instance to
     * schedule, so it removes nothing once Q_DELETE_INSTANCE_S or Q_DELETE_SCHEDULE_S has run for
     * the same name and group.
     */
    public static final String Q_DELETE_MACROS_S =
    	  "DELETE action_instance_macro WHERE action_instance_no in "
    	  + "(select action_instance_no from action_instance ai, schedule s WHERE ai.schedule_no = s.schedule_no and s.name = ? and s.schedule_group = ?)";
    public static final String Q_DELETE_VALUES_S =
    	  "DELETE action_instance_value WHERE action_instance_no in "
    	  + "(select action_instance_no from action_instance ai, schedule s WHERE ai.schedule_no = s.schedule_no and s.name = ? and s.schedule_group = ?)";
    /**
     * Must run after the history, macro and value deletes for the same schedule, because those
     * locate their rows through the action_instance rows this statement removes.
     */
    public static final String Q_DELETE_INSTANCE_S =
    	  "DELETE action_instance WHERE action_instance_no in "
    	  + "(select action_instance_no from action_instance ai, schedule s WHERE ai.schedule_no = s.schedule_no and s.name = ? and s.schedule_group = ?)";
    /**
     * Selects by schedule_no through the schedule table, so it too must run before
     * Q_DELETE_SCHEDULE_S.
     */
    public static final String Q_DELETE_HISTORY_S =
    	  "DELETE schedule_history WHERE schedule_no in (select schedule_no from schedule where name = ? and schedule_group = ?)";
    public static final String Q_DELETE_SCHEDULE_S =
    	  "DELETE schedule WHERE schedule_no in (select schedule_no from schedule where name = ? and schedule_group = ?)";
    /**
     * Single-key deletes: the _AI statements bind an action_instance_no and the _AP statements
     * bind an action_parameter_no.
     */
    public static final String Q_DELETE_HISTORY_AI = "DELETE action_instance_history WHERE action_instance_no = ?";
    public static final String Q_DELETE_MACROS_AI = "DELETE action_instance_macro WHERE action_instance_no = ?";
    public static final String Q_DELETE_VALUES_AI = "DELETE action_instance_value WHERE action_instance_no = ?";
    public static final String Q_DELETE_MACROS_AP = "DELETE action_instance_macro WHERE action_parameter_no = ?";
    public static final String Q_DELETE_VALUES_AP = "DELETE action_instance_value WHERE action_parameter_no = ?";



    // various elements in xml
    public static final String E_ARG      = "arg";
    /**
     * Element names are matched exactly and are all lower case.
     */
    public static final String E_MACRO    = "macro";
    public static final String E_SCHEDULE = "schedule";
    public static final String E_ACTION   = "action";
    public static final String E_DATA     = "data";
    public static final String E_PROPERTY = "property";

    /**
     * Three spellings of a boolean live here: true/false, yes/no and single-letter Y/N; each is a
     * separate value to compare against.
     */
    public static final String V_TRUE    = "true";
    public static final String V_FALSE   = "false";
    public static final String V_YES     = "yes";
    public static final String V_NO      = "no";
    public static final String V_BOOL_Y = "Y";
    public static final String V_BOOL_N = "N";
    /**
     * Four lower-case words for the change state of an item: modify, remove, create and unchanged.
     */
    public static final String V_MODIFY  = "modify";
    public static final String V_REMOVE  = "remove";
    public static final String V_CREATE  = "create";
    public static final String V_UNCHANGED = "unchanged";

    public static final String V_REQUEST_PARAM        = "requestParam";
    public static final String V_REQUEST_OBJECT_VALUE = "requestObjectValue";

    // Xml Attributes
    public static final String A_GROUP         = "group";
    public static final String A_RUNAS = "runas";
    public static final String A_NOTIFY_USER   = "notifyuser";
    public static final String A_NOTIFY_LEVEL  = "notifylevel";
    public static final String A_NOTIFY_ROLE  = "notify_role";
    public static final String A_LOG_LEVEL          = "loglevel";
    public static final String A_ISOLATED_TX          = "isolated_tx";
    public static final String A_CLASS              = "class";
    public static final String A_NAME               = "name";
    public static final String A_STATUS             = "status";
    public static final String A_VALUE              = "value";
    public static final String A_VALUE_TYPE         = "valuetype";
    public static final String A_DATA_VALUE         = "datavalue";
    public static final String A_INSTANCE_NO          = "action_instance_no";
    public static final String A_BUSINESS_ACTION_NO = "business_action_no";
    public static final String A_EXEC_ORDER         = "execorder";
    public static final String A_DESCRIPTION        = "description";
    public static final String A_END_DATE           = "enddate";
    public static final String A_START_DATE         = "startdate";
    public static final String A_AUTONAME           = "autoname";
    public static final String A_STATEFUL           = "stateful";
    public static final String A_CRON               = "cron";
    public static final String A_ENABLED             = "enabled";
    public static final String A_PIN_TO = "pinto";
    public static final String A_RETAIN_COUNT = "retaincount";
    /**
     * The Java name is spelled MISIFRE while the attribute value reads "ignoremisfire".
     */
    public static final String A_IGNORE_MISIFRE = "ignoremisfire";
    public static final String A_JOB_NAME="jobname";


    /**
     * P_SCHEDULE_NO and M_SCHEDULE_NO share the value "SCHEDULE_NO", so both name the same key in
     * any map that uses either.
     */
    public static final String P_SCHEDULE_NO = "SCHEDULE_NO";
    public static final String P_DAYTIME = "DAYTIME";
    public static final String M_SCHEDULE_NAME     = "SCHEDULE_NAME";
    public static final String M_SCHEDULE_NO     = "SCHEDULE_NO";
    public static final String M_SCHEDULE_GROUP      = "SCHEDULE_GROUP";
    public static final String M_SCHEDULE_DAYTIME    = "SCHEDULE_DAYTIME";
    public static final String M_ENABLED_DAYTIME    = "ENABLED_DAYTIME";

    /**
     * A fixed text marker whose value is used as it stands.
     */
    public static final String RERUN_APPENDAGE = "--!##RERUN##!";

     /**
      * Notify level values; the ERROR and SUCCESS words also appear as bare strings in other
      * groups, so compare within this group only.
      */
     public static final String NOTIFY_LEVEL_NONE = "NONE";
     public static final String NOTIFY_LEVEL_ALL = "ALL";
     public static final String NOTIFY_LEVEL_ERROR = "ERROR";
     public static final String NOTIFY_LEVEL_SUCCESS = "SUCCESS";


    /**
     * Each server state has a _QRZ form and a shorter _GUI form; the _QRZ values equal
     * SERVER_STATE_RUNNING, SERVER_STATE_STANDBY and SERVER_STATE_SHUTDOWN declared at the end.
     */
    public static final String STANDBY_QRZ = "SERVER_STATE_STANDBY";
    public static final String STANDBY_GUI = "STANDBY";
    public static final String RUNNING_QRZ = "SERVER_STATE_RUNNING";
    public static final String SHUTDOWN_QRZ = "SERVER_STATE_SHUTDOWN";
    public static final String SHUTDOWN_GUI = "SHUTDOWN";
    public static final String RUNNING_GUI = "RUNNING";

    /*
     * Date macro codes. The examples below assume a schedule date of 2004-07-24.
     */
    public static final String MAC_FIRST_OF_LAST_YEAR = "FIRST_OF_LAST_YEAR";  /* eg 2003-01-01 */
    public static final String MAC_FIRST_OF_MONTH = "FIRST_OF_MONTH";          /* eg 2004-07-01 */
    public static final String MAC_FIRST_OF_NEXT_MONTH = "FIRST_OF_NEXT_MONTH";/* eg 2004-08-01 */
    public static final String MAC_FIRST_OF_NEXT_YEAR = "FIRST_OF_NEXT_YEAR";  /* eg 2005-01-01 */
    public static final String MAC_FIRST_OF_PREV_MONTH = "FIRST_OF_PREV_MONTH";/* eg 2004-06-01 */
    public static final String MAC_FIRST_OF_YEAR = "FIRST_OF_YEAR";            /* eg 2004-01-01 */
    /**
     * Month-end macros depend on the month's length: July gives 2004-07-31 and June gives
     * 2004-06-30.
     */
    public static final String MAC_LAST_OF_MONTH = "LAST_OF_MONTH";            /* eg 2004-07-31 */
    public static final String MAC_LAST_OF_NEXT_MONTH = "LAST_OF_NEXT_MONTH";  /* eg 2004-08-31 */
    public static final String MAC_LAST_OF_PREV_MONTH = "LAST_OF_PREV_MONTH";  /* eg 2004-06-30 */
    public static final String MAC_LAST_OF_YEAR = "LAST_OF_YEAR";              /* eg 2004-12-31 */
    public static final String MAC_TOMORROW = "TOMORROW";                      /* eg 2004-07-25 */
    public static final String MAC_YESTERDAY = "YESTERDAY";                    /* eg 2004-07-23 */

    /**
     * These two yield only a year number, not a full date.
     */
    public static final String MAC_NEXT_YEAR               = "NEXT_YEAR";      /* eg 2005       */
    public static final String MAC_PREV_YEAR               = "PREV_YEAR";      /* eg 2003       */
    /**
     * Type marker for the macros above, kept apart from the codes themselves.
     */
    public static final String MAC_DATE_MACRO_TYPE = "DATE_MACRO";
    public static final String MAC_ACTUAL_TIME = "ACTUAL_TIME";     /* timestamp of when jobs are queued */
    public static final String MAC_SCHEDULE_TIME  = "SCHEDULE_TIME"; /* timestamp of when schedule is supposed to run. */

    /**
     * The int code -10 pairs by name with the string INIT_FAILED on the next line.
     */
    public static final int  SCHED_RET_INIT_FAILED_CODE = -10;
    public static final String SCHED_RET_INIT_FAILED = "INIT_FAILED";
    /**
     * Return values are upper-case words; WARN maps to the longer "WARNING".
     */
    public static final String SCHED_RET_UNKNOWN     = "UNKNOWN";
    public static final String SCHED_RET_OK          = "OK";
    public static final String SCHED_RET_FAIL        = "FAIL";
    public static final String SCHED_RET_MISFIRE     = "MISFIRE";
    public static final String SCHED_RET_WARN        = "WARNING";

    /**
     * SCHED_STATUS_UNKNOWN has the same text as SCHED_RET_UNKNOWN, so a status and a return value
     * cannot be told apart by this string alone.
     */
    public static final String SCHED_STATUS_RUNNING = "RUNNING";
    public static final String SCHED_STATUS_UNKNOWN = "UNKNOWN";
    /**
     * A negative int, unlike the string constants around it.
     */
    public static final int SCHED_RETAIN_ALL = -128;

    public static final String T_ACTION_OBJECT = "TRIGGER_ACTION_OBJECT";
    /**
     * Same strings as RUNNING_QRZ, STANDBY_QRZ and SHUTDOWN_QRZ; either name compares equal to the
     * other.
     */
    public static final String SERVER_STATE_RUNNING = "SERVER_STATE_RUNNING";
    public static final String SERVER_STATE_STANDBY = "SERVER_STATE_STANDBY";
    public static final String SERVER_STATE_SHUTDOWN = "SERVER_STATE_SHUTDOWN";
}

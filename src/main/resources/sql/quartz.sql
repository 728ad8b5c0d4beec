-- Tables of the Quartz 1.8 JDBC job store (table prefix QRTZ_), in Oracle DDL, with the columns
-- that Quartz 1.8.6's StdJDBCDelegate / OracleDelegate read and write. The LOCKS rows are the
-- row locks of its StdRowLockSemaphore.

CREATE TABLE qrtz_job_details (
  job_name               VARCHAR2(200) NOT NULL,
  job_group              VARCHAR2(200) NOT NULL,
  description            VARCHAR2(250),
  job_class_name         VARCHAR2(250) NOT NULL,
  is_durable             VARCHAR2(1) NOT NULL,
  is_volatile            VARCHAR2(1) NOT NULL,
  is_stateful            VARCHAR2(1) NOT NULL,
  requests_recovery      VARCHAR2(1) NOT NULL,
  job_data               BLOB,
  CONSTRAINT qrtz_job_details_pk PRIMARY KEY (job_name, job_group)
);

CREATE TABLE qrtz_job_listeners (
  job_name               VARCHAR2(200) NOT NULL,
  job_group              VARCHAR2(200) NOT NULL,
  job_listener           VARCHAR2(200) NOT NULL,
  CONSTRAINT qrtz_job_listeners_pk PRIMARY KEY (job_name, job_group, job_listener),
  CONSTRAINT qrtz_job_listeners_fk FOREIGN KEY (job_name, job_group)
    REFERENCES qrtz_job_details (job_name, job_group)
);

CREATE TABLE qrtz_triggers (
  trigger_name           VARCHAR2(200) NOT NULL,
  trigger_group          VARCHAR2(200) NOT NULL,
  job_name               VARCHAR2(200) NOT NULL,
  job_group              VARCHAR2(200) NOT NULL,
  is_volatile            VARCHAR2(1) NOT NULL,
  description            VARCHAR2(250),
  next_fire_time         NUMBER(13),
  prev_fire_time         NUMBER(13),
  priority               NUMBER(13),
  trigger_state          VARCHAR2(16) NOT NULL,
  trigger_type           VARCHAR2(8) NOT NULL,
  start_time             NUMBER(13) NOT NULL,
  end_time               NUMBER(13),
  calendar_name          VARCHAR2(200),
  misfire_instr          NUMBER(2),
  job_data               BLOB,
  CONSTRAINT qrtz_triggers_pk PRIMARY KEY (trigger_name, trigger_group),
  CONSTRAINT qrtz_triggers_fk FOREIGN KEY (job_name, job_group)
    REFERENCES qrtz_job_details (job_name, job_group)
);

CREATE TABLE qrtz_simple_triggers (
  trigger_name           VARCHAR2(200) NOT NULL,
  trigger_group          VARCHAR2(200) NOT NULL,
  repeat_count           NUMBER(7) NOT NULL,
  repeat_interval        NUMBER(12) NOT NULL,
  times_triggered        NUMBER(10) NOT NULL,
  CONSTRAINT qrtz_simple_triggers_pk PRIMARY KEY (trigger_name, trigger_group),
  CONSTRAINT qrtz_simple_triggers_fk FOREIGN KEY (trigger_name, trigger_group)
    REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE qrtz_cron_triggers (
  trigger_name           VARCHAR2(200) NOT NULL,
  trigger_group          VARCHAR2(200) NOT NULL,
  cron_expression        VARCHAR2(120) NOT NULL,
  time_zone_id           VARCHAR2(80),
  CONSTRAINT qrtz_cron_triggers_pk PRIMARY KEY (trigger_name, trigger_group),
  CONSTRAINT qrtz_cron_triggers_fk FOREIGN KEY (trigger_name, trigger_group)
    REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE qrtz_blob_triggers (
  trigger_name           VARCHAR2(200) NOT NULL,
  trigger_group          VARCHAR2(200) NOT NULL,
  blob_data              BLOB,
  CONSTRAINT qrtz_blob_triggers_pk PRIMARY KEY (trigger_name, trigger_group),
  CONSTRAINT qrtz_blob_triggers_fk FOREIGN KEY (trigger_name, trigger_group)
    REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE qrtz_trigger_listeners (
  trigger_name           VARCHAR2(200) NOT NULL,
  trigger_group          VARCHAR2(200) NOT NULL,
  trigger_listener       VARCHAR2(200) NOT NULL,
  CONSTRAINT qrtz_trigger_listeners_pk PRIMARY KEY (trigger_name, trigger_group, trigger_listener),
  CONSTRAINT qrtz_trigger_listeners_fk FOREIGN KEY (trigger_name, trigger_group)
    REFERENCES qrtz_triggers (trigger_name, trigger_group)
);

CREATE TABLE qrtz_calendars (
  calendar_name          VARCHAR2(200) NOT NULL,
  calendar               BLOB NOT NULL,
  CONSTRAINT qrtz_calendars_pk PRIMARY KEY (calendar_name)
);

CREATE TABLE qrtz_paused_trigger_grps (
  trigger_group          VARCHAR2(200) NOT NULL,
  CONSTRAINT qrtz_paused_trigger_grps_pk PRIMARY KEY (trigger_group)
);

CREATE TABLE qrtz_fired_triggers (
  entry_id               VARCHAR2(95) NOT NULL,
  trigger_name           VARCHAR2(200) NOT NULL,
  trigger_group          VARCHAR2(200) NOT NULL,
  is_volatile            VARCHAR2(1) NOT NULL,
  instance_name          VARCHAR2(200) NOT NULL,
  fired_time             NUMBER(13) NOT NULL,
  priority               NUMBER(13) NOT NULL,
  state                  VARCHAR2(16) NOT NULL,
  job_name               VARCHAR2(200),
  job_group              VARCHAR2(200),
  is_stateful            VARCHAR2(1),
  requests_recovery      VARCHAR2(1),
  CONSTRAINT qrtz_fired_triggers_pk PRIMARY KEY (entry_id)
);

CREATE TABLE qrtz_scheduler_state (
  instance_name          VARCHAR2(200) NOT NULL,
  last_checkin_time      NUMBER(13) NOT NULL,
  checkin_interval       NUMBER(13) NOT NULL,
  CONSTRAINT qrtz_scheduler_state_pk PRIMARY KEY (instance_name)
);

CREATE TABLE qrtz_locks (
  lock_name              VARCHAR2(40) NOT NULL,
  CONSTRAINT qrtz_locks_pk PRIMARY KEY (lock_name)
);

INSERT INTO qrtz_locks VALUES ('TRIGGER_ACCESS');
INSERT INTO qrtz_locks VALUES ('JOB_ACCESS');
INSERT INTO qrtz_locks VALUES ('CALENDAR_ACCESS');
INSERT INTO qrtz_locks VALUES ('STATE_ACCESS');
INSERT INTO qrtz_locks VALUES ('MISFIRE_ACCESS');

CREATE INDEX idx_qrtz_t_next_fire_time ON qrtz_triggers (next_fire_time);
CREATE INDEX idx_qrtz_t_state ON qrtz_triggers (trigger_state);
CREATE INDEX idx_qrtz_ft_trig_inst_name ON qrtz_fired_triggers (instance_name);

-- Reference rows the module needs to work at all (runs after schema.sql and quartz.sql).

-- The application the users, roles and access rows belong to
INSERT INTO t_basis_application (app_id, app_name, record_status, created_by, created_date)
  VALUES (1, 'EC', 'P', 'SYSTEM', SYSDATE);

-- Time zone of the EC dates (read by the scheduler and by ecdp_date_time.getCurrentSysdate)
INSERT INTO t_preferanse (pref_id, pref_verdi, record_status, created_by, created_date)
  VALUES ('TIME_ZONE_REGION', 'UTC', 'P', 'SYSTEM', SYSDATE);

-- Scheduler date macros: alt_code is year:month:day:hour:minute:second:millisecond, each part
-- empty (unchanged), a value (month counts from 0), L (the field's last value) or +n / -n.
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'START_OF_DAY', 'Start of the day', ':::0:0:0:0', 10, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'START_OF_HOUR', 'Start of the hour', '::::0:0:0', 20, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'FIRST_DAY_OF_MONTH', 'First day of the month', '::1:0:0:0:0', 30, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'LAST_DAY_OF_MONTH', 'Last day of the month', '::L:0:0:0:0', 40, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'FIRST_DAY_OF_YEAR', 'First day of the year', ':0:1:0:0:0:0', 50, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'PREVIOUS_HOUR', 'One hour back', ':::-1', 60, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'PREVIOUS_DAY', 'One day back', '::-1', 70, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'NEXT_DAY', 'One day forward', '::+1', 80, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'PREVIOUS_MONTH', 'One month back', ':-1', 90, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'NEXT_MONTH', 'One month forward', ':+1', 100, 'Y', 'P', 'SYSTEM', SYSDATE);
INSERT INTO prosty_codes (code_type, code, code_text, alt_code, sort_order, is_active, record_status, created_by, created_date)
  VALUES ('MACRO_TYPE', 'PREVIOUS_YEAR', 'One year back', '-1', 110, 'Y', 'P', 'SYSTEM', SYSDATE);

-- Classes the navigators query by name (GroupModel, NavigatorModel): OBJECTS, GROUPS and
-- NAV_MODEL_OBJ_RELATION, TABLE classes read from TV_OBJECTS, TV_GROUPS, TV_NAV_MODEL_OBJ_RELATION.
INSERT INTO class (class_name, class_type, label, time_scope_code, record_status, created_by, created_date)
  VALUES ('OBJECTS', 'TABLE', 'Objects', 'VERSIONED', 'P', 'SYSTEM', SYSDATE);
INSERT INTO class (class_name, class_type, label, record_status, created_by, created_date)
  VALUES ('GROUPS', 'TABLE', 'Groups', 'P', 'SYSTEM', SYSDATE);
INSERT INTO class (class_name, class_type, label, time_scope_code, record_status, created_by, created_date)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'TABLE', 'Navigator object relations', 'VERSIONED', 'P', 'SYSTEM', SYSDATE);

INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('OBJECTS', 'OBJECT_ID', 'TV_OBJECTS', 'STRING', 'COLUMN', 'OBJECT_ID', 'Y', 10);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('OBJECTS', 'CLASS_NAME', 'TV_OBJECTS', 'STRING', 'COLUMN', 'CLASS_NAME', 'N', 20);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('OBJECTS', 'CODE', 'TV_OBJECTS', 'STRING', 'COLUMN', 'CODE', 'N', 30);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('OBJECTS', 'NAME', 'TV_OBJECTS', 'STRING', 'COLUMN', 'NAME', 'N', 40);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('OBJECTS', 'DAYTIME', 'TV_OBJECTS', 'DATE', 'COLUMN', 'DAYTIME', 'Y', 50);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('OBJECTS', 'END_DATE', 'TV_OBJECTS', 'DATE', 'COLUMN', 'END_DATE', 'N', 60);

INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'GROUP_TYPE', 'TV_GROUPS', 'STRING', 'COLUMN', 'GROUP_TYPE', 'Y', 10);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'OBJECT_ID', 'TV_GROUPS', 'STRING', 'COLUMN', 'OBJECT_ID', 'Y', 20);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'CLASS_NAME', 'TV_GROUPS', 'STRING', 'COLUMN', 'CLASS_NAME', 'N', 30);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'OBJECT_NAME', 'TV_GROUPS', 'STRING', 'COLUMN', 'OBJECT_NAME', 'N', 40);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'PARENT_OBJECT_ID', 'TV_GROUPS', 'STRING', 'COLUMN', 'PARENT_OBJECT_ID', 'N', 50);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'PARENT_CLASS_NAME', 'TV_GROUPS', 'STRING', 'COLUMN', 'PARENT_CLASS_NAME', 'N', 60);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'START_DATE', 'TV_GROUPS', 'DATE', 'COLUMN', 'START_DATE', 'Y', 70);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('GROUPS', 'END_DATE', 'TV_GROUPS', 'DATE', 'COLUMN', 'END_DATE', 'N', 80);

INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'MODEL', 'TV_NAV_MODEL_OBJ_RELATION', 'STRING', 'COLUMN', 'MODEL', 'Y', 10);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'OBJECT_ID', 'TV_NAV_MODEL_OBJ_RELATION', 'STRING', 'COLUMN', 'OBJECT_ID', 'Y', 20);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'CLASS_NAME', 'TV_NAV_MODEL_OBJ_RELATION', 'STRING', 'COLUMN', 'CLASS_NAME', 'N', 30);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'OBJECT_NAME', 'TV_NAV_MODEL_OBJ_RELATION', 'STRING', 'COLUMN', 'OBJECT_NAME', 'N', 40);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'ANCESTOR_OBJECT_ID', 'TV_NAV_MODEL_OBJ_RELATION', 'STRING', 'COLUMN', 'ANCESTOR_OBJECT_ID', 'Y', 50);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'ANCESTOR_CLASS_NAME', 'TV_NAV_MODEL_OBJ_RELATION', 'STRING', 'COLUMN', 'ANCESTOR_CLASS_NAME', 'N', 60);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'ANCESTOR_OBJECT_NAME', 'TV_NAV_MODEL_OBJ_RELATION', 'STRING', 'COLUMN', 'ANCESTOR_OBJECT_NAME', 'N', 70);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'DAYTIME', 'TV_NAV_MODEL_OBJ_RELATION', 'DATE', 'COLUMN', 'DAYTIME', 'Y', 80);
INSERT INTO dao_meta (class_name, property_name, source_name, data_type, db_mapping_type, db_sql_syntax, is_key, sort_order)
  VALUES ('NAV_MODEL_OBJ_RELATION', 'END_DATE', 'TV_NAV_MODEL_OBJ_RELATION', 'DATE', 'COLUMN', 'END_DATE', 'N', 90);

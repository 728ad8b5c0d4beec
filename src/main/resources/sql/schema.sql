-- Schema of the EC database for frmw-core: the tables and views that the module reads and writes,
-- in Oracle DDL. Columns are the ones the module's SQL, entity mappings and queries use; every
-- table of the EC record pattern carries the record columns (RECORD_STATUS ... REC_ID).
-- The same file runs on Oracle and on H2 in Oracle mode (the database stand-in, stubs/java/standin/db).
-- The Quartz tables are in quartz.sql, the reference rows in reference.sql.
-- The database functions the views and the module call (packages ecdp_objects, ecdp_date_time, ...)
-- are PL/SQL packages of the EC database; they must exist before the views are used.

-- Keys the database hands out
CREATE SEQUENCE schedule_no_seq START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE action_instance_no_seq START WITH 1 INCREMENT BY 1;

-- Counters behind EcDp_System_Key.assignNextNumber(<table name>)
CREATE TABLE assign_id (
  tablename              VARCHAR2(30) NOT NULL,
  max_id                 NUMBER NOT NULL,
  CONSTRAINT assign_id_pk PRIMARY KEY (tablename)
);

-- System preferences (TIME_ZONE_REGION: time zone of the EC dates)
CREATE TABLE t_preferanse (
  pref_id                VARCHAR2(32) NOT NULL,
  pref_verdi             VARCHAR2(240),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_preferanse_pk PRIMARY KEY (pref_id)
);

-- Code tables
CREATE TABLE prosty_codes (
  code_type              VARCHAR2(32) NOT NULL,
  code                   VARCHAR2(32) NOT NULL,
  code_text              VARCHAR2(240),
  alt_code               VARCHAR2(240),
  sort_order             NUMBER,
  is_active              VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT prosty_codes_pk PRIMARY KEY (code_type, code)
);

CREATE VIEW tv_ec_codes AS SELECT * FROM prosty_codes;

CREATE TABLE t_temptext (
  id                     VARCHAR2(32) NOT NULL,
  line_number            NUMBER NOT NULL,
  text                   VARCHAR2(4000),
  CONSTRAINT t_temptext_pk PRIMARY KEY (id, line_number)
);

CREATE TABLE daylight_saving_changes (
  from_date              DATE NOT NULL,
  offset                 NUMBER NOT NULL,
  CONSTRAINT daylight_saving_changes_pk PRIMARY KEY (from_date)
);

CREATE VIEW v_daylight_saving_changes AS SELECT d.from_date, d.offset FROM daylight_saving_changes d;

-- Objects: one row per object, its names by version
CREATE TABLE objects (
  object_id              VARCHAR2(32) NOT NULL,
  class_name             VARCHAR2(32) NOT NULL,
  code                   VARCHAR2(32),
  start_date             DATE,
  end_date               DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT objects_pk PRIMARY KEY (object_id)
);

CREATE TABLE objects_version (
  object_id              VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  end_date               DATE,
  name                   VARCHAR2(240),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT objects_version_pk PRIMARY KEY (object_id, daytime)
);

CREATE VIEW tv_objects AS
  SELECT o.object_id, o.class_name, o.code, v.name, v.daytime, v.end_date,
         o.start_date object_start_date, o.end_date object_end_date,
         v.record_status, v.created_by, v.created_date, v.last_updated_by, v.last_updated_date,
         v.rev_no, v.rev_text, v.approval_state, v.approval_by, v.approval_date, v.rec_id
    FROM objects o, objects_version v
   WHERE v.object_id = o.object_id;

CREATE TABLE groups (
  group_type             VARCHAR2(32) NOT NULL,
  object_id              VARCHAR2(32) NOT NULL,
  class_name             VARCHAR2(32),
  parent_object_id       VARCHAR2(32),
  parent_class_name      VARCHAR2(32),
  start_date             DATE NOT NULL,
  end_date               DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT groups_pk PRIMARY KEY (group_type, object_id, start_date)
);

CREATE VIEW tv_groups AS
  SELECT g.group_type, g.object_id, g.class_name, ecdp_objects.GetObjName(g.object_id, g.start_date) object_name,
         g.parent_object_id, g.parent_class_name, g.start_date, g.end_date,
         g.record_status, g.created_by, g.created_date, g.last_updated_by, g.last_updated_date,
         g.rev_no, g.rev_text, g.approval_state, g.approval_by, g.approval_date, g.rec_id
    FROM groups g;

CREATE TABLE task_process (
  object_id              VARCHAR2(32) NOT NULL,
  object_code            VARCHAR2(32) NOT NULL,
  name                   VARCHAR2(240),
  start_date             DATE,
  end_date               DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT task_process_pk PRIMARY KEY (object_id),
  CONSTRAINT task_process_uk UNIQUE (object_code)
);

-- Users, roles and access
CREATE TABLE t_basis_application (
  app_id                 NUMBER NOT NULL,
  app_name               VARCHAR2(32) NOT NULL,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_application_pk PRIMARY KEY (app_id),
  CONSTRAINT t_basis_application_uk UNIQUE (app_name)
);

CREATE TABLE t_basis_user (
  user_id                VARCHAR2(32) NOT NULL,
  app_id                 NUMBER,
  user_login_id          VARCHAR2(240),
  given_name             VARCHAR2(240),
  middle_initial         VARCHAR2(32),
  surname                VARCHAR2(240),
  title                  VARCHAR2(240),
  department             VARCHAR2(240),
  phone                  VARCHAR2(240),
  email_address          VARCHAR2(240),
  user_group             VARCHAR2(32),
  active                 VARCHAR2(1),
  system_priv            VARCHAR2(32),
  reference_ind          VARCHAR2(1),
  password_login         VARCHAR2(240),
  password_db            VARCHAR2(240),
  password_protect_ind   VARCHAR2(1),
  password_expiry_date   DATE,
  failed_login_attempts  NUMBER,
  user_autologin_ind     VARCHAR2(1),
  certificate_id         VARCHAR2(240),
  pki_user_id            VARCHAR2(240),
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  value_1                NUMBER,
  value_2                NUMBER,
  value_3                NUMBER,
  value_4                NUMBER,
  value_5                NUMBER,
  value_6                NUMBER,
  value_7                NUMBER,
  value_8                NUMBER,
  value_9                NUMBER,
  value_10               NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_user_pk PRIMARY KEY (user_id)
);

CREATE VIEW tv_t_basis_user AS SELECT * FROM t_basis_user;

CREATE TABLE t_basis_role (
  role_id                VARCHAR2(32) NOT NULL,
  app_id                 NUMBER NOT NULL,
  role_name              VARCHAR2(240),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_role_pk PRIMARY KEY (role_id, app_id)
);

CREATE TABLE t_basis_userrole (
  user_id                VARCHAR2(32) NOT NULL,
  role_id                VARCHAR2(32) NOT NULL,
  app_id                 NUMBER NOT NULL,
  valid_from             DATE,
  valid_to               DATE,
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  value_1                NUMBER,
  value_2                NUMBER,
  value_3                NUMBER,
  value_4                NUMBER,
  value_5                NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_userrole_pk PRIMARY KEY (user_id, role_id, app_id)
);

CREATE TABLE t_basis_level (
  level_id               NUMBER NOT NULL,
  level_name             VARCHAR2(240),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_level_pk PRIMARY KEY (level_id)
);

CREATE TABLE t_basis_object (
  object_id              NUMBER NOT NULL,
  app_id                 NUMBER,
  object_name            VARCHAR2(2000),
  object_type            VARCHAR2(32),
  object_descr           VARCHAR2(2000),
  func_object_id         NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_object_pk PRIMARY KEY (object_id)
);

CREATE TABLE t_basis_access (
  t_basis_access_id      NUMBER NOT NULL,
  role_id                VARCHAR2(32) NOT NULL,
  app_id                 NUMBER NOT NULL,
  level_id               NUMBER,
  object_id              NUMBER NOT NULL,
  class_name             VARCHAR2(32),
  record_status_level    VARCHAR2(32),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_access_pk PRIMARY KEY (t_basis_access_id)
);

CREATE TABLE t_basis_object_partition (
  t_basis_access_id      NUMBER NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  attribute_text         VARCHAR2(2000),
  attribute_value        NUMBER,
  attribute_date         DATE,
  operator               VARCHAR2(32),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32)
);

CREATE TABLE audit_login (
  daytime                DATE,
  remote_address         VARCHAR2(240),
  remote_host            VARCHAR2(240),
  remote_user            VARCHAR2(240),
  server_name            VARCHAR2(240),
  server_port            NUMBER,
  authenticated_ind      VARCHAR2(1)
);

-- Customising, personalisation, translation
CREATE TABLE ctrl_property_meta (
  key                    VARCHAR2(240) NOT NULL,
  version_type           VARCHAR2(32),
  datatype               VARCHAR2(32),
  required               VARCHAR2(1),
  default_value_string   VARCHAR2(2000),
  default_value_number   NUMBER,
  default_value_date     DATE,
  list_of_values         VARCHAR2(2000),
  label                  VARCHAR2(240),
  category               VARCHAR2(240),
  description            VARCHAR2(2000),
  CONSTRAINT ctrl_property_meta_pk PRIMARY KEY (key)
);

CREATE TABLE ctrl_property (
  property_no            NUMBER NOT NULL,
  key                    VARCHAR2(240) NOT NULL,
  user_id                VARCHAR2(32),
  role_id                VARCHAR2(32),
  daytime                DATE,
  value_string           VARCHAR2(2000),
  value_number           NUMBER,
  value_date             DATE,
  CONSTRAINT ctrl_property_pk PRIMARY KEY (property_no)
);

CREATE TABLE ctrl_personalisation (
  pres_key               VARCHAR2(240) NOT NULL,
  user_id                VARCHAR2(32) NOT NULL,
  profile_code           VARCHAR2(32),
  pres_clob_value        CLOB,
  pres_format            VARCHAR2(32),
  CONSTRAINT ctrl_personalisation_pk PRIMARY KEY (pres_key, user_id)
);

CREATE TABLE t_basis_language (
  language_id            NUMBER NOT NULL,
  language               VARCHAR2(32) NOT NULL,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_language_pk PRIMARY KEY (language_id)
);

CREATE TABLE t_basis_language_source (
  source_id              NUMBER NOT NULL,
  source_text            VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_language_source_pk PRIMARY KEY (source_id)
);

CREATE TABLE t_basis_language_target (
  language_id            NUMBER NOT NULL,
  source_id              NUMBER NOT NULL,
  target_text            VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT t_basis_language_target_pk PRIMARY KEY (language_id, source_id)
);

-- Units
CREATE TABLE ctrl_unit (
  unit                   VARCHAR2(32) NOT NULL,
  label                  VARCHAR2(240),
  description            VARCHAR2(2000),
  prefix                 VARCHAR2(32),
  prefix_factor          VARCHAR2(32),
  base_unit              VARCHAR2(32),
  base_unit_ind          VARCHAR2(1),
  uom_group              VARCHAR2(32),
  uom_subgroup           VARCHAR2(32),
  fin_code               VARCHAR2(32),
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  text_6                 VARCHAR2(2000),
  text_7                 VARCHAR2(2000),
  text_8                 VARCHAR2(2000),
  text_9                 VARCHAR2(2000),
  text_10                VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT ctrl_unit_pk PRIMARY KEY (unit)
);

CREATE TABLE ctrl_unit_conversion (
  from_unit              VARCHAR2(32) NOT NULL,
  to_unit                VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  mult_fact              NUMBER,
  add_numb               NUMBER,
  precision              NUMBER,
  use_ue                 VARCHAR2(1),
  user_exit              VARCHAR2(240),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT ctrl_unit_conversion_pk PRIMARY KEY (from_unit, to_unit, daytime)
);

CREATE TABLE ctrl_unit_obj_conversion (
  from_unit              VARCHAR2(32) NOT NULL,
  to_unit                VARCHAR2(32) NOT NULL,
  object_id              VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  class_name             VARCHAR2(32),
  mult_fact              NUMBER,
  add_numb               NUMBER,
  precision              NUMBER,
  use_ue                 VARCHAR2(1),
  user_exit              VARCHAR2(240),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT ctrl_unit_obj_conversion_pk PRIMARY KEY (from_unit, to_unit, object_id, daytime)
);

-- Class metadata (DAO)
CREATE TABLE class (
  class_name             VARCHAR2(32) NOT NULL,
  class_type             VARCHAR2(32),
  owner_class_name       VARCHAR2(32),
  label                  VARCHAR2(240),
  description            VARCHAR2(2000),
  access_control_ind     VARCHAR2(1),
  app_space_code         VARCHAR2(32),
  approval_ind           VARCHAR2(1),
  calc_mapping_syntax    VARCHAR2(4000),
  class_short_code       VARCHAR2(32),
  class_version          VARCHAR2(32),
  create_ev_ind          VARCHAR2(1),
  ensure_rev_text_on_upd VARCHAR2(1),
  include_in_validation  VARCHAR2(1),
  include_webservice     VARCHAR2(1),
  journal_rule_db_syntax VARCHAR2(4000),
  lock_ind               VARCHAR2(1),
  lock_rule              VARCHAR2(4000),
  read_only_ind          VARCHAR2(1),
  skip_trg_check_ind     VARCHAR2(1),
  time_scope_code        VARCHAR2(32),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_pk PRIMARY KEY (class_name)
);

CREATE TABLE dao_meta (
  class_name             VARCHAR2(32) NOT NULL,
  property_name          VARCHAR2(32) NOT NULL,
  source_name            VARCHAR2(32),
  access_control_ind     VARCHAR2(1),
  access_control_method  VARCHAR2(240),
  alias_property         VARCHAR2(4000),
  attributes             VARCHAR2(4000),
  data_type              VARCHAR2(32),
  date_handeling         VARCHAR2(32),
  db_mapping_type        VARCHAR2(32),
  db_sql_syntax          VARCHAR2(4000),
  group_type             VARCHAR2(32),
  is_key                 VARCHAR2(1),
  is_mandatory           VARCHAR2(1),
  is_popup               VARCHAR2(1),
  is_read_only           VARCHAR2(1),
  is_relation            VARCHAR2(1),
  is_relation_code       VARCHAR2(1),
  is_report_only         VARCHAR2(1),
  presentation           VARCHAR2(4000),
  rel_class_name         VARCHAR2(32),
  role_name              VARCHAR2(32),
  sort_order             NUMBER,
  CONSTRAINT dao_meta_pk PRIMARY KEY (class_name, property_name)
);

CREATE TABLE dao_class_dependency (
  parent_class           VARCHAR2(32) NOT NULL,
  child_class            VARCHAR2(32) NOT NULL,
  class_type             VARCHAR2(32),
  CONSTRAINT dao_class_dependency_pk PRIMARY KEY (parent_class, child_class)
);

CREATE TABLE class_attribute (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  is_key                 VARCHAR2(1),
  is_mandatory           VARCHAR2(1),
  context_code           VARCHAR2(32),
  data_type              VARCHAR2(32),
  calc_mapping_syntax    VARCHAR2(4000),
  precision              VARCHAR2(32),
  default_value          VARCHAR2(240),
  default_client_value   VARCHAR2(240),
  disabled_ind           VARCHAR2(1),
  disabled_calc_ind      VARCHAR2(1),
  report_only_ind        VARCHAR2(1),
  description            VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_attribute_pk PRIMARY KEY (class_name, attribute_name)
);

CREATE TABLE class_attr_db_mapping (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  db_mapping_type        VARCHAR2(32),
  db_sql_syntax          VARCHAR2(4000),
  sort_order             NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_attr_db_mapping_pk PRIMARY KEY (class_name, attribute_name)
);

CREATE TABLE class_attr_presentation (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  db_pres_syntax         VARCHAR2(4000),
  static_presentation_syntax VARCHAR2(4000),
  label                  VARCHAR2(240),
  sort_order             NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_attr_presentation_pk PRIMARY KEY (class_name, attribute_name)
);

CREATE TABLE class_attr_pres_config (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  component_url          VARCHAR2(2000),
  profile_code           VARCHAR2(32),
  object_ref_id          VARCHAR2(32),
  pres_attribute_name    VARCHAR2(32) NOT NULL,
  pres_attribute_value   VARCHAR2(4000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32)
);

CREATE TABLE class_relation (
  from_class_name        VARCHAR2(32) NOT NULL,
  to_class_name          VARCHAR2(32) NOT NULL,
  role_name              VARCHAR2(32) NOT NULL,
  is_key                 VARCHAR2(1),
  is_mandatory           VARCHAR2(1),
  is_bidirectional       VARCHAR2(1),
  context_code           VARCHAR2(32),
  group_type             VARCHAR2(32),
  multiplicity           VARCHAR2(32),
  disabled_ind           VARCHAR2(1),
  report_only_ind        VARCHAR2(1),
  access_control_method  VARCHAR2(240),
  alloc_priority         VARCHAR2(32),
  calc_mapping_syntax    VARCHAR2(4000),
  description            VARCHAR2(2000),
  reverse_approval_ind   VARCHAR2(1),
  approval_ind           VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_relation_pk PRIMARY KEY (from_class_name, to_class_name, role_name)
);

CREATE TABLE class_rel_db_mapping (
  from_class_name        VARCHAR2(32) NOT NULL,
  to_class_name          VARCHAR2(32) NOT NULL,
  role_name              VARCHAR2(32) NOT NULL,
  db_mapping_type        VARCHAR2(32),
  db_sql_syntax          VARCHAR2(4000),
  sort_order             NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_rel_db_mapping_pk PRIMARY KEY (from_class_name, to_class_name, role_name)
);

CREATE TABLE class_attr_validation (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  end_date               DATE,
  warn_min               NUMBER,
  warn_max               NUMBER,
  warn_pct               NUMBER,
  err_min                NUMBER,
  err_max                NUMBER,
  err_mandatory_ind      VARCHAR2(1),
  err_conditional_ind    VARCHAR2(1),
  req_event              VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_attr_validation_pk PRIMARY KEY (class_name, attribute_name, daytime)
);

CREATE TABLE object_attr_validation (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  object_id              VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  end_date               DATE,
  warn_min               NUMBER,
  warn_max               NUMBER,
  warn_pct               NUMBER,
  err_min                NUMBER,
  err_max                NUMBER,
  err_mandatory_ind      VARCHAR2(1),
  err_conditional_ind    VARCHAR2(1),
  req_event              VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT object_attr_validation_pk PRIMARY KEY (class_name, attribute_name, object_id, daytime)
);

CREATE TABLE class_attr_editable (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  end_date               DATE,
  not_editable_ind       VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT class_attr_editable_pk PRIMARY KEY (class_name, attribute_name, daytime)
);

CREATE TABLE object_attr_editable (
  class_name             VARCHAR2(32) NOT NULL,
  attribute_name         VARCHAR2(32) NOT NULL,
  object_id              VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  end_date               DATE,
  not_editable_ind       VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT object_attr_editable_pk PRIMARY KEY (class_name, attribute_name, object_id, daytime)
);

CREATE TABLE nav_model (
  model                  VARCHAR2(32) NOT NULL,
  from_class_name        VARCHAR2(32) NOT NULL,
  to_class_name          VARCHAR2(32) NOT NULL,
  role_name              VARCHAR2(32) NOT NULL,
  multiplicity           VARCHAR2(32),
  force_nav              VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT nav_model_pk PRIMARY KEY (model, from_class_name, to_class_name, role_name)
);

CREATE TABLE nav_model_object_relation (
  model                  VARCHAR2(32) NOT NULL,
  object_id              VARCHAR2(32) NOT NULL,
  class_name             VARCHAR2(32),
  ancestor_object_id     VARCHAR2(32) NOT NULL,
  ancestor_class_name    VARCHAR2(32),
  daytime                DATE NOT NULL,
  end_date               DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT nav_model_object_relation_pk PRIMARY KEY (model, object_id, ancestor_object_id, daytime)
);

CREATE VIEW tv_nav_model_obj_relation AS
  SELECT r.model, r.object_id, r.class_name, ecdp_objects.GetObjName(r.object_id, r.daytime) object_name,
         r.ancestor_object_id, r.ancestor_class_name,
         ecdp_objects.GetObjName(r.ancestor_object_id, r.daytime) ancestor_object_name,
         r.daytime, r.end_date,
         r.record_status, r.created_by, r.created_date, r.last_updated_by, r.last_updated_date,
         r.rev_no, r.rev_text, r.approval_state, r.approval_by, r.approval_date, r.rec_id
    FROM nav_model_object_relation r;

CREATE TABLE trans_target_time (
  target_tagid           NUMBER NOT NULL,
  last_transfer          DATE,
  last_transfer_write    VARCHAR2(32),
  description            VARCHAR2(2000),
  force_read             VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT trans_target_time_pk PRIMARY KEY (target_tagid)
);

CREATE TABLE mismeasurement_event (
  event_no               NUMBER NOT NULL,
  event_name             VARCHAR2(240),
  validate_from          DATE,
  validate_to            DATE,
  closed_ind             VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT mismeasurement_event_pk PRIMARY KEY (event_no)
);

CREATE VIEW dv_mismeasurement_event AS SELECT * FROM mismeasurement_event;

CREATE TABLE evt_tran_data_con (
  event_no               NUMBER NOT NULL,
  ref_rec_id             VARCHAR2(32) NOT NULL,
  ref_rev_no             NUMBER NOT NULL,
  ref_source_name        VARCHAR2(32),
  CONSTRAINT evt_tran_data_con_pk PRIMARY KEY (event_no, ref_rec_id, ref_rev_no)
);

-- Screens, business functions, actions, control points
CREATE TABLE business_function (
  business_function_no   NUMBER NOT NULL,
  bf_code                VARCHAR2(32) NOT NULL,
  name                   VARCHAR2(240),
  url                    VARCHAR2(2000),
  jsf_screen_ind         VARCHAR2(1),
  profile_class_name     VARCHAR2(32),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT business_function_pk PRIMARY KEY (business_function_no),
  CONSTRAINT business_function_uk UNIQUE (bf_code)
);

CREATE TABLE bf_component (
  bf_component_no        NUMBER NOT NULL,
  business_function_no   NUMBER NOT NULL,
  bf_code                VARCHAR2(32),
  comp_code              VARCHAR2(32) NOT NULL,
  name                   VARCHAR2(240),
  url                    VARCHAR2(2000),
  class_name             VARCHAR2(32),
  signing_req_ind        VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT bf_component_pk PRIMARY KEY (bf_component_no)
);

CREATE TABLE bf_component_action (
  bf_component_action_no NUMBER NOT NULL,
  bf_component_no        NUMBER,
  name                   VARCHAR2(240),
  full_url               VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT bf_component_action_pk PRIMARY KEY (bf_component_action_no)
);

CREATE VIEW tv_bf_component_action AS SELECT * FROM bf_component_action;

CREATE TABLE bf_profile_setup (
  bf_code                VARCHAR2(32) NOT NULL,
  profile_code           VARCHAR2(32) NOT NULL,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT bf_profile_setup_pk PRIMARY KEY (bf_code, profile_code)
);

CREATE TABLE cntx_menu_item (
  bf_component_action_no NUMBER NOT NULL,
  item_code              VARCHAR2(32) NOT NULL,
  bf_code                VARCHAR2(32),
  comp_code              VARCHAR2(32),
  name                   VARCHAR2(240),
  description            VARCHAR2(2000),
  action_class_name      VARCHAR2(240),
  render_type            VARCHAR2(32),
  auto_save_ind          VARCHAR2(1),
  remark_ind             VARCHAR2(1),
  action_row_scope       VARCHAR2(32),
  threshold_level        NUMBER,
  min_selected_row       NUMBER,
  max_selected_row       NUMBER,
  func_message           VARCHAR2(2000),
  func_validation        VARCHAR2(2000),
  confirm_message        VARCHAR2(2000),
  sort_order             VARCHAR2(32),
  divider_ind            VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT cntx_menu_item_pk PRIMARY KEY (bf_component_action_no, item_code)
);

CREATE TABLE cntx_menu_item_param (
  bf_component_action_no NUMBER NOT NULL,
  item_code              VARCHAR2(32) NOT NULL,
  parameter_name         VARCHAR2(32) NOT NULL,
  parameter_value        VARCHAR2(4000),
  sort_order             NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT cntx_menu_item_param_pk PRIMARY KEY (bf_component_action_no, item_code, parameter_name)
);

CREATE TABLE business_action (
  business_action_no     NUMBER NOT NULL,
  name                   VARCHAR2(240) NOT NULL,
  action_class_name      VARCHAR2(240),
  jbpm_process_name      VARCHAR2(240),
  jbpm_deployment_id     VARCHAR2(240),
  jbpm_process_version   VARCHAR2(32),
  description            VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT business_action_pk PRIMARY KEY (business_action_no),
  CONSTRAINT business_action_uk UNIQUE (name)
);

CREATE VIEW tv_business_action AS SELECT * FROM business_action;

CREATE TABLE action_parameter (
  action_parameter_no    NUMBER NOT NULL,
  business_action_no     NUMBER NOT NULL,
  name                   VARCHAR2(240) NOT NULL,
  parameter_type         VARCHAR2(32),
  parameter_sub_type     VARCHAR2(32),
  parameter_static_value VARCHAR2(4000),
  mandatory_ind          VARCHAR2(1),
  sort_order             NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT action_parameter_pk PRIMARY KEY (action_parameter_no),
  CONSTRAINT action_parameter_uk UNIQUE (business_action_no, name)
);

CREATE TABLE control_point (
  object_id              VARCHAR2(32) NOT NULL,
  daytime                DATE NOT NULL,
  end_date               DATE,
  object_code            VARCHAR2(32),
  name                   VARCHAR2(240),
  trigger_type           VARCHAR2(32),
  at_type                VARCHAR2(32),
  business_action_no     NUMBER,
  db_sql_syntax          VARCHAR2(4000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT control_point_pk PRIMARY KEY (object_id, daytime)
);

CREATE VIEW ov_control_point AS SELECT * FROM control_point;

CREATE TABLE control_point_link (
  control_point_link_no  NUMBER NOT NULL,
  object_id              VARCHAR2(32) NOT NULL,
  bf_component_action_no NUMBER,
  business_action_no     NUMBER,
  active                 VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT control_point_link_pk PRIMARY KEY (control_point_link_no)
);

CREATE VIEW dv_control_point_link AS SELECT * FROM control_point_link;

CREATE TABLE action_parameter_value (
  control_point_link_no  NUMBER NOT NULL,
  action_parameter_no    NUMBER NOT NULL,
  parameter_value        VARCHAR2(4000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT action_parameter_value_pk PRIMARY KEY (control_point_link_no, action_parameter_no)
);

CREATE VIEW tv_action_parameter_value AS
  SELECT v.control_point_link_no, v.action_parameter_no, p.name, v.parameter_value,
         v.record_status, v.created_by, v.created_date, v.last_updated_by, v.last_updated_date,
         v.rev_no, v.rev_text, v.approval_state, v.approval_by, v.approval_date, v.rec_id
    FROM action_parameter_value v, action_parameter p
   WHERE p.action_parameter_no = v.action_parameter_no;

CREATE TABLE task (
  task_no                NUMBER NOT NULL,
  task_type              VARCHAR2(32),
  task_process_id        VARCHAR2(32),
  task_description       VARCHAR2(2000),
  business_function_no   NUMBER,
  task_due_date          DATE,
  task_status            VARCHAR2(32) DEFAULT 'OPEN',
  responsible            VARCHAR2(240),
  comments               VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT task_pk PRIMARY KEY (task_no)
);

CREATE TABLE task_detail (
  task_no                NUMBER NOT NULL,
  record_ref_id          VARCHAR2(32),
  class_name             VARCHAR2(32),
  status                 VARCHAR2(32) DEFAULT 'O',
  detail_description     VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32)
);

CREATE TABLE pki_signature (
  sign_id                VARCHAR2(32) NOT NULL,
  comp_id                VARCHAR2(240),
  scr_id                 VARCHAR2(240),
  document               CLOB,
  signed_document        CLOB,
  sign_is_valid_ind      VARCHAR2(1),
  sign_last_verified     DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT pki_signature_pk PRIMARY KEY (sign_id)
);

-- Scheduler
CREATE TABLE schedule (
  schedule_no            NUMBER DEFAULT schedule_no_seq.NEXTVAL NOT NULL,
  name                   VARCHAR2(240) NOT NULL,
  schedule_group         VARCHAR2(240) NOT NULL,
  schedule_type          VARCHAR2(32),
  run_as_user            VARCHAR2(32),
  notify_level_code      VARCHAR2(32),
  log_level              VARCHAR2(32),
  notify_role            VARCHAR2(32),
  description            VARCHAR2(2000),
  retain_count           VARCHAR2(32),
  ignore_misfire         VARCHAR2(32),
  pin_to                 VARCHAR2(240),
  enabled_ind            VARCHAR2(1),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT schedule_pk PRIMARY KEY (schedule_no),
  CONSTRAINT schedule_uk UNIQUE (name, schedule_group)
);

CREATE TABLE schedule_history (
  schedule_no            NUMBER NOT NULL,
  daytime                DATE NOT NULL,
  from_daytime           DATE,
  to_daytime             DATE,
  serialized_xml_config  CLOB,
  detailed_log           CLOB,
  cluster_node           VARCHAR2(240),
  run_status             VARCHAR2(32),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT schedule_history_pk PRIMARY KEY (schedule_no, daytime)
);

CREATE TABLE action_instance (
  action_instance_no     NUMBER DEFAULT action_instance_no_seq.NEXTVAL NOT NULL,
  schedule_no            NUMBER NOT NULL,
  business_action_no     NUMBER NOT NULL,
  exec_order             NUMBER,
  isolated_tx_ind        VARCHAR2(32),
  description            VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT action_instance_pk PRIMARY KEY (action_instance_no)
);

CREATE TABLE action_instance_history (
  action_instance_no     NUMBER NOT NULL,
  daytime                DATE NOT NULL,
  from_daytime           DATE,
  to_daytime             DATE,
  message_detail         CLOB,
  run_status             VARCHAR2(32),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT action_instance_history_pk PRIMARY KEY (action_instance_no, daytime)
);

CREATE TABLE action_instance_value (
  action_instance_no     NUMBER NOT NULL,
  action_parameter_no    NUMBER NOT NULL,
  parameter_value        VARCHAR2(4000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT action_instance_value_pk PRIMARY KEY (action_instance_no, action_parameter_no)
);

CREATE TABLE action_instance_macro (
  action_instance_no     NUMBER NOT NULL,
  action_parameter_no    NUMBER NOT NULL,
  exec_order             NUMBER NOT NULL,
  macro_code             VARCHAR2(32) NOT NULL,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT action_instance_macro_pk PRIMARY KEY (action_instance_no, action_parameter_no, exec_order)
);

-- Every parameter of the business action of an action instance, with the instance's value
CREATE VIEW v_action_value AS
  SELECT ai.action_instance_no, p.action_parameter_no, p.name, p.parameter_type, p.parameter_sub_type,
         v.parameter_value, p.parameter_static_value, p.mandatory_ind, p.sort_order
    FROM action_instance ai
    JOIN action_parameter p ON p.business_action_no = ai.business_action_no
    LEFT JOIN action_instance_value v ON v.action_instance_no = ai.action_instance_no
                                     AND v.action_parameter_no = p.action_parameter_no;

-- System messages
CREATE TABLE system_message (
  message_no             NUMBER NOT NULL,
  message                VARCHAR2(4000),
  message_subject        VARCHAR2(2000),
  message_type           VARCHAR2(32),
  priority               VARCHAR2(32),
  expire_date            DATE,
  post_date              DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT system_message_pk PRIMARY KEY (message_no)
);

CREATE TABLE syst_mess_role (
  message_no             NUMBER NOT NULL,
  role_id                VARCHAR2(32) NOT NULL,
  app_id                 NUMBER,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT syst_mess_role_pk PRIMARY KEY (message_no, role_id)
);

CREATE TABLE syst_mess_acknowledge (
  message_no             NUMBER NOT NULL,
  user_id                VARCHAR2(32) NOT NULL,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT syst_mess_acknowledge_pk PRIMARY KEY (message_no, user_id)
);

-- Dashboard widgets
CREATE TABLE ctrl_dashboard (
  widget_code            VARCHAR2(32) NOT NULL,
  category               VARCHAR2(32),
  widget_class           VARCHAR2(240),
  description            VARCHAR2(2000),
  name                   VARCHAR2(240),
  label                  VARCHAR2(240),
  cache_policy           VARCHAR2(32),
  CONSTRAINT ctrl_dashboard_pk PRIMARY KEY (widget_code)
);

CREATE TABLE ctrl_dashboard_param (
  widget_code            VARCHAR2(32) NOT NULL,
  name                   VARCHAR2(32) NOT NULL,
  label                  VARCHAR2(240),
  data_type              VARCHAR2(32),
  parameter_type         VARCHAR2(32),
  parameter_sub_type     VARCHAR2(32),
  resolve_type           VARCHAR2(32),
  parameter_value        VARCHAR2(4000),
  mandatory_ind          VARCHAR2(1),
  sort_order             NUMBER,
  CONSTRAINT ctrl_dashboard_param_pk PRIMARY KEY (widget_code, name)
);

-- Message handling (mhm)
CREATE TABLE message_definition (
  object_id              VARCHAR2(32) NOT NULL,
  object_code            VARCHAR2(32),
  start_date             DATE,
  end_date               DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT message_definition_pk PRIMARY KEY (object_id)
);

CREATE TABLE message_format (
  object_id              VARCHAR2(32) NOT NULL,
  format_code            VARCHAR2(32) NOT NULL,
  description            VARCHAR2(2000),
  special_case_ind       VARCHAR2(1),
  default_ext_format_ind VARCHAR2(32),
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  text_6                 VARCHAR2(2000),
  text_7                 VARCHAR2(2000),
  text_8                 VARCHAR2(2000),
  text_9                 VARCHAR2(2000),
  text_10                VARCHAR2(2000),
  value_1                NUMBER,
  value_2                NUMBER,
  value_3                NUMBER,
  value_4                NUMBER,
  value_5                NUMBER,
  date_1                 DATE,
  date_2                 DATE,
  date_3                 DATE,
  date_4                 DATE,
  date_5                 DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT message_format_pk PRIMARY KEY (object_id, format_code)
);

CREATE TABLE message_distribution (
  message_distribution_no NUMBER NOT NULL,
  object_id              VARCHAR2(32),
  distribution_set_code  VARCHAR2(32),
  role_name              VARCHAR2(32),
  description            VARCHAR2(2000),
  format_code            VARCHAR2(32),
  ref_object_1           VARCHAR2(32),
  ref_object_2           VARCHAR2(32),
  ref_object_3           VARCHAR2(32),
  ref_object_4           VARCHAR2(32),
  ref_object_5           VARCHAR2(32),
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  text_6                 VARCHAR2(2000),
  text_7                 VARCHAR2(2000),
  text_8                 VARCHAR2(2000),
  text_9                 VARCHAR2(2000),
  text_10                VARCHAR2(2000),
  value_1                NUMBER,
  value_2                NUMBER,
  value_3                NUMBER,
  value_4                NUMBER,
  value_5                NUMBER,
  date_1                 DATE,
  date_2                 DATE,
  date_3                 DATE,
  date_4                 DATE,
  date_5                 DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT message_distribution_pk PRIMARY KEY (message_distribution_no)
);

CREATE TABLE message_distr_conn (
  message_distribution_no NUMBER NOT NULL,
  distribution_set_code  VARCHAR2(32) NOT NULL,
  format_code            VARCHAR2(32),
  description            VARCHAR2(2000),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT message_distr_conn_pk PRIMARY KEY (message_distribution_no, distribution_set_code)
);

CREATE TABLE distribution_set_contact (
  distribution_set_code  VARCHAR2(32) NOT NULL,
  company_contact_id     VARCHAR2(32) NOT NULL,
  recipient_type         VARCHAR2(32) NOT NULL,
  edi_address_code       VARCHAR2(240),
  format_code            VARCHAR2(32),
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT distribution_set_contact_pk PRIMARY KEY (distribution_set_code, company_contact_id, recipient_type)
);

CREATE TABLE message_out (
  message_no             NUMBER NOT NULL,
  object_id              VARCHAR2(32),
  company_contact_id     VARCHAR2(32),
  edi_address_code       VARCHAR2(240),
  format_code            VARCHAR2(32),
  subject                VARCHAR2(2000),
  subject_draft          VARCHAR2(2000),
  message                CLOB,
  message_draft          CLOB,
  status                 VARCHAR2(32),
  transmit_status        VARCHAR2(32),
  acknowledge_ind        VARCHAR2(32),
  valid_from_date        DATE,
  valid_to_date          DATE,
  comments               VARCHAR2(2000),
  revision               NUMBER,
  ref_object_id_1        VARCHAR2(32),
  ref_object_id_2        VARCHAR2(32),
  ref_object_id_3        VARCHAR2(32),
  ref_object_id_4        VARCHAR2(32),
  ref_object_id_5        VARCHAR2(32),
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  text_6                 VARCHAR2(2000),
  text_7                 VARCHAR2(2000),
  text_8                 VARCHAR2(2000),
  text_9                 VARCHAR2(2000),
  text_10                VARCHAR2(2000),
  value_1                NUMBER,
  value_2                NUMBER,
  value_3                NUMBER,
  value_4                NUMBER,
  value_5                NUMBER,
  date_1                 DATE,
  date_2                 DATE,
  date_3                 DATE,
  date_4                 DATE,
  date_5                 DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT message_out_pk PRIMARY KEY (message_no)
);

CREATE TABLE recipient (
  message_no             NUMBER NOT NULL,
  object_id              VARCHAR2(32) NOT NULL,
  recipient_type         VARCHAR2(32),
  edi_address_code       VARCHAR2(240),
  delivery_method        VARCHAR2(32),
  delivery_address       VARCHAR2(2000),
  delivery_method_2      VARCHAR2(32),
  delivery_address_2     VARCHAR2(2000),
  format_code            VARCHAR2(32),
  comments               VARCHAR2(2000),
  ref_object_id_1        VARCHAR2(32),
  ref_object_id_2        VARCHAR2(32),
  ref_object_3           VARCHAR2(32),
  ref_object_4           VARCHAR2(32),
  ref_object_5           VARCHAR2(32),
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  text_6                 VARCHAR2(2000),
  text_7                 VARCHAR2(2000),
  text_8                 VARCHAR2(2000),
  text_9                 VARCHAR2(2000),
  text_10                VARCHAR2(2000),
  value_1                NUMBER,
  value_2                NUMBER,
  value_3                NUMBER,
  value_4                NUMBER,
  value_5                NUMBER,
  date_1                 DATE,
  date_2                 DATE,
  date_3                 DATE,
  date_4                 DATE,
  date_5                 DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT recipient_pk PRIMARY KEY (message_no, object_id)
);

CREATE VIEW dv_recipient AS
  SELECT r.message_no, o.class_name, r.object_id, o.code object_code, r.object_id company_id,
         r.edi_address_code edi_address, r.recipient_type, r.ref_object_id_1 edi_sub_address,
         r.delivery_method, r.delivery_address, r.delivery_method_2, r.delivery_address_2, r.format_code,
         r.record_status, r.created_by, r.created_date, r.last_updated_by, r.last_updated_date,
         r.rev_no, r.rev_text, r.approval_state, r.approval_by, r.approval_date, r.rec_id
    FROM recipient r LEFT JOIN objects o ON o.object_id = r.object_id;

-- Integration and calculation logs
CREATE TABLE trans_tag_aggregation (
  system_id              VARCHAR2(32) NOT NULL,
  config_id              VARCHAR2(32) NOT NULL,
  agg_file               BLOB,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT trans_tag_aggregation_pk PRIMARY KEY (system_id, config_id)
);

CREATE TABLE alloc_job_log (
  run_no                 NUMBER NOT NULL,
  job_no                 NUMBER,
  job_id                 VARCHAR2(32),
  batch_run_no           NUMBER,
  class_name             VARCHAR2(32),
  context                VARCHAR2(240),
  daytime                DATE,
  end_date               DATE,
  period_no              VARCHAR2(32),
  time_span              VARCHAR2(32),
  forecast_id            VARCHAR2(32),
  calc_collection_id     VARCHAR2(32),
  calc_ref_object_id_1   VARCHAR2(32),
  calc_ref_object_id_2   VARCHAR2(32),
  calc_ref_object_id_3   VARCHAR2(32),
  calc_ref_object_id_4   VARCHAR2(32),
  calc_ref_object_id_5   VARCHAR2(32),
  calc_ref_object_id_6   VARCHAR2(32),
  calc_ref_object_id_7   VARCHAR2(32),
  calc_ref_object_id_8   VARCHAR2(32),
  calc_ref_object_id_9   VARCHAR2(32),
  calc_ref_object_id_10  VARCHAR2(32),
  log_level              VARCHAR2(32),
  timestamp              DATE,
  execution_time         NUMBER,
  exit_status            VARCHAR2(32),
  exit_message           VARCHAR2(4000),
  accept_status          VARCHAR2(32),
  ref_text               VARCHAR2(2000),
  comments               VARCHAR2(2000),
  log_summary            BLOB,
  detail_binary_log      BLOB,
  detail_log_block_index BLOB,
  calc_value_1           VARCHAR2(240),
  calc_value_2           VARCHAR2(240),
  calc_value_3           VARCHAR2(240),
  calc_value_4           VARCHAR2(240),
  calc_value_5           VARCHAR2(240),
  calc_text_1            VARCHAR2(2000),
  calc_text_2            VARCHAR2(2000),
  calc_text_3            VARCHAR2(2000),
  calc_text_4            VARCHAR2(2000),
  calc_text_5            VARCHAR2(2000),
  calc_date_1            DATE,
  calc_date_2            DATE,
  calc_date_3            DATE,
  calc_date_4            DATE,
  calc_date_5            DATE,
  text_1                 VARCHAR2(2000),
  text_2                 VARCHAR2(2000),
  text_3                 VARCHAR2(2000),
  text_4                 VARCHAR2(2000),
  text_5                 VARCHAR2(2000),
  value_1                NUMBER,
  value_2                NUMBER,
  value_3                NUMBER,
  value_4                NUMBER,
  value_5                NUMBER,
  date_1                 DATE,
  date_2                 DATE,
  date_3                 DATE,
  date_4                 DATE,
  date_5                 DATE,
  record_status          VARCHAR2(1),
  created_by             VARCHAR2(30),
  created_date           DATE,
  last_updated_by        VARCHAR2(30),
  last_updated_date      DATE,
  rev_no                 NUMBER,
  rev_text               VARCHAR2(2000),
  approval_state         VARCHAR2(1),
  approval_by            VARCHAR2(30),
  approval_date          DATE,
  rec_id                 VARCHAR2(32),
  CONSTRAINT alloc_job_log_pk PRIMARY KEY (run_no)
);

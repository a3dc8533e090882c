-- The sys schema of a session's catalog database (HSQLDB), with the rows describing its own
-- tables and views. Batches are separated by GO lines; lines starting with "--" are skipped.
create schema sys
GO
create table sys.databases (name varchar(128) not null, database_id integer not null, source_database_id integer, create_date timestamp, compatibility_level smallint default 140, collation_name varchar(128) default 'SQL_Latin1_General_CP1_CI_AS', state smallint default 0, state_desc varchar(60) default 'ONLINE', is_read_only boolean default true, service_broker_guid varchar(36), is_current_db integer default 0)
GO
create table sys.schemas (name varchar(128) not null, schema_id integer not null, principal_id integer default 1)
GO
create table sys.objects (name varchar(128) not null, object_id integer not null, principal_id integer, schema_id integer not null, parent_object_id integer default 0, type char(2) not null, type_desc varchar(60), create_date timestamp, modify_date timestamp, is_ms_shipped boolean default false, is_published boolean default false, is_schema_published boolean default false)
GO
create table sys.system_objects (name varchar(128) not null, object_id integer not null, principal_id integer, schema_id integer not null, parent_object_id integer default 0, type char(2) not null, type_desc varchar(60), create_date timestamp, modify_date timestamp, is_ms_shipped boolean default false, is_published boolean default false, is_schema_published boolean default false)
GO
create view sys.all_objects as select * from sys.objects union all select * from sys.system_objects
GO
create view sys.tables as select * from sys.objects where type = 'U'
GO
create view sys.views as select * from sys.objects where type = 'V'
GO
create table sys.columns (object_id integer not null, name varchar(128), column_id integer not null, system_type_id smallint not null, user_type_id integer, max_length smallint, precision smallint, scale smallint, collation_name varchar(128), is_nullable boolean default true, is_ansi_padded boolean default false, is_rowguidcol boolean default false, is_identity boolean default false, is_computed boolean default false)
GO
create table sys.system_columns (object_id integer not null, name varchar(128), column_id integer not null, system_type_id smallint not null, user_type_id integer, max_length smallint, precision smallint, scale smallint, collation_name varchar(128), is_nullable boolean default true, is_ansi_padded boolean default false, is_rowguidcol boolean default false, is_identity boolean default false, is_computed boolean default false)
GO
create view sys.all_columns as select * from sys.columns union all select * from sys.system_columns
GO
create table sys.types (name varchar(128) not null, system_type_id smallint not null, user_type_id integer not null, schema_id integer default 4, principal_id integer, max_length smallint, precision smallint, scale smallint, collation_name varchar(128), is_nullable boolean default true, is_user_defined boolean default false, is_assembly_type boolean default false, default_object_id integer default 0, rule_object_id integer default 0, is_table_type boolean default false)
GO
create table sys.all_parameters (object_id integer not null, name varchar(128), parameter_id integer not null, system_type_id smallint not null, user_type_id integer, max_length smallint, precision smallint, scale smallint, is_output boolean default false, is_cursor_ref boolean default false, has_default_value boolean default false, default_value varchar(256), is_readonly boolean default false, is_nullable boolean default true)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('bit', 104, 104, 1, 1, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('tinyint', 48, 48, 1, 3, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('smallint', 52, 52, 2, 5, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('int', 56, 56, 4, 10, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('bigint', 127, 127, 8, 19, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('real', 59, 59, 4, 24, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('float', 62, 62, 8, 53, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('decimal', 106, 106, 17, 38, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('numeric', 108, 108, 17, 38, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('money', 60, 60, 8, 19, 4)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('smallmoney', 122, 122, 4, 10, 4)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('date', 40, 40, 3, 10, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('time', 41, 41, 5, 16, 7)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('datetime2', 42, 42, 8, 27, 7)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('datetimeoffset', 43, 43, 10, 34, 7)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('smalldatetime', 58, 58, 4, 16, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('datetime', 61, 61, 8, 23, 3)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('char', 175, 175, 8000, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('varchar', 167, 167, 8000, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('text', 35, 35, 16, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('nchar', 239, 239, 8000, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('nvarchar', 231, 231, 8000, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('ntext', 99, 99, 16, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('binary', 173, 173, 8000, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('varbinary', 165, 165, 8000, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('image', 34, 34, 16, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('uniqueidentifier', 36, 36, 16, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('sql_variant', 98, 98, 8016, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('xml', 241, 241, -1, 0, 0)
GO
insert into sys.types (name, system_type_id, user_type_id, max_length, precision, scale) values ('sysname', 231, 256, 256, 0, 0)
GO
insert into sys.schemas (name, schema_id) values ('dbo', 1)
GO
insert into sys.schemas (name, schema_id) values ('guest', 2)
GO
insert into sys.schemas (name, schema_id) values ('INFORMATION_SCHEMA', 3)
GO
insert into sys.schemas (name, schema_id) values ('sys', 4)
GO
create sequence sys.system_object_seq start with 100
GO
insert into sys.system_objects (name, object_id, schema_id, type, type_desc, create_date, modify_date, is_ms_shipped) select lower(table_name), next value for sys.system_object_seq, 4, case table_type when 'VIEW' then 'V' else 'S' end, case table_type when 'VIEW' then 'VIEW' else 'SYSTEM_TABLE' end, current_timestamp, current_timestamp, true from information_schema.tables where table_schema = 'SYS'
GO
insert into sys.system_columns (object_id, name, column_id, system_type_id, user_type_id, max_length, precision, scale, collation_name, is_nullable) select o.object_id, lower(c.column_name), c.ordinal_position, case c.data_type when 'INTEGER' then 56 when 'SMALLINT' then 52 when 'BIGINT' then 127 when 'BOOLEAN' then 104 when 'CHARACTER' then 175 when 'TIMESTAMP' then 61 when 'BINARY VARYING' then 165 else 231 end, case c.data_type when 'INTEGER' then 56 when 'SMALLINT' then 52 when 'BIGINT' then 127 when 'BOOLEAN' then 104 when 'CHARACTER' then 175 when 'TIMESTAMP' then 61 when 'BINARY VARYING' then 165 else 231 end, case c.data_type when 'INTEGER' then 4 when 'SMALLINT' then 2 when 'BIGINT' then 8 when 'BOOLEAN' then 1 when 'TIMESTAMP' then 8 when 'CHARACTER' then c.character_maximum_length when 'BINARY VARYING' then c.character_maximum_length else 2 * c.character_maximum_length end, case c.data_type when 'INTEGER' then 10 when 'SMALLINT' then 5 when 'BIGINT' then 19 when 'BOOLEAN' then 1 when 'TIMESTAMP' then 23 else 0 end, case c.data_type when 'TIMESTAMP' then 3 else 0 end, case when c.data_type in ('CHARACTER', 'CHARACTER VARYING') then 'SQL_Latin1_General_CP1_CI_AS' end, c.is_nullable = 'YES' from information_schema.columns c join sys.system_objects o on o.name = lower(c.table_name) and o.schema_id = 4 where c.table_schema = 'SYS'
GO

/*
 * Holds the table name and the SQL strings the open helper runs. There is one create statement for
 * the original record table and one ALTER per later column, each meant to run once at its matching
 * version step.
 */
package com.vallato.bftnew.database;

/**
 * SQL脚本工具类，定义数据库的创建及表的创建的SQL语句；版本升级的SQL语句
 */
public class SQL {
    /**
     * t_record表,记录表
     */
    public static final String TABLE_RECORD = "t_record";
    /**
     * IF NOT EXISTS makes the create a no-op when the table is present; only the original columns
     * are here, so address, helperName and recordType exist only after the ALTER statements run.
     */
    public static final String CREATE_TABLE_RECORD = "CREATE TABLE IF NOT EXISTS " + TABLE_RECORD + "(" +
            "record_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " poor_name VARCHAR(64)," +
            " poor_idCard VARCHAR(64)," +
            " time VARCHAR(64)," +
            " regionalismCode VARCHAR(64)," +
            " longitude DOUBLE," +
            " latitude DOUBLE," +
            " record VARCHAR(256)," +
            " photo_paths VARCHAR(512)," +
            " upload_state INTEGER)";

    //加入address字段
    public static final String UPDATE_TABLE_RECORD = "ALTER TABLE " + TABLE_RECORD
            + " ADD COLUMN address VARCHAR(64)";

    //加入helperName字段
    public static final String UPDATE_TABLE_RECORD_PERSONAL = "ALTER TABLE " + TABLE_RECORD
            + " ADD COLUMN helperName VARCHAR(16)";

    //加入recordType字段
    public static final String UPDATE_TABLE_RECORD_RECORD_TYPE = "ALTER TABLE " + TABLE_RECORD
            + " ADD COLUMN recordType INTEGER(16)";

}

/*
 * Holds the relative directory and file name of the SD-card address database and the column names
 * read from it; getDataBasePath joins them as "sdcard/fstore/c_address.db" on Android.
 */
package com.ixvoro.fstorenew.db;

import java.io.File;

public class DBConstant {

    public static final String ORIGIN_SQLITE_DIR = "sdcard/fstore";//sdcard根目录数据库路径
    public static final String C_WANG_ADDRESS_NAME = "c_address.db"; //sd卡中的地址数据库文件名
    public static final String PROVINCE = "PROVINCE"; //省列名
    public static final String CITY = "CITY";//市列名
    public static final String COUNTY = "COUNTY";//县列名
    public static final String STREET = "STREET";//街道列名

    public static String getDataBasePath(){
        return ORIGIN_SQLITE_DIR + File.separator + C_WANG_ADDRESS_NAME;
    }
}

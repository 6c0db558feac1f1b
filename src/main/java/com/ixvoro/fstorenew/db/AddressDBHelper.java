/*
 * Reads a province → city → county → street address hierarchy from one of two SQLite sources,
 * chosen on every call by isTuanGou. One source is the app's greenDAO "Address" database, opened
 * once in the private constructor. The other is the SD-card file at DBConstant.getDataBasePath(),
 * opened lazily through the static getDatabase. Each public lookup dispatches to a Normal variant
 * that goes through the DAO session or a CWang variant that runs raw SQL on the SD-card file.
 * Inserts and clears only touch the greenDAO database.
 */
package com.ixvoro.fstorenew.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.address.Address;
import com.address.AddressDao;
import com.address.DaoMaster;
import com.address.DaoSession;
import com.ixvoro.fstorenew.BaseApplication;
import com.ixvoro.fstorenew.account.AccountManager;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AddressDBHelper {

    public static final String TAG = "AddressUtil";
    private static AddressDBHelper mInstance = null;
    private DaoSession mDaoSession;
    private AddressDao mAddressDao;
    private boolean mIsGroupBy;
    /**
     * Connection to the SD-card address file, shared by every instance and kept open once
     * getDatabase has opened it.
     */
    public static SQLiteDatabase database = null;

    /**
     * Opens the SD-card file on first use, creating it if absent, and returns the cached
     * connection on later calls; every CWang lookup reads through it.
     */
    public static SQLiteDatabase getDatabase(){
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(DBConstant.getDataBasePath(), null);
        }
        return database;
    }

    /**
     * Builds the instance lazily on first call; the constructor opens the greenDAO database, so
     * that first call does disk work on the calling thread.
     */
    public static AddressDBHelper getInstance() {
        if (mInstance == null) {
            synchronized (AddressDBHelper.class) {
                mInstance = new AddressDBHelper();
            }
        }
        return mInstance;
    }

    public void setmIsGroupBy(boolean mIsGroupBy) {
        this.mIsGroupBy = mIsGroupBy;
    }

    /**
     * DevOpenHelper manages the "Address" database schema; the writable handle is requested once
     * here, and the session and DAO built on it serve all Normal lookups and writes.
     */
    private AddressDBHelper() {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(BaseApplication.getInstance(),
                "Address", null);
        mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        mAddressDao = mDaoSession.getAddressDao();
    }

    public long insertAddress(Address address) {
        return mAddressDao.insert(address);
    }

    public void insertAllAddress(List<Address> addressList) {
        // insertInTx writes the whole list in one transaction, so a failure part-way leaves none
        // of the list stored.
        mAddressDao.insertInTx(addressList);
    }

    public void clearAddress() {
        mAddressDao.deleteAll();
    }

    public List<String> getProvincesName() {
        if (isTuanGou()) {
            return getProvinceForCWang();
        } else {
            return getProvincesNameNormal();
        }
    }

    /**
     * GROUP BY on the province column yields each province name once, in the order SQLite returns
     * the groups.
     */
    public List<String> getProvincesNameNormal() {
        String sql = "SELECT " + AddressDao.Properties.Province.columnName + " FROM " +
                "ADDRESS" + " GROUP BY " + AddressDao.Properties.Province.columnName + ";";
        Cursor cursor = mDaoSession.getDatabase().rawQuery(sql, null);
        List<String> names = new LinkedList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex(AddressDao.Properties.Province.columnName)));
        }
        cursor.close();
        return names;
    }

    public List<String> getCitiesByProvinceName(String province) {
        if (isTuanGou()) {
            return getCitiesByProvinceCWang(province);
        } else {
            return getCitiesByProvinceNormal(province);
        }
    }

    /**
     * Loads every address row of the province and keeps each city the first time it appears, so
     * rows with cities A, B, A give [A, B].
     */
    public List<String> getCitiesByProvinceNormal(String province) {
        QueryBuilder<Address> qb = mAddressDao.queryBuilder();
        qb.where(AddressDao.Properties.Province.eq(province));

        List<Address> addressList = qb.list();
        List<String> cities = new LinkedList<>();
        if (addressList != null)
            for (Address address : addressList) {
                if (!cities.contains(address.getCity())) {
                    cities.add(address.getCity());
                }
            }
        return cities;
    }

    /**
     * Same first-seen deduplication as the Normal variant, but the province is bound as a query
     * argument against the SD-card database and only the CITY column is fetched.
     */
    public List<String> getCitiesByProvinceCWang(String province) {
        Cursor cursor = getDatabase().rawQuery("select CITY from ADDRESS WHERE PROVINCE = ?", new String[]{province});
        List<String> cities = new ArrayList<>();

        while (cursor.moveToNext()){
            String city = cursor.getString(cursor.getColumnIndex(DBConstant.CITY));
            if(!cities.contains(city))
                cities.add(city);
        }
        cursor.close();
        return cities;
    }

    public List<String> getCountysByCityName(String cityName) {
        if (isTuanGou()) {
            return getCountysByCityNameForCWang(cityName);
        } else {
            return getCountysByCityNameNormal(cityName);
        }
    }

    /**
     * Matches on city alone, so a city name shared by two provinces merges their counties into one
     * list.
     */
    public List<String> getCountysByCityNameNormal(String cityName) {
        QueryBuilder<Address> qb = mAddressDao.queryBuilder();
        qb.where(AddressDao.Properties.City.eq(cityName));

        List<Address> addressList = qb.list();
        List<String> counties = new LinkedList<>();
        if (addressList != null)
            for (Address address : addressList) {
                if (!counties.contains(address.getCounty())) {
                    counties.add(address.getCounty());
                }
            }
        return counties;
    }

    public List<String> getCountysByCityNameForCWang(String cityName) {
        Cursor cursor = getDatabase().rawQuery("select COUNTY from ADDRESS WHERE CITY = ?", new String[]{cityName});
        List<String> countys = new ArrayList<>();

        while (cursor.moveToNext()){
            String county = cursor.getString(cursor.getColumnIndex(DBConstant.COUNTY));
            if(!countys.contains(county))
                countys.add(county);
        }
        cursor.close();
        return countys;
    }

    public List<String> getStreetsByCityNameAndCountyName(String city, String county) {
        if (isTuanGou()) {
            return getStreetsforCWang(city, county);
        } else {
            return getStreetsforNormal(city, county);
        }
    }

    /**
     * Both conditions are ANDed by the query builder; no deduplication is done, so each matching
     * row adds its street, repeats included.
     */
    public List<String> getStreetsforNormal(String cityName, String county) {
        QueryBuilder<Address> qb = mAddressDao.queryBuilder();
        qb.where(AddressDao.Properties.City.eq(cityName))
                .where(AddressDao.Properties.County.eq(county));
        List<Address> addressList = qb.list();
        List<String> streets = new LinkedList<>();
        if (addressList != null)
            for (Address address : addressList) {
                streets.add(address.getStreet());
            }
        return streets;
    }

    /**
     * Selects whole rows but reads only STREET, dropping repeated street names, so the result
     * differs from the Normal variant when a city and county hold duplicate streets.
     */
    public List<String> getStreetsforCWang(String cityName, String county) {
        Cursor cursor = getDatabase().rawQuery("select * FROM ADDRESS WHERE CITY = ?And COUNTY = ?",
                new String[]{cityName, county});
        List<String> streets = new ArrayList<>();

        while (cursor.moveToNext()){
            String street = cursor.getString(cursor.getColumnIndex(DBConstant.STREET));
            if(!streets.contains(street))
                streets.add(street);
        }
        cursor.close();
        return streets;
    }

    // 团购模式下读取sd卡中的地址库，否则读取应用内的地址库
    public boolean isTuanGou() {
        return AccountManager.isTuanGou();
    }

    /**
     * Unparameterised GROUP BY on the SD-card database returns each province once; this is the
     * CWang branch of getProvincesName.
     */
    private List getProvinceForCWang() {
        Cursor cursor = getDatabase().rawQuery("select PROVINCE FROM ADDRESS group by PROVINCE",null);
        List<String> provinceNames = new LinkedList<>();
        while (cursor.moveToNext()){
            provinceNames.add(cursor.getString(cursor.getColumnIndex(AddressDao.Properties.Province.columnName)));
        }
        cursor.close();
        return provinceNames;
    }

}

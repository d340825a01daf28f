/*
 * Stores geocoded addresses in the geo_address_info table of the database described by
 * GeoDbConfig, and converts between rows and LocationInfo. getColumns supplies the schema to
 * SqliteDao. mapRow and fromCursor turn the current row into a LocationInfo, and insertAddress
 * goes the other way through toContentValues. getInstance hands out one shared instance.
 */
package com.cmcm.onionlive.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.cmcm.cloud.common.dao.sqlite.SqliteDao;
import com.cmcm.onionlive.location.model.LocationInfo;
import com.cmcm.onionlive.storage.db.GeoDbConfig;

import java.util.HashMap;
import java.util.Map;

/**
 *    Table:
 *    _id | _latitude | _longtitude |_key| _country | _province | _city | _district | _street
 */
public class GeoAddressTable extends SqliteDao {
    private static final String NAME = "geo_address_info";

    public static final String ID = "_id";
    public static final String LATITUDE = "_latitude";
    public static final String LONGITUDE = "_longtitude";
    public static final String KEY = "_key";
    public static final String COUNTRY = "_country";
    public static final String PROVINCE = "_province";
    public static final String CITY = "_city";
    public static final String DISTRICT = "_district";
    public static final String STREET = "_street";



    @Override
    public Object mapRow(Cursor cursor) {
        return fromCursor(cursor);
    }

    private static GeoAddressTable instance;

    /**
     * The first caller's context builds the instance. Later calls get that same instance back,
     * whatever context they pass.
     */
    public static synchronized GeoAddressTable getInstance(Context context) {
        if (null != instance) {
            return instance;
        }

        synchronized (GeoAddressTable.class) {
            if (null == instance) {
                instance = new GeoAddressTable(context);
            }
        }

        return instance;
    }

    public GeoAddressTable(Context context) {
        super(NAME, context, GeoDbConfig.getInstance());
    }

    @Override
    protected Map<String, String> getColumns() {
        Map<String, String> definition = new HashMap<>();
        definition.put(ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        definition.put(LATITUDE, "DOUBLE");
        definition.put(LONGITUDE, "DOUBLE");
        definition.put(KEY, "TEXT");
        definition.put(COUNTRY, "TEXT");
        definition.put(PROVINCE, "TEXT");
        definition.put(CITY, "TEXT");
        definition.put(DISTRICT, "TEXT");
        definition.put(STREET, "TEXT");
        return definition;
    }

    /**
     * Reads the cursor's current row and returns null for a null cursor. Any exception while
     * reading is printed, and the partly filled LocationInfo is still returned.
     */
    public LocationInfo fromCursor(Cursor c) {
        if(c == null)
        {
            return null;
        }
        LocationInfo info = new LocationInfo();
        try {
            // Coordinates are stored as DOUBLE but narrowed to float here, so digits beyond about
            // seven significant figures are lost.
            info.setLatitude((float)c.getDouble(c.getColumnIndex(LATITUDE)));
            info.setLongitude((float)c.getDouble(c.getColumnIndex(LONGITUDE)));
            info.setGeohash(c.getString(c.getColumnIndex(KEY)));
            info.setCountry(c.getString(c.getColumnIndex(COUNTRY)));
            info.setProvince(c.getString(c.getColumnIndex(PROVINCE)));
            info.setCity(c.getString(c.getColumnIndex(CITY)));
            info.setDistrict(c.getString(c.getColumnIndex(DISTRICT)));
            info.setStreet(c.getString(c.getColumnIndex(STREET)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public ContentValues toContentValues(LocationInfo info) {
        ContentValues values = new ContentValues();

        // The float getters are widened back to double for the DOUBLE columns. _id is left unset
        // so AUTOINCREMENT assigns it.
        values.put(LATITUDE, Double.valueOf(info.getLatitude()));
        values.put(LONGITUDE, Double.valueOf(info.getLongitude()));
        values.put(KEY, info.getGeohash());
        values.put(COUNTRY, info.getCountry());
        values.put(PROVINCE, info.getProvince());
        values.put(CITY, info.getCity());
        values.put(DISTRICT, info.getDistrict());
        values.put(STREET, info.getStreet());

        return values;
    }

    /**
     * Returns whatever SqliteDao.insert returns for the converted values.
     */
    public long insertAddress(LocationInfo address){
        ContentValues values = toContentValues(address);
        return insert(values);
    }

}

/*
 * Declares insert, lookup and delete of MeterDate readings, where lookup and delete take the
 * owning document's did.
 */
package com.galtania.dao;

import android.database.Cursor;

import com.galtania.domain.MeterDate;

public interface MeterDataDao {
    void insertMeterdata(MeterDate meterDate);

    Cursor getAllMeterdata(Integer did);

    void deleteMeterdata(Integer did);

}

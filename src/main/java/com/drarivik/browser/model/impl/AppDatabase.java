/*
 * Room database at schema version 1 with only HostEntity; HostDao comes from getHostDao.
 */
package com.drarivik.browser.model.impl;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {HostEntity.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {
    public abstract HostDao getHostDao();
}

package com.drarivik.browser.model.impl;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import io.reactivex.c_2;

import java.util.List;

@Dao
public interface HostDao {

    @Query
    List<HostEntity> getAllHosts();

    @Query
    HostEntity getHost(String host);

    @Query
    int countHost(String host);

    @Query
    void clearHosts();

    /**
     * Inserting a host that already exists breaks the primary key; under Room's default conflict
     * strategy the insert throws.
     */
    @Insert
    void insertHosts(HostEntity... hosts);

    /**
     * Rows are matched by host, their primary key; hosts with no row are left unchanged.
     */
    @Update
    void updateHosts(HostEntity... hosts);

    @Query
    c_2<List<HostEntity>> observeHosts();
}

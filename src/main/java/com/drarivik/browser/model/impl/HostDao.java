/*
 * Room access to the Host table: look up, delete, insert and update rows by host, clear the table,
 * and read the five rows with the highest count.
 */
package com.drarivik.browser.model.impl;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface HostDao {

    @Query("Select * FROM host order by count DESC limit 5")
    List<HostEntity> getAllHosts();

    @Query("SELECT * FROM host WHERE host == :host")
    HostEntity getHost(String host);

    @Query("delete from host where host = :host")
    int deleteByHost(String host);

    @Query("DELETE FROM host")
    void clearHosts();

    @Insert
    void insertHosts(HostEntity... hosts);

    @Update
    void updateHosts(HostEntity... hosts);

    /**
     * Same top-five query as getAllHosts, but as a Flowable that emits a new list whenever the
     * Host table changes.
     */
    @Query("Select * FROM host order by count DESC limit 5")
    Flowable<List<HostEntity>> observeHosts();
}

package com.drarivik.browser.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HostDaoTest {
    private AppDatabase db;
    private HostDao dao;

    @Before
    public void setUp() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        dao = db.getHostDao();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void visitsAreStoredUpdatedAndDeletedByHost() {
        dao.insertHosts(new HostEntity("example.com", "Example", "", 1, 10L, false));
        HostEntity host = dao.getHost("example.com");
        assertEquals("Example", host.title);

        host.count++;
        host.iconLoaded = true;
        dao.updateHosts(host);
        HostEntity updated = dao.getHost("example.com");
        assertEquals(2, updated.count);
        assertTrue(updated.iconLoaded);

        assertEquals(1, dao.deleteByHost("example.com"));
        assertNull(dao.getHost("example.com"));
    }

    @Test
    public void topHostsAreTheFiveMostCountedAndClearEmptiesThem() {
        for (int i = 1; i <= 7; i++) {
            dao.insertHosts(new HostEntity("h" + i + ".com", "", "", i, i, false));
        }
        List<HostEntity> top = dao.getAllHosts();
        assertEquals(5, top.size());
        assertEquals("h7.com", top.get(0).host);
        assertEquals("h3.com", top.get(4).host);

        dao.clearHosts();
        assertTrue(dao.getAllHosts().isEmpty());
    }

    @Test
    public void observedHostsArriveOnSubscribe() {
        dao.insertHosts(new HostEntity("a.com", "A", "", 3, 1L, false));
        final List<List<HostEntity>> seen = new ArrayList<List<HostEntity>>();
        Disposable d = dao.observeHosts().subscribe(new Consumer<List<HostEntity>>() {
            @Override
            public void accept(List<HostEntity> hosts) {
                seen.add(hosts);
            }
        });
        d.dispose();
        assertEquals(1, seen.size());
        assertEquals("a.com", seen.get(0).get(0).host);
    }
}

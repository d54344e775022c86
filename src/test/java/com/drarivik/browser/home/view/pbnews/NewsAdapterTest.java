package com.drarivik.browser.home.view.pbnews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import de.greenrobot.event.EventBus;

/** The news list page's adapter in a list set up as NewsListPageFragment sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsAdapterTest {

    @Test
    public void aListScrolledRightAfterLoadMoreIsDisabledEndsAtTheLastStory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);
        NewsAdapter adapter = new NewsAdapter(new EventBus(), null, null);
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.enableLoadMoreItem(() -> { });
        ShadowLooper.idleMainLooper();

        // A refresh drops the footer; the user scrolls on before the list is laid out again.
        adapter.disableLoadMoreItem();
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
        assertEquals(adapter.getItemCount() - 1, layoutManager.findLastVisibleItemPosition());
    }
}

package com.drarivik.browser.pbnews.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.drarivik.browser.pbnews.interfaces.INewsToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsChannelAdapterTest {
    private RecyclerView list;
    private NewsChannelAdapter adapter;
    private ArrayList<INewsToken> selected;
    private ArrayList<INewsToken> unselected;

    private static INewsToken channel(final String name) {
        return new INewsToken() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public byte getType() {
                return 0;
            }
        };
    }

    private static String names(ArrayList<INewsToken> tokens) {
        StringBuilder out = new StringBuilder();
        for (INewsToken token : tokens) {
            out.append(token.getName());
        }
        return out.toString();
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        list = new RecyclerView(activity);
        list.setId(View.generateViewId());
        parent.addView(list);
        activity.setContentView(parent);
        adapter = new NewsChannelAdapter(parent, list.getId());
        selected = new ArrayList<>(Arrays.asList(channel("A"), channel("B"), channel("C")));
        unselected = new ArrayList<>(Arrays.asList(channel("D")));
        adapter.setChannels(selected, unselected);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private ChannelViewHolder holderAt(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return (ChannelViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void rowsAreHeaderSelectedDividerThenUnselected() {
        assertEquals(6, adapter.getItemCount());
        int[] types = new int[6];
        for (int i = 0; i < 6; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        assertEquals("[0, 1, 1, 1, 2, 3]", Arrays.toString(types));
    }

    @Test
    public void theFirstChannelStaysFirstWhenDragging() {
        adapter.onItemMove(1, 3);
        adapter.onItemMove(3, 1);
        assertEquals("ABC", names(selected));

        adapter.onItemMove(2, 3);
        assertEquals("ACB", names(selected));
    }

    @Test
    public void channelsMoveBetweenTheLists() {
        INewsToken added = adapter.moveToSelected(holderAt(5));
        assertEquals("D", added.getName());
        assertEquals("ABCD", names(selected));
        assertEquals("", names(unselected));

        INewsToken removed = adapter.moveToUnselected(holderAt(2));
        assertEquals("B", removed.getName());
        assertEquals("ACD", names(selected));
        assertEquals("B", names(unselected));

        // an unselected row can't be removed from the selected list
        assertNull(adapter.moveToUnselected(holderAt(5)));
        assertEquals("ACD", names(selected));
    }
}

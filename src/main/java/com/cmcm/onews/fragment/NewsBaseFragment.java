/*
 * Base fragment for news screens. The scenario travels in the arguments bundle written by
 * setArgument and read back in onCreate. onEventInUiThread routes each NewsEvent by type to an
 * overridable hook that only logs by default. A SessionTracker runs while the fragment is both
 * resumed and marked visible: setUserVisibleHint and onResume start it, onPause and a false hint
 * stop it. onDestroyView resets the load and visibility flags, and onDetach clears the child
 * fragment manager field through reflection.
 */
package com.cmcm.onews.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.cmcm.onews.event.EventClearOffline;
import com.cmcm.onews.event.EventImageConfig;
import com.cmcm.onews.event.EventNewsAdClick;
import com.cmcm.onews.event.EventNewsBody;
import com.cmcm.onews.event.EventNewsRead;
import com.cmcm.onews.event.EventNightModeChanged;
import com.cmcm.onews.event.EventOffline;
import com.cmcm.onews.event.EventTranslate;
import com.cmcm.onews.event.NewsEvent;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.util.SessionTracker;

import java.lang.reflect.Field;

public class NewsBaseFragment extends Fragment {


    /**
     * Bundle key under which setArgument stores the scenario and onCreate reads it back.
     */
    protected static final String KEY_SCENARIO = ":scenario";
    protected static final String KEY_NEWS = ":news";
    protected static final String KEY_FROM = ":from";
    protected static final String KEY_RELATED_UPACK = ":related_upack";
    protected static final String KEY_RELATED_CONTENTID = ":related_contentid";
    protected ONews mONews;
    protected String mUpack;
    /**
     * Compared with fixed codes by isDebug and isFromGcm.
     */
    protected int mFrom;

    protected ONewsScenario mScenario;
    protected Handler mHandler = new Handler();

    protected String mAlbumid = null;

    /**
     * Volatile so a flag written on one thread is seen on others; isVisibleToUser is written by
     * setUserVisibleHint and read by onResume.
     */
    protected volatile boolean isInitialize = false;
    protected volatile boolean isLoadFirst = false;
    protected volatile boolean isVisibleToUser = false;

    protected SessionTracker sessionTracker = new SessionTracker();

    /**
     * Creation time in whole seconds, set in onCreate by integer division: 12,345 ms gives 12.
     */
    protected long showTime = 0;

    /**
     * Replaces any earlier arguments with a new bundle; call it before the fragment is added to a
     * manager, where the framework can refuse new arguments.
     */
    public static NewsBaseFragment setArgument(NewsBaseFragment frag, ONewsScenario scenario) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SCENARIO, scenario);
        frag.setArguments(bundle);
        return frag;
    }

    protected boolean isDebug() {
        return mFrom == 99;
    }

    /**
     * With no Activity the fragment counts as finishing, so onEventInUiThread drops events after
     * detach.
     */
    protected boolean isFinish() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.isFinishing();
        } else {
            return true;
        }
    }

    public boolean isFromGcm() {
        return mFrom == 4;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mScenario keeps any value from setScenario; with arguments but no
        // scenario key, getParcelable yields null and overwrites it.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mScenario = bundle.getParcelable(KEY_SCENARIO);
        }
        showTime = System.currentTimeMillis()/1000;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (SdkLogger.DEBUG) {
            SdkLogger.log("NewsListFragment onDestroy");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (SdkLogger.DEBUG) {
            SdkLogger.log("NewsBaseFragment onDestroyView");
        }

        // Cleared so a recreated view loads again from scratch and onResume does not restart the
        // tracker until a new visible hint arrives.
        isLoadFirst = false;
        isVisibleToUser = false;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if (SdkLogger.DEBUG) {
            SdkLogger.log("NewsListFragment onDetach");
        }

        // Depends on the private field name in Fragment; if the lookup or write fails, the
        // exception is printed and detach goes on.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks run in the order written and the first matching type wins; events of other types are
     * ignored. Subclasses react by overriding the hooks below.
     */
    public void onEventInUiThread(NewsEvent e) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onEventInUiThread ");
        }

        if (isFinish())
            return;

        if (e instanceof EventImageConfig) {
            onHandleEvent_EventImageConfig();
        } else if (e instanceof EventClearOffline) {
            onHandleEvent_EventClearOffline();
        } else if (e instanceof EventNewsRead) {
            EventNewsRead event = (EventNewsRead) e;
            onHandleEvent_EventNewsRead(event);
        } else if (e instanceof EventOffline) {
            EventOffline event = (EventOffline) e;
            onHandleEvent_EventOffline(event);
        } else if (e instanceof EventNewsBody) {
            EventNewsBody event = (EventNewsBody) e;
            onHandleEvent_EventNewsBody(event);
        } else if (e instanceof EventNewsAdClick) {
            EventNewsAdClick event = (EventNewsAdClick) e;
            onHandleEvent_EventNewsAdClick(event);
        } else if (e instanceof EventTranslate) {
            EventTranslate event = (EventTranslate) e;
            onHandleEvent_EventTranslate(event);
        } else if (e instanceof EventNightModeChanged) {
            EventNightModeChanged event = (EventNightModeChanged) e;
            onHandleEvent_EventNightModeChanged(event);
        }
    }
    protected void onHandleEvent_EventImageConfig() {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventImageConfig ");
        }
    }
    protected void onHandleEvent_EventClearOffline() {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventClearOffline ");
        }
    }

    protected void onHandleEvent_EventNewsAdClick(EventNewsAdClick event) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventNewsAdClick ");
        }
    }

    protected void onHandleEvent_EventNewsBody(EventNewsBody event) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventBookmarkRemove " + " category : " + event.getNews().getCategory());
        }
    }

    protected void onHandleEvent_EventNewsRead(EventNewsRead event) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventNewsRead ");
        }
    }

    protected void onHandleEvent_EventNightModeChanged(EventNightModeChanged mEvent) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventNightModeChanged ");
        }
    }

    protected void onHandleEvent_EventOffline(EventOffline event) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventOffline ");
        }
    }
    protected void onHandleEvent_EventTranslate(EventTranslate event) {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onHandleEvent_EventTranslate ");
        }
    }

    public void onLanguageChange() {
        if (SdkLogger.DEBUG) {
            SdkLogger.log("onLanguageChange ");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (SdkLogger.DEBUG) {
            SdkLogger.log("NewsListFragment onPause");
        }

        sessionTracker.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SdkLogger.DEBUG) {
            SdkLogger.log("NewsListFragment onResume");
        }

        // A resumed fragment that was never marked visible does not start counting session time.
        if(isVisibleToUser) {
            sessionTracker.start();
        }
    }

    /**
     * onCreate overwrites this value when the fragment has arguments, so calling it earlier only
     * sticks without them.
     */
    public void setScenario(ONewsScenario scenario) {
        mScenario = scenario;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (SdkLogger.DEBUG) {
            SdkLogger.log("setUserVisibleHint " + isVisibleToUser);
        }

        // Stored before start or stop so a later onResume sees the current visibility; the tracker
        // already exists from construction, so this works even before onCreate.
        this.isVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
            sessionTracker.start();
        } else {
            sessionTracker.stop();
        }
    }
}

/*
 * Singleton that wires the browser's data providers into one shared database, a file backend
 * registry, a data event list and update handlers, then drives their startup. init hops to the
 * THREAD_DATA thread and runs initAll, then the startup steps for events that are not ready, then
 * loadDataOnStartup. loadDataOnStartup repeats those steps for ready events and starts the update
 * check, at once if AppEnvironment reports data ready and after 5000 ms otherwise. Update results
 * come back through onUpdateChecked and onUpdateSaved, which forward the type to DataEventManager
 * on the data thread, and version changes from DataVerManager reach UpdateManager through
 * onVersionChanged.
 */
package com.drarivik.browser.data_manage;

import android.content.Context;

import com.drarivik.browser.data_manage.manager.DataEventManager;
import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataVerChange;
import com.drarivik.browser.data_manage.manager.db_manager.CompositeDbBackend;
import com.drarivik.browser.data_manage.manager.db_manager.DbManager;
import com.drarivik.browser.data_manage.manager.file_manager.FileBackendRegistry;
import com.drarivik.browser.data_manage.manager.update.DefaultUpdateHandler;
import com.drarivik.browser.data_manage.manager.update.INotifyUpdate;
import com.drarivik.browser.data_manage.manager.update.UpdateManager;
import com.drarivik.browser.data_manage.manager.ver_manager.DataVerManager;
import com.drarivik.browser.data_manage.provider.home.HomeDataEvent;
import com.drarivik.browser.data_manage.provider.hotsites.HotSitesProvider;
import com.drarivik.browser.data_manage.provider.hot_search.HotSearchProvider;
import com.drarivik.browser.data_manage.provider.keyword_sensitive.KeywordSensitiveProvider;
import com.drarivik.browser.data_manage.provider.phone.PhoneListProvider;
import com.drarivik.browser.data_manage.provider.quick_access.QuickAccessProvider;
import com.drarivik.browser.data_manage.provider.recommend.RecommendDataProvider;
import com.drarivik.browser.data_manage.provider.search_engine.SearchDataProvider;
import com.drarivik.browser.data_manage.provider.settings.SettingsDataEvent;
import com.drarivik.browser.data_manage.provider.wabapp_icon.WebAppIconProvider;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home_card.TipsCardDataProvider;
import com.drarivik.browser.utils.BrowserLog;

/**
 * Data Base Manager
 * 数据管理器主站
 *
 */
public class DataManager extends DataManagerBase implements IDataVerChange, INotifyUpdate {
	/**
	 * Created lazily by getInstance; the synchronized getter keeps two threads from each building
	 * their own set of providers.
	 */
	private static DataManager instance;	
	/**
	 * Built with this manager as its IDataVerChange listener; its backend is part of data.db, and
	 * DataEventManager reads and writes per-type versions through it.
	 */
	private DataVerManager verManager;
    private SearchDataProvider searchProvider;
    private RecommendDataProvider recommendProvider;
    private QuickAccessProvider quickAccessProvider;
    private TipsCardDataProvider tipsCardProvider;
    private KeywordSensitiveProvider keywordProvider;
    private HotSearchProvider hotSearchProvider;
    private WebAppIconProvider webAppIconProvider;
    private PhoneListProvider extraProvider;
    
    /**
     * DataEventManager singleton, assigned in registerDataEvents during init.
     */
    private DataEventManager eventManager;
    /**
     * UpdateManager singleton, assigned in registerUpdateListeners; loadDataOnStartup and
     * onVersionChanged use it.
     */
    private UpdateManager updateManager;
    
    public static synchronized DataManager getInstance() {
    	if (instance == null) {
    		instance = new DataManager();
    	}
    	return instance;
    }
    
    /**
     * Only the providers are built here. prepareStartupData, runDelayedStartup and onVersionChanged throw
     * NullPointerException until init has run initAll.
     */
    private DataManager() {
    	verManager = new DataVerManager(this);     
        searchProvider = new SearchDataProvider();
        recommendProvider = new RecommendDataProvider();
        quickAccessProvider = new QuickAccessProvider();
        tipsCardProvider = new TipsCardDataProvider();
        keywordProvider = new KeywordSensitiveProvider();
        hotSearchProvider = new HotSearchProvider();
        webAppIconProvider = new WebAppIconProvider();
        extraProvider = new PhoneListProvider();
    }
    
    /**
     * When called off the data thread this returns before setup finishes, because initAsync queues
     * the work there. A second call would register every data event again, so each startup loop
     * would handle those events twice.
     */
    public void init(final Context context) {  
       this.initAsync(context);        
    }  
    
    public DataVerManager getVerManager() {
    	return verManager;
    }
    
    public SearchDataProvider getSearchProvider() {
    	return searchProvider;
    }
    
    public RecommendDataProvider getRecommendProvider() {
    	return recommendProvider;
    }
    
    public QuickAccessProvider getQuickAccessProvider() {
    	return quickAccessProvider;
    }
    
    public KeywordSensitiveProvider getKeywordProvider() {
    	return keywordProvider;
    }
    
    public WebAppIconProvider getWebAppIconProvider()
    {
    	return webAppIconProvider;
    }
    public PhoneListProvider getExtraProvider()
    {
    	return extraProvider;
    }

    public TipsCardDataProvider getTipsDao()
    {
    	return tipsCardProvider;
    }

    
    private void initAsync(final Context context) {
    	this.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// Databases, file backends and registrations must exist before runDelayedStartup and
				// prepareStartupData walk the registered events.
				initAll(context);
				// runDelayedStartup runs applyData for events that are not ready yet, and does so
				// before prepareStartupData processes their stored files.
				runDelayedStartup();
				prepareStartupData();
				loadDataOnStartup();
			}
    		
    	});
    }
    
    /**
     * Registration order is the order in which every DataEventManager loop visits events. Three
     * events are created here directly; the rest come from the providers, and the phone list
     * provider supplies its event through getEventHandler.
     */
    private void registerDataEvents() {
        this.eventManager = DataEventManager.getInstance(); 
          eventManager.register(new HomeDataEvent());
          eventManager.register(new SettingsDataEvent());
          eventManager.register(new HotSitesProvider());
        eventManager.register(this.searchProvider.getDataEvent());
        eventManager.register(this.recommendProvider.getDataEvent());
        eventManager.register(this.quickAccessProvider.getDataEvent());
        eventManager.register(this.keywordProvider.getDataEvent());
        eventManager.register(this.hotSearchProvider.getDataEvent());
        eventManager.register(this.tipsCardProvider.getDataEvent());
        eventManager.register(this.webAppIconProvider.getDataEvent());
        eventManager.register(this.extraProvider.getEventHandler());

    }
    
    private void registerUpdateListeners() {
        updateManager = UpdateManager.getInstance();
        // Each handler is built with a numeric type id and this manager as its INotifyUpdate
        // callback.
        updateManager.addHandler(new DefaultUpdateHandler(5, this));
        updateManager.addHandler(new DefaultUpdateHandler(6, this));
        updateManager.addHandler(new DefaultUpdateHandler(7, this));
        updateManager.addHandler(new DefaultUpdateHandler(14, this));
        updateManager.addHandler(new DefaultUpdateHandler(17, this));
    }
    
    private void initDatabase(Context context) {
        // Eight table backends, from the version manager and seven providers, are combined so they
        // all live in the single file data.db. The phone list provider has no entry here and only
        // registers a file backend.
        CompositeDbBackend backend = CompositeDbBackend.create();
        backend.add(this.verManager.getDbBackend());
        backend.add(this.searchProvider.getDbBackend());
        backend.add(this.recommendProvider.getTable());
        backend.add(this.tipsCardProvider.getDbBackend());
        backend.add(this.quickAccessProvider.getDbBackend());
        backend.add(this.keywordProvider.getDbBackend());
        backend.add(this.hotSearchProvider.getDbBackend());
        backend.add(this.webAppIconProvider.getDbBackend());
        DbManager.getInstance(context).register("data.db", backend, 6);
    }
    
    private void initFileManager() {
        // Only these two providers register file backends.
        FileBackendRegistry.register(this.webAppIconProvider.getFileBackend());
        FileBackendRegistry.register(this.extraProvider.getFileBackend());
    }
    
    private void startUpdateCheck() {
    	updateManager.sendVersions();
    }
    
    private void initAll(Context context) {
    	initDatabase(context);
    	initFileManager();
    	registerDataEvents();
    	registerUpdateListeners();
    }
    
    /**
     * The same four steps run either immediately or on the data thread after 5000 ms. runStartup
     * and applyStartupData act only on events whose isReady is true, and the version check is sent
     * only after that local data has been applied.
     */
    private void loadDataOnStartup() {
    	if (AppEnvironment.isDataReady()) {
    		runStartup();
    		applyStartupData();
    		startUpdateCheck();
    		updateManager.startInquiry();
    	} else {
	       	this.postDelayed(new Runnable() {
	    		@Override
	    		public void run() {					
	    			runStartup();
	    			applyStartupData();
	    			startUpdateCheck();
	    			updateManager.startInquiry();
	    		}
	    	}, 5000L);
    	}
    }
    
    /**
     * Validates stored update files for events that are not ready.
     */
    public void prepareStartupData() {
    	BrowserLog.info("DataManager", "onMergre");
    	this.eventManager.prepareStartupData();
     }
    
    /**
     * Runs applyData for events that are not ready yet.
     */
    public void runDelayedStartup() {
    	BrowserLog.info("DataManager", "onLoad");
    	this.eventManager.runDelayedStartup();   	
    }
    
    /**
     * Feeds stored update files to events that report ready; it is the counterpart of
     * prepareStartupData.
     */
    public void applyStartupData() {
    	BrowserLog.info("DataManager", "onMergre");
    	this.eventManager.applyStartupData();
     }
    
    /**
     * Calls applyData on events that report ready; it is the counterpart of runDelayedStartup.
     */
    public void runStartup() {
    	BrowserLog.info("DataManager", "onLoad");
    	this.eventManager.runStartup();   	
    }

	@Override
	public void onUpdateChecked(final int type) {
    	BrowserLog.info("DataManager", "onNoUpdateNotify");
    	// On the data thread, DataEventManager.onNoUpdate calls onDataCleared on every registered
    	// event with this type. A type with no matching event does nothing.
    	this.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				DataManager.this.eventManager.onNoUpdate(type);

			}
    	});
	}

	@Override
	public void onUpdateSaved(final int type) {
    	BrowserLog.info("DataManager", "onUpdateNotify");
    	// On the data thread, onUpdate gives each event of this type the stored update path and
    	// DataEventManager as its completion callback. That callback records the stored version
    	// when the event reports success.
    	this.runOnMainThread(new Runnable() {
			@Override
			public void run() {
		    	//Apply update
				DataManager.this.eventManager.onUpdate(type);

			}
    	});	
	}

	@Override
	public void onVersionChanged(int type, String oldValue, String newValue) {
		// Only the new value is passed to UpdateManager; oldValue is not used.
		updateManager.setHandlerValue(type, newValue);

	}   
}

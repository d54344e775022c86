package com.drarivik.browser.data_manage.manager;

import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.manager.update.IUpdateHandler;
import com.drarivik.browser.data_manage.manager.update.UpdateStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * internal use only, please use data manager
 *
 */
public class DataEventManager extends DataManagerBase
		implements IDataUpdateComplete {
	private static DataEventManager instance;
	/**
	 * Events are only added, never removed, for the life of the instance.
	 */
	private List<IDataEvent> events;
		
	public static DataEventManager getInstance() {
		if (instance == null) {
			instance = new DataEventManager();
		}
		return instance;
	}
	
	private DataEventManager() {
		this.events = new ArrayList<IDataEvent>();
	}
	
	public void register(IDataEvent event) {
		this.events.add(event);
	}
	
	/**
	 * First pass, for events not ready: prepare them from their stored update files. An exception
	 * in one event is logged and the loop moves on. Always returns true.
	 */
	public boolean prepareStartupData() {

		for (int i = 0; i < this.events.size(); ++i) {
			try {
				if(!events.get(i).isReady())
				    prepareEventData(this.events.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}
	
	
	/**
	 * Second pass: the same preparation, but only for events that report ready.
	 */
	public boolean applyStartupData() {

		for (int i = 0; i < this.events.size(); ++i) {
			try {
				if(events.get(i).isReady())
				    prepareEventData(this.events.get(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return true;
	}
	
	/**
	 * load data in data manager startup step
	 */
	public void runDelayedStartup() {

		// Calls applyData only on events that are not ready. runStartup handles the ready ones.
		for (int i = 0; i < this.events.size(); ++i) {
			try {
				if(!events.get(i).isReady())
				    events.get(i).applyData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * load data in data manager startup step
	 */
	public void runStartup() {

		for (int i = 0; i < this.events.size(); ++i) {
			try {
				if(events.get(i).isReady())
				    events.get(i).applyData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * the server tells the client the data should be cleared
	 */
	public boolean onNoUpdate(int type) {
		IDataEvent event;
	
		// Every event with a matching type is cleared, not just the first.
		for (int i = 0; i < this.events.size(); ++i) {
			event = this.events.get(i);
			if (event.getType() == type) {
				try {
					clearEventData(event);
				} catch (Exception e) {
					e.printStackTrace();
				}														
			}
		}

		return true;
	}
	
	/**
	 * the server tells the client there is an update 
	 * The event receiver is supposed to parse the update file and update its data
	 */
	public boolean onUpdate(int type) {
		IDataEvent event;
		
		for (int i = 0; i < this.events.size(); ++i) {
			event = this.events.get(i);
			if (event.getType() == type) {
				try {
					applyEventUpdate(event);
				} catch (Exception e) {
					e.printStackTrace();
				}					
			}
		}

		return true;
	}
	
	private void clearEventData(IDataEvent event) {
		int type = event.getType();
        UpdateStorage storage = UpdateStorage.getInstance();
		storage.getPath(type);
     	event.onDataCleared();
	}
	
	private void applyEventUpdate(IDataEvent event) {
		int type = event.getType();
        UpdateStorage storage = UpdateStorage.getInstance();
		String path = storage.getPath(type);
		// Passing this as the callback makes a successful update record the stored version in
		// onUpdateResult.
		event.startUpdate(path, this);
	}
	
	private boolean prepareEventData(IDataEvent event) {
		int type = event.getType();
		String path = UpdateStorage.getInstance().getPath(type);
		String version = UpdateStorage.getInstance().getVersion(type);
		// Types 2 and 3 skip the version check and are prepared whenever their file exists. Other
		// types need a strictly newer version.
		boolean result = 2 == type 
        || 3 == type
        || isNewerVersion(type, version)
        ;
		if(result){
			if( !(new File(path).exists())){//文件不存在
				result = false;
			}else{
				result = event.processFile(path);	
	            if(result)
	            {
	                // An updateVersion result of 0 means no row matched, so the version is
	                // inserted instead. The version is recorded only after processFile succeeds.
	                long val = DataManager.getInstance().getVerManager().updateVersion(IUpdateHandler.TYPE_NAMES[type], version);
	                if(val==0)
	                {
	                    DataManager.getInstance().getVerManager().insertVersion(IUpdateHandler.TYPE_NAMES[type], version);
	                }
	            }
			}
		}

		return result;
	}
	
	/**
	 * A null or empty new version is never newer. A null or empty old version means any non-empty
	 * new one is. Otherwise the comparison is numeric: "10" beats "9", and equal versions are not
	 * newer. A non-numeric version throws NumberFormatException, which the startup loops log and
	 * skip.
	 */
	private boolean isNewerVersion(int type, String newVer) {
		String oldVer = DataManager.getInstance().getVerManager().queryVersion(IUpdateHandler.TYPE_NAMES[type]);
		boolean newerVersion = false;
		if(newVer == null || newVer.isEmpty()){
			//if new file doesn't define the version, we needn't overwrite the old file;
			newerVersion = false;
		}else if(oldVer == null || oldVer.isEmpty()){
			//if new file define the version, while old file is null,then we need overwrite the old file by new file.
			newerVersion = true;
        }else{
            int oldV = Integer.valueOf(oldVer).intValue();
            int newV = Integer.valueOf(newVer).intValue();
            if(newV > oldV){
                newerVersion = true;
            }
        }
		return newerVersion;
	}

	@Override
	public void onUpdateResult(final int type, boolean success) {
		// A failed update leaves the recorded version unchanged. A success writes it on handler
		// 2's thread.
		if(success){
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					String ver = UpdateStorage.getInstance().getVersion(type);
					long val = DataManager.getInstance().getVerManager().updateVersion(IUpdateHandler.TYPE_NAMES[type], ver);
	                if(val==0)
	                {
	                    DataManager.getInstance().getVerManager().insertVersion(IUpdateHandler.TYPE_NAMES[type], ver);
	                }
				}
			});
		}
	}
}

/*
 * Runs browser downloads by moving each public request onto one worker queue (ThreadManager queue
 * 3). On that queue, tasks are kept in the tasks map, read and written through DownloadProvider,
 * and started on DownloadExecutor. Provider callbacks hop between the worker and the provider's
 * thread, so most private methods check which side they run on. Task callbacks for status, bytes
 * and results arrive through the four implemented interfaces and are passed on to the observer
 * given to init; init must run first, because the other methods use the provider and observer it
 * sets. Finished downloads are reported, may be installed as APKs, and are queued for a done view
 * that DoneQueueThread shows one at a time, resumed by the main-thread handler.
 */
package com.drarivik.download_refactor;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.collect.Maps;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.ext.ExtLaunchGate;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ExtTagUtil;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.OnExtLaunchListener;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.DownloadCompleteReport;
import com.drarivik.browser.report.DownloadRateReport;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.FileTypeUtils;
import com.drarivik.browser.view.DownloadDoneView;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.apk.ApkInstaller;
import com.drarivik.download_refactor.db.DownloadProvider;
import com.drarivik.download_refactor.dinterface.IContinuingStatusChange;
import com.drarivik.download_refactor.dinterface.IInnDownloadObserver;
import com.drarivik.download_refactor.dinterface.IProgressChange;
import com.drarivik.download_refactor.dinterface.IStatusChange;

import ks.cm.antivirus.async.util.ProcessUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadManagerImp implements IContinuingStatusChange,IInnDownloadObserver,IProgressChange,IStatusChange{
    
	private static String logTag = "DownloadManagerImp";
	

	/**
	 * One pending done-view entry. fileName holds the file name captured in lastDoneFileName when the item was
	 * queued, not the download address.
	 */
	class DoneItem 
	{
		public long taskId;
		public String fileName;
		public DownloadTask task;
		
		public DoneItem(long id,String name,DownloadTask doneTask)
		{
			taskId = id;
			fileName = name;
			task = doneTask;
		}
	}
	 
    
    /**
     * The trimmer and networkHelper are passed unchanged into every DownloadTask this class
     * builds.
     */
    private DownloadTrimmer trimmer;
    private NetworkHelper networkHelper;
    /**
     * Receives every forwarded callback; some forwards check it for null and others do not.
     */
    private IInnDownloadObserver observer;
    private Context context;
    private boolean autoStart;
    /**
     * Created only in the main process; elsewhere it stays null and scheduleMessage does nothing.
     */
    private Handler mainHandler;
    private DownloadProvider provider;
    /**
     * Live tasks keyed by download id. Entries are added in storeTask and removed only after
     * deleteTasks has deleted their rows through the provider.
     */
    private Map<Long, DownloadTask> tasks = Maps.newHashMap();
    
    /**
     * Set from the file name of the most recent download to finish with group 8. handleQrFallback,
     * notifyDone and handleFinished read it afterwards, so a later completion overwrites what they
     * see.
     */
    private String lastDoneFileName;
    /**
     * Created on the first done item in handleFinished; null until then, which release and the
     * handler both check.
     */
    private DoneQueueThread doneQueue;
    private com.drarivik.browser.view.impl.DownloadInfo currentView;
    public DownloadManagerImp() {
        super();
    }
    
	/**
	 * How long, in milliseconds, the QR tag stays set before a background thread clears it in
	 * onDownloadResult.
	 */
	public final long delayMillis = 2000;

    public void init(Context context, IInnDownloadObserver observer, boolean autoStart)
    {
    	
    	this.context = context;
        this.observer = observer;
        networkHelper = new NetworkHelper(context);
        trimmer = new DownloadTrimmer(context);
        // The provider is initialised before restoreOnStart is posted, because that runnable
        // queries it on the worker.
        provider = DownloadProvider.getInstance();
        provider.init(context);
        this.autoStart = autoStart;
        postTask(new Runnable()
        {
			
			@Override
			public void run() {
				DownloadManagerImp.this.restoreOnStart();
			}
        });
        if(ProcessUtil.isMainProcess())
        {
        	// Any message this handler receives resumes a paused done queue; this is how
        	// scheduleMessage lets the next done view through.
        	mainHandler = new Handler(this.context.getMainLooper())
			{

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(doneQueue != null)
						doneQueue.resumeQueue();
					
				}
				
			};
        }
    }
    
    public void release()
    {
    	// Shuts down the shared executor and the provider, and stops the done-queue thread if one
    	// was started.
    	DownloadExecutor.getInstance().shutdown();
    	provider.release();
    	if(doneQueue != null)
    		doneQueue.shutdown();
    }
    
    public com.drarivik.browser.view.impl.DownloadInfo getCurrentView()
    {
    	return currentView;
    }
    
    public void setCurrentView(com.drarivik.browser.view.impl.DownloadInfo info)
    {
    	currentView = info;
    }
    
    /**
     * The database list is later filtered by resumeWaitingMatching, which compares urls with each
     * entry's name field.
     */
    public void resumeWaiting(final List<String> urls)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.resumeWaitingFromDb(urls);
    		}
    	});
    }
    
    public void resumeWaitingPauseRunning(final List<String> urls)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.resumeWaitingPauseRunningFromDb(urls);
    		}
    	});
    }
        
    public boolean reloadAll()
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.loadAllTasks();
    		}
    	});
    	return true;
    }
    
    
    
    /**
     * Like the other public operations, this only queues work on the worker and returns true at
     * once; the outcome arrives later through observer callbacks. An exception from insertTask is
     * caught and dropped, so a failed insert produces no callback.
     */
    public boolean addTask(final Request request, final String referer)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			try {
    				DownloadManagerImp.this.insertTask(request,referer);
				} catch (Exception e) {
				}
    		}
    	});
    	return true;
    }
    
    public boolean removeTasks(final long[] ids,final boolean deleteFiles)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.deleteTasks(ids,deleteFiles);
    		}
    	});
    	return true;
    }
    
    public boolean resumeTask(final long id)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.startTask(id);
    		}
    	});
    	return true;
    }

    public boolean pauseTask(final long id)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.markPaused(id);
    		}
    	});
    	return true;
    }
    
    public boolean stopTask(final long id)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.markStopped(id);
    			
    		}
    	});
    	return true;
    }
    
    public boolean pauseAll()
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.pauseRunning();
    		}
    	});
    	return true;
    }
    
    public boolean resetTask(final long id)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.restartTask(id);
    		}
    	});
    	return true;
    }
    
    /**
     * Counts on the worker, the thread that adds to and removes from tasks, and calls callback on
     * that thread. Tasks not present in the map are not counted.
     */
    public void countRunning(final IGetRunningCount callback)
    {
    	postTask(new Runnable()
    	{
    		public void run()
    		{
    			long total = 0;
    			for(Iterator iter = tasks.values().iterator();iter.hasNext();)
    			{
    				DownloadTask task = (DownloadTask)iter.next();
    				if(task.isRunning())
    					total += 1;
    			}
    			callback.onCountReady(total);
    		}
    	});
    }
    
    public interface IGetRunningCount
    {
    	void onCountReady(long count);
    }
    
    /**
     * Queries every stored download, has the result delivered on the worker handler, and hands the
     * list to the observer through onListLoaded. Exceptions are dropped.
     */
    private void loadAllTasks()
    {
    	
    	assertBackThread();
    	try
        {
    		if(provider != null)
    		{
				provider.queryDownloadLists(new DownloadProvider.QueryDownloadListsCallback()
				{
		
		    		@Override
		    		public void onLoaded(ArrayList<DownloadInfo> list) {
		    			assertBackThread();
		    			DownloadManagerImp.this.onListLoaded(list);
		    		}
		        },workHandler());
    		}
        }catch(Exception e)
        {
        }
    }
    
    
    private void insertTask(final Request request, final String referer)
    {
    	assertBackThread();
    	// The new row id comes back in the callback, where createTask builds the task under that
    	// id.
    	provider.insertDownload(request.toContentValues(), new DownloadProvider.InsertDownloadCallback()
		{

			@Override
			public void onInserted(long id) {
				assertUiThread();
				DownloadManagerImp.this.createTask(id,referer);
			}
			
		});
    }
    
    /**
     * Three hops: cancel on the worker, delete on the provider's background thread, then drop the
     * ids from the map back on the worker and notify. The map keeps the tasks until their rows are
     * deleted.
     */
    private void deleteTasks(final long[] ids ,final boolean deleteFiles)
    {
    	assertBackThread();
    	
    	final ArrayList<DownloadTask> tasksToDelete = new ArrayList<DownloadTask>();
    	
    	for(int i=0;i<ids.length;++i)
    	{
    		// get returns null for an absent id, so containsKey decides between reusing the live
    		// task and building a new one.
    		DownloadTask task = tasks.get(ids[i]);
    		if(tasks.containsKey(ids[i]))
			{
    			// Live tasks are cancelled with progressCount 2 only in the browser process.
    			// Elsewhere they are deleted as they stand.
    			if(ProcessUtil.isBrowserProcess())
    			{
    				task = tasks.get(ids[i]);
    				task.progressCount = 2;
            		task.cancel();
    			}
			}else
			{
				// An id with no live task is still deleted, through a fresh task that carries only
				// that id.
				task = new DownloadTask(context,networkHelper,trimmer,this,this,this);
				task.downloadId = ids[i];
			}
    		
    		tasksToDelete.add(task);
    	}
    	
    	provider.runInBackground(new Runnable()
    	{
    		public void run()
    		{
    			assertUiThread(); 
    			for(int i=0;i< tasksToDelete.size();++i)
    			{
    				DownloadTask task = tasksToDelete.get(i);
    				// loadTask fills filePath and tempPath from the stored row, so files can be
    				// found even for a task built with only an id.
    				provider.loadTask(task.downloadId,task);
    				if(deleteFiles)
    				{
    					// Both filePath and tempPath are passed to deleteFile as paths. Null or empty
    					// ones are skipped there.
    					DownloadManagerImp.this.deleteFile(task.filePath);
    					DownloadManagerImp.this.deleteFile(task.tempPath);
    				}
    				provider.deleteTask(task.downloadId);
    			}
    			// The map removal is posted back to the worker because only that thread changes
    			// tasks. Ids not in the map are removed without effect, and onTasksRemoved always
    			// reports success with the original ids.
    			DownloadManagerImp.this.postTask(new Runnable()
    			{
    				public void run()
    				{
    					assertBackThread();
    					for(int i=0;i<ids.length;++i)
    		    			tasks.remove(ids[i]);
    		    		self().onTasksRemoved(true, ids);
    				}
    			});
    		}
    		
    	});
    }
    
    /**
     * Reuses the live task when present, otherwise builds one with only the id. isNew is false,
     * so no onTaskUpdated follows.
     */
    private void startTask(final long id)
    {
    	assertBackThread();
    	
    	DownloadTask task = tasks.get(id);
    	if(tasks.containsKey(id))
		{
    		task = tasks.get(id);
		}else
		{
			task = new DownloadTask(context,networkHelper,trimmer,this,this,this);
		 	task.downloadId = id;
		}
    			
    	final DownloadTask taskToStart = task; 
    	// storeTask asserts the provider's thread, so it is reached through runInBackground rather
    	// than called directly.
    	provider.runInBackground(new Runnable()
    	{
    		public void run()
    		{
    			DownloadManagerImp.this.storeTask(id,taskToStart,false);
    		}
    	});
    }
    
    private void markStopped(long id)
    {
    	assertBackThread();
    	
    	DownloadTask task = tasks.get(id);
    	if(task == null)
    	{
    		checkThread(true);
    		return;
    	}
    	// Sets progressCount 1 before cancel, the same marking pauseRunning uses. deleteTasks uses
    	// 2.
    	task.progressCount = 1;
    	task.cancel();
    	DebugLog.logToConsole(logTag, "id:"+id+" file:"+task.tempPath +" dest:"+task.filePath);
    }

    private void markPaused(long id)
    {
    	assertBackThread();
    	DownloadTask task = tasks.get(id);
    	if(task == null)
    	{
    		checkThread(true);
    		return;
    	}
    	
    	// 197 is passed to pause unchanged; unlike markStopped and pauseRunning, no progressCount
    	// is set here.
    	task.pause(197);
    	DebugLog.logToConsole(logTag, "id:"+id+" file:"+task.tempPath +" dest:"+task.filePath);
    }
    
    /**
     * Marks and cancels only tasks that report isRunning; other tasks are left as they are.
     */
    private void pauseRunning()
    {
    	assertBackThread();
    	for(Iterator iter = tasks.keySet().iterator();iter.hasNext();)
    	{
    		Long id = (Long)iter.next();
    		DownloadTask task = tasks.get(id);
    		if(task == null)
    		{
    			checkThread(true);
    			continue;
    		}
    		if(task.isRunning())
    		{
    			task.progressCount = 1;
    			task.cancel();
    		}
    	}
    }


    /**
     * Resets the row's counters, writes control 0 and status 189 (the values storeTask also
     * writes), then in the update callback calls deleteDownload and queues the id again through
     * resumeTask. resumeTask rebuilds the task from the row. The callback does not look at
     * successed.
     */
    private void restartTask(final long id)
    {
    	assertBackThread();
    	ContentValues contentValues = new ContentValues();
        contentValues.put("current_bytes", 0);
        contentValues.put("total_bytes", -1);
        contentValues.put("control", 0);
        contentValues.put("status", 189);
        contentValues.put("numfailed", 0);
        contentValues.put("download_time", 0);
        provider.updateDownload(id,contentValues,new DownloadProvider.UpdateDownloadCallback(){

 
			@Override
			public void onUpdated(boolean successed, long id) {
				DownloadManagerImp.this.provider.deleteDownload(id);
				DownloadManagerImp.this.resumeTask(id);
			}
        	
        });
    }
    
    
    private void createTask(long id,String referer) 
    {
    	assertUiThread();
        DownloadTask task = new DownloadTask(context,networkHelper,trimmer,this,this,this);
        task.downloadId = id;
        // The referer is reported later as url1.
        task.referer = referer;
		// isNew is true here, so the observer gets onTaskUpdated once the task is registered.
		storeTask(id,task,true);
	}
	
	/**
	 * Loads the row into the task, makes sure the destination file exists, writes control 0 and
	 * status 189 to the row and copies them into the task, then resumes it. Starting and
	 * registering happen later on the worker, so a task enters the map only after start is called,
	 * whatever start returns.
	 */
	private void storeTask(final long id,final DownloadTask task, final boolean isNew)
	{
		
		assertUiThread();
		
		// With id -1, all provider work is skipped. The task is still started and stored under key
		// -1, and onTaskUpdated reports succ false.
		if(id != -1)
		{
			provider.loadTask(id, task);
			ensureFileExists(task.filePath);
		    ContentValues contentValues = new ContentValues();
	        contentValues.put("control", 0);
	        contentValues.put("status", 189);
	        provider.updateDownload(id, contentValues);
	        task.status = 189;
	        task.cancelFlag = 0;
	        task.resume();
		}
		
	    postTask(new Runnable()
		{
			public void run()
			{
				assertBackThread();
				if(task.start(DownloadExecutor.getInstance()))
				{
				}
				tasks.put(id, task);
			    if(isNew)
			    {
			    	DownloadManagerImp.this.onTaskUpdated(id!=-1, id, task.toDownloadInfo());
			    }
			}
		});
	}
	
	/**
	 * Creates an empty file at the destination when none exists. When the parent directory is
	 * missing, createNewFile throws IOException, which is only printed.
	 */
	private void ensureFileExists(String fileName)
	{
		if(fileName == null || fileName.isEmpty())
			return;
		File file = new File(fileName);
		if(file.exists())
			return;
		else
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onStatusChanged(final long id,int status) {
		provider.updateDownloadStatus(id, status, new DownloadProvider.UpdateDownloadStatusCallback()
		{

			@Override
			public void onStatusUpdated(boolean successed, long id, int status) {
				assertBackThread();
				DownloadTask task = tasks.get(id);
				if(task != null)
					task.status = status;
				int statusGroup = DownloadStatusMapper.getStatusGroup(status);
				int errorCode = DownloadStatusMapper.toErrorCode(status);
				DownloadManagerImp.this.onDownloadResult(id, statusGroup, errorCode);
			}
		},workHandler());

	}

	@Override
	public void onContinuingStateChanged(long id,int continuingState)
	{
		assertWorker();
		observer.onContinuingStateChanged(id, continuingState);
	}
	
	@Override
	public void onBytesChanged(long id,long current,long total,long speed)
	{
	    assertWorker();
		reportBytes(id,current,total,speed);
	}
	
	@Override
	public void onDownloadResult(long id, int status, int errorCode)
	{
		assertWorker();
		if (observer != null) {
	    	observer.onDownloadResult(id, status, errorCode);
		    DownloadTask task = tasks.get(id);
		    
		    // A main-process instance may have no local task for the id, so it asks the observer;
		    // this class's own findTask returns null.
		    if(ProcessUtil.isMainProcess() && task == null)
		    {
		    	task = this.observer.findTask(id);
		    }
		    
		    if(ProcessUtil.isBrowserProcess() && task!=null)
		    {
			    String result = null;
			    // Only group 8 (result "1") and group 16 (result "2") are reported. Other groups,
			    // or a task with no destination path, skip the report and the broadcast.
			    switch (status)
			    {
			    	case 8 : result = "1"; break;
			    	case 16 :  result = "2"; break;	
			    }
				if(result !=null && task.filePath != null && !task.filePath.isEmpty())
				{
					HashMap<String,String> params = new HashMap<String,String>() ;
					 
					params.put("types", classifyFile(new File(task.filePath)));
					params.put("name",FileTypeUtils.getFileExtension(task.filePath).toUpperCase());
					params.put("result", result);
					// Destinations ending in .bin report tempPath and referer in full; all others
					// report only what extractHost finds in them.
					if(task.filePath.endsWith(".bin"))
					{
			            params.put("url", task.tempPath!=null?task.tempPath:"unknown");
			            params.put("url1", task.referer!=null?task.referer:"unknown");
					}else
					{
			            params.put("url", task.tempPath!=null?extractHost(task.tempPath):"unknown");
			            params.put("url1", task.referer!=null?extractHost(task.referer):"unknown");
					}
					ReportHelper.reportEvent("cmbrowser_download",params);
					// The rate report passes 1 for group 8, 3 when the task's own status is 490,
					// and 2 otherwise.
					DownloadRateReport.reportDownloadRate(status==8?1:task.status==490?3:2 , task.downloadTime, task.totalSize, task.filePath,task.tempPath!=null?extractHost(task.tempPath):"unknown");
					DebugLog.logToConsole(logTag, "download complete result:"+result+" id:"+id+" file:"+task.tempPath +" dest:"+task.filePath);
				    KBrowserService.getInstance().sendItemInfoBroadcast(id, task.toDownloadInfo());
				}
		    }
			// Only group 8 reaches the completion path, and only with a known task.
			if(task != null && status == 8 )
			{
				lastDoneFileName = task.toDownloadInfo().getFileName();
				// In the QR branch, handleFinished and notifyDone are not called, so such a
				// download gets no done view and no APK install. Denying permission deletes the
				// downloaded file.
				if(!ExtTagUtil.isAllowed() && ExtTagUtil.hasTag("tag_fetch_qr_code"))
				{
					Thread t = new Thread(new Runnable()
					{
						public void run()
						{
							try
							{
								Thread.sleep(delayMillis);
								ExtTagUtil.clearTag("tag_fetch_qr_code");
							}
							catch(Exception e)
							{
								
							}
						}
					});
					t.start();
					
					final String uri =  task.toDownloadInfo().getFileUri();
					
					ExtLaunchGate.launchWithPermission(BrowserActivity.getInstance(),
	        				"cmbrowser.ext.qrcode", 
	        				new OnExtLaunchListener(){

								@Override
								public void allow() {
									ICMBExtension targetExt = ExtManager
					            			.getInstance().getExtensionByPackage("cmbrowser.ext.qrcode");
					            	if(targetExt != null)
					            	{
					            		IRequest request = ExtManager.getInstance().createRequest(targetExt);
					            		
					            		request.setLaunchType(1);
					            		request.setTarget(2);
					            		request.setCommand("cmd_open_img");
					                    request.putParam("params_uri", uri);
					                    ExtManager.getInstance().launchRequest(KApplication.getInstance(),request , null);
					            	}
								}

								@Override
								public void deny() {
									File qrFile = new File(Uri.parse(uri).getPath());
						            if (qrFile.exists()) {
						                qrFile.delete();
						            }
								}
	        				});
				} else
				{
					
					// The fallback runs unless the QR tag holds this file's path.
					if (!ExtTagUtil.getTagValue("tag_fetch_qr_code").equals(task.toDownloadInfo().getFilePath())) {
						handleQrFallback();
					}
					handleFinished(task,id);
	                notifyDone();
				}
			}
		}
	}
	
	/**
	 * Cleanup, which covers the APK install and the file hook, runs only when canShowDone is true,
	 * so turning that pref off also skips installs. A done item is queued only in the main
	 * process, with the completion-tip setting on, an activity and controller present, and no home
	 * ad showing.
	 */
	private void handleFinished(final DownloadTask task,final long id)
	{
		if(canShowDone())
		{
			cleanupFile(task);
		    if(ProcessUtil.isMainProcess())
		    {
		    	if(SettingsModel.getInstance().isDownloadCompleteTip() && BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null)
		    	{
		    		if(!BrowserActivity.getInstance().getController().isHomeAdShowing())
		    		{
		    			if(doneQueue == null)
		    			{
		    				doneQueue = new DoneQueueThread();
		    				doneQueue.start();
		    			}
		    			doneQueue.enqueue(new DoneItem(id,lastDoneFileName,task));
		    		}
		    	}
		    }
		}
	}
	
	/**
	 * In the main process, clears the stored prompt name for lastDoneFileName when the prompt setting is
	 * on.
	 */
	private void notifyDone()
	{
		if(ProcessUtil.isMainProcess()) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("FIVE_STAR", "xiutan dl done " + lastDoneFileName);
            }
            if (CommonPrefs.getInstance(context).isDownloadPromptNeeded()) {
                BrowserPrefs.getInstance(context).removeVideoDownloadName(lastDoneFileName);
            }
        }
	}
	
	/**
	 * When a process of the package is running, only processes other than the main one record the
	 * name and send the red-bubble broadcast; the main process records nothing here. With no such
	 * process, the name is recorded and the toolbar reminder flag is set.
	 */
	private void handleQrFallback()
	{
		BrowserPrefs prefs = BrowserPrefs.getInstance(context);
		if (ProcessUtil.isPackageProcessRunning(context)) {
            if (!ProcessUtil.isMainProcess()) {
                prefs.addVideoDownloadName(lastDoneFileName);
                KBrowserService.getInstance().sendRedBubbleBroadcast(true);
            }
        } else  {
            prefs.addVideoDownloadName(lastDoneFileName);
            prefs.setToolbarMenuHasRemind(true);
        }
	}
	
	/**
	 * Shows done views one at a time: enqueue wakes the thread, run shows the head item and
	 * pauses, and resumeQueue, reached through mainHandler, lets the next item through. pending
	 * and paused are only touched under this thread object's monitor.
	 */
	class DoneQueueThread extends Thread
	{
		private List<DoneItem> pending;
		private boolean stopped = false;
		private boolean paused;
		
		private DoneQueueThread()
		{
			super();
			pending = new ArrayList<DoneItem>();
			paused = false;
		}
		
		public synchronized void enqueue(DoneItem item)
		{
			pending.add(item);
			this.notify();
		}
		
		public synchronized void pause()
		{
			paused = true;
		}
		
		public synchronized void resumeQueue()
		{
			paused = false;
			this.notify();
		}
		
		/**
		 * Sets stopped and interrupts the thread. A thread blocked in wait gets
		 * InterruptedException, which waitForWork prints, and the run loop then exits on its next
		 * check.
		 */
		public synchronized void shutdown()
		{
			try
			{
				this.notify();
				setStopped(true);
				this.interrupt();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		private synchronized boolean hasWork()
		{
			return pending.size() > 0 && !paused;
		}
		
		private synchronized DoneItem firstItem()
		{
			return pending.get(0);
		}
		
		private void waitForWork()
		{
			try
			{
				synchronized(this)
				{
					// Waits only while there is no work, until notify or interrupt. run rechecks its state after each wake.
					if(!hasWork() && !stopped)
						this.wait();
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}
		
		public void run()
		{
			DownloadDoneView view;
			while(!stopped && !this.isInterrupted())
			{
				if(hasWork())
				{
					DoneItem item = firstItem();
					// An item with an empty file name is dropped without showing a view and
					// without pausing, so the next item follows at once.
					if(item != null && !item.fileName.isEmpty())
					{
						view = BrowserActivity.getInstance().getController().getDoneView();
						if(view != null)
						{
							view.setDownloadId(item.taskId);
							view.setFileName(item.fileName);
							view.setDownloadTask(item.task);
	                        view.notifyVisibility(true);
							DownloadCompleteReport.reportDownloadComplete(1,
									item.fileName);
						}
						// Stays paused until the done view asks for the next item.
						pause();
					}
					// The head is removed whether or not a view was shown. While paused, hasWork
					// is false, so the loop waits.
					synchronized(this)
					{
						pending.remove(0);
					}
					continue;
				}
				waitForWork();
			}
		}
	}
	
	/**
	 * Never supplies a task; lookups that need one go to the observer instead.
	 */
	@Override
	public DownloadTask findTask(long id) {
		return null;
	}

	@Override
	public void onDownloadViewChanged(com.drarivik.browser.view.impl.DownloadInfo view) {
		if(observer != null)
			observer.onDownloadViewChanged(view);
	}
	
    /**
     * Returns the first run of word characters joined by dots, such as a host name, or an empty
     * string when there is none.
     */
    private String extractHost(String url) {
		Pattern hostPattern = Pattern
				.compile("(?<=//|)((\\w)+\\.)+\\w+",Pattern.CASE_INSENSITIVE);
		Matcher matcher = hostPattern.matcher(url);
		if (matcher.find()) {
			return matcher.group();
		}
		return "";
    }
    
    /**
     * Tests image, video, audio, APK, archive and document in that order and returns "1" to "6"
     * for the first match. A missing file or no match gives "7".
     */
    private String classifyFile(File file)
    {
	    if(file.exists())
	       {
				if(FileTypeUtils.isImageFile(file))
				{
					return "1";
				}else if(FileTypeUtils.isVideoFile(file))
				{
					return "2";
				}else if(FileTypeUtils.isAudioFile(file))
				{
					return "3";
				}else if(FileTypeUtils.isApkFile(file))
				{
					return "4";
				}else if(FileTypeUtils.isArchiveFile(file))
				{
					return "5";
				}else if(FileTypeUtils.isDocumentFile(file))
				{				
					return "6";
				}
			}
			return "7";
    }

	
	@Override
	public void reportBytes(long id,long current,long total,long speed)
	{
		assertWorker();
		if(observer != null)
			observer.reportBytes(id,current,total,speed);
	}
	
	@Override
	public void onListLoaded(ArrayList<DownloadInfo> list)
	{
		assertWorker();
		observer.onListLoaded(list);
	}

	@Override
	public void onTaskUpdated(boolean succ, long id,DownloadInfo info)
	{
		assertWorker();
		if(observer != null)
			observer.onTaskUpdated(succ,id,info);
	}

	@Override
	public void onTasksRemoved(boolean succ,long[] ids)
	{
		assertWorker();
		observer.onTasksRemoved(succ, ids);
	}

	/**
	 * Stores the result in the viruscheck column without a callback, then forwards all values to
	 * the observer.
	 */
	@Override
	public void onVirusChecked(long id, int result, String virusName,
			long embededTaskId) {
		assertWorker();
		ContentValues contentValues = new ContentValues();
		contentValues.put("viruscheck", result);
		provider.updateDownload(id, contentValues, null);   
		
		observer.onVirusChecked(id, result, virusName, embededTaskId);
		
	}
	

	/**
	 * Runs only in the browser process: it loads the list, publishes it to the observer, then
	 * resumes unfinished entries or marks them.
	 */
	private void restoreOnStart() {
		if (ProcessUtil.isBrowserProcess()) {
			assertBackThread();
			provider.queryDownloadLists(
					new DownloadProvider.QueryDownloadListsCallback() {

						@Override
						public void onLoaded(ArrayList<DownloadInfo> list) {
							onListLoaded(list);
							DownloadManagerImp.this.resumeUnfinished(list);
						}
					});
		}
	}
    
    // Resumes interrupted downloads when auto-start is on; otherwise stores them with status 194.
    private void resumeUnfinished(ArrayList<DownloadInfo> list) {
        assertWorker();
        boolean started = false;
        for (DownloadInfo info : list) {
			// With auto-start on, notifyStarted fires at most once per call and only in the main
			// process, while the resume itself happens only in the browser process. A state 4
			// entry with an error other than 12 or 13 falls to the else branch even with
			// auto-start on. For example, state 4 with error 5 is written as 194.
			if ((info.state == 1
					|| info.state == 2 
					|| (info.state == 4 && (info.errorCode == 12 
							|| info.errorCode == 13)))
					&& isAutoStart()) 
			{
					if(ProcessUtil.isMainProcess() && started == false)
					{
						notifyStarted();
						started = true;
					}
					if(ProcessUtil.isBrowserProcess())
						self().resumeTask(info.downloadId);
			} else if(info.state == 1 ||info.state == 2 || info.state == 4)
			{
				provider.updateStatus(info.downloadId,
						194);
			}
		}
    }

    private void resumeWaitingFromDb(final List<String> urls)
    {
    	assertBackThread();
    	// No handler is passed here, unlike loadAllTasks; resumeTask posts to the worker anyway.
    	provider.queryDownloadLists(
                new DownloadProvider.QueryDownloadListsCallback()
                  {

                    @Override
                    public void onLoaded(ArrayList<DownloadInfo> list) {
                        resumeWaitingMatching(list,urls);
                    }
                });
    }
    
    private void resumeWaitingPauseRunningFromDb(final List<String> urls)
    {
    	assertBackThread();
    	provider.queryDownloadLists(
                new DownloadProvider.QueryDownloadListsCallback()
                  {

                    @Override
                    public void onLoaded(ArrayList<DownloadInfo> list) {
                        resumeWaitingPauseRunningMatching(list,urls);
                    }
                });
    }
    
    /**
     * Resumes each state 4 entry with error 12 or 13 whose address is listed. A null urls
     * matches every entry; an empty list matches none.
     */
    private void resumeWaitingMatching(ArrayList<DownloadInfo> list,List<String> urls)
    {
        assertWorker();
        for (DownloadInfo info : list) {
			if ((info.state == 4 && (info.errorCode == 12 
							|| info.errorCode == 13))
					) 
			{
				if((urls != null && urls.contains(info.name)) || urls == null)
					self().resumeTask(info.downloadId);
			}
        }
    }

    /**
     * Uses the same matching as resumeWaitingMatching, and also pauses every state 2 entry
     * regardless of urls.
     */
    private void resumeWaitingPauseRunningMatching(ArrayList<DownloadInfo> list,List<String> urls)
    {
        assertWorker();
        for (DownloadInfo info : list) {
			if ((info.state == 4 && (info.errorCode == 12 
					|| info.errorCode == 13))
					) 
			{
				if((urls != null && urls.contains(info.name)) || urls == null)
				{
					self().resumeTask(info.downloadId);
				}
			}else if(info.state == 2) {
				self().pauseTask(info.downloadId);
			}
        }
    }
    
    
    private boolean isAutoStart()
    {
    	return this.autoStart;
    }
    
    private boolean canShowDone()
    {
    	// The whole done flow, including cleanup and install, depends on this downloads-protection
    	// pref.
    	return BrowserPrefs.getInstance(context).isDownloadsProtection();
    }
        
    private void cleanupFile(DownloadTask task)
    {
    	assertBackThread();
        if(task == null || task.filePath == null || task.filePath.isEmpty())
        	return;
        
    	installApk(task);
    	if (ProcessUtil.isMainProcess()) {
    		DownloadFileHelper.onFileFinished(task.filePath);
        }
    }
    
    @SuppressLint("DefaultLocale")
	private void installApk(DownloadTask task)
    {
    	if(task.filePath != null && !task.filePath.isEmpty()) {
	    	String currentPath = task.filePath;
	    	// The suffix check ignores case, so "FILE.APK" is installed as well. The manager
	    	// passes itself to the installer.
	    	if(currentPath.toLowerCase().endsWith(".apk"))
	    	{	
	    		ApkInstaller.install(task.downloadId,currentPath, this);
	    	}
    	}
    }
    
    private void deleteFile(String filePath)
    {
    	if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File originFile = new File(filePath);
        if (originFile.exists()) {
            // A failed delete is ignored.
            if (!originFile.delete()) {
            }
        }
    }
    
    
    /**
     * Every public operation and every change to tasks goes through queue 3. workHandler returns
     * that queue's Handler for provider callbacks.
     */
    public void postTask(Runnable task)
    {
    	ThreadManager.post(3,task);
    }
    
    private Handler workHandler()
    {
    	return ThreadManager.getHandler(3);
    }
    
    private void assertWorker()
    {
    }
    
    private void assertUiThread()
    {
    	// Compares the current thread with the looper thread of ThreadManager handler 1.
    	checkThread(ThreadManager.getHandler(1).getLooper().getThread().getId() == Thread.currentThread().getId());
    }
    
    private void assertBackThread()
    {
    	// The worker-thread check applies only in the browser process.
    	if(ProcessUtil.isBrowserProcess())
    	    checkThread(ThreadManager.getHandler(3).getLooper().getThread().getId() == Thread.currentThread().getId());
    }
    
    private void checkThread(boolean startOk)
    {
    }
    
    private DownloadManagerImp self()
    {
    	return this;
    }

	@Override
	public void notifyStarted() {
		observer.notifyStarted();
	}
	

	/**
	 * Replaces any pending message 0 with a new one after millis ms; when it fires, the handler
	 * resumes the done queue.
	 */
	public void scheduleMessage(long millis)
	{
		if(mainHandler != null)
		{
			mainHandler.removeMessages(0);
			mainHandler.sendEmptyMessageDelayed(0, millis);
		}
	}
	

}

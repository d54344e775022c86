/*
 * Supplies the crash-reporting base class with this app's values: context, package-based save
 * path, version code, channel ID, log names and crash key. Crash and bug feedback times and counts
 * are read from and written to CrashTimeStore, while many other hooks return fixed values or do
 * nothing. getInstance creates one shared instance lazily from the first context passed, and later
 * calls ignore their argument.
 */
package com.cmcm.crash;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.alterel.base.crash.BaseDependence;
import com.alterel.base.crash.util.CrashTimeStore;
import com.drarivik.browser.env.ChannelPrefs;

/**
 * 系统异常处理模块
 */
public class CrashDependence extends BaseDependence {
	
	private Context context = null;
	private final String crashKey = "56"; // 浏览器crash key
	private String packageName = "";
	/**
	 * Empty until setProcName is called; GetProcName returns it as stored.
	 */
	private String procName = "";

	public static CrashDependence instance;

	public static CrashDependence getInstance(Context context) {
		if (instance == null) {
			instance = new CrashDependence(context);
		}
		return instance;
	}

	public CrashDependence(Context context) {
		super();
		// Keeps the application context rather than the caller's, so holding it does not hold a
		// caller's Activity.
		this.context = context.getApplicationContext();
		this.packageName = this.context.getPackageName();
		if (packageName == "") {
			packageName = "com.telbenex.cc";
		}
	}

	/**
	 * 设置procName
	 * @param procName
	 */
	public void setProcName(String procName) {
		this.procName = procName;
	}

	/**
	 * 返回程序获得的Context
	 * @return
	 */
	@Override
	public Context getContext() {
		return context;
	}

	/*应用相关*/

	/**
	 * 获取版本号，失败时返回-1
	 * @param mContext
	 * @return
	 */
	@Override
	public int getVersionCode(Context mContext){
		// The component's package name comes from the context itself, so the version returned is
		// that of the context's own package.
		ComponentName comp = new ComponentName(mContext,mContext.getClass());
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(
					comp.getPackageName(), 0);
			return pinfo.versionCode;

		} catch (Exception e) {
			// Any failure, such as the package lookup throwing NameNotFoundException, is reported
			// as -1.
			return -1;
		}
	}
	
	/**
	 * 获取版本号
	 * @return
	 */
	@Override
	public int getVERSION_CODE(){
		// Uses the stored application context, not a caller-supplied one.
		return getVersionCode(context);
	}
	
	/**
	 * 返回数据库名
	 * @return
	 */
	@Override
	public String getDB_NAME_COMMON(){
		return "name.db";
	}
	

	/**
	 * 返回当前进程是否时service进程
	 * @return
	 */
	@Override
	public boolean IsServiceProcess(){
		// IsServiceProcess and IsUIProcess both report true for every process.
		return true;
	}
	
	
	/**
	 * 返回进程名
	 * @return
	 */
	@Override
	public String GetProcName(){
		return this.procName;
	}
	
	/**
	 * 系统配置项
	 */
	
	/**
	 * 返回浏览器最近一次更新数据库的时间
	 * @return
	 */
	@Override
	public long GetLastUpdateDbTime(){
		// Fixed at 0, as are GetActivityNumber and getDataVersionInt; GetForegroundActName returns
		// an empty string.
		return 0;
	}
	
	/**
	 * 返回浏览器启动的时间
	 * @return
	 */
	@Override
	public long GetAppStartTime(){
		return CrashTimeStore.getAppStartTime();
	}
	
	/**
	 * 返回浏览器的activity数量
	 * @return
	 */
	@Override
	public int GetActivityNumber(){
		return 0;
	}
	
	/**
	 * 返回浏览器最后一个生命周期的activity名
	 * @return
	 */
	@Override
	public String GetForegroundActName(){
		return "";
	}
	
	/**
	 * 返回浏览器的channelid
	 * @return
	 */
	@Override
	public String getChannelIdString(){
		return ChannelPrefs.getChannelId(context);
	}
	
	/**
	 * 返回数据库的版本号
	 * @return
	 */
	@Override
	public String getSQLiteDatabaseVersion(){
		return "1.0";
	}
	
	/**
	 * 返回数据的版本号
	 * @return
	 */
	@Override
	public int getDataVersionInt(){
		return 0;
	}
	
	/**
	 * 返回当前进程是界面进程
	 * @return
	 */
	@Override
	public boolean IsUIProcess(){
		return true;
	}
	
	/**
	 * 返回浏览器当前的VIP_Assert
	 * @return
	 */
	@Override
	public String getVIP_Assert(){
		// Returns null rather than an empty string.
		return null;
	}
	
	/**
	 * 返回当前手机是否ROOT状态
	 * @return
	 */
	@Override
	public boolean isMobileRoot(){
		// isMobileRoot and checkRoot both always report false without checking the device.
		return false;
	}
	
	
	/**
	 * 返回当前手机是否ROOT状态
	 * @return
	 */
	@Override
	public boolean checkRoot(){
		return false;
	}
	
	/**
	 * 返回浏览器的crashkey
	 * @return
	 */
	@Override
	public String getCrashKey(){
		return crashKey;
	}
	
	/**
	 * 提供给crash上报客户端获得日志保存文件夹
	 * @return
	 */
	@Override
	public String getFileSavePath(){
		// Example: an external storage path of /sdcard and the package com.example.app give
		// /sdcard/com.example.app.
		return Environment.getExternalStorageDirectory()
				.getPath() + "/" + packageName;
	}
	
	/**
	 * 提供给crash上报客户端获得日志名称
	 * @return
	 */
	@Override
	public String getLogFileName(){
		return "crash_CMBrowser";
	}
	
	/**
	 * 提供给crash上报客户端获得日志TAG
	 * @return
	 */
	@Override
	public String getLogTagName(){
		return "crash_CMBrowser_tag";
	}

	/**
	 * 保存crash最近的一次时间
	 * @param curCrashTime
	 */
	@Override
	public void saveRecentCrashTime(long curCrashTime){
		// Persistence is delegated entirely to CrashTimeStore, as are the feedback-time and
		// bug-count getters and setters below.
		CrashTimeStore.saveRecentCrashTime(curCrashTime);
	}
	
	/**
	 * 上报完成后回调
	 */
	@Override
	public void onFinishReport(){
		Log.d("Crash_MA", "onFinishReport");
	}
	
	/**
	 * 应用结束回调
	 */
	@Override
	public void onAppFinish(){
		Log.d("Crash_MA", "onAppFinish");
	}
	
	/*系统措施*/

	/**
	 * 等待1500ms后kill 自身
	 */
	@Override
	public void killMyself() {
		try {
			// If the sleep is interrupted, the exception is printed and the process is neither
			// killed nor exited.
			Thread.sleep(1500);
			Process.killProcess(Process.myPid());
			// Reached only if killProcess returns, and ends the process with status 10.
			System.exit(10);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除数据库文件
	 */
	@Override
	public void clearDbFiles() {
	}

	/**
	 * 是否安装gmail邮件
	 * @param context
	 * @return
	 */
	@Override
	public boolean isHasGmail(Context context) {
		if (null != context) {
			try {
				PackageManager pm = context.getPackageManager();
				// getPackageInfo throws when the package is not installed, so reaching the next
				// line means it is present; a null context also gives false.
				pm.getPackageInfo("com.google.android.gm",
						PackageManager.GET_GIDS);
				return true;
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * 上次crash反馈的时间
	 * @return
	 */
	@Override
	public long getLastCrashFeedbackTime(){
		return CrashTimeStore.getLastCrashFeedbackTime();
	}
	
	/**
	 * 保存上次crash反馈的时间
	 * @param uTime nowtime
	 */
	@Override
	public void setLastCrashFeedbackTime(long uTime){
		CrashTimeStore.setLastCrashFeedbackTime(uTime);
	}
	
	/**
	 * 是否允许联网进行crash上报
	 * 
	 * @param context
	 * @return
	 */
	@Override
	public boolean isAllowAccessNetwork(Context context) {
		// Network access for reporting is allowed for any context, including null.
		return true;
	}
	
	/**
	 * 获取上次bug反馈次数
	 * @return 
	 */ 
	@Override
	public int getLastBugFeedCount(){
		return CrashTimeStore.getLastBugFeedCount();
	}
	
	/**
	 * 获取上次bug反馈的时间
	 * @return
	 */
	@Override
	public long getLastBugFeedTime(){
		return CrashTimeStore.getLastBugFeedTime();
	}
	
	/**
	 * 保存bug反馈次数
	 */
	@Override
	public void setLastBugFeedCount(int count){
		CrashTimeStore.setLastBugFeedCount(count);
	}
	
	/**
	 * 保存bug反馈的时间
	 */
	@Override
	public void setLastBugFeedTime(long uTime){
		CrashTimeStore.setLastBugFeedTime(uTime);
	}
	
	/**
	 * 上报探测结果到InfoC
	 */
	@Override
	public void reportProbeExpToInfoC(int errorcode ,int updatemethod,String str){
	}
	
	/**
	 * crash反馈回调
	 */
	@Override
	public boolean onCrashFeedback(Context mContext,String url,String feedbackString){
		// Always returns false; the arguments are not read.
		return false;
	}
}

/*
 * Default update handler keeping a type, a version string that starts at "0", and a notifier.
 * check and both save methods post their work to the data thread and return at once, so storage
 * and notification happen later. check only reports completion, while the save methods store
 * through UpdateStorage before calling onUpdateSaved.
 */
package com.drarivik.browser.data_manage.manager.update;

import com.drarivik.browser.scheduling.ThreadManager;

import java.io.File;

public abstract class UpdateHandlerBase implements IUpdateHandler {

	private int type;
	private String version;
	private INotifyUpdate notifier;

	public UpdateHandlerBase(int type, INotifyUpdate notifier) {
		this.type = type;
		this.notifier = notifier;
		// This "0" is what UpdateInqure sends as ver until setVersion is called.
		this.version = "0";
	}

	@Override
	public void prepare() {

	}

	@Override
	public void check() {
		ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
			@Override
			public void run() {
				notifier.onUpdateChecked(type);
			}
		});
	}

	@Override
	public void saveContent(final String version, final String content) {
		ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
			@Override
			public void run() {
				UpdateStorage.getInstance().saveContent(getType(), version,
						content);
				notifier.onUpdateSaved(type);
			}
		});
	}

	@Override
	public void saveFile(final String version, final File f) {
		ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
			@Override
			public void run() {
				UpdateStorage.getInstance().saveFile(getType(), version, f);
				notifier.onUpdateSaved(type);
			}
		});
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String ver) {
		version = ver;
	}
}

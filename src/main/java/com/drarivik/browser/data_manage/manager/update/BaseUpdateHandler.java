/*
 * Common base for update handlers bound to one type id, with a version string that starts at "0".
 * Saving a file, saving content and checking are each posted to ThreadManager queue 2. On that
 * worker, UpdateStorage stores the data under this type, and the listener is then called with the
 * id.
 */
package com.drarivik.browser.data_manage.manager.update;

import com.drarivik.browser.scheduling.ThreadManager;

import java.io.File;

public abstract class BaseUpdateHandler implements IUpdateHandler {
	private String version;
	private INotifyUpdate listener;
	private int id;

	public BaseUpdateHandler(int id, INotifyUpdate listener) {
		this.id = id;
		this.listener = listener;
		this.version = "0";
	}

	@Override
	public int getType() {
		return id;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String ver) {
		this.version = ver;
	}

	@Override
	public void prepare() {
	}

	@Override
	public void saveFile(final String version, final File file) {
		ThreadManager.post(2, new Runnable() {

			@Override
			public void run() {
				UpdateStorage
						.getInstance()
						.saveFile(
								getType(),
								version,
								file);
				// The listener runs only after UpdateStorage.saveFile returns, on the same posted
				// task.
				listener.onUpdateSaved(id);
			}

		});
	}

	@Override
	public void saveContent(final String version, final String data) {
		ThreadManager.post(2,
				new Runnable() {

					@Override
					public void run() {
						UpdateStorage
								.getInstance()
								.saveContent(
										getType(),
										version,
										data);
						listener.onUpdateSaved(id);
					}

				});
	}

	@Override
	public void check() {
		// Check does no work of its own here. It only reports completion to the listener on queue
		// 2.
		ThreadManager.post(2,
				new Runnable() {

					@Override
					public void run() {
						listener.onUpdateChecked(id);
					}

				});
	}

}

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
	public int getId() {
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
	public void onCheckStart() {
	}

	@Override
	public void onFileUpdated(final String version, final File file) {
		ThreadManager.post(2, new Runnable() {

			@Override
			public void run() {
				UpdateStorage
						.getInstance()
						.storeFile(
								getId(),
								version,
								file);
				listener.onUpdateDownloaded(id);
			}

		});
	}

	@Override
	public void onDataUpdated(final String version, final String data) {
		ThreadManager.post(2,
				new Runnable() {

					@Override
					public void run() {
						UpdateStorage
								.getInstance()
								.storeData(
										getId(),
										version,
										data);
						listener.onUpdateDownloaded(id);
					}

				});
	}

	@Override
	public void requestUpdate() {
		ThreadManager.post(2,
				new Runnable() {

					@Override
					public void run() {
						listener.onCheckRequested(id);
					}

				});
	}

}

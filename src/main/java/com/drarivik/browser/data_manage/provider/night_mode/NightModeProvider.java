/*
 * Provider of data type 13 that keeps no data of its own: startUpdate reports success at once and,
 * when given a non-empty file path, initialises NightModeInjector.
 */
package com.drarivik.browser.data_manage.provider.night_mode;

import android.text.TextUtils;

import com.drarivik.browser.core.glue.NightModeInjector;
import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;

public class NightModeProvider extends DataManagerBase implements IDataEvent,
		IGetDateEvent, IGetIDataBackend {

	@Override
	public int getType() {
		return 13;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public boolean processFile(String outFilePath) {
		return false;
	}

	@Override
	public void applyData() {

	}

	@Override
	public void startUpdate(String outFilePath,
			IDataUpdateComplete dataUpdateComplete) {
		// dataUpdateComplete is used without a null check, and success is reported before the
		// injector is initialised.
		dataUpdateComplete.onUpdateResult(getType(), true);
		if(!TextUtils.isEmpty(outFilePath)) {
			NightModeInjector.getInstance().init();
		}
	}

	@Override
	public void onDataCleared() {
	}


	public interface QueryCallback {
	}
}

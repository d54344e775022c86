/*
 * Debug screen that lists cloud configuration entries. It reads a JSON file from the app-private
 * deep_cloud_config directory, hands the parsed object to a CubeDataAdapter and shows the result
 * in a ListView. A toast reports whether the file could be read.
 */
package com.drarivik.browser.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.cloudconfig.util.JsonFileReader;
import com.telbenex.cc.R;

import java.io.File;

import org.json.JSONObject;

public class CloudCfgActivity extends CustomActivity implements
		View.OnClickListener {

	private ListView listView;
	private CubeDataAdapter adapter; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new CubeDataAdapter();
		// The adapter gets its data before initView attaches it, so the list already knows its row
		// count on first layout. A null result leaves the list empty.
		adapter.setData(loadCubeData());
		initView();
		// This second read throws away its result, so it only repeats the file access and shows
		// its toast again.
		loadCubeData();
	}

	private void initView(){
		setContentView(R.layout.b);
		
		listView = (ListView) findViewById(R.id.he);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Any exception while locating, reading or parsing the file ends in null and a "No Cube Data"
	 * toast rather than propagating.
	 */
	private JSONObject loadCubeData(){
		JSONObject data = null;
		try{
			String dirPath = KApplication.getInstance().getApplicationContext().getDir("deep_cloud_config", Context.MODE_PRIVATE).getAbsolutePath();
        	String fileName = "cloudmsgadv.json";
        	String cmsFile = dirPath +File.separator+fileName;
        	
        	data = JsonFileReader.read(new File(cmsFile));
        	ToastUtils.showShortText(this, "get Cube Data");
        } catch (Exception e) {
        	ToastUtils.showShortText(this, "No Cube Data");
        	data = null;
        }
		return data;
	}
}

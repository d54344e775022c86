/*
 * Turns a cloud-config JSON object into list rows. setData keeps the object's data array, getCount
 * reports that array's length, and getView inflates or reuses a row and fills five text fields
 * from the entry at that position. Each entry's key_value field is itself parsed as a JSON object
 * and printed one key per line. Parse errors are printed and leave the affected views as they
 * were.
 */
package com.drarivik.browser.screen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarivik.browser.KApplication;
import com.telbenex.cc.R;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CubeDataAdapter extends BaseAdapter{

	private JSONObject data; 
	private JSONArray dataArray;
	
	public CubeDataAdapter() {
		super();
	}
	
	/**
	 * A null argument changes nothing. If the object has no data array, getJSONArray throws and
	 * the error is printed; data is replaced, but dataArray keeps whatever it held before.
	 */
	public void setData(JSONObject json) {
		if (json != null) {
			try {
				this.data = json;
				dataArray = json.getJSONArray("data");
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public int getCount() {
		// Zero rows until setData has stored an array.
		return  dataArray==null ? 0 : dataArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items and every id is 0; only the row views are used.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// New rows are inflated and their five text views cached in a ViewHolder tag, so recycled
		// rows skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(KApplication.getInstance()).inflate(R.layout.ar, null);
			holder = new ViewHolder();
			holder.idView = (TextView) convertView.findViewById(R.id.hd);
			holder.funcTypeView = (TextView) convertView.findViewById(R.id.l7);
			holder.sectionView = (TextView) convertView.findViewById(R.id.wx);
			holder.priorityView = (TextView) convertView.findViewById(R.id.ug);
			holder.keyValueView = (TextView) convertView.findViewById(R.id.p9);
			
			convertView.setTag(holder);
		} else {
			// If a recycled view's tag is not a ViewHolder, the cast fails and the holder is
			// rebuilt from the view and stored as its new tag.
			try {
				holder = (ViewHolder) convertView.getTag();
			} catch(Exception e) {
				holder = new ViewHolder();
				holder.idView = (TextView) convertView.findViewById(R.id.hd);
				holder.funcTypeView = (TextView) convertView.findViewById(R.id.l7);
				holder.sectionView = (TextView) convertView.findViewById(R.id.wx);
				holder.priorityView = (TextView) convertView.findViewById(R.id.ug);
				holder.keyValueView = (TextView) convertView.findViewById(R.id.p9);
				
				convertView.setTag(holder);
			}
		}
		bindItem(position, holder);
		
		return convertView;
	}

	private void bindItem(int position, ViewHolder holder){
		TextView idView = holder.idView;
		TextView funcTypeView = holder.funcTypeView;
		TextView sectionView = holder.sectionView; 
		TextView priorityView = holder.priorityView;
		TextView keyValueView = holder.keyValueView;
		
		try {
			// getJSONObject throws when the element is not an object, and the catch then leaves a
			// recycled row showing its old text. optString gives an empty string for any missing
			// key.
			JSONObject item = dataArray.getJSONObject(position);
			String id = item.optString("id"); 
			String func_type = item.optString("func_type");
			String section = item.optString("section");
			String priority = item.optString("priority");
			String key_value = item.optString("key_value");
			
			idView.setText("id: " + id);
			funcTypeView.setText("func_type: " + func_type);
			priorityView.setText("priority: " + priority);
			sectionView.setText("[" + section + "]");
			
			showKeyValue(keyValueView, key_value);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * key_value must be a JSON object in text form. For example, {"a":1,"b":"x"} becomes the two
	 * lines "a： \t1" and "b： \tx". An empty or non-object string throws, and the view keeps its
	 * old text.
	 */
	private void showKeyValue(TextView tv, String key_value){
		try{
			JSONObject obj = new JSONObject(key_value);
			Iterator<String> iterator = obj.keys();
			String keyValue = "";
			while(iterator.hasNext()){
				String key = iterator.next();
				String value = obj.optString(key); 
				// Values under keys starting with this prefix are replaced by a placeholder, so
				// the row does not print them in full.
				if(key.startsWith("cmsecurity_applock_theme_info_list")){
					value = "... shrink ...";
				}
				keyValue += key + "：" + " \t"+ value + "\n";
			}
			tv.setText(keyValue);
		} catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	private static class ViewHolder {
		TextView idView;
		TextView funcTypeView;
		TextView sectionView; 
		TextView priorityView; 
		TextView keyValueView;
	}
}

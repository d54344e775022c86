/*
 * A focusable popup, 200 dp wide, that shows a list in one of two ways. setItems shows a plain
 * list of string-resource ids. showForType(1) followed by one of the set*Choices methods shows a
 * single-choice list. In the choice path, buildContent creates the ListView, and the choice
 * setters install an adapter, remember the entries and check the default row; they use listView,
 * so they must run after buildContent. onItemClick checks the clicked index against the entries,
 * marks it, calls the selection listener and then dismisses.
 */
package com.drarivik.browser.ui.smart.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.impl.ChoiceDialogAdapter;
import com.drarivik.browser.view.impl.ChoiceDownloadTypeDialogAdapter;
import com.drarivik.browser.view.impl.SmartDialogAdapter;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class SmartPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{
	
	private Context context;
	private View contentView;
	private LayoutInflater inflater;
	private SmartDialogAdapter dialogAdapter;
	private ChoiceDialogAdapter choiceAdapter;
	private ChoiceDownloadTypeDialogAdapter downloadTypeAdapter;
	private KSmartPopupItemSelectedListener selectionListener;
	private ListView listView;
	private CharSequence[] entries;
	private int orientation;

	public SmartPopupWindow(Context context) {
		super(context);
		this.context = context;
		orientation = context.getResources().getConfiguration().orientation;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setWidth(ScreenUtils2.dpToPx(200.0F));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that, together with outside-touchable, a touch outside
		// the popup can dismiss it; the colour is fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void setPopupWidth(int w){
		setWidth(w);
	}

	/**
	 * In this path the caller's listener handles clicks directly, so onItemClick and the selection
	 * listener are never reached.
	 */
	public SmartPopupWindow setItems(Integer[] itemIds, AdapterView.OnItemClickListener listener){
		contentView = inflater.inflate(R.layout.a3, null);
		setContentView(contentView);
		listView = (ListView)contentView.findViewById(R.id.h1);
		listView.setOnItemClickListener(listener);
		PopupItemAdapter adapter = new PopupItemAdapter(itemIds);
		listView.setAdapter(adapter);
		return this;
	}

	/**
	 * Only type 1 builds content; any other value does nothing.
	 */
	public void showForType(int type) {
		switch (type){
			case 1 :
				buildContent();
				break;
		}
	}

	private SmartPopupWindow buildContent(){
		// This local variable hides the contentView field, so the field keeps whatever setItems
		// last set.
		ViewGroup contentView = (ViewGroup)inflater.inflate(R.layout.ax, null);
		setContentView(contentView);
		// Invisible helper view that dismisses the popup when the orientation changes.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0,0);
		contentView.addView(new View(context){
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
				if(newConfig.orientation != orientation) {
					SmartPopupWindow.this.dismiss();
				}
			}
		},params);
		listView = (ListView)contentView.findViewById(R.id.hu);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		return this;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clicks outside the stored entries, or made before any entries were set, skip selection
		// but still dismiss. Only setSearchEngineChoices creates choiceAdapter, so only that path
		// updates the adapter's own selection.
		if(position >= 0 && entries != null && position < entries.length) {
			if (choiceAdapter != null) {
				choiceAdapter.setSelection(position);
			}
			listView.setItemChecked(position,true);

			if (selectionListener != null) {
				selectionListener.onItemSelected(position);
			}
		}
		dismiss();
	}

	public SmartPopupWindow setChoices(CharSequence[] choices, int defaultItemIndex) {
		return setDialogChoices(null, choices, defaultItemIndex);
	}

	public SmartPopupWindow setDialogChoices(int[] textSizes, CharSequence[] choices,int defaultItemIndex){
		// If the index is out of range or choices is null, nothing changes: the old adapter and
		// entries stay, and this is returned.
		if (defaultItemIndex >= 0 && choices != null && defaultItemIndex < choices.length) {

			entries = choices;

			dialogAdapter = new SmartDialogAdapter(context, choices, defaultItemIndex);
			if (textSizes != null) {
				dialogAdapter.setTextSizes(textSizes);
			}
			listView.setAdapter(dialogAdapter);
			listView.setItemChecked(defaultItemIndex, true);
		}

		return this;
	}

	public SmartPopupWindow setSearchEngineChoices(int[] textSizes, CharSequence[] choices,List<SearchEngine> list,int defaultItemIndex) {
		// Rows come from list, but the index check here and in onItemClick uses the length of
		// choices.
		if (defaultItemIndex >= 0 && choices != null && defaultItemIndex < choices.length) {
			entries = choices;
			choiceAdapter = new ChoiceDialogAdapter(context, list, defaultItemIndex);
			if (textSizes != null) {
				choiceAdapter.setTextSizes(textSizes);
			}
			listView.setAdapter(choiceAdapter);
			listView.setItemChecked(defaultItemIndex, true);
		}
		return this;
	}

	public SmartPopupWindow setDownloadTypes(int[] textSizes, CharSequence[] choices,int defaultItemIndex) {
		if (defaultItemIndex >= 0 && choices != null && defaultItemIndex < choices.length) {
			entries = choices;
			List<String> list = new ArrayList<String>();
			// Each entry is converted with String.valueOf, which is the form the download-type
			// adapter takes.
			for(CharSequence item : entries){
				list.add(String.valueOf(item));
			}
			downloadTypeAdapter = new ChoiceDownloadTypeDialogAdapter(context, list, defaultItemIndex);

			if (textSizes != null) {
				downloadTypeAdapter.setTextSizes(textSizes);
			}
			listView.setAdapter(downloadTypeAdapter);
			listView.setItemChecked(defaultItemIndex, true);
		}
		return this;
	}

	public void setItemSelectedListener(KSmartPopupItemSelectedListener listener){
		selectionListener = listener;
	}

	class PopupItemAdapter extends BaseAdapter {

		private Integer[] items;

		public PopupItemAdapter(Integer[] items){
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = inflater.inflate(R.layout.a4, null);
			}
			TextView titleView = (TextView)convertView.findViewById(R.id.gy);
			// Each entry is unboxed to a string resource id, so a null entry throws.
			int id = items[position];
			String title = context.getResources().getString(id);
			titleView.setText(title);
			// The resource id is stored under key z3 so the setItems listener can read which item
			// a row stands for.
			convertView.setTag(R.id.z3, id);

			return convertView;
		}

	}

	/**
	 * Receives the index of the clicked choice, after it has been checked as in range, just before
	 * the popup dismisses.
	 */
	public interface KSmartPopupItemSelectedListener {
		public void onItemSelected(int position);
	}
}

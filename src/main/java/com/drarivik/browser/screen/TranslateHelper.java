/*
 * Lets the user translate the page shown in the address bar. The translation happens either in
 * place in the current tab or in a new tab opened on a proxy translate URL. onTranslateClick is
 * the entry point: it reports the click, checks the network and the page prefixes, then asks for a
 * language when none is saved or translates at once. Only MODE_AUTO, set through
 * loadTranslateMode, selects in-place translation via the tab's startTranslate. Names and codes
 * come from a map built lazily from two parallel resource arrays. That map is dropped after each
 * translation or cancel and rebuilt on the next lookup.
 */
package com.drarivik.browser.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.manager.UpdateManagerNew;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.NetworkUtils;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.widget.MaterialRippleLayout;
import com.telbenex.cc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TranslateHelper {
	
	
	private static String translateBaseUrl = "https://translate.googleusercontent.com/";
	/**
	 * The four %s slots take, in order, the UI, source and target language codes and the
	 * URL-encoded page address, so the address is always the last query parameter.
	 */
	private static String translateUrlFormat = translateBaseUrl + "translate_c?depth=1&nv=1&rurl=translate.google.com&hl=%s&sl=%s&tl=%s&u=%s";
	/**
	 * Maps display name to language code; null means not loaded yet, and every lookup method loads
	 * it on demand.
	 */
	private static HashMap<String, String> languageCodes = null;

	private static String updateKey = "translate";
	
	private static final int MODE_DISABLED = 0;
	private static final int MODE_PROMPT = MODE_DISABLED + 1;
	private static final int MODE_AUTO = MODE_PROMPT + 1;
	/**
	 * The modes resolve to 0, 1 and 2; MODE_LIMIT is 5, the exclusive upper bound checked in
	 * loadTranslateMode.
	 */
	private static final int MODE_LIMIT = MODE_AUTO + 3;
	private static final int MODE_DEFAULT = MODE_PROMPT;
	
	/**
	 * Stays MODE_DISABLED until loadTranslateMode runs, so until then isAutoMode is false and
	 * translation takes the new-tab path.
	 */
	private static int currentMode = MODE_DISABLED;
	
	private static String[] searchPrefixes = new String[]{
		"http://cn.bing.com/search?",  
	};
	
	private static String[] facebookPrefixes = new String[]{
		"https://m.facebook.com",           
        "http://www.facebook.com",
        "https://disqus.com",
 
	};
	
	public static void loadTranslateMode()
	{
		currentMode = SettingsModel.getInstance().getTranslateMethod();
		// A stored value of 0 or below, or 5 and above, becomes MODE_PROMPT; 3 and 4 are kept but
		// act like MODE_PROMPT, since only 2 counts as auto.
		if (currentMode <= MODE_DISABLED || currentMode >= MODE_LIMIT) {
			currentMode = MODE_DEFAULT;
		}
		UpdateManagerNew.registerUpdater(updateKey, new UpdateManagerNew.IUpdater() {
			@Override
			public void onUpdate(String value) {
			}
		});
	}
	
	public static String buildTranslateUrl(String originUrl, String uiLanguage, String sourceLanguage, String targetLanguage)
	{
		String translateUrl = "";
		try {
			translateUrl = String.format(translateUrlFormat, uiLanguage, sourceLanguage, targetLanguage, URLEncoder.encode(originUrl, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return translateUrl;
	}
	
	private static void clearLanguageMap()
	{
		if(languageCodes != null) {
			languageCodes.clear();
			languageCodes = null;
		}
	}
	private static void loadLanguageMap()
	{
		// The map is assigned before any check, so an early return leaves it empty rather than
		// null, and it is not reloaded until clearLanguageMap runs.
		languageCodes = new HashMap<String, String>();
		Activity activity = KApplication.getInstance().getTopActivity();
		if (null == activity)
		{
			return;
		}
		Resources res = activity.getResources();
		if (null == res)
		{
			return;
		}
		String[] languageArray = res.getStringArray(R.array.language_list);
		String[] codeArray = res.getStringArray(R.array.language_code);
		// Names and codes pair up by index, so differing lengths load nothing; a repeated name
		// keeps the later code.
		if (languageArray.length != codeArray.length)
		{
			return;
		}
		
		for (int i = 0; i < languageArray.length; i ++)
		{
			languageCodes.put(languageArray[i], codeArray[i]);
		}	
	}
	
	/**
	 * A non-empty code must have at least two characters, since its first two form the prefix. An
	 * exact match wins and stops the scan. Otherwise a code equal to the prefix is used, e.g.
	 * "pt_BR" falls back to the name stored for "pt"; among several such entries the last in
	 * HashMap order wins. The result is "" when nothing matches or code is empty.
	 */
	public static String getLanguageName(String code)
	{
		String languageName = "";
		if(languageCodes == null)
		{
			loadLanguageMap();
		}
		if(!code.isEmpty())
		{
			String prefix = code.substring(0, 2);
			String found = "";
			String name = "";
			boolean found_specifc = false;
			Set<Map.Entry<String, String>> codes = languageCodes.entrySet();
			for(Map.Entry<String, String> entry : codes)
			{
				String value = entry.getValue();
				if(value.equals(code))
				{
					name = entry.getKey();
					found_specifc = true;
					break;
				}else if(value.equals(prefix)) {
					found = entry.getKey();
				}
			}
			
			if(found_specifc)
			{
				languageName = name;
			}else if(!found.isEmpty()) {
				languageName = found;
			}
		}
		
		return languageName;
	}
	
	/**
	 * Returns null for a name not in the map, including when loading left the map empty.
	 */
	public static String getLanguageCode(String name)
	{
		if(languageCodes == null)
		{
			loadLanguageMap();
		}
		return languageCodes.get(name);
	}
	
	/**
	 * The names are in natural String order, which is the row order and position numbering the
	 * picker uses.
	 */
	public static ArrayList<String> getLanguageNames()
	{
		if(languageCodes == null)
		{
			loadLanguageMap();
		}
		
		ArrayList<String> keys = new ArrayList<String>();
		Object[] names = languageCodes.keySet().toArray();
		if(names != null)
		{
			int size = names.length;
			Arrays.sort(names);
			for(int i = 0; i < size; ++i)
			{
				keys.add((String)names[i]);
			}
		}
		
		return keys;
	}
	
	private static void translateCurrentPage()
	{
		final MainController main = BrowserActivity.getInstance().getController();
		if (null == main)
		{
			return;
		}
		
		AddressBar bar = main.getAddressBar();
		if (null == bar) {
			return;
		}
		String original = bar.getUrl();
		if (null == original) {
			return;
		}
		
		// An already translated page: take the original url from its "u" parameter
	    if(original.indexOf(translateBaseUrl) == 0)
	    {
	    	int paramIndex = original.indexOf("u=");
	    	if(paramIndex != -1)
	    	{
	    		int end = original.indexOf("&", paramIndex);
	    		if(end != -1)
	    		{
	    			// Extraction needs an "&" after the first "u="; without one the proxy URL
	    			// itself is passed on. Example: "...&u=abc&x=1" yields "abc".
	    			if(paramIndex + 2 != original.length() - 1)
	    			{
	    				original = original.substring(paramIndex + 2, end);
	    			}
	    		}
	    	}
	    }
	    
	    // UI and source language are left to the service as "auto". The saved target has hyphens
	    // turned into underscores, e.g. "zh-CN" becomes "zh_CN".
	    String url = TranslateHelper.buildTranslateUrl(original, "auto", "auto", SettingsModel.getInstance().getTranslateLanguage().replace('-', '_'));
		UrlData data = new UrlData(url);
		main.openTabWithReport(data, 4, 0);

		clearLanguageMap();
	}
	
	/**
	 * The click is reported before any check, so it is counted even when translation is refused.
	 */
	public static void onTranslateClick(String from)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action1", "15");
		map.put("action2", "0");
		map.put("action3", "0");
		map.put("result", "0");
		ReportHelper.reportEvent("cmbrowser_setting", map);
		if(!NetworkUtils.isNetworkAvailable(BrowserActivity.getInstance().getController().getContext()))
		{
			String msg = BrowserActivity.getInstance().getController().getContext().getString(R.string.ws);
			Toast.makeText(BrowserActivity.getInstance().getController().getContext(), msg, Toast.LENGTH_SHORT).show();
		}else if(!(isAutoMode() && isNotSearchPage()) && !(!isAutoMode() && isNotFacebookPage())) {
			String msg = BrowserActivity.getInstance().getController().getContext().getString(R.string.wt);
			Toast.makeText(BrowserActivity.getInstance().getController().getContext(), msg, Toast.LENGTH_SHORT).show();
		}else {
			if(SettingsModel.getInstance().getTranslateLanguage().isEmpty())
			{
				showLanguageDialog();
			}else {
				if(isAutoMode())
				{
					translateWithSavedLanguage();
				}else {
					translateCurrentPage();
				}
			}
		}
		
	}
	
	public static void dismissTranslateBar()
	{
		MainController main = BrowserActivity.getInstance().getController();
		if (null == main)
		{
			return;
		}
		main.getTabController().getCurrentTab().stopTranslate();
	}
	
	/**
	 * Returns false, blocking auto-mode translation, when the controller, bar or URL is missing,
	 * as well as on a listed prefix.
	 */
	private static boolean isNotSearchPage()
	{
		MainController main = BrowserActivity.getInstance().getController();
		if (null == main)
		{
			return false;
		}
		
		AddressBar bar = main.getAddressBar();
		if (null == bar) {
			return false;
		}
		String original = bar.getUrl();
		if (original == null) {
			return false;
		}
	
		for(String prefix : searchPrefixes)
		{
			if(original.startsWith(prefix))
			{
				return false;
			}
		}
 
		return true;
		
	}
	
	private static boolean isNotFacebookPage()
	{
		MainController main = BrowserActivity.getInstance().getController();
		if (null == main)
		{
			return false;
		}
		
		AddressBar bar = main.getAddressBar();
		if (null == bar) {
			return false;
		}
		String original = bar.getUrl();
		if (original == null) {
			return false;
		}
	
		for(String prefix : facebookPrefixes)
		{
			if(original.startsWith(prefix))
			{
				return false;
			}
		}
 
		return true;
		
	}
	
	/**
	 * Translates in place; the URL is read only to require that a page is shown.
	 */
	private static void translateWithSavedLanguage()
	{
		MainController main = BrowserActivity.getInstance().getController();
		if (null == main)
		{
			return;
		}
		
		AddressBar bar = main.getAddressBar();
		if (null == bar) {
			return;
		}
		String original = bar.getUrl();
		if (original == null) {
			return;
		}
		// The code is passed as stored, without the hyphen-to-underscore change made in
		// translateCurrentPage.
		String languageCode = SettingsModel.getInstance().getTranslateLanguage();
		main.getTabController().getCurrentTab().startTranslate(languageCode);
		clearLanguageMap();
	}
	
	private static boolean isAutoMode()
	{
		return currentMode == MODE_AUTO;
	}
	
	/**
	 * Back, cancel or a rotation all clear the saved language, so the next click asks again.
	 */
	private static void showLanguageDialog() {
		final Activity activity = KApplication.getInstance().getTopActivity();
		if (null == activity)
		{
			
			return;
		}

		final Dialog dialog = new Dialog(activity, R.style.ab);
		dialog.setContentView(R.layout.h2);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first Back press is handled; key repeats fall through to default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					SettingsModel.getInstance().setTranslateLanguage("");
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		
		final int orientation = activity.getResources().getConfiguration().orientation;
		ViewGroup element = (ViewGroup)dialog.findViewById(R.id.ip);
		// A zero-size view is added only to receive configuration changes; a change from the
		// orientation captured at open dismisses the dialog.
		element.addView(new View(dialog.getContext()){
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
	
				if(newConfig.orientation != orientation)
				{
					SettingsModel.getInstance().setTranslateLanguage("");
					dialog.dismiss();
				}
			}
			
		}, 0, 0);	

		WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes(); 
		attributes.dimAmount = 0.6f;
		
		final float scale = activity.getResources().getDisplayMetrics().density;
		int smallEdge = activity.getResources().getDisplayMetrics().widthPixels;
		boolean isLandscape = activity.getResources().getDisplayMetrics().heightPixels < smallEdge;
		if(isLandscape)
		{
			smallEdge = activity.getResources().getDisplayMetrics().heightPixels;
		}
		// Width is the shorter screen edge minus 20dp, rounded: 1080 px at density 3 gives (360 -
		// 20) * 3 + 0.5 = 1020.5, so 1020 px.
		attributes.width = (int) ((smallEdge / scale - 20.0f) * scale + 0.5f);
		dialog.getWindow().setAttributes(attributes);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		final TextView languageText = (TextView)dialog.getWindow().findViewById(R.id.iq);
		
		TextView translateButton = (TextView)dialog.getWindow().findViewById(R.id.vt);
		TextView cancelButton = (TextView)dialog.getWindow().findViewById(R.id.q6);
		
		String translate = activity.getResources().getString(R.string.wu);
		String cancel = activity.getResources().getString(R.string.wq);
			
		translateButton.setText(translate);
		cancelButton.setText(cancel);
		MaterialRippleLayout.on(translateButton)
		.rippleColor(activity.getResources().getColor(R.color.ic))
		.rippleAlpha(0.2f)
		.rippleOverlay(true)
		.create()
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String languageName = languageText.getText().toString();
				// The label is mapped back to a code; a label missing from the map passes null to
				// the setting.
				SettingsModel.getInstance().setTranslateLanguage(getLanguageCode(languageName));

				if(isAutoMode())
				{
					translateWithSavedLanguage();
				}else {
					translateCurrentPage();
				}
				
				dialog.dismiss();
			}
		});
		
		MaterialRippleLayout.on(cancelButton)
		.rippleColor(activity.getResources().getColor(R.color.ic))
		.rippleAlpha(0.2f)
		.rippleOverlay(true)
		.create()
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingsModel.getInstance().setTranslateLanguage("");
				clearLanguageMap();
				dialog.dismiss();
			}
		});

		String language = SettingsModel.getInstance().getTranslateLanguage();
		// The label starts at the English name. When no language is saved, it becomes the name for
		// the device locale, e.g. "fr_FR" exactly or else "fr"; an unmatched locale keeps English.
		languageText.setText(getLanguageName("en"));
		if(language.isEmpty())
		{
			Configuration configuration = activity.getResources().getConfiguration();
			Locale locale = configuration.locale;
			if(locale != null)
			{
				String found = getLanguageName(locale.toString());
				if(!found.isEmpty())
				{
					languageText.setText(found);
				}
			}
		}
		
		dialog.getWindow().findViewById(R.id.io).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLanguagePicker(languageText);
			}
		});		

		dialog.show();
	}
	
	private static void showLanguagePicker(final TextView languageText) {
		Activity activity = KApplication.getInstance().getTopActivity();
		if (null == activity)
		{
			return;
		}

		final ArrayList<String> languages = getLanguageNames();
		final SmartDialog dialog = new SmartDialog(activity);
		dialog.setupDialogNoSubtitle(5,  null,
				null, null);
		int count = languages.size();
		String savedLang = SettingsModel.getInstance().getTranslateLanguage();
		if(savedLang.isEmpty())
		{
			Configuration configuration = activity.getResources().getConfiguration();
			Locale locale = configuration.locale;
			savedLang = locale.toString();
		}
		int english = 0;
		int selectedPosition = 0;
		int i = 0;
		// An exact match selects its row and stops the loop with i below count. A two-letter
		// prefix match only records its row, so the last one seen wins; e.g. "pt_BR" with no exact
		// entry selects the "pt" row.
		for(; i < languages.size(); ++i)
		{
			String name = languages.get(i);
			String current = getLanguageCode(name);
			if(current.equals("en"))
			{
				english = i;
			}
			if(savedLang.equals(current))
			{
				selectedPosition = i;
				break;
			}		
			if(!savedLang.isEmpty() && savedLang.substring(0, 2).equals(current))
			{
				selectedPosition = i;
			}
			
		}
		
		// No exact match: fall back to English when no language prefix matched either
		if(i == count)
		{
			if(selectedPosition == 0)
			{
				selectedPosition = english;
			}
		}
		dialog.setChoices(languages.toArray(new CharSequence[languages.size()]), selectedPosition);
		dialog.setItemSelectedListener(new SmartDialog.KSmartDialogItemSelectedListener() {
			@Override
			public void onItemSelected(int position) {
				// The choice is saved at once, before translate is pressed in the dialog.
				String languageName = languages.get(position);
				String code = getLanguageCode(languageName);
				if(code != null)
				{
					SettingsModel.getInstance().setTranslateLanguage(code);
					if(languageText != null)
					{
						languageText.setText(languageName);
					}
					
				}
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}		 
}

/*
 * Runs the browser's full-screen address-entry page. init reads launch options from a Bundle,
 * looks up the views, themes them and animates the bar into address mode. Each edit in the input
 * field becomes SuggestionTask objects that QueryHandler runs on a background HandlerThread. Their
 * results come back to the UI thread and are dropped unless their query still equals currentQuery.
 * Every way of submitting text (IME action, primary action, list taps, back key, paste chips)
 * first plays the address bar's hide transition; when it ends, openInput turns the text into a URL
 * or a search-engine URL and passes it to the page-state listener. init must run before refresh
 * and the paste methods, because they use the views it looks up.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcm.agent.DeviceInfo;
import com.cmcm.push.gcm.sdk.GcmSdkHelper;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.MainController;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchDb;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchItem;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.env.BuildFlags;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.home.SearchHistoryTable;
import com.drarivik.browser.home.data.RecommendItem;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.horoscope.HoroscopeBestMatchCard;
import com.drarivik.browser.horoscope.HoroscopeManager;
import com.drarivik.browser.horoscope.HoroscopeMatchResult;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SearchEngineRepository;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.UrlSuggestionQuery;
import com.drarivik.browser.report.SearchContentReport;
import com.drarivik.browser.report.SearchReport;
import com.drarivik.browser.report.UrlKeywordReport;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.style.PopupAddressBarStyle;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.widget.KDialog;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.DisplayRotationHelper;
import com.drarivik.browser.utils.UrlSafety;
import com.drarivik.browser.view.AddressInputEditText;
import com.drarivik.browser.view.AddressInputHelper;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.chromium.base.ApiCompatibilityUtils;
import org.chromium.base.ThreadUtils;

/**
 * Receives the address bar's primary and secondary actions through OnAddressBarClickListener, and
 * provides the SmartInputPage dismiss and keyboard calls.
 */
public class SmartAddressBarPopup extends FrameLayout implements
		AddressBar.OnAddressBarClickListener, SmartInputPage {
	/**
	 * Text that openInput resolves. The submit paths set it, and updateQueryEnabled compares it
	 * with the field text.
	 */
	private String currentInput;
	/**
	 * Chooses which loader SuggestionTask.run calls: history (INIT), local suggestions
	 * (DEFAULTSUGGESTION), or search-engine suggestions posted 100 ms later (SUGGESTIONDELY).
	 */
	private enum SuggestType { INIT, DEFAULTSUGGESTION,SUGGESTIONDELY }
	/**
	 * Written only by getTypedQuery. Async results are applied only if their query equals this
	 * value, ignoring case, so results for older text are dropped.
	 */
	private String currentQuery;
	private AddressInputEditText addressInput;
	private PopupAddressBar addressBar;

	private InputMethodManager inputMethodManager;
	private boolean privateMode;
	private boolean nightMode;
	/**
	 * Stays -1 until init reads "security_result". getAddressBarStyle and the address bar's
	 * security icon both use it.
	 */
	private int securityResult = -1;

	/**
	 * Switches the bar back to its HomePage or WebPage mode with animation, and registers the
	 * listener as that mode's transition listener. Callers therefore put closePage or openInput in
	 * onAnimationEnd, so they run after the transition.
	 */
	private void hidePage(Animator.AnimatorListener listener){
		if ( this.pageStateListener != null ){
			this.pageStateListener.onPageHidden();
		}
		if (this.isHomePage){
			this.addressBar.setMode(MainController.PageType.HomePage, true);
		}else {
			this.addressBar.setMode(MainController.PageType.WebPage, true);
		}
		if (this.isHomePage){
			this.addressBar.setTransitionListener(MainController.PageType.HomePage, listener);
		}else{
			this.addressBar.setTransitionListener(MainController.PageType.WebPage, listener);
		}
	}
	
	/**
	 * Stopping the query handler means tasks still queued on the background thread are not run
	 * after the page is gone.
	 */
	private void closePage(){
		queryHandler.stop();
		hideKeyboard(this.addressInput);
		if ( this.pageStateListener != null ){
			this.pageStateListener.onPageCleared();
		}
	}

	private Activity activity;

	private ScrollView scrollContainer;
	private ListView historyList;

	private ListView suggestionList;
	private View noResultContainer;
	private TextView noResultText;
	private ProgressBar progressBar;
	private TextView clearHistoryButton;
	private boolean hideHistory;

	private LayoutAnimationController listLayoutAnimation;

	private UrlSuggestionAdapter suggestionAdapter;

	private boolean isHomePage = true;

	private boolean animateSuggestions = true;

	private SearchEngine searchEngine;
	private boolean queryEnabled;
	private Boolean pendingSpaceTrim = false;
	private String textBeforeChange;
	private boolean queryHandled;
	private boolean hasPasteChip = false;
	public boolean skipNextTextChange;
	private boolean programmaticChange;

	/**
	 * Shared by the history list and the suggestion list. The tag given at construction tells the
	 * two apart.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		private String listTag;

		public ItemClickListener(String tag) {
			listTag = tag;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Suggestion rows whose view type is 0 are not opened on tap.
			if ("suggestion_list".equals(listTag)
					&& suggestionAdapter != null
					&& suggestionAdapter.getItemViewType(position) == 0
					) {
				return;
			}
			// The item is looked up in suggestionAdapter for both lists. For the suggestion list,
			// a missing item means there is nothing to open.
			Object item = null;
			if ( suggestionAdapter != null ){
				item = suggestionAdapter.getItem(position);
			}
			if ("suggestion_list".equals(listTag)
					&& item == null ) {
				return;
			}
			
			if ("history_list".equals(listTag)) {
				SearchReport.reportSearch((byte) 5);
				HistoryItem historyItem = (HistoryItem) view.getTag();
				UrlReport.reportUrl(12, historyItem.getUrl() == null ? historyItem.getTitle() : historyItem.getUrl());
			} else {
				SearchReport.reportSearch((byte) 9);
			}
			// Rows without the R.id.c text view are history rows whose tag is a HistoryItem. The
			// URL is opened, or the title when the entry has no URL.
			TextView contentText = (TextView)view.findViewById(R.id.c);
			if ( contentText == null ){
				// history entry: open it directly
				HistoryItem history = (HistoryItem) view.getTag();
				if (history.getUrl() == null) {
					currentInput = history.getTitle();
					openInput(false);
				} else {
					currentInput = history.getUrl();
					openInput(false);
				}
			}else{
				if ( contentText.getText() == null ){
					return;
				}
				
				currentInput = contentText.getText().toString();
				// A RecommendItem with a keyword submits the keyword instead of the row text.
				// skipNextTextChange is consumed by the setText("") call, so the second setText
				// still goes through the normal text-change handling.
				if( item instanceof RecommendItem ){
					RecommendItem recommendItem = (RecommendItem)item;
					if ( !TextUtils.isEmpty(recommendItem.getKeyword())){
						currentInput = recommendItem.getKeyword();
						skipNextTextChange = true;
						addressInput.setText("");
						addressInput.setText(currentInput);
						addressInput.setSelection(currentInput.length());
						submitInput(currentInput);
						return;
					}
				}
				
				// The flag makes the watcher ignore this one setText, so the text set here starts
				// no suggestion query before submitInput.
				skipNextTextChange = true;
				addressInput.setText(currentInput);
				addressInput.setSelection(currentInput.length());
				submitInput(currentInput);
				// markSuggestionUsed runs only for in-range rows that have a non-zero view type
				// and are not a RecommendItem; it also runs when position is out of range or there
				// is no adapter.
				if ( suggestionAdapter != null && position >= 0 && position < suggestionAdapter.getCount() ){
					if ( suggestionAdapter.getItemViewType(position) == 0 ){
						return;
					}
					
					if( item instanceof RecommendItem ){
						return;
					}
				}
				
				CommonPrefs.getInstance(getContext()).markSuggestionUsed();
			}
			
		}

	}

	/**
	 * Plays the hide transition and then only closes the page; nothing is opened.
	 */
	@Override
	public void dismissPage() {
		SearchReport.reportSearch((byte) 10);
		hidePage(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animation) {
				closePage();
			}
		});
	}
	
	@Override
	public void onPrimaryAction() {
		// Takes the field text, trimmed; the report below and openInput both use this value.
		currentInput = addressInput.getText().toString().trim();
		new UrlKeywordReport(1, addressInput.getText().toString().trim()).report();
		SearchReport.reportSearch((byte) 6);
		UrlReport.reportUrl(10, currentInput);
		BrowserLog.error("exampleco", " >>> : " + currentInput);
		// Show build information when the secret code is entered
		if ( "*#info#".equals(currentInput) ){
			// The build details are copied to the clipboard and shown in a dialog. The page stays
			// open in this case.
			StringBuilder sb = new StringBuilder();
			sb.append("channel = ").append(DeviceInfo.getPid(this.getContext())).append('\n');
			sb.append("installchannel = ").append(EnvInfo.getInstallChannel()).append('\n');
			sb.append("version_name = ").append(EnvInfo.getVersionName()).append('\n');
			sb.append("version_code = ").append(EnvInfo.getVersionCode()).append('\n');
			sb.append("build_no = ").append("051").append('\n');
			sb.append("debug = ").append(false).append('\n');
			sb.append("sign_check = ").append(BuildFlags.signCheck).append('\n');
			sb.append("crash_log_report = ").append(BuildFlags.crashLogReport).append('\n');
			sb.append("log_priority = ").append(AppEnvironment.getLogLevel()).append('\n');
			sb.append("gcm_id = ").append(GcmSdkHelper.getRegistrationId(mContext)).append('\n');
			BrowserUtils.copyToClipboard(getContext(), sb.toString());
			KDialog dialog = new KDialog(getContext());
			dialog.setMessage(sb.toString());
			dialog.show();
		}else{
		// openInput already ends with closePage, so on this path the page-cleared callback can
		// fire twice.
		hidePage(new AnimatorListenerAdapter() {
	
				@Override
				public void onAnimationEnd(Animator animation) {
					openInput(true);
					closePage();
				}
	
			});
		}
	}

	@Override
	public void onSecondaryAction() {
		// Like dismissPage: plays the hide transition and closes the page without opening
		// anything.
		SearchReport.reportSearch((byte) 11);
		hidePage(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				closePage();
			}
			
		});
	}
	
	private OnPageStateChangedListener pageStateListener;
	/**
	 * onDetachedFromWindow replaces this instance, because stop() quits its looper and that thread
	 * cannot be restarted.
	 */
	private QueryHandler queryHandler = new QueryHandler();
	

	public SmartAddressBarPopup(Context context) {
		super(context);
	}

	public SmartAddressBarPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The order of calls matters. The flags are read first because initViews uses privateMode and
	 * securityResult when it sets up the bar and the input helper. handlePasteParams needs
	 * addressInput from initViews. applyTheme then colours any paste views that were just shown.
	 * initAddressBarMode comes last so the paste menu can be placed after layout.
	 */
	public void init(Bundle params) {
	    hideHistory = SettingsModel.getInstance().isIncognitoMode();
		nightMode = params.getBoolean("is_night_mode", false);
		privateMode = params.getBoolean("is_private", false);
		securityResult = params.getInt("security_result");
		isHomePage = params.getBoolean("is_homepage", false);
		// trigger_point holds an ordinal of ClickSource. A missing key makes getInt return 0,
		// which selects the first constant.
		triggerPoint = AddressBar.ClickSource.values()[params.getInt("trigger_point")];

		this.inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		searchEngine = SettingsModel.getInstance()
				.getCurrentSearchEngine();
		initViews();
		handlePasteParams(params);

		applyTheme();
		initAddressBarMode();

		if (this.pageStateListener != null) {
			this.pageStateListener.onPageShown();
		}
	}

	/**
	 * Reuses an open page for a new trigger. Layout is already done here, so the paste menu can be
	 * placed at once instead of being posted.
	 */
	public void refresh(Bundle params) {
		triggerPoint = AddressBar.ClickSource.values()[params.getInt("trigger_point")];
		handlePasteParams(params);
		if ( this.hasPasteChip ){
			showPasteMenu();
		}
		if ( this.addressBar != null ){
		    this.addressBar.requestInputFocus();
		}
	}
	
	/**
	 * shownUrls is static, so the copy chip for a given URL appears only once for as long as the
	 * class stays loaded. On web pages, the URL is still written into the field and selected every
	 * time. Paste-and-go and paste-and-search each also show the hint chip with the same content.
	 */
	public void handlePasteParams(Bundle params){
	    String pasteUrl = params.getString("url_to_paste");
        String pasteContent = params.getString("content_to_copy");
        String urlToCopy = params.getString("url_to_copy");
        if (!TextUtils.isEmpty(urlToCopy) && !shownUrls.containsKey(urlToCopy)) {
            inflatePasteMenu();
            showCopyUrl(urlToCopy);
        }
        if (!TextUtils.isEmpty(urlToCopy)) {
            shownUrls.put(urlToCopy, 1);
            if ( !isHomePage ){
                addressInput.setText(urlToCopy);
                addressInput.selectAll();            	
            }
        }
        if (!TextUtils.isEmpty(pasteUrl)) {
            inflatePasteMenu();
            showPasteHint(pasteUrl, PasteSource.FromPasteAndGo);
            showPasteAndGo(pasteUrl);
        }
        if (!TextUtils.isEmpty(pasteContent)) {
            inflatePasteMenu();
            showPasteHint(pasteContent, PasteSource.FromPasteAndSearch);
            showPasteAndSearch(pasteContent); 
        }
	}
	
	public void showPasteMenu() {
		if ( this.pasteMenuLayout != null ){
			// Places the menu under the start of the typed text. X is the parent's left, plus the
			// input's left, plus two dimension resources, plus both left paddings, minus 24 px. Y
			// is the input's bottom edge. It reads laid-out positions, so it gives useful values
			// only after layout.
			pasteMenuLayout.setX(((View) addressInput.getParent()).getLeft() + addressInput.getLeft() + mContext.getResources().getDimension(R.dimen.a0) + mContext.getResources().getDimension(R.dimen.a6) + addressInput.getCompoundPaddingLeft() + addressInput.getPaddingLeft() - 24.0f);
			pasteMenuLayout.setY(addressInput.getBottom());
			pasteMenuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each number passed to PopupAddressBarStyle.getResource picks a resource slot for the current
	 * style. Slot 24 colours both lists and the divider, 0 the no-result text, 22 the paste menu
	 * background, and 23 every paste chip's text.
	 */
	private void applyTheme() {
		int themeStyle = getAddressBarStyle();
		Resources resource = getResources();

		int suggestionBg = PopupAddressBarStyle.getResource(themeStyle, 24);
		int bgColor = resource.getColor(suggestionBg);
		historyList.setBackgroundColor(bgColor);
		suggestionList.setBackgroundColor(bgColor);
		dividerView.setBackgroundColor(bgColor);

		int noResultColor = resource.getColor(PopupAddressBarStyle.getResource(
				themeStyle, 0));
		noResultText.setTextColor(noResultColor);

		// The paste views exist only after inflatePasteMenu and the show methods have run, so each
		// one is checked for null.
		if (this.pasteMenuLayout != null) {
			this.pasteMenuLayout.setBackgroundResource(PopupAddressBarStyle
					.getResource(themeStyle, 22));
		}
		int pasteMenuTextColor = resource.getColor(PopupAddressBarStyle
				.getResource(themeStyle, 23));
		if (pasteAndGoView != null) {
			pasteAndGoView.setTextColor(pasteMenuTextColor);
		}
		if (pasteAndSearchView != null) {
			pasteAndSearchView.setTextColor(pasteMenuTextColor);
		}
		if (copyUrlView != null) {
			copyUrlView.setTextColor(pasteMenuTextColor);
		}
		if (pasteHintView != null) {
			pasteHintView.setTextColor(pasteMenuTextColor);
		}

	}

	/**
	 * If the security result is invalid or pending, the plain theme is used. Otherwise the 256 bit
	 * marks night mode, and is ORed with 3 for a safe result or 2 for any other. For example,
	 * night mode with a safe page gives 256|3 = 259, and day mode with an unsafe page gives 2.
	 */
	public int getAddressBarStyle() {
		if (SafeService.isInvalidResult(securityResult)
				|| SafeService.isPendingResult(securityResult)) {
			return getDefaultStyle();
		} else {
			int security = nightMode ? 256
					: 0;
			if (SafeService.isSafeType(securityResult)) {
				security = security | 3;
			} else {
				security = security | 2;
			}
			return security;
		}
	}

	/**
	 * Night mode wins over private mode: if both are set, the result is 256, not 1.
	 */
	private int getDefaultStyle() {
		int style = 0;
		if (nightMode) {
			style = 256;
		} else if (privateMode) {
			style = 1;
		}
		return style;
	}

	/**
	 * First sets the underlying page mode without animation, so the later hide transition returns
	 * to it. Then it animates into Address mode. Only home-page entry sends the search-engine
	 * event.
	 */
	private void initAddressBarMode() {
		if (isHomePage) {
			addressBar.setMode(MainController.PageType.HomePage, false);
			byte id = MainController.getSearchEngineId(searchEngine
					.getShortName());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "9");
			map.put("engine", "" + id);
			ReportHelper.reportEvent("cmbrowser_browsing_search", map);

		} else {
			addressBar.setMode(MainController.PageType.WebPage, false);
		}
		addressBar.setMode(MainController.PageType.Address, true);

		// post the message to get position of addressInput
		this.addressInput.post(new Runnable() {
					
			@Override
			public void run() {
				if (hasPasteChip) {
					showPasteMenu();
				}
			}
		});

	}

	@Override
	public void hideKeyboard() {
		hideKeyboard(addressInput);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Runs on the query thread. It always loads the default suggestions; the query argument is
	 * used only for the staleness check on the UI thread.
	 */
	private void loadHistoryAsync(String query) {
		final SuggestionResult result = new SuggestionResult();
		
		result.query = "";
		result.items = UrlSuggestionQuery.getDefaultSuggestions(mContext);

		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (query.equalsIgnoreCase(currentQuery)) {
					showHistoryList(result);
				}
			}
		});
	}
	
	/**
	 * Runs on the query thread. result.query carries the typed text, so the adapter receives it
	 * together with the matches.
	 */
	private void loadSuggestionsAsync(String query, String text, boolean needListSwitch) {
		final SuggestionResult result = new SuggestionResult();
		result.items = UrlSuggestionQuery.getSuggestions(mContext, text, -1);
		UrlSuggestionQuery.getCompletion();
		
		result.query = text;

		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (query.equalsIgnoreCase(currentQuery)) {
					applySuggestions(result);
				}
			}
		});
	}
	
	/**
	 * Runs on the query thread, 100 ms after the edit that posted it. The engine results are
	 * appended to the current suggestion adapter; they do not replace it.
	 */
	private void loadSuggestionsDelayed(String query, String text){
		final SuggestionResult result = new SuggestionResult();
		result.items = queryEngineSuggestions(text);

		result.query = text;
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (query.equalsIgnoreCase(currentQuery)) {
					appendEngineSuggestions(result);
				}
			}
		});	
	}

	/**
	 * Empty input is ignored. When the transition ends, currentInput is read again from the field,
	 * trimmed. That is why callers write the chosen text into the field before calling.
	 */
	private void submitInput(String input) {
		if (!TextUtils.isEmpty(input)) {
			currentInput = input;
			hidePage(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					currentInput = addressInput.getText().toString().trim();
					openInput(false);
					closePage();
				}
			});
		}
	}

	/**
	 * After fixUrl, the target is trimmed, loses one trailing slash, and has each whitespace
	 * character replaced by %20. If it has a known scheme or matches WEB_URL, it is opened as a
	 * URL. Otherwise the search URL is built from the raw currentInput, so the slash and %20 edits
	 * apply only on the URL path. Incognito mode skips saving to search history. closePage runs
	 * even when fixUrl returns an empty string.
	 */
	private void openInput(boolean fromInput) {
		String target = UrlUtils.fixUrl(currentInput);
		if (!TextUtils.isEmpty(target)) {
			Intent intent = new Intent();
			target = target.trim();
			if (target.charAt(target.length() - 1) == '/') {
				target = target.substring(0, target.length() - 1);
			}
			
           if (UrlUtils.hasWhitespace(target)) {
                target = target.replaceAll("\\s", "%20");
            }
			intent.putExtra("url", target);
			if (UrlSafety.isKnownScheme(target) || Patterns.WEB_URL.matcher(target).matches()) {
				if (pageStateListener != null) {
					pageStateListener.onPageUrlChanged(target, true);
				}
			} else {
				if (searchEngine != null) {
					SettingsModel.getInstance().setSearchWord(currentInput);
					target = searchEngine.getSearchUrlFor(currentInput);
					SearchContentReport.reportSearchContent(searchEngine.getShortName(), currentInput);
				}
				if ( !hideHistory ){
				    SearchHistoryTable.saveSearch(currentInput, 0);
				}
				if (pageStateListener != null) {
					pageStateListener.onPageUrlChanged(target, false);
				}
			}
		}
		closePage();
	}

	/**
	 * A back key release is consumed and submits currentInput only while backToInputEnabled is
	 * set. Otherwise returning false lets normal back handling close things. Back key presses and
	 * all other keys go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		boolean handled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (backToInputEnabled) {
				submitInput(currentInput);
			} else {
				handled = false;
			}
		} else {
			handled = super.dispatchKeyEventPreIme(event);
		}
		return handled;
	}
	
	/**
	 * Children handle the event first. Any finger lift anywhere in the page then hides the paste
	 * menu.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = super.dispatchTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP ){
			hidePasteMenu();
		}
		return handled;
	}

	private boolean backToInputEnabled;

	private TextView pasteAndGoView;

	private TextView pasteAndSearchView;

	private TextView copyUrlView;
	
	private LinearLayout pasteMenuLayout;

	private TextView pasteHintView;
	
	private AddressBar.ClickSource triggerPoint;
	/**
	 * Last text the user produced, updated only by non-programmatic edits and by clicks.
	 * dispatchSuggestionRequest and trimDotSpace compare against it.
	 */
	private String lastText = "";

	/**
	 * inputHelper must exist before initAddressInput, which binds it to the edit text.
	 * initAddressBar relies on privateMode and securityResult having been read from the bundle.
	 */
	private void initViews() {
		addressBar = (PopupAddressBar) findViewById(R.id.gc);
		// Opening the engine picker closes the helper window and the keyboard, and resets
		// keyboardShown so the layout listener can detect the keyboard again later.
		addressBar.setClickSelectEngineListener(new PopupAddressBar.OnClickSelectEngine() {

			@Override
			public void onSelect() {
				if (inputHelper != null && keyboardShown) {
					inputHelper.hideWindow();
					keyboardShown = false;
					hideKeyboard();
				}
			}
		});
		initAddressBar();

		dividerView = findViewById(R.id.h2);
		trendingView = findViewById(R.id.we);
		hotwordsDivider = findViewById(R.id.wi);
		horoscopeStub = (ViewStub) findViewById(R.id.mv);
		initTrendingViews();

		scrollContainer = (ScrollView) findViewById(R.id.bq);
		scrollContainer.setOnTouchListener(new TouchHideKeyboardListener());

		inputHelper = new AddressInputHelper(this.getContext(), getAddressBarStyle());
		
		addressInput = (AddressInputEditText) findViewById(R.id.bk);
		initAddressInput();
		historyList = (ListView) findViewById(R.id.bm);
		historyList.setOnItemClickListener(new ItemClickListener("history_list"));
		historyList.setOnTouchListener(new TouchHideKeyboardListener());
		historyList.setOnItemLongClickListener(new HistoryLongClickListener());

		noResultContainer = findViewById(R.id.lt);
		noResultText = (TextView) findViewById(R.id.ll);
		progressBar = (ProgressBar) findViewById(R.id.ls);

		clearHistoryButton = (TextView) findViewById(R.id.wg);
		clearHistoryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens only while the no-result view is hidden, that is, while history
				// has rows. Choice 0 clears all search history and reloads it. Choice 1 only
				// reports.
				if (noResultContainer.getVisibility() == View.GONE) {
					SmartDialog dialog = new SmartDialog(getContext());
					String[] items = {
							getResources().getString(R.string.d1),
							getResources().getString(R.string.d0) };
					dialog.setupDialogNoSubtitle(1, getResources().getString(R.string.d2), new String[0], items);

					dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

						@Override
						public void onDialogClosed(int selectIndex,
								boolean[] checkState) {
							if (0 == selectIndex) {
								SearchHistoryTable.clearAll();
								loadHistory();
								WindowReport.reportWindow(
										(byte) 10,
										(byte) 15, (byte)0);
							} else if (1 == selectIndex) {
								WindowReport.reportWindow(
										(byte) 10,
										(byte) 4, (byte)0);
							}

						}
					});
					dialog.showSafely();
					WindowReport.reportWindow((byte) 10,
							(byte) 1, (byte)0);
				}
			}
		});
		suggestionList = (ListView) findViewById(R.id.bp);
		suggestionList.setOnItemClickListener(new ItemClickListener("suggestion_list"));
		suggestionList.setOnTouchListener(new TouchHideKeyboardListener());
	}

	private void initAddressBar() {
		addressBar.setIsPrivateBrowsing(privateMode ? true : false);
		addressBar.setSecurity(securityResult);
		addressBar.setSecurityIcon(securityResult);
		addressBar.setAddressBarClickListener(this);
		addressBar
				.setSearchEngineChangeListener(new OnEngineSearchChangeListener() {

					@Override
					public void onEngineSearchChanged(String engineName,
							int engineType) {
						updateSearchEngine();
					}
				});
	}

	private ViewStub horoscopeStub;
	private HoroscopeBestMatchCard horoscopeCard;

	private View dividerView;

	private View trendingView;
	private View hotwordsDivider;

	/**
	 * Trending searches are shown only when the setting is on and at least 6 rows are stored. A
	 * horoscope result hides them and takes their place. The stub is inflated once, and the card
	 * is reused later. The divider is hidden in incognito mode.
	 */
	private void initTrendingViews() {
		List<TrendingSearchItem> hotwordsDb = TrendingSearchDb.queryAll();
		if (SettingsModel.getInstance().isHotwordsInSearchEnabled() && hotwordsDb != null && hotwordsDb.size() >= 6) {
			trendingView.setVisibility(View.VISIBLE);
		} else {
			trendingView.setVisibility(View.GONE);
		}
		
		if (HoroscopeManager.INSTANCE.shouldShowDailyBestMatchCard()) {
			HoroscopeMatchResult result = HoroscopeManager.INSTANCE.nextUrlBestMatchCard();
			if (result != null) {
				trendingView.setVisibility(View.GONE);
				if (horoscopeCard == null) {
					horoscopeCard = (HoroscopeBestMatchCard) horoscopeStub.inflate();
				}
				horoscopeCard.setResult(result, null);
				HoroscopeManager.INSTANCE.setLastDailyBestMatchCardShownTime(System.currentTimeMillis());
			}
		} else if (horoscopeCard != null) {
			horoscopeCard.setVisibility(View.GONE);
		}
		
		if ( this.hideHistory ){
		    hotwordsDivider.setVisibility(View.GONE);
		}else{
		    hotwordsDivider.setVisibility(View.VISIBLE);
		}
	}

	private boolean keyboardShown = false;
	private void initAddressInput() {
		// Turns off keyboard suggestions and full-screen extract mode so the typed address stays
		// as entered and in view. GO is the action key.
		addressInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		addressInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_GO);
		inputHelper.setTargetEditText(addressInput);
		// Returning true consumes every editor action. Only the unspecified, done and go actions
		// submit the text.
		addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_DONE
						|| actionId == EditorInfo.IME_ACTION_GO) {
					SearchReport.reportSearch((byte) 12);
					currentInput = addressInput.getText().toString().trim();
					new UrlKeywordReport(1, addressInput.getText().toString().trim()).report();
					submitInput(currentInput);
				}
				return true;
			}
		});
		addressInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (addressInput.hasFocus() && addressInput.getText() != null) {
					lastText = addressInput.getText().toString();
				}
			}
		});
		addressInput.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				if (hasFocus) {
					// Gaining focus always brings back the history panel, replacing any
					// suggestions shown.
					showHistoryPanel();
				}
			}
		});
		addressInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Saves the text from before the edit for dispatchSuggestionRequest. Any edit also
				// hides the paste menu.
				textBeforeChange = "";
				if ( s != null ){
					textBeforeChange = s.toString();
				}
				hidePasteMenu();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The skip flag is used once: it suppresses exactly one change, then clears
				// itself.
				if ( skipNextTextChange ){
					skipNextTextChange = false;
					return;
				}
					String inputText = s.toString();
					// updateQueryEnabled runs even for programmatic or unfocused changes, so text
					// set in code can still turn querying on.
					updateQueryEnabled(inputText);
					if ( !addressInput.hasFocus() || programmaticChange || s == null ){
						BrowserLog.verbose("SmartAddressBar", "text changed, but do not need query");
						return;
					}
					
					// Trimming and span checks run before the request so it sees the edited text.
					// trimDotSpace runs after, so its own change is ignored through
					// programmaticChange.
					trimTrailingSpace(pendingSpaceTrim, s, textBeforeChange, before, count);
					checkAutoCompleteSpan(pendingSpaceTrim, s, start, count);
					dispatchSuggestionRequest(textBeforeChange, inputText,count);
					trimDotSpace(inputText);
					queryHandled = false;
				}

			@Override
			public void afterTextChanged(Editable s) {
				if (!programmaticChange && s != null) {
					lastText = s.toString();
				}
			}
		});
	}

	/**
	 * The flag passed on depends on the edit. When characters were inserted into non-empty text,
	 * it is false only if the old text starts with the new text, differs from it, and the query
	 * was not handled yet; otherwise it is true. With no characters inserted, it is true only when
	 * the text grew past lastText. For example, deleting "abc" to "ab" gives false.
	 */
	private void dispatchSuggestionRequest(String beforeStr, String inputText, int count) {
		if (beforeStr != null && beforeStr.length() > 0
				&& count > 0) {
			if (beforeStr.startsWith(inputText)
					&& !beforeStr.equals(inputText)
					&& !queryHandled
					) {
				programmaticChange = false;
				requestSuggestions(false);
			} else {
				requestSuggestions(true);
			}
		} else if (count > 0) {
			requestSuggestions(true);
		} else if ( lastText != null && inputText != null && inputText.length() > lastText.length() ){
			requestSuggestions( true );
		} else {
			requestSuggestions(false);
		}
	}

	private void trimDotSpace(String inputText) {
		if ( !TextUtils.isEmpty(inputText) && inputText.endsWith(". ") && !TextUtils.isEmpty(lastText) && !lastText.equalsIgnoreCase(inputText) ){
			programmaticChange = true;
			addressInput.getText().replace(0, addressInput.getText().length(), inputText.trim());
			programmaticChange = false;
		}
	}

	/**
	 * A one-way latch: it turns true once the field text differs from currentInput, or when
	 * currentInput is empty and text appears. Only the paste chips reset it to false.
	 */
	private void updateQueryEnabled(String inputText) {
		if (!queryEnabled  && (TextUtils.isEmpty(currentInput) && !TextUtils.isEmpty(inputText)
				|| !TextUtils.isEmpty(currentInput) && !currentInput.equals(inputText))) {
			queryEnabled = true;
		} 
	}

	/**
	 * Reports whether the inserted range holds exactly one UnderlineSpan that ends at the end of
	 * the text, which is the mark left by an auto-completed tail.
	 */
	private void checkAutoCompleteSpan(Boolean needDelSpace, CharSequence inputText, int start,
			int count) {
		Boolean isAutoCompleteUrl = false;
		if (inputText instanceof android.text.Spanned) {
			Spanned sp = (Spanned) inputText;
			Object[] spans = sp.getSpans(start, start + count,
					UnderlineSpan.class);
			if (spans.length == 1 && spans[0] != null) {
				if (sp.getSpanEnd(spans[0]) == inputText.length()) {
					isAutoCompleteUrl = true;
				}
			}
		} else {
			isAutoCompleteUrl = false;
		}
	}

	/**
	 * Applies only when the flag is set and the edit typed exactly one character, a space, at the
	 * end. The field is rewritten without it under programmaticChange, and the cursor is placed at
	 * the new end.
	 */
	private void trimTrailingSpace(Boolean needDelSpace, CharSequence inputText, String textBeforeChange, int before, int count) {
		String input = inputText.toString();
		if (needDelSpace && before == 0 && count == 1 && input.endsWith(" ")) {
			needDelSpace = false;
			programmaticChange = true;
			addressInput.getText().replace(0,
					addressInput.getText().length(),
					input.substring(0, input.length() - 1));
			programmaticChange = false;
			addressInput.setSelection(input.length() - 1);
			input.substring(0, input.length() - 1);
			textBeforeChange.substring(0,
					textBeforeChange.length() - 1);
		}
	}


	// Returns the typed text without the selected auto-completed tail
	private String getTypedQuery() {
		String query = addressInput.getText().toString();
		int selStart = addressInput.getSelectionStart();
		int selEnd = addressInput.getSelectionEnd();
		// Cuts the text at the selection start only when something is selected and the selection
		// starts after 0 and before the end. For example, "facebook.com" with characters 4 to 12
		// selected gives "face".
		if (selStart > 0 && query.length() > selStart && selStart != selEnd) {
			query = query.substring(0, selStart);
		}
		// Recording currentQuery here makes every result from tasks posted for earlier text stale.
		currentQuery = query;
		return query;
	}

	private void hideKeyboard(View view) {
		if (this.inputMethodManager != null && view != null){
			this.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Needs the latch set and non-blank text; otherwise the history panel is shown. The local task
	 * replaces any pending local task. Text without a dot also gets an engine task 100 ms later,
	 * which replaces any pending one, so quick typing fetches only for the last text. An engine
	 * task posted for "abc" still runs after "abc." is typed, but its result is dropped because it
	 * no longer matches currentQuery.
	 */
	private void requestSuggestions(boolean isDelete) {
		if (queryEnabled && addressInput.getText() != null && addressInput.getText().toString().trim().length() > 0 ) {
			String text = getTypedQuery();
			Runnable task = new SuggestionTask(text, isDelete, SuggestType.DEFAULTSUGGESTION);
			queryHandler.post(QueryHandler.MSG_SUGGESTION, task, 0L, true);
			if ( text.indexOf(".") < 0 ){
				task = new SuggestionTask(text, isDelete, SuggestType.SUGGESTIONDELY);
				queryHandler.post(QueryHandler.MSG_SUGGESTION_DELY, task, 100L, true);
			}
		} else {
			showHistoryPanel();
		}
	}
	
	private void loadHistory(){
		String query = getTypedQuery();
		Runnable task = new SuggestionTask(query, false, SuggestType.INIT);
		// removeOld is false, so history loads queued together all run. Only the one matching
		// currentQuery is shown.
		queryHandler.post(QueryHandler.MSG_HISTORY, task, 0L, false);
		
	}
	
	private void showHistoryPanel(){
		hideSuggestionList();
		scrollContainer.setVisibility(View.VISIBLE);
		int padding = getResources().getDimensionPixelSize(R.dimen.en);
		// The top padding is removed again in showUrlSuggestions when suggestions arrive.
		suggestionList.setPadding(0, padding, 0, 0);
		if (!hideHistory) {
			loadHistory();
		}
	}

	/**
	 * Acts only when the list is GONE. Clearing the listener matters because ViewPropertyAnimator
	 * keeps it across animations. Without this, the GONE callback set by hideSuggestionList would
	 * hide the list again when this animation ends.
	 */
	private void showSuggestionList() {
		if (suggestionList.getVisibility() == View.GONE) {
			scrollContainer.setVisibility(View.INVISIBLE);
			if (animateSuggestions) {
				suggestionList.setVisibility(View.VISIBLE);
				ViewPropertyAnimator animator = suggestionList.animate();
				animator.setListener(null);
				animator.translationY(0.0F);
				animator.setDuration(200L);
				animator.start();
				if ( suggestionList.getLayoutAnimation() == null){
					suggestionList.setLayoutAnimation(listLayoutAnimation);
				}
				suggestionList.startLayoutAnimation();
			}
		}
	}

	/**
	 * The list becomes GONE only when the 200 ms animation ends. Until then it is still VISIBLE,
	 * so a showSuggestionList call in that window does nothing.
	 */
	private void hideSuggestionList() {
		if (suggestionList.getVisibility() == View.VISIBLE) {
			ViewPropertyAnimator animator = suggestionList.animate();
			animator.translationY(0.0F);
			animator.setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animator) {
					suggestionList.setVisibility(View.GONE);
				}
			});
			animator.setDuration(200L);
			animator.start();
		}
	}

	/**
	 * Runs SuggestionTask objects on one background thread. The thread is created when the first
	 * message is needed and is stopped through its looper. The stopped flag is volatile because
	 * stop() is called on the UI thread and read on the query thread.
	 */
	static class QueryHandler implements Handler.Callback{
		
		private static final int MSG_HISTORY = 1;
		private static final int MSG_SUGGESTION = 2;
		private static final int MSG_SUGGESTION_DELY = 3;
		private Handler handler;
		private volatile boolean stopped;
		
		public boolean isStopped(){
			return stopped;
		}
		
		public void stop(){
			stopped = true;
			if ( handler != null ){
				handler.getLooper().quit();
			}
		}
		
		private Message createMessage(int msg, Runnable task){
			if ( handler == null){
				HandlerThread thread = new HandlerThread("AddressBarQueryThread");
				thread.start();
				handler = new Handler(thread.getLooper(), this);
			}
			return handler.obtainMessage(msg, task);
		}
		
		/**
		 * Pending messages of the same kind are removed before the new one is sent, so at most the
		 * latest of that kind waits. The new message is obtained first but is not queued yet, so
		 * it is not removed.
		 */
		public void post(int msg, Runnable task, long delayMillis, boolean removeOld){
			Message message = createMessage(msg, task);
			if ( removeOld ){
				handler.removeMessages(msg);
			}
			if ( delayMillis > 0L ){
				handler.sendMessageDelayed(message, delayMillis);
			}else{
				handler.sendMessage(message);
			}
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean handled;
			// After stop(), any task that still reaches this handler is skipped and reported as
			// not handled.
			if ( isStopped() ){
				handled = false;
			}else{
				Runnable task = (Runnable)msg.obj;
				task.run();
				handled = true;
			}
			return handled;
		}
		
	}
	
	private class SuggestionTask implements Runnable{
		
		/**
		 * The constructor stores the same string in query and text. query is used for the
		 * staleness check, text for loading.
		 */
		private String query;
		private String text;
		private boolean needListSwitch;
		private SuggestType type;
		
		public SuggestionTask(String query, boolean needListSwitch, SuggestType type ){
			this.query = query;
			this.text = query;
			this.needListSwitch = needListSwitch;
			this.type = type;
		}
		
		@Override
		public void run() {
			switch (type) {
			case INIT:
				loadHistoryAsync(query);
				break;
			case DEFAULTSUGGESTION:
				loadSuggestionsAsync(query, text, needListSwitch);
				break;
			case SUGGESTIONDELY:
				loadSuggestionsDelayed(query, text);
				break;
			default:
				break;
			}
			
		}
		
	}

	/**
	 * Runs on the UI thread. The no-result and clear-button views are updated through uiHandler
	 * messages, so that happens on a later pass of the main loop.
	 */
	private void showHistoryList(SuggestionResult result) {
		Vector<HistoryItem> items = result.items;
		if (items != null && items.size() > 0) {
			UrlSuggestionAdapter adapter = new UrlSuggestionAdapter(mContext, items, null, 6);
			adapter.setOnItemClickListener(new SuggestionClickListener());
			adapter.setNightMode(nightMode);
			historyList.setAdapter(adapter);
			
			Message message = uiHandler.obtainMessage(HISTORY_QUERY_RESUT);
			uiHandler.sendMessage(message);
		} else {
			historyList.setAdapter(null);
			Message message = uiHandler.obtainMessage(HISTORY_QUERY_NORESUT);
			uiHandler.sendMessage(message);
		}

	}

	private class SuggestionResult {
		String query;
		Vector<HistoryItem> items;
	}

	/**
	 * When the latch is off, this result is not shown and the latch is set; later results are
	 * displayed.
	 */
	private void applySuggestions(SuggestionResult result) {
		if (!queryEnabled) {
			queryEnabled = true;
		} else {
			showUrlSuggestions(result);
			showSuggestionList();
		}
	}

	/**
	 * Requires an adapter from showUrlSuggestions. Earlier engine rows are always removed, even
	 * when the new result is empty. The horoscope keyword match is computed only when the card may
	 * be shown; otherwise match stays null and the card is hidden.
	 */
	private void appendEngineSuggestions(SuggestionResult result) {
		int i = 0;
		if (suggestionAdapter != null) {
			// The engine results replace the earlier engine row; the URL matches stay.
			suggestionAdapter.removeTransientItems();
			Vector<HistoryItem> items = result.items;
			if (items != null && items.size() > 0) {
				HoroscopeManager.KeywordMatchResult match = null;
				boolean matched;
				if (HoroscopeManager.INSTANCE.shouldShowSearchKeywordCard()
						&& (match = HoroscopeManager.INSTANCE.matchKeyword(items)).hasKeyword()) {
					matched = true;
				} else {
					matched = false;
				}
				suggestionAdapter.setHoroscopeVisible(matched, match);
				for (; i < items.size(); i++) {
					suggestionAdapter.addItem(items.get(i));
				}
				showSuggestionList();
			}
		}
	}

	/**
	 * Later openInput calls and engine suggestion fetches use the newly selected engine.
	 */
	public void updateSearchEngine() {
		searchEngine = SettingsModel.getInstance().getCurrentSearchEngine();
	}

	/**
	 * Inflates the menu into this view once and keeps it hidden until showPasteMenu places it.
	 */
	private void inflatePasteMenu() {
		if (this.pasteMenuLayout == null) {
			View addressBarPopup = LinearLayout.inflate(this.getContext(),
					R.layout.m, this);
			if (addressBarPopup != null) {
				this.pasteMenuLayout = (LinearLayout) addressBarPopup
						.findViewById(R.id.bu);
				if (this.pasteMenuLayout != null) {
					this.pasteMenuLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void hidePasteMenu() {
		if (this.pasteMenuLayout != null
				&& this.pasteMenuLayout.getVisibility() == View.VISIBLE) {
			this.pasteMenuLayout.setVisibility(View.GONE);
		}
		// Clears hasPasteChip even when no menu exists, so later posted or refresh calls do not
		// bring the menu back.
		hasPasteChip = false;
	}

	/**
	 * The link is kept in the view's tag and read back on click. The click fills the field and
	 * runs onPrimaryAction, which opens the link. Setting hasPasteChip and clearing queryEnabled
	 * makes the menu appear and keeps the pasted text from starting a query.
	 */
	private void showPasteAndGo(String link) {
		pasteAndGoView = (TextView) findViewById(R.id.to);
		pasteAndGoView.setVisibility(View.VISIBLE);
		pasteAndGoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the link from this chip's own tag, then submits it like a typed entry.
				String link = (String) pasteAndGoView.getTag();
				addressInput.setText("");
				addressInput.setText(link);
				addressInput.setSelection(link.length());
				hasPasteChip = false;
				onPrimaryAction();
			}
		});
		hasPasteChip = true;
		pasteAndGoView.setTag(link);
		queryEnabled = false;
	}

	/**
	 * Same flow as paste-and-go, but with copied text. onPrimaryAction decides whether the text
	 * opens as a URL or becomes a search.
	 */
	private void showPasteAndSearch(String query) {
		pasteAndSearchView = (TextView) findViewById(R.id.tp);
		pasteAndSearchView.setVisibility(View.VISIBLE);
		pasteAndSearchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String toCopyContent = (String) pasteAndSearchView.getTag();
				addressInput.setText("");
				addressInput.setText(toCopyContent);
				addressInput.setSelection(toCopyContent.length());
				hasPasteChip = false;
				onPrimaryAction();
			}
		});
		hasPasteChip = true;
		pasteAndSearchView.setTag(query);
		queryEnabled = false;
	}

	/**
	 * Only copies the URL to the clipboard; the page stays open and the field is unchanged.
	 */
	private void showCopyUrl(String link) {
		copyUrlView = (TextView) findViewById(R.id.h9);
		copyUrlView.setVisibility(View.VISIBLE);
		copyUrlView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String copyUrl = (String) copyUrlView.getTag();
				BrowserUtils.copyToClipboard(getContext(), copyUrl);
				hasPasteChip = false;
			}

		});
		copyUrlView.setTag(link);
		hasPasteChip = true;
		queryEnabled = false;
	}

	/**
	 * Only fills the field with the content, without submitting. An empty tag does nothing.
	 */
	private void showPasteHint(String content, PasteSource source) {
		pasteHintView = (TextView) findViewById(R.id.tn);
		pasteHintView.setVisibility(View.VISIBLE);
		pasteHintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) pasteHintView.getTag();
				if (tag.length() > 0) {
					addressInput.setText("");
					addressInput.setText(tag);
					addressInput.setSelection(tag.length());
					hasPasteChip = false;
				}
			}
		});

		pasteHintView.setTag(content);
		hasPasteChip = true;
		queryEnabled = false;
	}

	enum PasteSource {
		FromPasteAndSearch, FromPasteAndGo
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	public void setOnPageStateChangedListener(OnPageStateChangedListener listener) {
		this.pageStateListener = listener;
	}

	private static final int HISTORY_QUERY_NORESUT = 1;
	private static final int HISTORY_QUERY_RESUT = 2;
	/**
	 * Created with the no-argument Handler, which binds to the looper of the thread that builds
	 * the view; that is the UI thread, where the views may be touched.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HISTORY_QUERY_NORESUT:
				noResultContainer.setVisibility(View.VISIBLE);
				noResultText.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				clearHistoryButton.setVisibility(View.GONE);
				break;
			case HISTORY_QUERY_RESUT:
				noResultContainer.setVisibility(View.GONE);
				clearHistoryButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private class HistoryLongClickListener implements
			AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (adapterView.getItemAtPosition(position) instanceof HistoryItem) {
				HistoryItem item = (HistoryItem) adapterView
						.getItemAtPosition(position);
				if (item != null) {
					showHistoryItemMenu(view, item);
				}
			}
			// Always returns true, so a long press never also fires the item click.
			return true;
		}
	}

	public void showHistoryItemMenu(View v, final HistoryItem item) {
		// Only items of type 2 or 6 get the delete menu. Type 2 (history) is deleted from the
		// history; other types delete the search-history row by URL, or by title when there is no
		// URL.
		if (item.getType() == 2
				|| item.getType() == 6) {
			final Integer[] options = new Integer[] { R.string.f7 };
			// Uses the activity from setActivity, so setActivity must be called before any long
			// press.
			final SmartListDialog listDialog = new SmartListDialog(this.activity);
			listDialog.setItems(options, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					listDialog.dismiss();
					// Each option row's tag under R.id.z3 holds the string resource id it shows;
					// that id selects the action.
					switch ((Integer) view
							.getTag(R.id.z3)) {
					case R.string.f7:
						if (item.getType() == 2) {
							String title = item.getTitle();
							String url = item.getUrl();
							BrowserEngine.getInstance().getAppDataManager().getHistory().deleteHistory(title, url);
							loadHistory();
						} else {
							if (item.getUrl() == null) {
								SearchHistoryTable.deleteByTitle(item.getTitle());
							} else {
								SearchHistoryTable.deleteByTitle(item.getUrl());
							}
							loadHistory();
						}
						break;
					default:
						break;
					}
				}
			});
			listDialog.show();
		}
	}

	private boolean queryHandledPlaceholderRemoved;

	/**
	 * Static, so it is shared by every popup instance. It holds each URL already offered for
	 * copying and is not cleared in this class.
	 */
	private static HashMap<String, Integer> shownUrls = new HashMap<String, Integer>();

	private class TouchHideKeyboardListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the lists and scroll view still scroll and handle clicks after
			// the keyboard is hidden.
			boolean handled = false;
			if ( event.getAction() == MotionEvent.ACTION_DOWN){
				hideKeyboard(addressInput);
			}
			return handled;
		}
		
	}
	
	private class SuggestionClickListener implements OnClickListener{

		@Override
		public void onClick(View view) {
			// Submits the row's title as the query. The suggestion is marked used even when the
			// title is empty and nothing is submitted.
			if (view.getTag() instanceof HistoryItem) {
				SearchReport.reportSearch((byte) 8);
				HistoryItem history = (HistoryItem) view.getTag();
				String query = history.getTitle();
				if (!TextUtils.isEmpty(query)) {
					addressInput.setText(query);
					addressInput.setSelection(query.length());
					submitInput(query);
					SearchContentReport.reportSearchContent(searchEngine.getShortName(), query);
					UrlReport.reportUrl(13, query);
				} 
				CommonPrefs.getInstance(getContext()).markSuggestionUsed();
			}
		}
		
	}
	
	/**
	 * Turns each engine suggestion string into a HistoryItem whose URL is that string's search
	 * URL. A null list from the repository gives an empty vector.
	 */
	private Vector<HistoryItem> queryEngineSuggestions(String query){
		Vector<HistoryItem> array = new Vector<HistoryItem>();
		Vector<String> suggestions = SearchEngineRepository.fetchSuggestions(searchEngine, BrowserEngine.getAppContext(), query);
		
		for (int i = 0; suggestions != null && i < suggestions.size(); i++) {
			String url = searchEngine.getSearchUrlFor(suggestions.get(i));
			array.add(new HistoryItem(suggestions.get(i), url, null, 5, 0, 0L, 0L, 0, null, 4));
		}
		return array;
	}
	
	private void showUrlSuggestions(SuggestionResult result){
		// A new adapter is built for each result. appendEngineSuggestions then adds the delayed
		// engine rows to this latest adapter.
		suggestionAdapter = new UrlSuggestionAdapter(mContext, result.items, result.query, -1);
				
		suggestionAdapter.setOnItemClickListener(new SuggestionClickListener());
		if ( suggestionAdapter.getCount() > 0 ){
			scrollContainer.setVisibility(View.INVISIBLE);
			suggestionList.setPadding(0, 0, 0, 0);
		}
		
		suggestionAdapter.setNightMode(nightMode);
		suggestionList.setAdapter(suggestionAdapter);
	}
	
	/**
	 * Watches layout changes to detect the soft keyboard, in portrait only. For example, a root
	 * height of 2000 with an 80 px status bar gives a screenHeight of 1920; a visible frame 1100
	 * high gives a keypad height of 820, which is more than 480, so the keyboard counts as shown.
	 * It counts as hidden again only when the frame height equals screenHeight exactly.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if ( layoutListener == null ){
			layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (( !DisplayRotationHelper.getInstance().isLandscape(SmartAddressBarPopup.this.getContext())) ) {
						
							final Rect r = new Rect();
							SmartAddressBarPopup.this.getWindowVisibleDisplayFrame(r);
							final int screenHeight = SmartAddressBarPopup.this.getRootView().getHeight() - BrowserUtils.getStatusBarHeight(BrowserActivity.getInstance());
							final int keypadHeight = screenHeight - (r.bottom - r.top);
							if ((keypadHeight > screenHeight / 4) && !keyboardShown) {
								if ( (SmartAddressBarPopup.this.inputHelper != null) ){
									SmartAddressBarPopup.this.inputHelper.showWindow();
									keyboardShown = true;
								}
							} else if (( screenHeight == r.bottom - r.top )
									&& keyboardShown) {
								if ((SmartAddressBarPopup.this.inputHelper != null)) {
									SmartAddressBarPopup.this.inputHelper.hideWindow();
									keyboardShown = false;
								}
							}
						}
				}
				
			};
		}
		
		// The listener object is created once but added on every attach; onDetachedFromWindow
		// removes it, so it is not added twice.
		this.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
		
	}
	

	@Override
	protected void onDetachedFromWindow() {
		// Closes the helper window, detaches the layout listener and stops the query thread. A
		// fresh handler is installed so a re-attached page can queue tasks again.
		if ( (this.inputHelper != null)&& keyboardShown) {
			this.inputHelper.hideWindow();
			keyboardShown = false;
		}
		ApiCompatibilityUtils.removeOnGlobalLayoutListener(this, this.layoutListener);
		queryHandler.stop();
		queryHandler = new QueryHandler();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Only acts if the helper window was showing: landscape hides it, and any other
		// orientation shows it again.
		if ( (this.inputHelper != null) && keyboardShown)  {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				this.inputHelper.hideWindow();
				keyboardShown = false;
			}else{
				this.inputHelper.showWindow();
				keyboardShown = true;
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Built in initViews with the style at that moment. applyTheme does not rebuild it.
	 */
	private AddressInputHelper inputHelper;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

}

/*
 * Picks a user agent for a string, such as a page address, from an ordered list of rules that each
 * pair one user agent with URL fragments. load() reads the rules as JSON from the file uas in the
 * app data directory, or else from the asset uas/uas.json. parse() builds the rules, and
 * matchUserAgent() returns the user agent of the first rule with a fragment found in its input.
 */
package com.drarivik.browser.webdata;

import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.BrowserLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对当前网页的UserAgent进行匹配
 *
 */
public class UserAgentMatcher {
	
	/** 规则列表 */
	private List<UaRule> rules;
	
	public UserAgentMatcher(){
		this.rules = new ArrayList<UaRule>();
	}
	
	/**
     * 添加一个规则
     * @param rule
     * @return 成功返回true，失败返回false
     */
    public boolean addRule(UaRule rule){
    	// Null rules are rejected; duplicates are kept, and rules are tried in insertion order.
    	if( rule == null ){
    		return false;
    	}else{
    		rules.add(rule);
    		return true;
    	}
    }
    
    /**
     * 对当前网页的地址进行匹配处理
     * @param uaString 当前网页的地址
     * @return 如果匹配到了对应UA则返回，没有匹配到则返回null
     */
    public String matchUserAgent( String uaString ){
    	if( TextUtils.isEmpty(uaString) ){
    		return null;
    	}
    	if( rules.size() > 0 ){
    		for( UaRule rule : rules ){
    			if( rule == null || rule.urls.size() <= 0 ){
    				continue;
    			}
    			for( String url : rule.urls ){
    				if( uaString.contains( url ) ){
		    			return rule.userAgent;
		    		}
	    		}
    		}
    	}
    	return null;
    }
    
    /**
     * 加载UA配置，数据目录中没有时从AssetFiles加载
     * @return 加载成功 UserAgentMatcher, 加载失败 null
     */
    public static UserAgentMatcher load(){
    	JSONObject jsonObject = null;
    	UserAgentMatcher matcher = null;
    	File file = BrowserUtils.getDataDirectory(BrowserEngine.getAppContext());
    	// Without a data directory the method returns null without trying the asset.
    	if(file!=null){
            jsonObject = CommonUtils.readJsonFile(file.getAbsolutePath()+"/uas");
            if(jsonObject == null){
            	InputStream inputStream = null;
                try{
                	inputStream = BrowserEngine.getAppContext().getAssets().open("uas/uas.json");
                	ByteArrayOutputStream ost = new ByteArrayOutputStream();
                	byte[] buffer = new byte[5*1024];
                	int length;
                	while((length = inputStream.read(buffer)) != -1){
                		ost.write(buffer, 0, length);
                	}
                	String json = new String(ost.toByteArray(), "UTF-8");
                	if(!TextUtils.isEmpty(json)){
                		jsonObject = new JSONObject(json);
                	}
                }catch(Exception e){
                	// Any read or JSON error is logged and leaves jsonObject null, so load returns
                	// null.
                	BrowserLog.error("SmartUA", e.getMessage());
                	jsonObject = null;
                }finally{
                	if(inputStream!=null){
                		try {
                			inputStream.close();
                		} catch (IOException e) {}
                	}
                }
            }
            if(jsonObject != null){
            	matcher = parse( jsonObject );
            }
    	}
        return matcher;
    }
    
    /**
     * 解析UA配置文件内容，
     * 未解析成功，直接返回null.配置文件格式异常等，可能导致解析失败
     * @param data 配置文件内容
     * @return 成功得到的处理器进行返回，失败直接进行null返回
     */
    private static UserAgentMatcher parse( JSONObject data){
    	UserAgentMatcher matcher = new UserAgentMatcher();
		try {
			// The expected shape is {"uas": [{"ua": "...", "us": [{"u": "..."}]}]}; a missing uas
			// array, or any entry lacking ua or us, throws and discards the whole matcher.
			JSONArray array = data.getJSONArray("uas");
			int count = array.length();
			for( int i = 0; i < count; i++ ){
				JSONObject entry = array.getJSONObject( i );
				if( entry != null ){
					String userAgent = entry.getString("ua");
					// Entries whose user agent is empty, or whose fragment list ends up empty, are
					// skipped without failing.
					if( TextUtils.isEmpty(userAgent)){
						continue;
					}
					List<String> urls = parseUrls( entry.getJSONArray("us") );
			    	if( urls == null || urls.size() <= 0 ){
			    		continue;
			    	}
			    	UaRule rule = new UaRule();
			    	rule.userAgent = userAgent;
			    	rule.urls = urls;
			    	matcher.addRule( rule );
				}
			}
		} catch (JSONException e) {
			matcher = null;
			e.printStackTrace();
		}
		return matcher;
    }
    
    private static List<String> parseUrls( JSONArray array ){
    	if( array == null ){
    		return null;
    	}
    	List<String> urlList = new ArrayList<String>();
    	for( int i = 0; i < array.length(); i++ ){
    		// Each fragment is parsed on its own, so a malformed element is skipped while the
    		// others are kept.
    		try {
				JSONObject data = array.getJSONObject( i );
				if( data != null ){
					String url = data.getString("u");
					if( !TextUtils.isEmpty(url) ){
						urlList.add( url );
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return urlList;
    }
    
    private static final class UaRule{
    	
    	/** UA */
    	public String userAgent;
    	
    	/** 命中这些url后对应UA进行设置 */
    	public List<String> urls;
    	
    	/**
    	 * Starts with an empty user agent and an empty fragment list, so matchUserAgent can read
    	 * urls without a null check.
    	 */
    	public UaRule(){
    		this.userAgent = "";
    		this.urls = new ArrayList<String>();
    	}
    }
}

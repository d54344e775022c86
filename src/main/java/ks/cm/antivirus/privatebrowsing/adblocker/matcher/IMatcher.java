package ks.cm.antivirus.privatebrowsing.adblocker.matcher;

import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;

/*
 * Defines the interface for matching capabilities.
 */
public interface IMatcher {
    /*
     * Re-initialize matcher's caches
     */
    void clear();
    
    /*
     * Adds a pattern to the matcher
     */
	void add(Filter filter);
    
	/*
	 * Look up URL in the index of patterns. Returns matched pattern.
	 */
	public Filter match(String location, String contentType, String documentHost, Boolean thirdParty, String sitekey);
}

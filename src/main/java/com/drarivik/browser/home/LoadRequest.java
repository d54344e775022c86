/*
 * A mutable holder: each constructor sets either the DataType or the string key and leaves the
 * other null, and callers then fill in value, result, prefilled flag, label and extra through
 * setters.
 */
package com.drarivik.browser.home;

/**
 * Holds one home-data load, identified by either a DataType or a string key, plus the value, the
 * result and the prefilled flag.
 */
public class LoadRequest<Result> {
    private HomeDataManager.DataType type = null;
    private String key = null;
    private String value = null;
    private boolean prefilled = false;

    /**
     * Typed by the class parameter Result and stays null until setResult is called.
     */
    private Result result = null;
    private Object extra;
    private String label;
    
    /**
     * The key stays null for requests built this way, so getKey returns null.
     */
    public LoadRequest(HomeDataManager.DataType type) {
        this.type = type;
    }

    /**
     * The type stays null for requests built this way, so getType returns null.
     */
    public LoadRequest(String key) {
        this.key = key;
    }
    
    public void setLabel(String label){
    	this.label = label;
    }

    public HomeDataManager.DataType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public boolean isPrefilled() {
        return prefilled;
    }

    public void setPrefilled(boolean prefilled) {
        this.prefilled = prefilled;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}

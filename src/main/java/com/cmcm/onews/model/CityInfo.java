package com.cmcm.onews.model;

/**
 * The city that a news response was localised for.
 */
public class CityInfo {
    private String cityId;
    private String cityName;

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}

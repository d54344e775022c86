package com.cmcm.cmadsdk.adsdk.utils;

import com.cmcm.cmadsdk.adsdk.AdReport;

import java.util.Map;

/**
 * Receives the SDK's ad events with their parameters.
 */
public interface ReportProxy {

    void report(AdReport.Event event, Map<String, String> params);
}

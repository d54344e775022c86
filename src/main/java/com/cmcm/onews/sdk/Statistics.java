package com.cmcm.onews.sdk;

/**
 * The SDK's statistics handler, handed out by NewsSdk.getStatistics.
 */
public class Statistics {
}

/*
 * Holds only an empty nested callback interface with no members.
 */
package com.cmcm.onews.ui.push;

public class NotificationHelper {

    public interface INotificationCallback {
    }
}

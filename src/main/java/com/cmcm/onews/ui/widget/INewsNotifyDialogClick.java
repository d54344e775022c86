/*
 * Declares an interface with no methods.
 */
package com.cmcm.onews.ui.widget;

public interface INewsNotifyDialogClick {
}

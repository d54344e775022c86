/*
 * Lets a host handle lost network; returning true means handled.
 */
package com.cmcm.onews.ui;

public interface NewsOnePageListener {

    public boolean handleNoNetwork();

}

/*
 * Lets the dial screen switch the main tab bar between its usual tabs and a call panel while a
 * number is typed.
 */
package com.zalteza.android.view;

/**
 * Implemented by the main tab: its tab bar follows the dial and contact keypads.
 */
public interface TabVisibilityListener {
    /** true shows the call panel in place of the other tabs, false restores them. */
    void setCallMode(boolean isInCallMode);

    void setAllTabsHidden(boolean isHidden);
}

/*
 * Callbacks a host activity receives when the top menu opens and closes.
 */
package com.priredor.dialog;

public interface WTMenuViewListener {
    void onMenuOpen();
    void onMenuClose();
}

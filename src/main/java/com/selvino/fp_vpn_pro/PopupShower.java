package com.selvino.fp_vpn_pro;

/**
 * Shows a popup when invoked on the main thread.
 */
public interface PopupShower {
    void invoke();
}

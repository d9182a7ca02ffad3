package com.selvino.fp_vpn_pro;

/**
 * Kind of a stored profile: FP_VPN is built from the account and its server tweaks (stored as
 * type 0), PERSONAL is a configuration the user typed or imported (stored as type 1).
 */
public enum AccountType {
    FP_VPN,
    PERSONAL
}

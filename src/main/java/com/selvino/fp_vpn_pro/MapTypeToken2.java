package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * A subclass is used so the generic Map type survives erasure for Gson.
 */
public final class MapTypeToken2 extends TypeToken<Map<String, ? extends Object>> {
}

package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * This subclass keeps the Map<String, ? extends Object> type for Gson at runtime, which generic
 * erasure would otherwise lose.
 */
public final class MapStringObjectTypeToken extends TypeToken<Map<String, ? extends Object>> {
}

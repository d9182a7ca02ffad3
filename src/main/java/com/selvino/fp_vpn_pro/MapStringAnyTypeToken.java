package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Captures the same map type as MapStringObjectTypeToken, for Gson to read string-keyed maps.
 */
public final class MapStringAnyTypeToken extends TypeToken<Map<String, ? extends Object>> {
}

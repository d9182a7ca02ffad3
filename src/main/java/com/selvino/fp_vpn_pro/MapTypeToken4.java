package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token for a JSON object read as a map with string keys and values of any type.
 */
public final class MapTypeToken4 extends TypeToken<Map<String, ? extends Object>> {
}

package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * The anonymous subclass keeps the generic type Map<String, ?> at runtime so Gson can read it,
 * since erasure would otherwise lose it.
 */
public final class StringMapTypeToken extends TypeToken<Map<String, ? extends Object>> {
}

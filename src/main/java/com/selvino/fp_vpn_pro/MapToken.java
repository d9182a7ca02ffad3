package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Captures the full generic map type so Gson can deserialize into it despite type erasure.
 */
public final class MapToken extends TypeToken<Map<String, ? extends Object>> {}

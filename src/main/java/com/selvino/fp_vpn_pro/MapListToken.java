package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Captures the full generic list-of-maps type so Gson can deserialize into it despite type
 * erasure.
 */
public final class MapListToken extends TypeToken<List<? extends Map<String, ? extends Object>>> {}

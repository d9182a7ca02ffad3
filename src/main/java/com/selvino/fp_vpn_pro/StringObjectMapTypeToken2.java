package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** Gson type token for a map with string keys. */
public final class StringObjectMapTypeToken2 extends TypeToken<Map<String, ? extends Object>> {}

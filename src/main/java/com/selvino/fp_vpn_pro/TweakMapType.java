package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type token for reading a single tweak as a string-keyed map. Values keep Gson's generic
 * types, so a number such as use_sni comes back as a Double.
 */
public final class TweakMapType extends TypeToken<Map<String, ? extends Object>> {
}

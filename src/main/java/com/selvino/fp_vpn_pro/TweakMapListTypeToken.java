/*
 * Gives Gson the full List of string-keyed Map type for tweak JSON.
 */
package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public final class TweakMapListTypeToken extends TypeToken<List<? extends Map<String, ? extends Object>>> {
}

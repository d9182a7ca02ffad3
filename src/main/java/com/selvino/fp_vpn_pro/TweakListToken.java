package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Named subclass so Gson can read the generic list type despite erasure.
 */
public final class TweakListToken extends TypeToken<List<? extends Map<String, ? extends Object>>> {
}

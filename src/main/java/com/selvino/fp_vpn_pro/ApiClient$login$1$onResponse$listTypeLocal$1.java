/*
 * Gson type token for a mutable ArrayList of maps, so the local tweaks' iterator supports remove.
 */
package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

public final class ApiClient$login$1$onResponse$listTypeLocal$1 extends TypeToken<ArrayList<Map<String, ? extends Object>>> {
}

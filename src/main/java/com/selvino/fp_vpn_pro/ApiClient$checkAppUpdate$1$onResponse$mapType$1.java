/*
 * Gson type token capturing Map<String, Object> for the update-check response body.
 */
package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class ApiClient$checkAppUpdate$1$onResponse$mapType$1 extends TypeToken<Map<String, ? extends Object>> {
}

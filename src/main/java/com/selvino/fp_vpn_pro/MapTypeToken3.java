package com.selvino.fp_vpn_pro;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class MapTypeToken3 extends TypeToken<Map<String, ? extends Object>> {
}

/*
 * Handles the HTTP response that carries a tweak list. On OkHttp's callback thread the body is
 * parsed with Gson into a List, using the Type given at construction. That list, with the prefs,
 * key, results, input, pending list and adapter, goes to a TweakLoader run on the UI thread.
 * Failures, non-success responses and unparsable bodies all end without any visible effect.
 */
package com.selvino.fp_vpn_pro;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class TweakListCallback implements Callback {
   public final Type type;
   public final MainActivity activity;
   public final SharedPreferences prefs;
   public final String key;
   public final ArrayList results;
   public final EditText input;
   public final ArrayList pendingList;
   public final TweakAdapter listener;

   public TweakListCallback(
      Type type,
      MainActivity activity,
      SharedPreferences prefs,
      String key,
      ArrayList results,
      EditText input,
      ArrayList pendingList,
      TweakAdapter listener
   ) {
      this.type = type;
      this.activity = activity;
      this.prefs = prefs;
      this.key = key;
      this.results = results;
      this.input = input;
      this.pendingList = pendingList;
      this.listener = listener;
   }

   @Override
   public final void onFailure(Call call, IOException e) {
      // Network failures are ignored: nothing is shown, logged or retried.
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(e, "e");
   }

   @Override
   public final void onResponse(Call call, Response response) throws IOException {
      Intrinsics.checkNotNullParameter(call, "call");
      Intrinsics.checkNotNullParameter(response, "response");
      // The body is read only for a successful response. Otherwise the response is dropped without
      // any message.
      if (response.isSuccessful()) {
         ResponseBody responseBody = response.body();
         // A missing body becomes "", and Gson parses that to null. The not-null check then
         // throws, and the catch below drops the response.
         String body = responseBody != null ? responseBody.string() : "";

         try {
            Object parsed = new Gson().fromJson(body, this.type);
            Intrinsics.checkNotNullExpressionValue(parsed, "fromJson(...)");
            List tweaks = (List) parsed;
            this.activity
               .runOnUiThread(
                  new TweakLoader(this.prefs, this.type, this.activity, tweaks, this.key, this.results, this.input, this.pendingList, this.listener)
               );
         } catch (Exception e) {
            // Malformed responses are ignored
         }
      }
      // Reached both after a non-success status and after the body has been handled.
      response.close();
   }
}

/*
 * Checks DNS resolvers on a worker thread and posts text results back to the activity's UI thread,
 * using one of three modes set by whichever constructor built the task. Each mode casts the
 * untyped payload and input fields to its own types and pings resolvers through
 * NetworkToolsHelper.pingDnsResolver. It reads the shared scanState flag before each check, so a
 * stop set elsewhere ends the loop early. The final UI task gets the button, output and flag so it
 * can restore the screen once the work ends.
 */
package com.selvino.fp_vpn_pro;

import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** Tests DNS resolvers off the UI thread; mode 0 checks the network's resolvers, 1 scans a list, 2 checks a single one. */
public final class DnsCheckTask implements Runnable {
    /**
     * Holds the local IP text in mode 0, the growing report builder in mode 1 and the single
     * resolver address in mode 2.
     */
    public final Object payload;
    public final MainActivity activity;
    /**
     * Shared stop flag: the loops continue only while element is true, and this class only reads
     * it.
     */
    public final Ref.BooleanRef scanState;
    public final Button button;
    public final TextView output;
    /**
     * Holds the resolver list in modes 0 and 1 and the raw input string in mode 2.
     */
    public final Object input;
    public final ScrollView scrollView;
    public final int mode;


    public DnsCheckTask(List resolvers, Ref.BooleanRef scanState, StringBuilder report, MainActivity mainActivity, TextView output, ScrollView scrollView, Button button) {
this.mode = 1;
this.input = resolvers;
        this.scanState = scanState;
        this.payload = report;
        this.activity = mainActivity;
        this.output = output;
        this.scrollView = scrollView;
        this.button = button;
    }


    public DnsCheckTask(ArrayList resolvers, Ref.BooleanRef scanState, String localIp, MainActivity mainActivity, Button button, TextView output, ScrollView scrollView) {
this.mode = 0;
this.input = resolvers;
        this.scanState = scanState;
        this.payload = localIp;
        this.activity = mainActivity;
        this.button = button;
        this.output = output;
        this.scrollView = scrollView;
    }


    public DnsCheckTask(String dnsAddress, MainActivity mainActivity, Ref.BooleanRef scanState, Button button, TextView output, String inputValue, ScrollView scrollView) {
this.mode = 2;
this.payload = dnsAddress;
        this.activity = mainActivity;
        this.scanState = scanState;
        this.button = button;
        this.output = output;
        this.input = inputValue;
        this.scrollView = scrollView;
    }


    @Override
    public final void run() {
// Mode 2 does one check and mode 1 scans a list; mode 0, and any other value, falls to the default
// branch for network resolvers.
switch (this.mode) {
case 2: {
String dnsAddress = (String) this.payload;
String inputValue = (String) this.input;

// A single resolver is checked with 3000 as the first argument, where the list scan passes 1500
// per entry and the network branch passes 2500.
boolean reachable = NetworkToolsHelper.pingDnsResolver(3000, dnsAddress);
this.activity.runOnUiThread(new DnsTestResultUpdater(this.scanState, this.button, reachable, this.output, dnsAddress, inputValue, this.scrollView));
return;

}

case 1: {
List resolvers = (List) this.input;
StringBuilder report = (StringBuilder) this.payload;
int resolverCount = resolvers.size();
Iterator iterator = resolvers.iterator();
int activeCount = 0;
while (iterator.hasNext()) {
String resolver = (String) iterator.next();
// The flag is read after taking the next entry but before pinging it, so a stop skips every
// remaining entry and leaves it out of the report.
if (!this.scanState.element) {
    break;
}
if (NetworkToolsHelper.pingDnsResolver(1500, resolver)) {
    activeCount++;
    report.append("✅ " + resolver + " : ACTIF / Tunneling OK\n");
} else {
    report.append("❌ " + resolver + " : Bloqué / Inaccessible\n");
}
// The whole report, not just the new line, is posted after each resolver, so the output view
// always shows all text so far.
String progress = report.toString();
Intrinsics.checkNotNullExpressionValue(progress, "toString(...)");
this.activity.runOnUiThread(new UiStepTask( this.output, progress, this.scrollView, 4 ));

}
// The flag decides the wording, not how many entries were checked: for 10 resolvers with 3 active,
// a finished scan reads 3 / 10, while a stopped one reports only the 3.
if (this.scanState.element) {
    report.append("\n🎉 Scan terminé: " + activeCount + " / " + resolverCount + " résolveurs autorisent le tunneling DNS sur ce réseau.");
} else {
    report.append("\n🛑 Scan interrompu par l'utilisateur (" + activeCount + " résolveurs actifs trouvés).");
}
String summary = report.toString();
Intrinsics.checkNotNullExpressionValue(summary, "toString(...)");
// This last post hands back the button and flag so the UI can leave the scanning state.
this.activity.runOnUiThread(new ResultDeliveryTask(this.scanState, this.button, this.output, summary));
return;

}

default: {
ArrayList resolvers = (ArrayList) this.input;

ArrayList results = new ArrayList();
int index = 0;
int activeCount = 0;
for (Object item : resolvers) {
    // index is raised before the stop check, so result lines are numbered from 1 in list order,
    // e.g. DNS 1 and DNS 2 for two resolvers.
    index++;
    String resolver = (String) item;
    if (!this.scanState.element) {
        break;
    }
    boolean reachable = NetworkToolsHelper.pingDnsResolver(2500, resolver);
    if (reachable) {
        activeCount = 1 + activeCount;
        results.add("✅ DNS " + index + " (" + resolver + ") : ACTIF / Tunneling OK");
    } else {
        results.add("❌ DNS " + index + " (" + resolver + ") : Bloqué / Inaccessible");
    }
}
// The header lists every resolver, including any left unchecked after a stop.
String resolverList = CollectionsKt.joinToString(resolvers, ", ", "", "", -1, "...", null);
String resultLines = CollectionsKt.joinToString(results, "\n", "", "", -1, "...", null);
String localIp = (String) this.payload;
// A stop outranks the counts; otherwise one active resolver is enough for success, and an empty
// list, with no checks run, gives the failure text.
String status = !this.scanState.element ? "\n\n🛑 Test DNS interrompu." : activeCount > 0 ? "\n\nSuccess ✅ Le tunneling DNS est compatible sur votre réseau !" : "\n\nFailed ❌ Aucun des DNS de votre réseau ne répond au tunneling DNSTT. Veuillez essayer un résolveur public.";
String message = "Local IP: " + localIp + "\nDNS Réseau détecté(s): " + resolverList + "\n\n" + resultLines + status;
this.activity.runOnUiThread(new BackgroundTask(this.scanState, this.button, this.output, message, this.scrollView));
return;

}

}
}
}

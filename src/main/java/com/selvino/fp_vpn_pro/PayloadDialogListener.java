/*
 * Builds a text HTTP request template from the dialog's controls when its button is clicked. The
 * template holds a request line for the chosen method, a Host line, and optional header lines, one
 * for each checked box. Each line ends with the [crlf] placeholder rather than real line breaks.
 * The result is written into the output field, and a short confirmation toast is shown.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import util.TextHelper;

public final class PayloadDialogListener implements DialogInterface.OnClickListener
{
    public final Spinner methodSpinner;
    public final EditText hostInput;
    public final CheckBox userAgentBox;
    public final CheckBox keepAliveBox;
    public final CheckBox onlineHostBox;
    public final CheckBox forwardHostBox;
    public final CheckBox refererBox;
    public final CheckBox forwardedForBox;
    public final CheckBox upgradeBox;
    public final EditText outputText;
    public final MainActivity activity;

    public PayloadDialogListener(Spinner methodSpinner, EditText hostInput, CheckBox userAgentBox, CheckBox keepAliveBox, 
                                 CheckBox onlineHostBox, CheckBox forwardHostBox, CheckBox refererBox, 
                                 CheckBox forwardedForBox, CheckBox upgradeBox, EditText outputText, 
                                 MainActivity activity)
    {
        super();
        this.methodSpinner = methodSpinner;
        this.hostInput = hostInput;
        this.userAgentBox = userAgentBox;
        this.keepAliveBox = keepAliveBox;
        this.onlineHostBox = onlineHostBox;
        this.forwardHostBox = forwardHostBox;
        this.refererBox = refererBox;
        this.forwardedForBox = forwardedForBox;
        this.upgradeBox = upgradeBox;
        this.outputText = outputText;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The spinner's selected item text is used as the request method exactly as shown.
        String method = methodSpinner.getSelectedItem().toString();
        String rawHost = TextHelper.textOf(hostInput);
        // An empty host field becomes the literal [host] placeholder, so each header that uses the
        // host still gets a value; empty input gives "Host: [host][crlf]".
        String host = (rawHost.length() == 0) ? "[host]" : rawHost;
        
        final StringBuilder sb = new StringBuilder();

        // CONNECT gets a [host_port] target instead of the path "/", giving "CONNECT [host_port]
        // HTTP/1.1[crlf]"; any other method, say GET, gives "GET / HTTP/1.1[crlf]".
        if (Intrinsics.areEqual(method, "CONNECT")) {
            sb.append("CONNECT [host_port] HTTP/1.1[crlf]");
        } else {
            sb.append(method);
            sb.append(" / HTTP/1.1[crlf]");
        }

        sb.append("Host: ");
        sb.append(host);
        sb.append("[crlf]");

        // Header lines follow this fixed order, whatever order the boxes were checked in. With
        // host h.test and only keep-alive checked, the final text is "GET / HTTP/1.1[crlf]Host:
        // h.test[crlf]Connection: keep-alive[crlf][crlf]".
        if (userAgentBox.isChecked()) {
            sb.append("User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/92.0.4515.131 Safari/537.36[crlf]");
        }
        
        if (keepAliveBox.isChecked()) {
            sb.append("Connection: keep-alive[crlf]");
        }
        
        if (onlineHostBox.isChecked()) {
            sb.append("X-Online-Host: ");
            sb.append(host);
            sb.append("[crlf]");
        }
        
        if (forwardHostBox.isChecked()) {
            sb.append("X-Forward-Host: ");
            sb.append(host);
            sb.append("[crlf]");
        }
        
        if (refererBox.isChecked()) {
            sb.append("Referer: http://");
            sb.append(host);
            sb.append("/[crlf]");
        }
        
        if (forwardedForBox.isChecked()) {
            sb.append("X-Forwarded-For: ");
            sb.append(host);
            sb.append("[crlf]");
        }
        
        // The upgrade option adds two lines at once, so with keep-alive also checked the template
        // holds two Connection lines.
        if (upgradeBox.isChecked()) {
            sb.append("Upgrade: websocket[crlf]Connection: Upgrade[crlf]");
        }
        
        // A final [crlf] after the last header marks the empty line that ends the header block.
        sb.append("[crlf]");
        
        outputText.setText(sb.toString());
        activity.showToast(Toast.LENGTH_SHORT, "Payload g\u00e9n\u00e9r\u00e9 !");
    }
}

/*
 * A dialog button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.selvino.fp_vpn_pro;

import android.content.DialogInterface;

public final class DialogDismissListener implements android.content.DialogInterface.OnClickListener {
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}

package com.hf.uniplugin_nfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * This dialog tells the user that the phone has no NFC. Its button closes it.
 */
public class ErrorDialog extends AlertDialog {

    public ErrorDialog(Context context) {
        super(context);
        setMessage(context.getString(R.string.nfc_not_support));
        setButton(BUTTON_POSITIVE, context.getString(R.string.nfc_confirm), (DialogInterface.OnClickListener) null);
    }
}

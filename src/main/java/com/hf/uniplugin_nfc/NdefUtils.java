package com.hf.uniplugin_nfc;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;
import android.util.Log;

/**
 * NDEF 读写工具类
 */
public class NdefUtils {

    private static final String TAG = "NdefUtils";

    /**
     * The payload of the first record of the NDEF message that the tag's intent carries, as
     * upper-case hex; empty when the tag holds none.
     */
    public static String read(Intent intent) {
        Parcelable[] messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages == null || messages.length == 0) {
            return "";
        }
        NdefMessage message = (NdefMessage) messages[0];
        return ByteUtils.byteArrToHexString(message.getRecords()[0].getPayload());
    }

    /**
     * Writes the message through Ndef, or formats an unformatted tag with it. True on success.
     */
    public static boolean write(NdefMessage message, Tag tag) {
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                try {
                    ndef.writeNdefMessage(message);
                } finally {
                    ndef.close();
                }
                return true;
            }
            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable != null) {
                formatable.connect();
                try {
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
                return true;
            }
        } catch (Exception e) {
            Log.i(TAG, "write fail:" + e);
        }
        return false;
    }
}

package com.hf.uniplugin_nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;

/**
 * NFC 工具类: one per process. It tells whether the phone has NFC and whether it is on, opens the
 * system NFC settings, and sends tapped tags to the resumed activity (foreground dispatch).
 */
public class NfcHelper {

    private static NfcHelper instance;

    private final Context context;
    private final NfcAdapter nfcAdapter;

    private NfcHelper(Context context) {
        this.context = context;
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    public static synchronized NfcHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NfcHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 手机是否有NFC
     */
    public boolean isSupport() {
        return nfcAdapter != null;
    }

    /**
     * NFC是否已打开
     */
    public boolean isEnable() {
        return nfcAdapter != null && nfcAdapter.isEnabled();
    }

    /**
     * 打开系统NFC设置
     */
    public void openNfc() {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Tapped tags go to the activity's onNewIntent while it is resumed. The pending intent is
     * mutable, so the system can add the tag to it.
     */
    public void enable(Activity activity) {
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public void disable(Activity activity) {
        nfcAdapter.disableForegroundDispatch(activity);
    }
}

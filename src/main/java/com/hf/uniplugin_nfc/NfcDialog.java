/*
 * Centred dialog activity that asks the user to turn NFC on and reports back once it is on.
 * Confirm calls NfcHelper.openNfc. Each onResume, including the first one right after onCreate and
 * any later return to this screen, checks isEnable. If NFC is on, it returns RESULT_OK with status
 * 0 and closes, and HFNFCModule answers by opening NFCActivity. Cancel closes without a result, so
 * the caller sees RESULT_CANCELED.
 */
package com.hf.uniplugin_nfc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NfcDialog extends Activity {

    private static final String TAG = "NfcDialog";

    private NfcHelper nfcHelper;
    private int nfcAction;
    private String hexData;
    private int requestCode;
    private BroadcastReceiver nfcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "action:" + intent.getAction());
            if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);
                Log.i(TAG, "state:" + state);
            }
        }
    };

    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, NfcDialog.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A fixed width of 260 dp, converted to pixels for this screen.
        lp.width = UiUtils.dipToPx(this, 260.0F);
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        setContentView(R.layout.dialog_nfc);

        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.confirmBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nfcHelper is assigned later in onCreate, but clicks are delivered only after
                // onCreate returns.
                nfcHelper.openNfc();
            }
        });
        register();
        nfcHelper = NfcHelper.getInstance(this);
        initData();
    }

    /**
     * start passes no extras, so these fields take their defaults: ACTION_READ, null and 1.
     */
    private void initData() {
        nfcAction = getIntent().getIntExtra(NFCActivity.PARAM_ACTION, NFCActivity.ACTION_READ);
        hexData = getIntent().getStringExtra(NFCActivity.PARAM_DATA);
        requestCode = getIntent().getIntExtra(NFCActivity.PARAM_RC, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If NFC is already on at the first resume, the dialog closes at once with status 0.
        if (nfcHelper.isEnable()) {
            Intent data = new Intent();
            data.putExtra("status", 0);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with register in onCreate.
        unRegister();
    }

    private void register() {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        registerReceiver(nfcReceiver, filter);
    }

    private void unRegister() {
        unregisterReceiver(nfcReceiver);
    }
}

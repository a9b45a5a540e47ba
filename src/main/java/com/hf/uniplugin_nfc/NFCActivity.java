/*
 * Bottom-sheet activity that waits for a tag and then either reads its NDEF text or writes a text
 * record to an NfcV tag block by block. It then shows a success or fail state and hands a code
 * plus data or an error back through setResult. The action and hex data come from the launching
 * intent built by toActivity, and discovered tags arrive through onNewIntent, which dispatches on
 * that action. NfcHelper is enabled in onResume and disabled in onPause. Writes run on a
 * single-thread executor and post their UI update and finish back through the main-thread handler.
 */
package com.hf.uniplugin_nfc;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NFCActivity extends AppCompatActivity {

    private static final String TAG = "NFCActivity";

    /**
     * Values carried in PARAM_ACTION; HFNFCModule passes them in through toActivity.
     */
    public static final int ACTION_READ = 0;
    public static final int ACTION_WRITE = 1;

    /**
     * Result codes sent in PARAM_CODE and forwarded unchanged as statusCode by HFNFCModule.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = 1;

    /**
     * Extra keys shared with HFNFCModule and NfcDialog; renaming one here breaks the other side
     * without any error.
     */
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_ERROR = "error";
    public static final String PARAM_RC = "request_code";
    public static final String PARAM_LANGUAGE = "language";
    public static final int LANGUAGE_ZN = 1;//中文
    public static final int LANGUAGE_EN = 2;//英文

    private NfcHelper nfcHelper;
    private int action;
    private String hexData;
    private View scanLayout;
    private View stateLayout;
    private ImageView stateIv;
    private TextView stateTv;
    /**
     * Filled by readDataByNdef with the total length, the record length and the payload. This
     * gives the header layout that writeData builds, so the payload text starts at char 26, where
     * writeData looks for it.
     */
    private String holder = "E140400003%sD101%s54%s";
    /**
     * A single worker thread, so tag writes run one at a time, in order and off the main thread.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();
    private Handler handler;
    /**
     * Only logs adapter state changes; nothing else reacts to them.
     */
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. Together with the attributes below, it makes a
        // full-width window anchored to the bottom of the screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        setContentView(R.layout.activity_nfc);
        // Created before any tag intent can arrive; the worker uses it to get back to the main
        // thread.
        handler = new Handler(Looper.getMainLooper());
        scanLayout = findViewById(R.id.scanLayout);
        stateLayout = findViewById(R.id.stateLayout);
        stateIv = findViewById(R.id.stateIv);
        stateTv = findViewById(R.id.stateTv);
        // Paired with unRegister in onDestroy.
        register();
        nfcHelper = NfcHelper.getInstance(this);
        findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initParam();
    }

    private void register() {
        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
        registerReceiver(nfcReceiver, filter);
    }

    private void unRegister() {
        unregisterReceiver(nfcReceiver);
    }

    private void initParam() {
        // A missing action defaults to a read, and hexData may be null.
        action = getIntent().getIntExtra(PARAM_ACTION, ACTION_READ);
        hexData = getIntent().getStringExtra(PARAM_DATA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcHelper.enable(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfcHelper.disable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
        // Ends the tag I/O thread once any write still queued has run.
        service.shutdown();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent.getAction() != null) {
            Log.i(TAG, "action:" + intent.getAction());

            // Only the three discovery actions are handled, and an action value other than read or
            // write is ignored.
            if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
                if (action == ACTION_READ) {
                    readDataByNdef(intent);
                } else if (action == ACTION_WRITE) {
                    writeData(intent);
                }
            }
        }
    }

    /**
     * Runs on the main thread, unlike writeData, and finishes after a one-second delay so the
     * state stays visible.
     */
    private void readDataByNdef(Intent intent) {
        String hexStr = NdefUtils.read(intent);
        Intent data = new Intent();

        // A payload of fewer than 4 bytes (8 hex chars) has no byte 3 and is reported as a failure.
        if (!TextUtils.isEmpty(hexStr) && hexStr.length() >= 8) {
            // For example, 20 hex chars give a length of 10, written as "0a", and a total of 14,
            // written as "0e".
            int length = hexStr.length() / 2;
            String recordLengthHex = ByteUtils.decToHex(length);
            String VC_STRUC_TOTAL_HEX = ByteUtils.decToHex(length + 4);
            String Payload = hexStr;
            // Byte 3 of the payload (chars 6 to 7) is compared with 254, hex FE, the value
            // writeData checks at the same spot. Otherwise the payload from byte 3 on is turned
            // into plain chars, so "02656E414243" gives "02656EABC".
            int ext = ByteUtils.hexToDec(hexStr.substring(6, 8));
            if (ext != 254) {
                Payload = hexStr.substring(0, 6) + ByteUtils.hexToAscii(hexStr.substring(6));
            }
            showState(CODE_SUCCESS);
            data.putExtra(PARAM_CODE, CODE_SUCCESS);
            // For that example the result is "E1404000030aD1010654" followed by "02656EABC". Both
            // lengths count bytes of the hex before the text conversion.
            data.putExtra(PARAM_DATA, String.format(holder, VC_STRUC_TOTAL_HEX, recordLengthHex, Payload));
        } else {
            showState(CODE_FAIL);
            data.putExtra(PARAM_CODE, CODE_FAIL);
            data.putExtra(PARAM_ERROR, "read fail!");
        }
        // RESULT_OK is used for failures too, and the caller tells them apart by PARAM_CODE.
        setResult(Activity.RESULT_OK, data);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    @Deprecated
    private void writeDataByNdef(Intent intent) {
        if (TextUtils.isEmpty(hexData)) {
            return;
        }
        String data = hexData.substring(20, hexData.length());
        String Payload = data;
        int ext = ByteUtils.hexToDec(data.substring(6, 8));
        if (ext != 254) {
            Payload = data.substring(0, 6) + ByteUtils.asciiToHex(data.substring(6));
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        NdefRecord NR = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], ByteUtils.hexToByteArray(Payload));
        NdefMessage NM = new NdefMessage(new NdefRecord[]{NR});
        boolean success = NdefUtils.write(NM, tag);
        showState(success ? CODE_SUCCESS : CODE_FAIL);
        Intent result = new Intent();
        result.putExtra(PARAM_CODE, success ? CODE_SUCCESS : CODE_FAIL);
        result.putExtra(PARAM_ERROR, success ? "" : "write fail!");
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    private long time;

    @Deprecated
    private void readData(Intent intent) {
        time = System.currentTimeMillis();
        service.submit(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                NfcV nfcV = NfcV.get(tag);
                boolean success = false;
                try {
                    if (nfcV != null) {
                        nfcV.connect();
                        NfcVUtils nfcVUtils = new NfcVUtils(nfcV);

                        String readResult = nfcVUtils.readBlocks(0, nfcVUtils.getBlockNumber());
                        String lengthHex = readResult.substring(16, 18);
                        int length = ByteUtils.hexToDec(lengthHex);
                        String rightData = readResult.substring(0, (length + 10) * 2);
                        int ext = ByteUtils.hexToDec(rightData.substring(26, 28));
                        if (ext != 254) {
                            rightData = rightData.substring(0, 26) + ByteUtils.hexToAscii(rightData.substring(26));
                        }
                        success = true;
                        data.putExtra(PARAM_DATA, rightData);
                    } else {
                        data.putExtra(PARAM_ERROR, "read fail:" + getString(R.string.nfc_error_unrecognized));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    data.putExtra(PARAM_ERROR, "read fail:" + e);
                } finally {
                    try {
                        if (nfcV != null) {
                            nfcV.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    final int state = success ? CODE_SUCCESS : CODE_FAIL;
                    data.putExtra(PARAM_CODE, state);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showState(state);
                            setResult(Activity.RESULT_OK, data);
                            Log.i(TAG, "all time:" + (System.currentTimeMillis() - time));
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void writeData(final Intent intent) {
        // With no hex data nothing is written and no result is set, so the sheet stays open until
        // it is cancelled.
        if (TextUtils.isEmpty(hexData)) {
            return;
        }

        service.submit(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                // NfcV.get returns null for a tag without that technology, which ends as a failure
                // with no error text.
                NfcV nfcV = NfcV.get(tag);
                boolean success = false;
                try {
                    if (nfcV != null) {
                        nfcV.connect();
                        NfcVUtils nfcVUtils = new NfcVUtils(nfcV);

                        //处理负载字段的长度
                        //  先要转码成ascii码值
                        String payload;
                        // hexData is expected in the layout a read returns: chars 0 to 25 hold the
                        // header, the lengths and three prefix bytes, and all of these are rebuilt
                        // below. If chars 26 to 27 are not FE, the rest is text and is re-encoded
                        // with asciiToHex; otherwise it is already hex.
                        if (!"FE".equalsIgnoreCase(hexData.substring(26, 28))) {
                            payload = ByteUtils.asciiToHex(hexData.substring(26));
                        } else {
                            payload = hexData.substring(26, hexData.length());
                        }
                        // 负载长度包含状态字节和语言码 "02656E"
                        int payloadLength = (payload.length() + 6) / 2;
                        // For example, a payload "414243" gives (6 + 6) / 2 = 6, so the total is
                        // 10; these are written as "06" and "0a".
                        int VC_STRUC_TOTAL = payloadLength + 4;
                        // decToHex gives lowercase digits, which hexToByteArray accepts.
                        // payloadLength must stay at most 251 so both values fit in two digits; a
                        // longer payload shifts every later field.
                        String VC_STRUC_TOTAL_HEX = ByteUtils.decToHex(VC_STRUC_TOTAL);
                        String PayloadLengthHex = ByteUtils.decToHex(payloadLength);

                        StringBuilder stringBuilder = new StringBuilder();
                        //固定消息头
                        stringBuilder.append("E140400003");
                        //负载句子总长度
                        stringBuilder.append(VC_STRUC_TOTAL_HEX);
                        //融合描述判断、段信息和英文语句类型
                        stringBuilder.append("D101" + PayloadLengthHex + "5402656E");
                        //负载信息
                        stringBuilder.append(payload);
                        stringBuilder.append("FE");
                        // Traced: payload "414243" gives a string of 34 chars with remainder 2, so
                        // "00" is added, making 36 chars or 18 bytes.
                        int mod = stringBuilder.length() % 8;
                        if (mod > 0) {
                            stringBuilder.append(String.format("%0" + mod + "d", 0));
                        }

                        // Those 18 bytes become 5 blocks of 4, and the last one gets two zero
                        // bytes from splitArray. Blocks are written from index 0 in order, and
                        // writing stops at the first failure, which can leave a tag partly
                        // written.
                        byte[][] blocks = ByteUtils.splitArray(ByteUtils.hexToByteArray(stringBuilder.toString()), 4);
                        boolean writeResult = true;
                        for (int i = 0; i < blocks.length; i++) {
                            writeResult = nfcVUtils.writeBlock(i, blocks[i]);
                            if (!writeResult) {
                                break;
                            }
                        }
                        // writeResult holds the last attempt, which is false exactly when a block
                        // failed.
                        success = writeResult;
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    data.putExtra(PARAM_ERROR, e.toString());
                } finally {
                    try {
                        if (nfcV != null) {
                            nfcV.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final int state = success ? CODE_SUCCESS : CODE_FAIL;
                    data.putExtra(PARAM_CODE, state);
                    // Posted before the delayed finish, so the result is set before the activity
                    // closes and reaches HFNFCModule.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            showState(state);
                            setResult(Activity.RESULT_OK, data);
                        }
                    });
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        });
    }


    /**
     * Touches views, so it runs only on the main thread: either called from main-thread tag
     * handling or posted through the handler from worker code.
     */
    private void showState(int code) {
        scanLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.VISIBLE);
        if (code == CODE_SUCCESS) {
            stateIv.setImageResource(R.drawable.ic_success);
            stateTv.setText(action == ACTION_READ ? R.string.nfc_read_success : R.string.nfc_write_success);
        } else {
            stateIv.setImageResource(R.drawable.ic_fail);
            stateTv.setText(action == ACTION_READ ? R.string.nfc_read_fail : R.string.nfc_write_fail);
        }
    }

    //启动Activity
    public static void toActivity(Activity context, int requestCode, int action, String hexData) {
        // The result arrives in the caller's onActivityResult under requestCode, and hexData may
        // be null.
        Intent intent = new Intent(context, NFCActivity.class);
        intent.putExtra(PARAM_ACTION, action);
        intent.putExtra(PARAM_DATA, hexData);
        context.startActivityForResult(intent, requestCode);
    }
}

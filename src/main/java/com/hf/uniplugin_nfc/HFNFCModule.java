/*
 * Exposes read, write and log to uni-app JavaScript and bridges them to the NFC screens. read and
 * write save the JS callback and the pending request (request code, action, hex data) in fields
 * and apply the requested language. They then open NFCActivity when NFC is supported and on, open
 * NfcDialog when it is off, or show ErrorDialog when it is unsupported. onActivityResult turns
 * NFCActivity's result into a JSON string for the saved callback, and after NfcDialog reports NFC
 * on, it relaunches NFCActivity from the saved fields. Only one callback is held, so a second call
 * before the first result arrives replaces it.
 */
package com.hf.uniplugin_nfc;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

import org.json.JSONObject;

public class HFNFCModule extends UniModule {

    private static final String TAG = "HFNFCModule";

    private static final int RC_READ = 0;
    private static final int RC_WRITE = 1;
    private static final int RC_NFC = 2;

    /**
     * These fields carry the pending request across the NfcDialog round trip, so they must be set
     * before NfcDialog opens.
     */
    private int tempAction;
    private int tempRc;
    /**
     * Set only by write. read passes whatever the last write stored, which NFCActivity's read path
     * does not use.
     */
    private String tempHexData;

    private UniJSCallback callback;


    @UniJSMethod(uiThread = false)
    public void read(Map<String, Object> options, UniJSCallback callback) {
        this.callback = callback;
        try {
            // A missing language key makes the unboxing throw a NullPointerException, which is
            // caught and logged, so reading continues in the current language.
            int language = (Integer) options.get(NFCActivity.PARAM_LANGUAGE);
            LanguageUtil.updateLanguage(mUniSDKInstance.getContext(), language);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
        tempRc = RC_READ;
        tempAction = NFCActivity.ACTION_READ;

        if (NfcHelper.getInstance(mUniSDKInstance.getContext()).isSupport()) {
            if (NfcHelper.getInstance(mUniSDKInstance.getContext()).isEnable()) {
                // The instance's context is cast to Activity because startActivityForResult needs
                // one; the result comes back to onActivityResult under tempRc.
                NFCActivity.toActivity((Activity) mUniSDKInstance.getContext(), tempRc, tempAction, tempHexData);
            } else {
                NfcDialog.start((Activity) mUniSDKInstance.getContext(), RC_NFC);
            }
        } else {
            new ErrorDialog(mUniSDKInstance.getContext()).show();
        }
    }

    @UniJSMethod(uiThread = false)
    public void write(Map<String, Object> options, String hexData, UniJSCallback callback) {
        this.callback = callback;
        //传入要处理的数据
        tempHexData = hexData;
        try {
            // As in read, a missing or non-integer language is only logged, and the write goes on
            // with the current language.
            int language = (Integer) options.get(NFCActivity.PARAM_LANGUAGE);

            LanguageUtil.updateLanguage(mUniSDKInstance.getContext(), language);
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }


        tempRc = RC_WRITE;
        tempAction = NFCActivity.ACTION_WRITE;

        if (NfcHelper.getInstance(mUniSDKInstance.getContext()).isSupport()) {
            if (NfcHelper.getInstance(mUniSDKInstance.getContext()).isEnable()) {
                NFCActivity.toActivity((Activity) mUniSDKInstance.getContext(), tempRc, tempAction, tempHexData);
            } else {
                NfcDialog.start((Activity) mUniSDKInstance.getContext(), RC_NFC);
            }
        } else {
            new ErrorDialog(mUniSDKInstance.getContext()).show();
        }
    }


    @UniJSMethod(uiThread = false)
    public void log(String text) {
        Log.i(TAG, "receive from uni:" + text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing NFCActivity with its cancel button sets no result, so it returns RESULT_CANCELED
        // and the callback is not invoked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == RC_READ) {
                // The code defaults to CODE_FAIL when the extra is absent.
                int result = data.getIntExtra(NFCActivity.PARAM_CODE, NFCActivity.CODE_FAIL);
                // On failure NFCActivity sends no data extra, so hexStr is null and JSONObject.put
                // drops the key rather than storing null.
                String hexStr = data.getStringExtra(NFCActivity.PARAM_DATA);

                JSONObject returnObj = new JSONObject();
                try {
                    returnObj.put("statusCode", result);
                    // Read failures also send an empty message, so only statusCode tells them
                    // apart.
                    returnObj.put("message", "");
                    returnObj.put("hexStr", hexStr);
                    Log.i(TAG, returnObj.toString());
                    callback.invoke(returnObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == RC_WRITE) {
                int result = data.getIntExtra(NFCActivity.PARAM_CODE, NFCActivity.CODE_FAIL);
                String error = data.getStringExtra(NFCActivity.PARAM_ERROR);

                JSONObject returnObj = new JSONObject();
                try {
                    returnObj.put("statusCode", result);
                    // writeData sets an error only when it catches an exception, so on success the
                    // message key is left out.
                    returnObj.put("message", error);

                    Log.i(TAG, returnObj.toString());
                    callback.invoke(returnObj.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == RC_NFC) {
                // NfcDialog returns status 0 once NFC is on, and a missing extra counts as 1, so
                // nothing is launched. A dismissed dialog returns RESULT_CANCELED, which skips
                // this whole block and leaves the JS call without a reply.
                int status = data.getIntExtra("status", 1);
                if (status == 0) {
                    NFCActivity.toActivity((Activity) mUniSDKInstance.getContext(), tempRc, tempAction, tempHexData);
                }
            }
        }
    }
}

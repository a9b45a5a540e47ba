package com.hf.uniplugin_nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import standin.NfcTag;

/**
 * Plays, under Robolectric, the uni-app page that calls HFNFCModule and the runtime that loads it and
 * hands activity results back to the module's onActivityResult.
 */
public class UniPage {

    public final Activity activity;
    public final HFNFCModule module = new HFNFCModule();
    /** What the module handed to the page's callback, in order. */
    public final List<String> results = new ArrayList<>();
    public final UniJSCallback callback = data -> results.add(String.valueOf(data));
    private int requestCode;

    /** nfc: "on", "off" or "none" (the phone has no NFC). */
    public UniPage(String nfc) {
        // A new process: NfcHelper is made again for this application.
        ReflectionHelpers.setStaticField(NfcHelper.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, !"none".equals(nfc));
        setNfcEnabled("on".equals(nfc));
        activity = Robolectric.setupActivity(Activity.class);
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    public static Map<String, Object> options(Integer language) {
        Map<String, Object> options = new HashMap<>();
        options.put(NFCActivity.PARAM_LANGUAGE, language);
        return options;
    }

    /** Turns NFC on or off in the phone's settings. */
    public static void setNfcEnabled(boolean enabled) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        if (adapter != null) {
            shadowOf(adapter).setEnabled(enabled);
        }
    }

    /** The activity that the module started for a result, created and resumed; null when none was. */
    public <T extends Activity> ActivityController<T> started(Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        if (started == null || !new ComponentName(activity, type).equals(started.intent.getComponent())) {
            return null;
        }
        shadowOf(activity).getNextStartedActivityForResult();
        requestCode = started.requestCode;
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /**
     * Taps the tag on the panel that the module opened, lets the panel run until it finishes (or for
     * a few seconds), and hands its result back.
     */
    public ActivityController<NFCActivity> tapOnPanel(NfcTag tag) throws InterruptedException {
        ActivityController<NFCActivity> panel = started(NFCActivity.class);
        panel.newIntent(tag.tap());
        for (int i = 0; i < 50 && !panel.get().isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        handBack(panel);
        return panel;
    }

    /** Hands the result of a finished activity back to the module, as the runtime does. */
    public void handBack(ActivityController<? extends Activity> controller) {
        ShadowActivity shadow = shadowOf(controller.get());
        if (controller.get().isFinishing()) {
            module.onActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    /** The text of a view on the panel. */
    public static String text(ActivityController<NFCActivity> panel, int id) {
        return ((TextView) panel.get().findViewById(id)).getText().toString();
    }
}

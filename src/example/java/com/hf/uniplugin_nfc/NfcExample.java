package com.hf.uniplugin_nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.NfcTag;

/**
 * The start (an example, not a test): a uni-app page calls write, then read, then log on HFNFCModule,
 * with the NFC tag's stand-in tapped on the panel. Run it with the README's command; its inputs:
 * -Dhex=... (write's hexData), -Dlanguage=1|2, -Dnfc=on|off|none, -Dtext=... (log's text).
 */
@RunWith(RobolectricTestRunner.class)
public class NfcExample {

    private final String nfc = System.getProperty("nfc", "on");
    private final NfcTag tag = new NfcTag(64);

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        UniPage page = new UniPage(nfc);
        Map<String, Object> options = UniPage.options(Integer.getInteger("language", NFCActivity.LANGUAGE_EN));
        page.module.write(options, System.getProperty("hex", "E14040000300D101005402656EHello uni-app"), page.callback);
        answer(page, "write");
        page.module.read(options, page.callback);
        answer(page, "read");
        page.module.log(System.getProperty("text", "hello from the page"));
    }

    /** The user's and the runtime's part after the page's call. */
    private void answer(UniPage page, String call) throws InterruptedException {
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        if (error != null) {
            System.out.println(call + ": ErrorDialog says \"" + shadowOf(error).getMessage() + "\"");
            return;
        }
        ActivityController<NfcDialog> dialog = page.started(NfcDialog.class);
        if (dialog != null) {
            dialog.get().findViewById(R.id.confirmBtn).performClick();
            Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println(call + ": NfcDialog opened " + settings.getAction() + "; NFC turned on there");
            UniPage.setNfcEnabled(true);
            dialog.pause().resume();
            page.handBack(dialog);
        }
        ActivityController<NFCActivity> panel = page.tapOnPanel(tag);
        System.out.println(call + ": the panel (\"" + UniPage.text(panel, R.id.cancelBtn) + "\" button) showed \""
                + UniPage.text(panel, R.id.stateTv) + "\" once the tag was tapped");
        System.out.println(call + " callback: " + page.results.get(page.results.size() - 1));
    }
}

/*
 * Each test builds a fresh UniPage with NFC on, off or absent. It calls the module's write, read
 * or log with a callback that records every answer in order, then plays the user through UniPage.
 * started takes the activity the module opened for a result, tapOnPanel delivers a tag to the
 * panel and waits for it to finish, and handBack returns a finished activity's result to the
 * module. The assertions check the panel's state text, the dialogs shown and the recorded
 * callbacks.
 */
package com.hf.uniplugin_nfc;

import static com.hf.uniplugin_nfc.UniPage.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import standin.NfcTag;

/**
 * Tests HFNFCModule as a uni-app page and the runtime use it: one test for each thing a page can do.
 */
@RunWith(RobolectricTestRunner.class)
public class HFNFCModuleTest {

    @Test
    public void writeThenReadBackAText() throws Exception {
        UniPage page = new UniPage("on");
        // Sixteen blocks give 64 bytes, more than the 19 bytes this write lays out (13 header
        // bytes, 5 text bytes and FE).
        NfcTag tag = new NfcTag(16);
        page.module.write(UniPage.options(NFCActivity.LANGUAGE_EN), "E14040000300D101005402656EHello", page.callback);
        assertEquals("Write success", text(page.tapOnPanel(tag), R.id.stateTv));
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_EN), page.callback);
        assertEquals("Read success", text(page.tapOnPanel(tag), R.id.stateTv));
        // The write answers with statusCode 0 alone. The read returns the hex it found, with the
        // lengths filled in: 0c is 4 record-header bytes plus 8 payload bytes, and 08 is the
        // status byte, "en" and 5 text bytes. The text stays as text.
        assertEquals("[{\"statusCode\":0}, {\"statusCode\":0,\"message\":\"\",\"hexStr\":\"E1404000030cD101085402656EHello\"}]",
                page.results.toString());
    }

    @Test
    public void nfcOffGoesThroughNfcDialog() throws Exception {
        UniPage page = new UniPage("off");
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_EN), page.callback);
        // With NFC off, the module starts NfcDialog for a result instead of the panel.
        ActivityController<NfcDialog> dialog = page.started(NfcDialog.class);
        dialog.get().findViewById(R.id.confirmBtn).performClick();
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        UniPage.setNfcEnabled(true);
        // Pausing and resuming plays the user coming back from settings with NFC now on. handBack
        // passes the dialog's result only if the dialog has finished.
        dialog.pause().resume();
        page.handBack(dialog);
        page.tapOnPanel(new NfcTag(16));
        // The tag is blank, so the read fails: statusCode 1 with an empty message is the only
        // answer.
        assertEquals("[{\"statusCode\":1,\"message\":\"\"}]", page.results.toString());

        // Cancel closes the dialog and nothing goes on.
        UniPage.setNfcEnabled(false);
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_EN), page.callback);
        dialog = page.started(NfcDialog.class);
        dialog.get().findViewById(R.id.cancelBtn).performClick();
        page.handBack(dialog);
        // After cancel, no panel is started and no callback is added.
        assertNull(page.started(NFCActivity.class));
        assertEquals(1, page.results.size());
    }

    @Test
    public void noNfcShowsErrorDialog() {
        // "none" turns off FEATURE_NFC, so the module shows ErrorDialog and starts no activity.
        UniPage page = new UniPage("none");
        page.module.write(UniPage.options(NFCActivity.LANGUAGE_EN), "E14040000300D101005402656EHello", page.callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("This phone does not support NFC", shadowOf(dialog).getMessage());
        assertNull(shadowOf(page.activity).peekNextStartedActivityForResult());
    }

    @Test
    public void languageSetsThePanelTexts() throws Exception {
        UniPage page = new UniPage("on");
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_ZN), page.callback);
        // LANGUAGE_ZN switches the panel's texts to Chinese.
        assertEquals("取消", text(page.started(NFCActivity.class), R.id.cancelBtn));
        page.module.write(UniPage.options(NFCActivity.LANGUAGE_EN), "E14040000300D101005402656EHello", page.callback);
        assertEquals("Cancel", text(page.started(NFCActivity.class), R.id.cancelBtn));

        // Without a language, read and write go on in the current one, and write answers the page.
        page.module.read(new HashMap<>(), page.callback);
        assertEquals("Cancel", text(page.started(NFCActivity.class), R.id.cancelBtn));
        page.module.write(new HashMap<>(), "E14040000300D101005402656EHello", page.callback);
        assertEquals("Write success", text(page.tapOnPanel(new NfcTag(16)), R.id.stateTv));
        // The two reads' panels were never tapped, so only the write answered.
        assertEquals("[{\"statusCode\":0}]", page.results.toString());
    }

    @Test
    public void panelCancelGivesNoCallback() {
        UniPage page = new UniPage("on");
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_EN), page.callback);
        ActivityController<NFCActivity> panel = page.started(NFCActivity.class);
        panel.get().findViewById(R.id.cancelBtn).performClick();
        assertTrue(panel.get().isFinishing());
        // Cancel finishes the panel, yet the result handed back gives the page no callback.
        page.handBack(panel);
        assertTrue(page.results.isEmpty());
    }

    @Test
    public void logWritesTheText() {
        new HFNFCModule().log("hi");
        // The module logs the text with a fixed prefix under its own log tag.
        assertEquals("receive from uni:hi", ShadowLog.getLogsForTag("HFNFCModule").get(0).msg);
    }
}

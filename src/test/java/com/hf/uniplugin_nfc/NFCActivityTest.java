/*
 * Each test drives the module through a UniPage with NFC on and an in-memory NfcV tag. It then
 * checks the tag's raw memory byte for byte, the panel's state text and the recorded callbacks.
 * Each written layout starts with the 13-byte HEADER, whose two zero lengths write fills in. Then
 * come the data, as text bytes or, when they start with FE, as hex bytes, then an FE terminator,
 * then zeros up to the end of the last 4-byte block.
 */
package com.hf.uniplugin_nfc;

import static com.hf.uniplugin_nfc.UniPage.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.NfcTag;

/**
 * The rules that the panel's read and write rest on: the block layout that write puts on the tag, its
 * failures, and the text-or-hex rule at byte 13.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCActivityTest {

    /**
     * Capability container E1404000, NDEF TLV 03 with length 00, record header D1 01 00 54, then
     * status byte 02 and "en": 13 bytes in all.
     */
    private static final String HEADER = "E14040000300D101005402656E";

    /**
     * JUnit makes a new instance for each test, so each test has its own page and callback list.
     */
    private final UniPage page = new UniPage("on");

    private ActivityController<NFCActivity> write(String hexData, NfcTag tag) throws InterruptedException {
        page.module.write(UniPage.options(NFCActivity.LANGUAGE_EN), hexData, page.callback);
        return page.tapOnPanel(tag);
    }

    @Test
    public void writeLaysTheRecordOutInBlocksFromBlockZero() throws Exception {
        // Short text: lengths under 16 keep two hex digits; 16 bytes fill 4 blocks and block 4 keeps its data.
        NfcTag tag = new NfcTag(16);
        Arrays.fill(tag.memory, (byte) 0x77);
        // The payload 02 656E 4869 is 5 bytes and the TLV is 4 header bytes + 5 = 9. 13 + 2 + FE
        // makes 16 bytes, exactly 4 blocks.
        write(HEADER + "Hi", tag);
        assertArrayEquals(ByteUtils.hexToByteArray("E140400003" + "09" + "D10105" + "5402656E" + "4869FE" + "77"),
                Arrays.copyOf(tag.memory, 17));

        // Long text: 34 bytes, so the last of 9 blocks is filled up with zeros and block 9 keeps its data.
        Arrays.fill(tag.memory, (byte) 0x77);
        // Twenty letters give a payload of 23 (0x17) and a TLV of 27 (0x1B). 13 + 20 + FE makes 34
        // bytes, padded to 36, which is 9 blocks.
        write(HEADER + "ABCDEFGHIJKLMNOPQRST", tag);
        assertArrayEquals(ByteUtils.hexToByteArray("E140400003" + "1B" + "D10117" + "5402656E"
                        + "4142434445464748494A4B4C4D4E4F5051525354" + "FE000077777777"),
                Arrays.copyOf(tag.memory, 40));
        assertEquals("[{\"statusCode\":0}, {\"statusCode\":0}]", page.results.toString());
    }

    @Test
    public void writeFailsOnARefusedBlockOrATagThatIsNotNfcV() throws Exception {
        // Three blocks hold 12 bytes, so the tag refuses the write to block 3 with an error
        // answer. An NfcA tag has no NfcV at all. Both writes answer statusCode 1.
        assertEquals("Write fail", text(write(HEADER + "ABCDEFGHIJKLMNOPQRST", new NfcTag(3)), R.id.stateTv));
        assertEquals("Write fail", text(write(HEADER + "Hi", NfcTag.otherKind()), R.id.stateTv));
        assertEquals("[{\"statusCode\":1}, {\"statusCode\":1}]", page.results.toString());
    }

    @Test
    public void writeWithEmptyDataIgnoresTheTag() throws Exception {
        NfcTag tag = new NfcTag(16);
        ActivityController<NFCActivity> panel = write("", tag);
        // With empty data the panel never finishes, so tapOnPanel runs its whole wait loop and
        // hands nothing back.
        assertFalse(panel.get().isFinishing());
        assertArrayEquals(new byte[64], tag.memory);
        assertTrue(page.results.isEmpty());
    }

    @Test
    public void readOfABlankTagOrAShortPayloadFails() throws Exception {
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_EN), page.callback);
        // A blank tag's byte 0 is not E1, so the tap carries no NDEF message and the read fails.
        assertEquals("Read fail", text(page.tapOnPanel(new NfcTag(16)), R.id.stateTv));

        // A text record of 3 payload bytes (status byte and "en", no text).
        NfcTag tag = new NfcTag(16);
        // The TLV length 07 is the 4-byte record header plus those 3 payload bytes.
        System.arraycopy(ByteUtils.hexToByteArray("E140400003" + "07" + "D10103" + "5402656E" + "FE"), 0, tag.memory, 0, 12);
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_EN), page.callback);
        assertEquals("Read fail", text(page.tapOnPanel(tag), R.id.stateTv));
        assertEquals("[{\"statusCode\":1,\"message\":\"\"}, {\"statusCode\":1,\"message\":\"\"}]",
                page.results.toString());
    }

    @Test
    public void byte13FeKeepsThePayloadHexOnWriteAndRead() throws Exception {
        NfcTag tag = new NfcTag(16);
        // FE01A2 is written as three bytes: payload 6, TLV 0x0A, and 13 + 3 + FE makes 17 bytes,
        // padded to 20.
        write(HEADER + "FE01A2", tag);
        assertArrayEquals(ByteUtils.hexToByteArray("E140400003" + "0A" + "D10106" + "5402656E" + "FE01A2" + "FE000000"),
                Arrays.copyOf(tag.memory, 20));
        page.module.read(UniPage.options(NFCActivity.LANGUAGE_EN), page.callback);
        page.tapOnPanel(tag);
        // The read keeps FE01A2 as hex in hexStr. Index 1 skips the write's answer.
        assertEquals("{\"statusCode\":0,\"message\":\"\",\"hexStr\":\"E1404000030aD101065402656EFE01A2\"}",
                page.results.get(1));
    }
}

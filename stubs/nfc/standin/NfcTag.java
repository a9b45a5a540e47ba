// Stand-in for the NFC chip and a tag tapped on it (a device, which can't be had here): an in-memory
// ISO 15693 (NfcV) tag of 4-byte blocks. It answers, through the real android.nfc Tag and NfcV code,
// the requests that reach the chip, and gives the intent that the phone's NFC service delivers to the
// foreground activity when the tag is tapped.
package standin;

import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.util.Arrays;

public class NfcTag extends INfcTag.Default {

    private static final byte[] BLOCK_NOT_AVAILABLE = {0x01, 0x10};
    private static final byte[] NOT_SUPPORTED = {0x01, 0x01};

    private final int technology;
    private final byte[] id = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x04, (byte) 0xE0};
    /** The tag's memory, block 0 first; blank (all zero) when new. */
    public final byte[] memory;

    /** A blank NfcV tag of the given number of blocks. */
    public NfcTag(int blocks) {
        this(TagTechnology.NFC_V, blocks);
    }

    private NfcTag(int technology, int blocks) {
        this.technology = technology;
        this.memory = new byte[blocks * 4];
    }

    /** A tag of another kind (NfcA), which has no NfcV. */
    public static NfcTag otherKind() {
        return new NfcTag(TagTechnology.NFC_A, 0);
    }

    /** The intent that the phone delivers when the tag is tapped, with the NDEF message that its memory holds. */
    public Intent tap() {
        Bundle extras = new Bundle();
        extras.putByte(NfcV.EXTRA_RESP_FLAGS, (byte) 0);
        extras.putByte(NfcV.EXTRA_DSFID, (byte) 0);
        Tag tag = new Tag(id, new int[]{technology}, new Bundle[]{extras}, 1, 0L, this);
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag)
                .putExtra(NfcAdapter.EXTRA_ID, id);
        NdefMessage message = ndefMessage();
        if (message != null) {
            intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
        }
        return intent;
    }

    /** Capability container (E1) in block 0, then TLVs: 03 holds the message, FE ends them. */
    private NdefMessage ndefMessage() {
        if (memory.length < 8 || (memory[0] & 0xff) != 0xE1) {
            return null;
        }
        int i = 4;
        while (i + 1 < memory.length && (memory[i] & 0xff) != 0xFE) {
            int start = i + 2;
            int length = memory[i + 1] & 0xff;
            if (start + length > memory.length) {
                return null;
            }
            if (memory[i] == 0x03) {
                try {
                    return new NdefMessage(Arrays.copyOfRange(memory, start, start + length));
                } catch (FormatException e) {
                    return null;
                }
            }
            i = start + length;
        }
        return null;
    }

    @Override
    public boolean isTagUpToDate(long cookie) {
        return true;
    }

    @Override
    public int connect(int nativeHandle, int technology) {
        return 0;
    }

    @Override
    public TransceiveResult transceive(int nativeHandle, byte[] request, boolean raw) {
        // flags, command, the UID when addressed (flag 0x20), then the parameters
        int p = (request[0] & 0x20) != 0 ? 2 + id.length : 2;
        if (p > 2 && !Arrays.equals(Arrays.copyOfRange(request, 2, p), id)) {
            return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
        }
        return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(request[1], request, p));
    }

    private byte[] answer(byte command, byte[] request, int p) {
        int blocks = memory.length / 4;
        switch (command) {
            case 0x20: // read single block
                return read(request[p] & 0xff, 1);
            case 0x21: // write single block
                int block = request[p] & 0xff;
                if (block >= blocks) {
                    return BLOCK_NOT_AVAILABLE;
                }
                System.arraycopy(request, p + 1, memory, block * 4, 4);
                return new byte[]{0x00};
            case 0x23: // read multiple blocks
                return read(request[p] & 0xff, (request[p + 1] & 0xff) + 1);
            case 0x2B: // get system info: DSFID, AFI, memory size, IC reference
                byte[] info = new byte[15];
                info[1] = 0x0F;
                System.arraycopy(id, 0, info, 2, id.length);
                info[12] = (byte) (blocks - 1);
                info[13] = 3;
                return info;
            default:
                return NOT_SUPPORTED;
        }
    }

    private byte[] read(int first, int count) {
        if ((first + count) * 4 > memory.length) {
            return BLOCK_NOT_AVAILABLE;
        }
        byte[] response = new byte[1 + count * 4];
        System.arraycopy(memory, first * 4, response, 1, count * 4);
        return response;
    }
}

package com.hf.uniplugin_nfc;

import android.nfc.tech.NfcV;

import java.io.IOException;
import java.util.Arrays;

/**
 * ISO 15693 (NfcV) 块读写工具类. Requests are addressed with the tag's UID; the caller connects
 * and closes the NfcV.
 */
public class NfcVUtils {

    private static final byte FLAGS = 0x22;//高速率 + 寻址模式
    private static final byte CMD_WRITE_SINGLE = 0x21;
    private static final byte CMD_READ_MULTIPLE = 0x23;
    private static final byte CMD_SYSTEM_INFO = 0x2B;

    private final NfcV nfcV;
    private final byte[] uid;

    public NfcVUtils(NfcV nfcV) {
        this.nfcV = nfcV;
        this.uid = nfcV.getTag().getId();
    }

    /**
     * 写单个块 (4 bytes). True when the tag answers ok.
     */
    public boolean writeBlock(int block, byte[] data) throws IOException {
        byte[] response = nfcV.transceive(request(CMD_WRITE_SINGLE, (byte) block, data[0], data[1], data[2], data[3]));
        return response.length > 0 && response[0] == 0x00;
    }

    /**
     * 读多个块: the data of count blocks from first on, as hex.
     */
    public String readBlocks(int first, int count) throws IOException {
        return ByteUtils.byteArrToHexString(data(nfcV.transceive(request(CMD_READ_MULTIPLE, (byte) first, (byte) (count - 1)))));
    }

    /**
     * 块数量, from the tag's system information.
     */
    public int getBlockNumber() throws IOException {
        byte[] info = data(nfcV.transceive(request(CMD_SYSTEM_INFO)));
        // info flags, UID (8), then DSFID and AFI when flagged, then the number of blocks - 1
        int index = 9;
        if ((info[0] & 0x01) != 0) {
            index++;
        }
        if ((info[0] & 0x02) != 0) {
            index++;
        }
        if ((info[0] & 0x04) == 0) {
            throw new IOException("no memory size in system info");
        }
        return (info[index] & 0xff) + 1;
    }

    private byte[] request(byte command, byte... parameters) {
        byte[] request = new byte[2 + uid.length + parameters.length];
        request[0] = FLAGS;
        request[1] = command;
        System.arraycopy(uid, 0, request, 2, uid.length);
        System.arraycopy(parameters, 0, request, 2 + uid.length, parameters.length);
        return request;
    }

    /**
     * The data after the response flags; an error answer throws.
     */
    private static byte[] data(byte[] response) throws IOException {
        if (response.length == 0 || response[0] != 0x00) {
            throw new IOException("tag error:" + ByteUtils.byteArrToHexString(response));
        }
        return Arrays.copyOfRange(response, 1, response.length);
    }
}

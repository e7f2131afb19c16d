/*
 * Holds one firmware image in static fields and cuts it into numbered 16-byte blocks for transfer.
 * setFile loads the image from a stream or an array and sets bytesCount and blockCount. getBlock
 * then wraps each block with a little-endian index and CRC-16, and getEndCmd builds a closing
 * command from the last index. close clears everything, and currentCount is a counter that the
 * caller advances. All state is static, so every user shares the image loaded most recently.
 */
package com.obneno.ring.bizzaroplus.update;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class OTA {
    private static final String TAG = OTA.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Offset and length of the little-endian field that getCodeSize reads.
     */
    public static final int CODE_SIZE_START = 24;
    public static final int CODE_SIZE_LENGTH = 4;

    public static final int BLOCK_LENGTH = 16;

    public static final boolean USE_CB = false;

    //文件长度
    public static int bytesCount = 0;
    public static int blockCount = 0;
    public static int currentCount = 0;
    /**
     * The image itself; null until setFile runs and again after close.
     */
    public static byte[] bytes = null;

    public OTA() {
    }

    //读入文件到bytes
    public static void setFile(InputStream inputStream) {
        // Reads the stream 16 bytes at a time to its end, derives the counts, then closes the
        // stream; an IOException resets all state with close.
        if( DEBUG ) { Log.d(TAG, "setFile()"); }
        try {
            //文件内容，读到流的末尾
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] read = new byte[BLOCK_LENGTH];
            int size;
            while ((size = inputStream.read(read)) != -1) {
                content.write(read, 0, size);
            }
            //文件长度
            bytesCount = content.size();
            if( DEBUG ) { Log.d(TAG, "bytesCount = " + bytesCount); }
            //Block个数，最后一个Block要加上长度填充
            blockCount = (int)Math.ceil(bytesCount/(float)BLOCK_LENGTH);
            if( DEBUG ) { Log.d(TAG, "blockCount = " + blockCount); }
            //文件内容
            bytes = content.toByteArray();
            if( DEBUG ) { Log.d(TAG, "bytes.length = " + bytes.length); }
            inputStream.close();
            if( DEBUG ) { Log.d(TAG, "bytes = " + bytes); }
            if( DEBUG ) { OTA.printByteToHex(bytes); }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            if( DEBUG ) { Log.e(TAG, "setFile() - Exception: NullPointerException"); }
            e.printStackTrace();
        } catch (IOException e) {
            if( DEBUG ) { Log.e(TAG, "setFile() - Exception: IOException"); }
            e.printStackTrace();
            close();
        }

    }

    //读入文件到bytes
    public static void setFile(byte[] buf) {
        // Keeps the array itself, not a copy. Example: 100 bytes gives ceil(6.25) = 7 blocks.
        if( DEBUG ) { Log.d(TAG, "setFile()"); }
            //文件长度
            bytesCount = buf.length;
            //Block个数，最后一个Block要加上长度填充
            blockCount = (int)Math.ceil(bytesCount/(float)BLOCK_LENGTH);
            //文件内容
            bytes = buf;
    }

    //原始文件长度
    public static int getBytesCount() {
        if( DEBUG ) { Log.d(TAG, "getBytesCount() - " + bytesCount); }
        return bytesCount;
    }

    //Block个数，最后一个Block要加上长度填充
    public static int getBlockCount() {
        if( DEBUG ) { Log.d(TAG, "getBlockCount() - " + blockCount); }
        return blockCount;
    }

    public static int getCurrentCount() {
        if( DEBUG ) { Log.d(TAG, "getCurrentCount() - " + currentCount); }
        return currentCount;
    }

    public static void currentCountPlus() {
        currentCount++;
    }

    /**
     * Reads bytes 24 to 27 as a little-endian int, e.g. 00 10 00 00 gives 0x1000 = 4096; the image
     * must be at least 28 bytes long.
     */
    public static int getCodeSize() {
        byte[] b = Arrays.copyOfRange(bytes, CODE_SIZE_START, CODE_SIZE_START + CODE_SIZE_LENGTH);
        ByteBuffer buffer = ByteBuffer.wrap(b);
        return buffer.order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /**
     * Returns 0x02, 0xFF, the last block index low byte then high byte, then the complement of
     * each. Example: blockCount 300 gives index 299 = 0x012B, so 02 FF 2B 01 D4 FE.
     */
    public static byte[] getEndCmd(){
        byte[] cmd = new byte[6];
        cmd[0] = (byte)0x02; cmd[1] = (byte)0xFF;
        cmd[2] = (byte)((blockCount-1)&0xFF);
        cmd[3] = (byte)(((blockCount-1)>>8)&0xFF);
        cmd[4] = (byte)(cmd[2]^0xFF);
        cmd[5] = (byte)(cmd[3]^0xFF);
        return cmd;
    }

    //获得指定index，不足16字节的补充为FF
    public static byte[] getBlock(int index) {
        if( DEBUG ) { Log.d(TAG, "getBlock()"); }
        // Stays empty when no image is loaded, because the copy then throws a
        // NullPointerException, which is caught.
        byte[] result = new byte[0];
        //索引是2个字节，低字节在前
        byte[] i = new byte[]{ (byte)(index&0xFF), (byte)((index>>8)&0xFF)};
        try {
            byte[] data;
            // With 100 bytes, the last block is index 6 and mod is 4: four data bytes followed by
            // twelve 0xFF. A length divisible by 16 needs no padding.
            if( index==(blockCount-1) ) {
                //长度为1到16(个字节)不定，长度不够部分补FF
                int mod = bytesCount % BLOCK_LENGTH;
                if( mod==0 ) {
                    data = Arrays.copyOfRange(bytes, index*BLOCK_LENGTH, index*BLOCK_LENGTH + BLOCK_LENGTH);
                } else {
                    byte[] head = Arrays.copyOfRange(bytes, index*BLOCK_LENGTH, index*BLOCK_LENGTH + mod);
                    byte[] tail = new byte[BLOCK_LENGTH - mod];
                    for(int j=0; j<tail.length; j++) {
                        tail[j] = (byte)0xFF;
                    }
                    data = concatByteArrays(head, tail);
                }
            } else {
                //不是最后一个的，长度固定16字节
                data = Arrays.copyOfRange(bytes, index*BLOCK_LENGTH, index*BLOCK_LENGTH + BLOCK_LENGTH);
            }
            //转换后的数据为【序号|数据】结构
            result = concatByteArrays(result, i);
            result = concatByteArrays(result, data);
            //对【序号|数据】求CRC校验
            int crc = CRC_16(byteToUnsignedChar(result));
            // The CRC is appended low byte first, like the index, so each block is 20 bytes: 2
            // index, 16 data and 2 CRC.
            byte[] CRC16 = new byte[]{ (byte)(crc&0xFF), (byte)((crc>>8)&0xFF)};
            if( DEBUG ) { Log.d(TAG, "crc16="); }
            if( DEBUG ) { printByteToHex(CRC16); }
            //最后输出的Block结构为【序号|数据|CRC】结构
            result = concatByteArrays(result, CRC16);
            printByteToHex(result);
        } catch(NullPointerException e) {
        }
        return result;
    }


    /**
     * Bitwise CRC-16 with initial value 0xFFFF, reflected polynomial 0xA001 and no final XOR,
     * which are the CRC-16/MODBUS parameters. For each bit, the low bit of crc XOR data picks 0 or
     * 0xA001 from poly, and that value is XORed in after the right shift.
     */
    public static int CRC_16(char[] Buf) {
        final char[] poly = {0x0000, 0xA001};
        int crc;
        int  da;
        int j;
        char ds;
        crc = 0xFFFF;
        for (int i = 0; i < Buf.length; i++) {
            ds = Buf[i];
            for (j = 0; j < 8; j++) {
                da=crc^ds;
                da=da&1;
                crc=crc>>1;
                crc=crc^poly[da];
                ds=(char) (ds>>1);

            }
        }
        return crc;
    }

    /**
     * Resets every static field; called before a new image is loaded and after a stream read
     * error.
     */
    public static void close() {
        if( DEBUG ) { Log.d(TAG, "close()"); }
        bytesCount = 0;
        blockCount = 0;
        currentCount = 0;
        bytes = null;
    }

    public static char[] byteToUnsignedChar(byte[] read) {
        char[] data = new char[read.length];
        for(int i=0;i<data.length;i++)
        {
            // Masking keeps each value in the range 0 to 255, e.g. byte -1 becomes 255.
            data[i] = (char) (read[i]&0x00FF);
        }
        return data;
    }

    public static byte[] concatByteArrays(byte[] a, byte[] b) {
        // Result holds a followed by b; either may be empty.
        final byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    public static void printByteToHex(byte[] value) {
        // Formats the bytes as two-digit lowercase hex joined by colons, e.g. 0A FF becomes 0a:ff.
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : value) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(':');
            }
            stringBuilder.append(String.format("%02x", b));
        }
    }
}

/*
 * Drains an input stream into memory in 1 KB chunks and decodes it with the platform default
 * charset. The stream is always closed, even when a read fails, and the IOException still reaches
 * the caller.
 */
package com.fennotec.ydac.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @描述 输入流工具
 */
public class StreamToolUtil {

    /**
     * 读出整个流, 按默认字符集转为字符串(与 FileService 写入时的 getBytes() 对应)
     */
    public static String getValue(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        // The default charset must match the one used when the bytes were written, or non-ASCII
        // text comes out garbled.
        return new String(outStream.toByteArray());
    }
}

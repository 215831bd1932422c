/*
 * A lazily created singleton that forwards encryption and decryption, in both string and in-place
 * StringBuffer forms, to the ChineseConverter singleton. It keeps no state of its own, and reset
 * is forwarded to the converter as well.
 */
package com.tormelin.mainutil.tutil;

import com.tormelin.changdulib.util.ChineseConverter;

public class CipherHelper {

    private static CipherHelper instance;

    public final static CipherHelper getInstance() {
        if (instance == null) {
            instance = new CipherHelper();
        }
        return instance;
    }

    /**
     * 明文转换成密文字符串
     *
     * @param sourceText 明文
     * @return 密文
     */
    public String encrypt(String sourceText) {
        return ChineseConverter.getInstance().encrypt(sourceText);
    }


    /**
     * 密文字符串转换成明文
     *
     * @param text 密文
     * @return 明文
     */
    public String decrypt(String text) {
        return ChineseConverter.getInstance().decrypt(text);
    }


    /**
     * Works on the caller's buffer and returns nothing, so the result lives in that buffer.
     */
    public void encryptInPlace(StringBuffer buffer) {
        ChineseConverter.getInstance().encryptInPlace(buffer);
    }

    public void decryptInPlace(StringBuffer buffer) {
        ChineseConverter.getInstance().decryptInPlace(buffer);
    }

    public void reset(){
        ChineseConverter.getInstance().reset();
    }

}

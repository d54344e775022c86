/*
 * Calls the native file decryption and turns any exception or error it throws, including a failed
 * native link, into a result of -1.
 */
package com.drarivik.browser.utils;

public class CodecUtils {
    public static int decryptFileSafely(String targetFile, String key, int securityLevel){
        int result = -1;
        try{
            result = NativeCodec.decryptFile(targetFile, key, securityLevel);
        }catch(Exception e){

        } catch(Throwable e) {

        }
        return result;
    }
}

/*
 * Holds one speech recognition result (text, confidence and up to 20 semantic entries) and packs
 * it into a fixed 6056-byte block. Setters fill the fields, clearISRText resets them for reuse,
 * and GetISRTextByte writes the block, using int2byte for the integers. The size is 4 bytes of
 * count, 128 of text and 4 of confidence, plus 20 entries of 256+8+32 = 296 bytes: 136 + 5920 =
 * 6056.
 */
package cld.navi;

import java.io.UnsupportedEncodingException;

public class MscSpeechResultISRText {
    protected static final int MAX_SEMA_NUM = 20;
    /**
     * Must match the layout written by GetISRTextByte; widening a field or raising MAX_SEMA_NUM
     * without changing this makes the copies run past the array.
     */
    private int mStructSize = 6056;
    private int numSema = 0;
    private String text = null;
    private int confidence = 0;
    private MscSpeechResultSEMA[] semanteme = new MscSpeechResultSEMA[MAX_SEMA_NUM];
    /**
     * Every slot is created up front so SetSemanteme and clearISRText can work on any index
     * without null checks.
     */
    MscSpeechResultISRText(){
        for(int i = 0;i< MAX_SEMA_NUM;i++){
            semanteme[i] = new MscSpeechResultSEMA();
        }
    }
    int GetStructSize(){
        return mStructSize;
    }
    int GetNumSema(){
        return numSema;
    }
    void SetNumSema(int num){
        // Clamps to MAX_SEMA_NUM so the packing loop never reads past the array; 25 becomes 20.
        numSema=num > MAX_SEMA_NUM ?MAX_SEMA_NUM:num;
    }
    String GetText(){
        return text;
    }
    void SetText(String str){
        text=str;
    }
    int GetConfidence(){
        return confidence;
    }
    void SetConfidence(int num){
        confidence = num;
    }
    MscSpeechResultSEMA[] GetSemanteme(){
        return semanteme;
    }
    /**
     * Copies the three strings into the existing slot rather than storing sema itself; each % in
     * the POI is doubled, so "5%" is stored as "5%%". The POI of sema must be non-null because
     * replaceAll is called on it.
     */
    void SetSemanteme(MscSpeechResultSEMA sema, int index){
        if(sema!=null && index < MAX_SEMA_NUM) {
        	semanteme[index].setPOI(sema.getPOI().replaceAll("%", "%%"));
        	semanteme[index].setPOIflag(sema.getPOIflag());
        	semanteme[index].setPOIkcode(sema.getPOIkcode());
        }

    }
    void clearISRText(){
        text = null;
        confidence = 0;
        numSema = 0;
        for(int i=0; i<MAX_SEMA_NUM; i++){
            semanteme[i].clearSEMA();
        }
    }
    /**
     * Bytes that are not written stay zero, so short strings end up zero-padded and any skipped
     * field leaves the rest of the block zero.
     */
    byte[] GetISRTextByte(){
        byte[] result = new byte[GetStructSize()];
        int offset=0;
        int templen;
        try{
            int2byte(numSema, result, offset);
            offset +=4;
            if(text!=null) {
                // Each char takes 2 bytes, so text is cut at 64 chars; a 10-char text copies 20
                // bytes while the offset still moves the full 128.
                if (text.length() * 2 > 128) {
                    templen = 128;
                } else {
                    templen = (text.length()) * 2;
                }

                // A null or empty text writes only the count; confidence and all entries are then
                // left zero.
                if (templen != 0) {
                    // The first 2 bytes produced by this encoding are a byte order mark and are
                    // skipped.
                    System.arraycopy(text.getBytes("UNICODE"), 2, result, offset, templen);
                    offset += 128;

                    int2byte(confidence, result, offset);
                    offset += 4;
                    for (int i = 0; i < numSema; i++) {
                        String temp = semanteme[i].getPOI();
                        // A null or empty field ends packing here, leaving this entry's remaining
                        // fields and all later entries zero.
                        if (temp == null) return result;
                        if (temp.length() * 2 > 256) {
                            templen = 256;
                        } else {
                            templen = (temp.length()) * 2;
                        }
                        if (templen == 0) return result;
                        System.arraycopy(temp.getBytes("UNICODE"), 2, result, offset, templen);
                        offset += 256;
                        temp = semanteme[i].getPOIflag();
                        if (temp == null) return result;
                        if (temp.length() * 2 > 8) {
                            templen = 8;
                        } else {
                            templen = temp.length() * 2;
                        }
                        if (templen == 0) return result;
                        System.arraycopy(temp.getBytes("UNICODE"), 2, result, offset, templen);
                        offset += 8;
                        temp = semanteme[i].getPOIkcode();
                        if (temp == null) return result;
                        if (temp.length() * 2 > 32) {
                            templen = 32;
                        } else {
                            templen = temp.length() * 2;
                        }
                        if (templen == 0) return result;
                        System.arraycopy(temp.getBytes("UNICODE"), 2, result, offset, templen);
                        offset += 32;
                    }
                }
            }

        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Writes val little-endian: 0x01020304 becomes 04 03 02 01 at idx..idx+3. The caller advances
     * its own offset; the return value is always 0.
     */
    public int int2byte(int val, byte[] arr, int idx){
        int value = val;
        for(int i=0; i<4; i++){
            arr[idx+i] = (byte)(value&0xFF);
            value = value >> 8;
        }
        return 0;
    }
}

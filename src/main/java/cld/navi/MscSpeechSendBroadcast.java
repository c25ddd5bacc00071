/*
 * Announces the start and end of navigation speech recognition by broadcasting an intent with one
 * shared action, a function extra naming the phase and a sender extra.
 */
package cld.navi;

import android.content.Context;
import android.content.Intent;

public class MscSpeechSendBroadcast {
    private static String ACTION = "android.Navi.SpeechRecognition";
    private static String TYPE_FUNCTION = "SpeechRecognition";
    private static String speech_start = "NAVI_SPEECH_START";
    private static String speech_end = "NAVI_SPEECH_END";
    private static String TYPE_SENDER = "SpeechRecognitionSender";
    private static String cld_sender_name = "NaviOne";
    /**
     * Both methods build a fresh intent on each call and differ only in the function value, so
     * receivers tell start from end by the SpeechRecognition extra.
     */
    static void NaviSendStart(Context context){
        Intent i = new Intent(ACTION);
        i.putExtra(TYPE_FUNCTION, speech_start);
        i.putExtra(TYPE_SENDER, cld_sender_name);
        context.sendBroadcast(i);
    }

    static void NaviSendEnd(Context context){
        Intent i = new Intent(ACTION);
        i.putExtra(TYPE_FUNCTION, speech_end);
        i.putExtra(TYPE_SENDER, cld_sender_name);
        context.sendBroadcast(i);
    }
}

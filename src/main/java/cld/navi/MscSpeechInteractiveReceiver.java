/*
 * Filters speech-recognition broadcasts and rebroadcasts a start request under ACTION_CLD. A start
 * command is forwarded only when its sender extra is missing or differs from cld_sender_name, so
 * broadcasts carrying that sender name are not passed on. An end command is accepted but does
 * nothing.
 */
package cld.navi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MscSpeechInteractiveReceiver extends BroadcastReceiver {

	private static String ACTION = "android.Navi.SpeechRecognition";// Receiver
	private static String TYPE_FUNCTION = "SpeechRecognition";// Receiver
	
	private static String speech_start = "NAVI_SPEECH_START";
	private static String speech_end = "NAVI_SPEECH_END";

	private static String TYPE_SENDER 	  = "SpeechRecognitionSender";
	private static String cld_sender_name = "NaviOne";	
	public final static String ACTION_CLD = "handle msc hardkey";
	
	private static long lastSystemTime = 0;
	private static long currentSystemTime = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String actionstr = intent.getAction();
		System.out.println("MscSpeechInteractiveReceiver action= "+actionstr);
		// Math.abs makes a clock set back by less than a second count as too short as well.
		currentSystemTime=System.currentTimeMillis();
		// ignore events arriving within one second of the previous one
		if(Math.abs(currentSystemTime-lastSystemTime)<1000)
		{
			System.out.println("MscSpeechInteractiveReceiver time too short return ");
			return;
		}
		// The time is saved before the action is checked, so any broadcast, whatever its action,
		// starts a new one-second window.
		lastSystemTime = currentSystemTime;
		if(intent.getAction().equals(ACTION))
		{	
			String TypeFunctionStr = intent.getStringExtra(TYPE_FUNCTION);			
			String TypeSenderStr = intent.getStringExtra(TYPE_SENDER);
			System.out.println("MscSpeechInteractiveReceiver TypeFunctionStr= "+TypeFunctionStr);
			System.out.println("MscSpeechInteractiveReceiver TypeSenderStr= "+TypeSenderStr);
			
			if(TypeFunctionStr!= null)
			{
				
					if((TypeSenderStr == null)||(!TypeSenderStr.equals(cld_sender_name)))
					{
						if(TypeFunctionStr.equals(speech_start)){
							Intent speechActionIntent = new Intent(ACTION_CLD);
							speechActionIntent.putExtra(TYPE_FUNCTION, speech_start);
							context.sendBroadcast(speechActionIntent);
						}
						else if(TypeFunctionStr.equals(speech_end))
						{
						}
						
		
					}					
			}
		}
	}

}

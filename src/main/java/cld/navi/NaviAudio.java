/*
 * Plays navigation audio through a main and a slave channel in two ways: MediaPlayer instances for
 * files, and PCMAudioTrack threads that stream 16 kHz mono 16-bit PCM. For buffer playback,
 * playBuf copies mMainMaxVoiceBuf or mSlaveMaxVoiceBuf into the channel's thread and raises its
 * run flag, and the thread writes the data to an AudioTrack in chunks. Start and stop are
 * announced through android.NaviOne.voiceprotocol broadcasts. destroyAudioTrackPlayer must run
 * before freeReference, because freeReference nulls the thread references it needs.
 */
package cld.navi;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class NaviAudio {
    private native int GetVolumeType();
    public native int InitFieldAndMethod();
    /**
     * Lock shared by playFile and stopPlayFile so one call's stop, reset and start sequence never
     * interleaves with another's on the same MediaPlayer.
     */
    private String mPlayFileSyn = "Play File Synchronized";
    public static final int  MAIN_PLAYER_ID = 0;
    public static final int SLAVE_PLAYER_ID = 1;

    private AudioManager mAudioManager = null;
    private int mMaxAMVol = 0;
    private int mMinAMVol = 0;
    private int mCurrAMVol = 0;
    private float mMaxNaviVol = 1.0f;
    private float mMinNaviVol = 0.0f;
    private float mCurrNaviVol = 0.0f;

    private MediaPlayer mMainMediaPlayer = null;
    private MediaPlayer mSlaveMediaPlayer = null;
    protected PCMAudioTrack mMainAudioTrackPlayer = null;
    protected PCMAudioTrack mSlaveAudioTrackPlayer = null;
    private ByteBuffer mMainMaxVoiceBuf = null;
    private ByteBuffer mSlaveMaxVoiceBuf = null;

    private int mPlayStreamType = AudioManager.STREAM_MUSIC;
    private Context mContext = null;

    /**
     * Read only by the constructor, so it must be set before a NaviAudio is built; 0 to 7 pick a
     * stream in the order of the chain below, and any other value leaves STREAM_MUSIC.
     */
    public static int mUsePlayStreamType = 0;
    private static final boolean DETECT_BACKGRAND_MUSIC = false;
    NaviAudio(Context context){
        mContext = context;

        if(NaviAudio.mUsePlayStreamType == 0)
            mPlayStreamType = AudioManager.STREAM_MUSIC;
        else if(1 == NaviAudio.mUsePlayStreamType)
            mPlayStreamType = AudioManager.STREAM_NOTIFICATION;
        else if(2 == NaviAudio.mUsePlayStreamType)
            mPlayStreamType = AudioManager.STREAM_SYSTEM;
        else if(3 == NaviAudio.mUsePlayStreamType)
            mPlayStreamType = AudioManager.STREAM_RING;
        else if(4 == NaviAudio.mUsePlayStreamType)
            mPlayStreamType = AudioManager.STREAM_ALARM;
        else if(5 == NaviAudio.mUsePlayStreamType)
            mPlayStreamType = AudioManager.STREAM_VOICE_CALL;
        else if(6 == NaviAudio.mUsePlayStreamType)
            mPlayStreamType = AudioManager.STREAM_DTMF;
        else if(7 == NaviAudio.mUsePlayStreamType)
            mPlayStreamType = AudioManager.USE_DEFAULT_STREAM_TYPE;

        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxAMVol = mAudioManager.getStreamMaxVolume(mPlayStreamType);
        mMinAMVol = 0;
        mCurrAMVol = mAudioManager.getStreamVolume(mPlayStreamType);
        mMaxNaviVol = 1.0f;
        mMinNaviVol = 0.0f;
        // Maps the system volume onto 0.0..1.0; with a maximum of 15 and a current 9, 9/15 * 1.0 =
        // 0.6.
        mCurrNaviVol = ((float)mCurrAMVol / (mMaxAMVol - mMinAMVol)) * (mMaxNaviVol - mMinNaviVol);

        // Each direct buffer holds 0x80000 (524288) bytes, the same size as a thread's mVoiceBuf,
        // so the bulk get in startplay copies the whole buffer.
        mMainMaxVoiceBuf = ByteBuffer.allocateDirect(0x80000);
        mSlaveMaxVoiceBuf = ByteBuffer.allocateDirect(0x80000);
        mMainMediaPlayer = createMediaPlayer();
        mSlaveMediaPlayer = createMediaPlayer();
        // Each track thread starts at once and idles in its run loop, polling every 50 ms until
        // startplay raises its flag.
        mMainAudioTrackPlayer = new PCMAudioTrack();
        mMainAudioTrackPlayer.start();
        mSlaveAudioTrackPlayer = new PCMAudioTrack();
        mSlaveAudioTrackPlayer.start();
    }

	/**
	 * Both players share these listeners, which broadcast play once prepared and stop on
	 * completion.
	 */
	private MediaPlayer createMediaPlayer() {
		MediaPlayer mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(mPlayStreamType);
		mediaPlayer.setOnCompletionListener(mCompleteListener);
		mediaPlayer.setOnPreparedListener(mPrepareListener);
		return mediaPlayer;
	}

	/**
	 * Stops and broadcasts stop only if the player is playing; reset returns it to idle either
	 * way. Returns 0 for ids 0 and 1 and -1 for any other id.
	 */
	public int stopPlayFile(int mediaPlayerId) {
		synchronized (mPlayFileSyn) {
			MediaPlayer mediaPlayer = null;
			switch (mediaPlayerId) {
			case MAIN_PLAYER_ID:
				mediaPlayer = mMainMediaPlayer;
				break;
			case SLAVE_PLAYER_ID:
				mediaPlayer = mSlaveMediaPlayer;
				break;

			default:
				break;
			}
			int ret = -1;
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					Intent i = new Intent("android.NaviOne.voiceprotocol");
					i.putExtra("VOICEPROTOCOL", "stop");
					mContext.sendBroadcast(i);
				}
				mediaPlayer.reset();
				ret = 0;
			}
			return ret;
		}
	}

	public int playFile(String meidaPath, int mediaPlayerId) {
		synchronized (mPlayFileSyn) {
			MediaPlayer mediaPlayer = null;
			switch (mediaPlayerId) {
			case MAIN_PLAYER_ID:
				mediaPlayer = mMainMediaPlayer;
				break;
			case SLAVE_PLAYER_ID:
				mediaPlayer = mSlaveMediaPlayer;
				break;

			default:
				break;
			}
			int ret = -1;
			if (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						Intent i = new Intent("android.NaviOne.voiceprotocol");
						i.putExtra("VOICEPROTOCOL", "stop");
						mContext.sendBroadcast(i);
						
						// Waits 100 ms, still holding the lock, after stopping a playing file and
						// before the player is reset and reused.
						Thread.sleep(100);
					}

					mediaPlayer.reset();
					mediaPlayer.setDataSource(meidaPath);
					// prepare blocks until the file is ready; any exception from reset through
					// start, including a bad path, makes the method return -1.
					mediaPlayer.prepare();
					mediaPlayer.start();
					ret = 0;
				} catch (Exception e) {
					ret = -1;
				}
			}
			return ret;
		}
	}

	public int isBackgrandPlaying() {
		return 0;
	}
	
	/**
	 * stopplay blocks until the thread has left its current playback loop, so a new buffer
	 * replaces the old one rather than overlapping it. len is the end offset in the buffer,
	 * counting the 44 header bytes. Other ids do nothing, and the result is always 0.
	 */
	public int playBuf(int len, int playerID){
        if(playerID == MAIN_PLAYER_ID) {
            if(mMainAudioTrackPlayer != null){
                mMainAudioTrackPlayer.stopplay();
                mMainAudioTrackPlayer.startplay(len, playerID);
            }
        }else if(playerID == SLAVE_PLAYER_ID){
            if(mSlaveAudioTrackPlayer != null){
                mSlaveAudioTrackPlayer.stopplay();
                mSlaveAudioTrackPlayer.startplay(len, playerID);
            }
        }
		return 0;
    }

    public void StopPlayBuf(){
        if(mMainAudioTrackPlayer != null)
            mMainAudioTrackPlayer.stopplay();

        if(mSlaveAudioTrackPlayer != null)
            mSlaveAudioTrackPlayer.stopplay();
    }

	/**
	 * Re-reads the stream volume on every call so the result reflects the current system setting,
	 * then rescales it to 0.0..1.0.
	 */
	public float getVolume() {
        mCurrAMVol = mAudioManager.getStreamVolume(mPlayStreamType);
        mCurrNaviVol = ((float)mCurrAMVol / (mMaxAMVol - mMinAMVol)) * (mMaxNaviVol - mMinNaviVol);
		return mCurrNaviVol;
	}
	
	/**
	 * Type 3 sets only the gain on both track threads; type 4 sets the system stream volume,
	 * rounded to the nearest step: 0.6 on a 0..15 stream gives 9 + 0.5 = 9.5, cast to 9. Values
	 * above 1.0 are clamped, other types change nothing, and the result is always 0.
	 */
	public int setVolume(float vol) {
        int volumeType = GetVolumeType();
        if(volumeType == 3)
        {
            vol = (vol < mMaxNaviVol) ? vol : mMaxNaviVol;
            mMainAudioTrackPlayer.setStereoVolume(vol);
            mSlaveAudioTrackPlayer.setStereoVolume(vol);
        }else if(volumeType == 4) {
            mCurrNaviVol = (vol < mMaxNaviVol) ? vol : mMaxNaviVol;
            mCurrAMVol = (int) ((mCurrNaviVol / (mMaxNaviVol - mMinNaviVol)) * (mMaxAMVol - mMinAMVol) + 0.5);
            mAudioManager.setStreamVolume(mPlayStreamType, mCurrAMVol, 0);
        }
		return 0;
	}
	/**
	 * For each live thread, stops playback, clears the outer-loop flag and joins. The thread exits
	 * once its idle sleep of up to 50 ms ends, so this can block briefly. The AudioTrack itself is
	 * released only by PCMAudioTrack.freeReference.
	 */
	void destroyAudioTrackPlayer(){
        if((mMainAudioTrackPlayer != null) && (mMainAudioTrackPlayer.isAlive())) {
            mMainAudioTrackPlayer.stopplay();
            mMainAudioTrackPlayer.cancelAudioTrackThreadRun();
            try {
                mMainAudioTrackPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if((mSlaveAudioTrackPlayer != null)&&(mSlaveAudioTrackPlayer.isAlive())){
            mSlaveAudioTrackPlayer.stopplay();
            mSlaveAudioTrackPlayer.cancelAudioTrackThreadRun();
            try {
                mSlaveAudioTrackPlayer.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
	
	/*
	inner class PCMAudioTrack
	*/
	class PCMAudioTrack extends Thread
	{
		File file;
		FileInputStream in;
		/**
		 * End offset of valid data in mVoiceBuf, with the header bytes included.
		 */
		int   mVoiceBuflen = 0;
		/**
		 * Raised by startplay to begin a playback and cleared by stopplay, or by run once the data
		 * ends; m_play_flag is true while run is inside its playback loop.
		 */
		volatile protected boolean m_keep_running;
		volatile protected boolean m_play_flag = false;
		protected AudioTrack mAudioTrack = null;
		protected byte[] mOutBufferByteArray = null;
		/**
		 * Keeps the outer run loop alive; once cancelAudioTrackThreadRun clears it, the thread
		 * ends.
		 */
		volatile boolean mAudioTrackThreadRun = true;
		protected int mOutBufferSize;
		private byte[] mVoiceBuf;
		
		PCMAudioTrack(){
		    mAudioTrackThreadRun = true;
	        // Twice the platform minimum buffer for 16 kHz mono 16-bit output; this size serves
	        // both as the track buffer and as the chunk run writes on each pass.
	        mOutBufferSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT) * 2;
	        mOutBufferByteArray = new byte[mOutBufferSize];
	        mVoiceBuf = new byte[0x80000];
	        
	        mAudioTrack = new AudioTrack(mPlayStreamType, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, mOutBufferSize, AudioTrack.MODE_STREAM);
		}
		protected int setStereoVolume(float vol) {
	        return mAudioTrack.setStereoVolume(vol, vol);
		}
		/**
		 * Spins in 10 ms steps until run has left its inner playback loop; it returns at once if
		 * no playback is in progress.
		 */
		public void stopplay(){
	    	m_keep_running = false;
	        while(m_play_flag){
	        	try{
	        		Thread.sleep(10);
	        	}
	        	catch(InterruptedException e){
	        		e.printStackTrace();
	        	}
	        }
	    }

	    /**
	     * Copies the whole shared buffer and the length before setting m_keep_running; because
	     * that volatile write comes last, the thread sees the copied data when it sees the flag.
	     * Any id other than MAIN_PLAYER_ID uses the slave buffer.
	     */
	    public void startplay(int len, int playerID){
	        if(playerID == MAIN_PLAYER_ID) {
	            if (mMainMaxVoiceBuf != null) {
	                mMainMaxVoiceBuf.position(0);
	                mMainMaxVoiceBuf.get(mVoiceBuf);
	            }

	            mVoiceBuflen = len;
	            m_keep_running = true;
	        }else{
	            if (mSlaveMaxVoiceBuf != null) {
	                mSlaveMaxVoiceBuf.position(0);
	                mSlaveMaxVoiceBuf.get(mVoiceBuf);
	            }

	            mVoiceBuflen = len;
	            m_keep_running = true;
	        }
	    }

	    public void cancelAudioTrackThreadRun(){
	        mAudioTrackThreadRun = false;
	    }
	    /**
	     * Releases the native AudioTrack and nulls it, so setStereoVolume or a later playback on
	     * this thread would hit a null reference.
	     */
	    public void freeReference(){
	        mOutBufferByteArray = null;
	        mVoiceBuf = null;
	        mAudioTrack.release();
	        mAudioTrack = null;
	    }
	    
	    @Override
	    public void run(){
	    	int poslen=44;//去掉wav头的长度

	        while(mAudioTrackThreadRun) {
	            if (m_keep_running) {
	                // Raised before the play broadcast so that a concurrent stopplay waits for the
	                // whole playback loop.
	                m_play_flag = true;
	                Intent i = new Intent("android.NaviOne.voiceprotocol");
	                i.putExtra("VOICEPROTOCOL", "play");
	                mContext.sendBroadcast(i);

	                int cleanpos;
	                poslen=44;//去掉wav头的长度
	                mAudioTrack.play();//开始播放

	                // Each pass copies one chunk from poslen, then moves poslen on by the chunk
	                // size. With a 2048-byte chunk and len 5000, full chunks are written at poslen
	                // 2092 and 4140; at 6188 the chunk holds 5000-4140 = 860 valid bytes, so
	                // cleanpos is 860, bytes 860..2047 are zeroed and written, and the loop ends.
	                while (m_keep_running) {
	                    try {
	                        // Near the end of the buffer only what is left is copied; the tail of
	                        // that last chunk is zeroed below.
	                        System.arraycopy(mVoiceBuf, poslen, mOutBufferByteArray, 0,
	                                Math.min(mOutBufferByteArray.length, mVoiceBuf.length - poslen));
	                        poslen += mOutBufferByteArray.length;
	                        if (mVoiceBuflen > poslen) {
	                            mAudioTrack.write(mOutBufferByteArray, 0, mOutBufferByteArray.length);
	                        } else {
	                            // Number of valid bytes in the last chunk, clamped to 1..chunk
	                            // length; the rest is zeroed so leftover bytes from earlier in the
	                            // buffer are not played.
	                            cleanpos = (mOutBufferByteArray.length - (poslen - mVoiceBuflen));
	                            if (cleanpos < 1) cleanpos = 1;
	                            if(cleanpos > mOutBufferByteArray.length) cleanpos = mOutBufferByteArray.length;
	                            Arrays.fill(mOutBufferByteArray, cleanpos, mOutBufferByteArray.length, (byte) 0x00);
	                            mAudioTrack.write(mOutBufferByteArray, 0, mOutBufferByteArray.length);
	                            m_keep_running = false;
	                            poslen = 44;//去掉wav头的长度
	                            // Waits for a time proportional to the valid part of the last
	                            // chunk, up to 200 ms (860 of 2048 bytes gives 83 ms), before the
	                            // loop exits and the track is stopped.
	                            int sleepTime = (cleanpos * 200) / mOutBufferByteArray.length;
	                            try {
	                                Thread.sleep(sleepTime);
	                            } catch (InterruptedException e) {
	                                e.printStackTrace();
	                            }
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	                m_play_flag = false;
	                mAudioTrack.stop();
	                Intent i1 = new Intent("android.NaviOne.voiceprotocol");
	                i1.putExtra("VOICEPROTOCOL", "stop");
	                mContext.sendBroadcast(i1);
	            } else {
	                try {
	                    Thread.sleep(50);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	    }
	}

	int getPlayerType() {
		return 1;
	}

	/**
	 * Releases both MediaPlayers but only drops the references to the track threads, which keep
	 * running unless destroyAudioTrackPlayer ran first.
	 */
	void freeReference(){
        if(mMainMediaPlayer != null) mMainMediaPlayer.release();
        if(mSlaveMediaPlayer != null) mSlaveMediaPlayer.release();

        mAudioManager = null;
        mMainMediaPlayer = null;
        mSlaveMediaPlayer = null;

        mMainAudioTrackPlayer = null;
        mSlaveAudioTrackPlayer = null;
        mMainMaxVoiceBuf = null;
        mSlaveMaxVoiceBuf = null;

        mContext = null;
    }

	/**
	 * Shared by both MediaPlayers, so receivers of this stop broadcast cannot tell which channel
	 * finished.
	 */
	MediaPlayer.OnCompletionListener mCompleteListener	= new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			Intent i = new Intent("android.NaviOne.voiceprotocol");
			i.putExtra("VOICEPROTOCOL", "stop");
			mContext.sendBroadcast(i);
		}
	};
	MediaPlayer.OnPreparedListener mPrepareListener	= new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Intent i = new Intent("android.NaviOne.voiceprotocol");
			i.putExtra("VOICEPROTOCOL", "play");
			mContext.sendBroadcast(i);
		}
	};
}

/*
 * A started and bindable Android service that plays a radio stream from the "medialink" extra.
 * Each non-stop start releases any current player, builds a Vitamio player and prepares it on a
 * worker thread. If Vitamio reports an error, the stream is retried with the platform MediaPlayer,
 * except for AAC, WMA2 and rtsp links. The service pauses playback while a call rings or is
 * active, and resumes it when the call ends. Outcomes go to RadioSearchMainActivity as a "status"
 * extra of success, error or cancel.
 */
package com.calteto.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.Vitamio;

public class MusicPlayer extends Service
{
	String medialink;
	String medialinktype;
	io.vov.vitamio.MediaPlayer mMediaPlayer;
	MediaPlayer dMediaPlayer;
	String streamerror;
	String event;
	Context context;
	int id = 0;
	/**
	 * Outcome code read in onDestroy: 1 reports "error", and 2 reports "cancel" and skips
	 * releasing the players. This class itself only assigns 0 and 1.
	 */
	int error = 0;
	/**
	 * Set to 1 only when the call listener paused the Vitamio player, so that the idle state
	 * resumes only playback a call interrupted.
	 */
	int call = 0;
	TelephonyManager telephonyManager;
	AlertDialog alertDialog;
	Dialog pd;
	String stationName;
	DialogInterface.OnCancelListener cancel;
	/**
	 * Clients that bind get the running MusicPlayer itself through getService and can then reach
	 * its package-visible fields directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	@Override
	public IBinder onBind(Intent intent) 
	{
		return mBinder;		
	}
	public class LocalBinder extends Binder 
	{
		MusicPlayer getService() 
		{
			return MusicPlayer.this;
		}
	}
	private PhoneStateListener mPhoneListener = new PhoneStateListener() 
	{
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			try 
			{
				switch (state) 
				{
					// Ringing and an active call are handled the same way. Only the Vitamio player
					// is paused, not the fallback player.
					case TelephonyManager.CALL_STATE_RINGING:
						if (mMediaPlayer != null) 
						{
							call = 1;
							mMediaPlayer.pause();
						}
						break;
						
					case TelephonyManager.CALL_STATE_OFFHOOK:
						if (mMediaPlayer != null) 
						{
							call = 1;
							mMediaPlayer.pause();
						}
						break;
						
					case TelephonyManager.CALL_STATE_IDLE:
						if (call == 1) 
						{
							if (mMediaPlayer != null) 
							{
								mMediaPlayer.start();
								call = 0;
							}
						}
						break;
						
					default:
						break;
				}
			} 
			catch (Exception e) 
			{
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		
		try
		{
			// With START_STICKY, the system can restart the service with a null intent. The
			// resulting exception lands in the catch, which stops the service instead of playing.
			stationName = intent.getStringExtra("stationName");
			medialink = intent.getStringExtra("medialink");
			medialinktype = intent.getStringExtra("medialinktype");

			event = intent.getStringExtra("action");
		}catch(Exception e)
		{
			stopSelf();
			return START_STICKY;
		}

			if(event.equals("stop"))
			{
				
				if(mMediaPlayer != null)
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer=null;
					
				}
				
			
				if(dMediaPlayer != null)
				{
					dMediaPlayer.stop();
					dMediaPlayer.release();
					dMediaPlayer=null;
					
				}
				
				stopSelf();
			}
			else
			{
				

				// Any earlier stream is released before the new player is created, so two streams
				// never play at once. A worker still preparing the old player notices the change
				// through its own check.
				if(mMediaPlayer != null)
				{
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer=null;
					
				}

				if(dMediaPlayer != null)
				{
					dMediaPlayer.stop();
					dMediaPlayer.release();
					dMediaPlayer=null;
					
				}
				
				// Vitamio must be initialized before its MediaPlayer is constructed.
				Vitamio.initialize(getApplicationContext());
				mMediaPlayer = new io.vov.vitamio.MediaPlayer(getApplicationContext());
				play();
			}
		
		return START_STICKY;
	}
    /**
     * Created when the service is constructed, so dismissal of pd runs on the main thread even
     * when a worker sends the message. A missing or already dismissed dialog is ignored.
     */
    Handler handler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		try
    		{
    			
    			pd.dismiss();
    		}catch(Exception e){}
    	}
    	
    };
	public void play()
	{
		// The worker keeps the player it was started with. A newer start or a stop request
		// releases or replaces mMediaPlayer meanwhile, and then this worker reports nothing.
		final io.vov.vitamio.MediaPlayer player = mMediaPlayer;
		Runnable r = new Runnable()
		{
		    public void run()
		    {
		    	player.setOnErrorListener(new OnErrorListener() 
				{
					@Override
					public boolean onError(io.vov.vitamio.MediaPlayer mp, int what, int extra) 
					{
						// Streams Vitamio failed on are retried with the platform player, except
						// formats it can't handle, which fail as a stream that cannot be opened does
						if(medialinktype.equals("AAC")||medialinktype.equals("WMA2")||medialink.startsWith("rtsp://"))
						{
							error = 1;
							handler.sendEmptyMessage(0);
							stopSelf();
						}
						else
						{
							// Vitamio calls back on the main thread, so the blocking fallback
							// prepare runs on a thread of its own.
							new Thread(new Runnable()
							{
							    public void run()
							    {
									try
									{
										// The fallback player is stored before its blocking
										// prepare, so a stop request made meanwhile can find it
										// and release it.
										dMediaPlayer = new MediaPlayer();
										dMediaPlayer.setDataSource(medialink);
										dMediaPlayer.prepare();
										dMediaPlayer.start();
										try
										{
											if(pd!=null)
											pd.dismiss();
										}catch(Exception e){}
										// The partial wake lock keeps the CPU running while the
										// screen is off, so the stream continues after the screen
										// goes dark.
										dMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
										Intent i = new Intent(getApplicationContext(), RadioSearchMainActivity.class);
										// A Service has no task of its own, so starting an
										// activity from it needs FLAG_ACTIVITY_NEW_TASK.
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.putExtra("status", "success");
										startActivity(i);
									} 
									catch (Exception e)
									{
										error = 1;
										handler.sendEmptyMessage(0);
										stopSelf();	
									}
							    }
							}).start();
						}
						
						return false;
					}

				});

		    	player.setOnBufferingUpdateListener(new OnBufferingUpdateListener()
		    	{
		    	    @Override
		    	    public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) 
		    	    {
		    	    	
		    	    }
		    	});
		    	
		    	player.setOnPreparedListener(new OnPreparedListener()
		    	{
					@Override
					public void onPrepared(io.vov.vitamio.MediaPlayer mp) 
					{
						
					}
		    	});
				try
				{
					player.setDataSource(medialink);
					player.prepare();
					// prepare blocks. If another start or a stop replaced the player meanwhile,
					// this stale player is neither started nor reported.
					if(player != mMediaPlayer)
						return;
					player.start();
					try
					{
						if(pd!=null)
						pd.dismiss();
					}catch(Exception e){}
					player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
					Intent i = new Intent(getApplicationContext(), RadioSearchMainActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("status", "success");
					startActivity(i);
				} 
				catch (Exception e)
				{
					// A failure on a player that was already replaced most likely comes from it
					// being released, so it is not reported as an error.
					if(player != mMediaPlayer)
						return;
					error = 1;
					handler.sendEmptyMessage(0);
					stopSelf();	
				}
		    }
		};
		new Thread(r).start();		
	}
	

	public void onCreate()
	{
		super.onCreate();
		// The listener is registered once per service instance, before any start command, and
		// onDestroy unregisters it.
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneListener,PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void onDestroy()
	{
		super.onDestroy();
		telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		if((mMediaPlayer != null) && (error != 2))
		{

			try
			{
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}catch(Exception e){}
			
		}
		if((dMediaPlayer != null) && (error != 2))
		{

			try
			{
				dMediaPlayer.stop();
				dMediaPlayer.release();
			}catch(Exception e){}
			
		}
		// The outcome is reported only after the players are released, and error is reset so that
		// a later destroy doesn't repeat the report.
		if(error==1)
		{
			error = 0;
			Intent i = new Intent(getApplicationContext(), RadioSearchMainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("status", "error");
			startActivity(i);
		}
		else if(error==2)
		{
			error = 0;
			Intent i = new Intent(getApplicationContext(), RadioSearchMainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("status", "cancel");
			startActivity(i);
		}
		
	}
}

/*
 * Plain stand-in for Vitamio's MediaPlayer (a native player no registry serves). It decodes and
 * plays nothing: prepare() opens the data source URL and reads its first bytes, throwing
 * IOException when it cannot be opened or answers an HTTP error; start, pause, stop and release
 * keep the player's state.
 */
package io.vov.vitamio;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class MediaPlayer {

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	private enum State { IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, RELEASED }

	private State state = State.IDLE;
	private String dataSource;
	private OnBufferingUpdateListener bufferingListener;
	private OnPreparedListener preparedListener;

	public MediaPlayer(Context context) {
	}

	public void setOnErrorListener(OnErrorListener listener) {
		// Nothing is decoded, so no error ever arises after prepare().
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		bufferingListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setDataSource(String path) throws IOException {
		dataSource = path;
		state = State.INITIALIZED;
	}

	public void prepare() throws IOException {
		if (state != State.INITIALIZED && state != State.STOPPED) {
			throw new IllegalStateException("prepare() in state " + state);
		}
		URLConnection connection = new URL(dataSource).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) connection).getResponseCode();
				if (code >= 400) {
					throw new IOException("HTTP " + code + " for " + dataSource);
				}
			}
			InputStream in = connection.getInputStream();
			try {
				if (in.read(new byte[1024]) < 0) {
					throw new IOException("Empty stream " + dataSource);
				}
			} finally {
				in.close();
			}
		} finally {
			if (connection instanceof HttpURLConnection) {
				((HttpURLConnection) connection).disconnect();
			}
		}
		state = State.PREPARED;
		// Buffering is reported in one 100 percent update, where the real player reports it step
		// by step.
		if (bufferingListener != null) {
			bufferingListener.onBufferingUpdate(this, 100);
		}
		if (preparedListener != null) {
			preparedListener.onPrepared(this);
		}
	}

	public void start() {
		if (state == State.PREPARED || state == State.PAUSED || state == State.STARTED) {
			state = State.STARTED;
		}
	}

	public void pause() {
		if (state == State.STARTED) {
			state = State.PAUSED;
		}
	}

	public void stop() {
		if (state != State.RELEASED && state != State.IDLE) {
			state = State.STOPPED;
		}
	}

	public void release() {
		state = State.RELEASED;
	}

	public void setWakeMode(Context context, int mode) {
		// No CPU work happens here that a wake lock would need to keep alive.
	}

	public boolean isPlaying() {
		return state == State.STARTED;
	}
}

package com.calteto.search;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

	@BeforeClass
	public static void server() throws Exception {
		AppTestSupport.startServer();
	}

	@Test
	public void stopReleasesThePlayerAndStopsTheService() {
		Intent play = new Intent(RuntimeEnvironment.getApplication(), MusicPlayer.class)
				.putExtra("action", "play").putExtra("stationName", "WROK").putExtra("medialinktype", "MP3")
				.putExtra("medialink", "http://streams.radio.test/stream/WROK.mp3");
		ServiceController<MusicPlayer> service = Robolectric.buildService(MusicPlayer.class, play).create()
				.startCommand(0, 1);
		AppTestSupport.waitFor("the stream to play", () -> service.get().mMediaPlayer.isPlaying());

		service.withIntent(new Intent(play).putExtra("action", "stop")).startCommand(0, 2);
		assertNull(service.get().mMediaPlayer);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}

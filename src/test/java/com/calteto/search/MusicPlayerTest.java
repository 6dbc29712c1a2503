/*
 * Drives the MusicPlayer service directly through Robolectric service controllers, with no
 * activity involved. In the first test a play intent starts a stream, and a stop intent nulls the
 * player and makes the service stop itself. In the second, a local socket accepts the first
 * stream's connection but holds back its reply while a newer play starts, then answers with an
 * HTTP 500. That late failure must not stop the service or the newer player.
 */
package com.calteto.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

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

	/**
	 * The extras keys here are those the service reads; the type and station name stay fixed and
	 * only the link varies.
	 */
	static Intent play(String link) {
		return new Intent(RuntimeEnvironment.getApplication(), MusicPlayer.class)
				.putExtra("action", "play").putExtra("stationName", "WROK").putExtra("medialinktype", "MP3")
				.putExtra("medialink", link);
	}

	@Test
	public void stopReleasesThePlayerAndStopsTheService() {
		Intent play = play("http://streams.radio.test/stream/WROK.mp3");
		ServiceController<MusicPlayer> service = Robolectric.buildService(MusicPlayer.class, play).create()
				.startCommand(0, 1);
		// Polled because isPlaying becomes true only after the player has opened the link, read
		// from it and been started.
		AppTestSupport.waitFor("the stream to play", () -> service.get().mMediaPlayer.isPlaying());

		// Copying the play intent keeps its extras, so only the action differs.
		service.withIntent(new Intent(play).putExtra("action", "stop")).startCommand(0, 2);
		assertNull(service.get().mMediaPlayer);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aStreamThatFailsAfterANewerStartLeavesTheNewerPlaying() throws Exception {
		// Port 0 picks a free loopback port; a backlog of one is enough for the single connection
		// expected.
		ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		ServiceController<MusicPlayer> service = Robolectric.buildService(MusicPlayer.class,
				play("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + slow.getLocalPort() + "/a"))
				.create().startCommand(0, 1);
		// Blocks until the first player connects, so the second play is known to start while that
		// player still waits for a reply.
		Socket opening = slow.accept();
		service.withIntent(play("http://streams.radio.test/stream/WROK.mp3")).startCommand(0, 2);
		AppTestSupport.waitFor("the newer stream to play", () -> service.get().mMediaPlayer.isPlaying());

		// The first stream now answers with an error, and its player gives up.
		opening.getOutputStream().write("HTTP/1.0 500 Down\r\n\r\n".getBytes("US-ASCII"));
		// Drains the request until the player closes its side after reading the error.
		while (opening.getInputStream().read() >= 0) {
		}
		// Gives the service time to react to the failure before the state is checked.
		Thread.sleep(500);
		opening.close();
		slow.close();
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(service.get().mMediaPlayer.isPlaying());
	}
}

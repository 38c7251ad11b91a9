/*
 * Drives the Shaver MIDlet in a headless emulator and checks its canvas drawing, its playback and
 * its exit through simulated key events. Before each test, start launches a fresh Shaver with
 * memory record storage and keeps both the display access and the MIDlet, so tests can read the
 * player and the canvas it created.
 */
package com.dallador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;

public class ShaverTest {
	private DisplayAccess display;
	private Shaver shaver;

	@Before
	public void start() {
		display = Emulator.start("com.dallador.Shaver", "memory");
		shaver = (Shaver) Emulator.current();
	}

	@Test
	public void startPreparesPlayerAndShowsCanvas() throws IOException {
		assertNotNull(shaver.player);
		assertTrue(display.getCurrent() instanceof ShaverCanvas);
		// the test's instr.png is larger than one 1600-byte read: its centre pixel is drawn at the centre
		ShaverCanvas canvas = (ShaverCanvas) display.getCurrent();
		// Paints into an off-screen image the canvas's size, so the pixels can be read back
		// without a window.
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		int[] centre = new int[1];
		// Reads one pixel at the centre; for an odd width or height the integer division rounds
		// down.
		screen.getRGB(centre, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, 1);
		assertEquals(ImageIO.read(getClass().getResource("/instr.png")).getRGB(16, 16), centre[0]);
	}

	@Test
	public void holdingFivePlaysAndReleaseRewinds() {
		display.keyPressed(Canvas.KEY_NUM5);
		// Playback counts as started once media time rises above zero, polled for up to ten
		// seconds.
		assertTrue(Emulator.await(() -> shaver.player.getMediaTime() > 0));
		display.keyReleased(Canvas.KEY_NUM5);
		// key events are handled on the emulator's event thread: read the time after this one
		AtomicLong time = new AtomicLong(-1);
		Display.getDisplay(shaver).callSerially(() -> time.set(shaver.player.getMediaTime()));
		assertTrue(Emulator.await(() -> time.get() >= 0));
		// Release must put the player back at time zero, not merely stop it.
		assertEquals(0, time.get());
	}

	@Test
	public void otherKeyEndsMidlet() {
		display.keyPressed(Canvas.KEY_NUM1);
		// Success is seen as the emulator's current MIDlet no longer being a Shaver.
		assertTrue(Emulator.await(() -> !(Emulator.current() instanceof Shaver)));
	}
}

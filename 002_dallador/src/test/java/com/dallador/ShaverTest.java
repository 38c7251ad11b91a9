package com.dallador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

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
	public void startPreparesPlayerAndShowsCanvas() {
		assertNotNull(shaver.player);
		assertTrue(display.getCurrent() instanceof ShaverCanvas);
	}

	@Test
	public void holdingFivePlaysAndReleaseRewinds() {
		display.keyPressed(Canvas.KEY_NUM5);
		assertTrue(Emulator.await(() -> shaver.player.getMediaTime() > 0));
		display.keyReleased(Canvas.KEY_NUM5);
		// key events are handled on the emulator's event thread: read the time after this one
		AtomicLong time = new AtomicLong(-1);
		Display.getDisplay(shaver).callSerially(() -> time.set(shaver.player.getMediaTime()));
		assertTrue(Emulator.await(() -> time.get() >= 0));
		assertEquals(0, time.get());
	}

	@Test
	public void otherKeyEndsMidlet() {
		display.keyPressed(Canvas.KEY_NUM1);
		assertTrue(Emulator.await(() -> !(Emulator.current() instanceof Shaver)));
	}
}

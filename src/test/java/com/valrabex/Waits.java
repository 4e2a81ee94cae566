package com.valrabex;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the app's network replies arrive on HttpRequester's pool threads and are handled
 * on the main looper, so a test starts the stand-in server once and then waits, idling the main
 * looper, until what it expects has happened.
 */
public final class Waits {
	private Waits() {
	}

	public static void server() {
		StandInServer.start();
	}

	/** Idles the main looper until the condition holds; fails after ten seconds. */
	public static void until(String what, BooleanSupplier done) {
		// The deadline is fixed once from the wall clock: now plus 10000 ms.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check runs handlers posted since the last round, so a reply that
			// arrived during the sleep is counted at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// The interrupt flag is set again rather than swallowed; the loop still runs on
				// until the condition or the deadline.
				Thread.currentThread().interrupt();
			}
		}
		// Reached only when the condition never held before the deadline; the message names what
		// the test was waiting for.
		fail("timed out waiting for " + what);
	}

	/** Lets replies already under way arrive and be handled. */
	public static void settle() {
		// Ten rounds of idle plus a 50 ms sleep cover about 500 ms.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A last idle runs anything posted during the final sleep, which the loop would otherwise
		// leave queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

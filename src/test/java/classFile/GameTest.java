package classFile;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;

/**
 * Starts the game as the main class does, on a copy of the shipped data/ folder in a new folder,
 * and drives it with the key names that EventHandler hands on.
 */
public abstract class GameTest {
	protected GameMode Gm;
	protected Path dir;

	/** A game on a fresh copy of data/, with these lines as its config.ini. */
	protected GameMode start(String... config) throws Exception {
		// Each start gets its own new folder, so no test sees another's saves. config.ini exists
		// only when lines are given.
		dir = Files.createTempDirectory("game");
		Files.createDirectories(dir.resolve("data"));
		Files.copy(Paths.get("data/scenario.txt"), dir.resolve("data/scenario.txt"));
		if (config.length > 0) Files.write(dir.resolve("data/config.ini"), List.of(config));
		return restart();
	}

	/** A new game on the same folder, as a second start of the program. */
	protected GameMode restart() throws Exception {
		// The previous window and event loop are closed before a second game is built beside them.
		close();
		// Set before GameMode is built. A restart keeps the same folder, so what the first run
		// saved is there.
		System.setProperty("game.dir", dir.toString());
		Gm = new GameMode(-1, -1, -1, -1, -1, -1, -1, "", -1, false, -1, -1, -1);
		return Gm;
	}

	/** Closes the window and ends the event handler's loop, which would otherwise run on. */
	@AfterEach
	public void close() throws Exception {
		// With no game started there is nothing to close.
		if (Gm == null) return;
		Gm.FRAME.dispose();
		for (String name : new String[] {"ThreadStart", "ThreadFlag"}) {
			Field f = EventHandler.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setBoolean(Gm.EH, false);
		}
	}

	/** Presses keys one after another on the event thread, waiting for any timed follow-up. */
	protected void key(String... names) throws Exception {
		for (String name : names) {
			// invokeAndWait returns only after the key has been handled on the event thread. idle
			// then waits for timed steps.
			SwingUtilities.invokeAndWait(() -> Gm.EH.keyAction(name));
			idle();
		}
	}

	/**
	 * Waits until the event handler has no timed step pending. A delayed selection clears its flag
	 * before it runs, and may ask for the next one, so after one the wait is looked at again.
	 */
	protected void idle() throws Exception {
		// Read once before waiting. After a delayed selection the loop sleeps 100 ms and checks
		// again, since it may have asked for another.
		boolean delayed = sleepWait();
		do {
			waitFor(() -> !Gm.EH.getFlag("wait") && !Gm.EH.getFlag("miniWait") && !Gm.EH.getFlag("back")
					&& !Gm.EH.getFlag("warp") && !Gm.EH.getFlag("chute") && !sleepWait(), 10000);
			if (delayed) Thread.sleep(100);
		} while (delayed && sleepWait());
		// An empty invokeAndWait returns after every event already queued has run, so the next
		// screen read sees the finished step.
		SwingUtilities.invokeAndWait(() -> { });
	}

	private boolean sleepWait() {
		try {
			Field f = EventHandler.class.getDeclaredField("SleepWaitFlag");
			f.setAccessible(true);
			return f.getBoolean(Gm.EH);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// Throws AssertionError so a stuck wait fails the test instead of hanging. The
			// condition is polled every 20 ms.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Every text the main panel shows now: place, boxes, menu rows, message lines, party status. */
	protected String screen() throws Exception {
		List<String> out = new ArrayList<String>();
		MainPanel mp = Gm.FRAME.MP;
		for (String name : new String[] {"Location", "ALine", "Text", "TextTop", "TextUnder", "NoFrameText",
				"SelectElement", "MList", "SAry"}) {
			Field f = MainPanel.class.getDeclaredField(name);
			f.setAccessible(true);
			Object v = f.get(mp);
			// Null slots are skipped. Lists are added whole, and any other value is added through
			// toString.
			if (v instanceof String[]) {
				for (String s : (String[]) v) if (s != null) out.add(s);
			} else if (v instanceof List) {
				out.addAll((List<String>) v);
			} else if (v != null) {
				out.add(v.toString());
			}
		}
		return String.join("\n", out);
	}
}

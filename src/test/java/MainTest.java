/*
 * Starts the game through Javardry.main, either in this JVM or in a child java process, and checks
 * how it handles its command-line options. The help test captures System.out and checks the
 * printed options and that no window opened. The options test prepares a game folder with a
 * config.ini, then reads the GameMode behind the open GameFrame by reflection. The error-log test
 * runs this class's own main in a child process and reads the data/error.log it leaves.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import classFile.GameFrame;
import classFile.GameMode;
import classFile.GameTest;

/** The start command: its options, -help, and closing the window with -error. */
public class MainTest extends GameTest {

	/** A new folder with the shipped scenario, which the game started next reads. */
	private void folder() throws Exception {
		// dir is inherited from GameTest; each call makes a fresh temporary folder, so tests do
		// not share config or log files.
		dir = Files.createTempDirectory("game");
		Files.createDirectories(dir.resolve("data"));
		Files.copy(Paths.get("data/scenario.txt"), dir.resolve("data/scenario.txt"));
		// Javardry.main in this JVM reads game.dir, while child processes get the same folder
		// through -D in run.
		System.setProperty("game.dir", dir.toString());
	}

	/** The game's window that is open now. */
	private static GameFrame frame() {
		for (Frame f : Frame.getFrames()) {
			// getFrames also returns frames already disposed, so isDisplayable skips windows that
			// earlier tests closed.
			if (f instanceof GameFrame && f.isDisplayable()) return (GameFrame) f;
		}
		throw new AssertionError("no window");
	}

	private static GameMode game(GameFrame frame) throws Exception {
		Field f = GameFrame.class.getDeclaredField("Gm");
		f.setAccessible(true);
		return (GameMode) f.get(frame);
	}

	@Test
	public void helpPrintsTheOptionsAndOpensNoWindow() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			// The output of these two calls is counted below; -bogus may not stop the help from
			// printing.
			Javardry.main(new String[] {"-size:300", "-?", "-bogus"});
			Javardry.main(new String[] {"-help"});
		} finally {
			System.setOut(out);
		}
		String help = buf.toString();
		assertTrue(help.startsWith("Javardry -size:300 -maximize:off"), help);
		for (String option : new String[] {"-size:[", "-maximize:[on, off]", "-bgm:[on, off]", "-se:[on, off]", "-cg:[", "-dungeon:[",
				"-alias:[", "-textAlias:[", "-render:[", "-mouseOperation:[on, off]", "-encoding:["}) {
			// Split with limit -1 yields one piece more than the number of matches, so each option
			// must appear exactly twice, once per help printed.
			assertEquals(2, help.split(java.util.regex.Pattern.quote(option), -1).length - 1, option);
		}
		for (Frame f : Frame.getFrames()) assertFalse(f instanceof GameFrame && f.isDisplayable());
	}

	@Test
	public void optionsOfTheStartCommandReachTheGame() throws Exception {
		folder();
		// The command-line options below are expected to override these saved settings.
		Files.write(dir.resolve("data/config.ini"), java.util.List.of("Se = true", "Cg = normal", "Alias = true"));
		// Of the three sizes only 450 is expected to take effect.
		Javardry.main(new String[] {"-size:300", "-size:450", "-size:12345", "-bgm;off", "-se:off", "-cg:h", "-dungeon:g",
				"-alias:off", "-textAlias:on", "-render:s", "-mouseOperation:on", "-maximize:off", "-unknown"});
		// Sets the inherited Gm so that idle and the other helpers act on this game.
		Gm = game(frame());
		idle();
		assertEquals(450, Gm.Size);
		assertFalse(Gm.Bgm || Gm.Se || Gm.Alias || Gm.Render || Gm.Maximize);
		assertTrue(Gm.TextAlias && Gm.MouseOperation && Gm.FRAME.ButtonUp.isVisible());
		assertEquals("highReso", Gm.getValueStr("cg"));
		assertEquals(1, Gm.getValue("dungeonImg"));
		// The window's first resize, which writes config.ini, may come after the game is idle.
		String config = dir.resolve("data/config.ini").toString();
		waitFor(() -> Gm.textFileRead(config).startsWith("Size = 450"), 5000);
	}

	/** A started game that prints an error and has its window closed, as in closingTheWindowLogsTheErrors. */
	public static void main(String[] args) throws Exception {
		Javardry.main(args);
		System.err.println("an error");
		GameFrame f = frame();
		// The close event is dispatched on the event thread, where the window's listeners run.
		SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
		// run expects exit code 0, so closing the window must end the process before this line is
		// reached.
		System.exit(3);
	}

	private String run(String... args) throws Exception {
		// Builds: java, -Dgame.dir, -cp, the test class path, the class MainTest, then the given
		// arguments.
		String[] cmd = new String[4 + args.length];
		cmd[0] = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		cmd[1] = "-Dgame.dir=" + dir;
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		String[] all = new String[cmd.length + 1];
		System.arraycopy(cmd, 0, all, 0, 4);
		all[4] = "MainTest";
		System.arraycopy(args, 0, all, 5, args.length);
		// stderr is merged into stdout so the exit-code assertion can show everything the child
		// printed.
		Process p = new ProcessBuilder(all).redirectErrorStream(true).start();
		// Reading to the end blocks until the child closes its output, so the output cannot fill
		// up and stall the child.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue(), out);
		Path log = dir.resolve("data/error.log");
		// An absent log reads as "", the same as an empty one.
		return Files.exists(log) ? Files.readString(log) : "";
	}

	@Test
	public void closingTheWindowLogsTheErrors() throws Exception {
		folder();
		String br = System.lineSeparator();
		assertEquals("", run());
		String log = run("-error:off");
		// The entry is a bracketed date and time, the message, then a blank line.
		assertTrue(log.matches("(?s)\\[\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\]" + br + "an error" + br + br), log);
		// With existing text in the log, a new entry is expected before it and separated from it
		// by two more line breaks.
		Files.writeString(dir.resolve("data/error.log"), "older");
		log = run("-error");
		assertTrue(log.matches("(?s)\\[[^]]+\\]" + br + "an error" + br + br + br + br + "older"), log);
		// Without -error the errors are printed, and an error already logged is not logged again.
		assertEquals(log, run());
	}
}

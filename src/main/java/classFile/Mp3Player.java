/*
 * Plays one MP3 file on its own thread through the JLayer Player. setFile opens the stream, and
 * start() runs run(), which blocks in play() until the file ends or stopMusic closes it. As a
 * Thread, each instance can be started only once.
 */
package classFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import javazoom.jl.player.Player;

public class Mp3Player extends Thread {
	private Player Mp3player;
	private BufferedInputStream Stream;
	
	public Mp3Player() {
		init();
	}
	public Mp3Player(File mp3File) {
		init();
		setFile(mp3File);
	}
	public void init() {
		Mp3player = null;
		Stream = null;
	}
	@Override
	public void start() {
		super.start();
	}
	public void stopMusic() {
		try {
			if (Mp3player != null) {
				Mp3player.close();
			}
			if (Stream != null) {
				Stream.close();
			}
		} catch (Exception e) {
		} finally {
			init();
		}
	}
	@Override
	public void run() {
		// Without a loaded file, run() only resets the fields, and playback errors are swallowed.
		if (Mp3player != null && Stream != null) {
			try {
				Mp3player.play();
			} catch (Exception e) {
			}
		} else {
			stopMusic();
		}
	}
	//ファイルを读込む
	public void setFile(File mp3File) {
		try {
			Stream = new BufferedInputStream(new FileInputStream(mp3File));
			Mp3player = new Player(Stream);
		} catch (Exception e) {
		}
	}
	//再生残り时间を取得する（byte）
	public int getAvailable() {
		// Returns the bytes still unread from the file stream, or -1 when no stream is open or the
		// call fails.
		int availableTime = -1;
		if (Stream != null) {
			try {
				availableTime = Stream.available();
			} catch (Exception e) {
			}
		}
		return availableTime;
	}
}

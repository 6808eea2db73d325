/*
 * Loads and plays the game's background music and sound effects, pairing caller-facing methods
 * with a polling thread. bgmSet and seSet map keys to files under the game directory, then bgmPlay
 * and sePlay pick a backend: MIDI goes to a Sequencer, MP3 to an Mp3Player, effects to AudioClips
 * or Clips. run carries out work the callers only request. Every 5 ms it plays a queued effect,
 * restarts the MP3 and starts the opened sequencer. Midi.start() is called only in run, so MIDI
 * music is heard only after runStart.
 */
package classFile;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.File;
import java.util.HashMap;

import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequencer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public class GameSound extends Thread implements LineListener { //サウンド関係
	
	private GameMode Gm;
	
	/**
	 * With these fixed values MIDI uses the Sequencer and effects use AudioClip; the constructor
	 * fetches a Sequencer only when MidiAcFlag is false.
	 */
	private boolean MidiAcFlag = false; //MIDIの再生 false:MidiSystem, true:Applet
	private boolean SeAcFlag = true; //SEの再生 false:Clip, true:AudioClip
	
	private AudioClip MidiAc = null;
	private Sequencer Midi = null;
	private Mp3Player Mp3 = null;
	
	private HashMap<String, AudioClip> Se = new HashMap<String, AudioClip>();
	private HashMap<String, Clip> SeClip = new HashMap<String, Clip>();
	private HashMap<String, String> MidiBgm = new HashMap<String, String>();
	private HashMap<String, String> Mp3Bgm = new HashMap<String, String>();
	
	private boolean BgmPlay = true;
	private boolean Mp3Play = false;
	private boolean SePlay = true;
	private boolean MidiPlay = false;
	
	/**
	 * BgmNow keeps the last requested key even while BGM is off, so offOnSet can resume it.
	 * SeAcStart is a one-slot queue written by sePlay and emptied by run.
	 */
	private String BgmNow = "";
	private String SeAcNow = "";
	private String SeAcStart = "";
	
	GameSound(GameMode gg) {//コンストラクタ
		Gm = gg;
		
		if(!MidiAcFlag) {
			try { Midi = javax.sound.midi.MidiSystem.getSequencer();//Sequencerの取得 
			} catch(MidiUnavailableException e) {}
		}
	}
	
	public String getValueStr(String str) {//セッティング値
		if(str.equals("bgmNow")) return BgmNow;
		
		return "";
	}
	
	public void runStart() {//スレッド
		this.start();
	}
	
	public void offOnSet(String str, boolean io) {//BGM,SEのオフオン
		if(str.equals("bgm")){
			BgmPlay = io;
			
			if(BgmPlay && !BgmNow.equals("")) bgmPlay(BgmNow);
			else if(!BgmPlay) {
				if(MidiPlay) midiStop();//Midi再生中ならば停止
				if(Mp3Play) mp3Stop();//Mp3再生中ならば停止
			}
		} else {
			SePlay = io;
			if(!SePlay) seStop();
		}
	}
	
	public boolean soundCheck(String str){//BGM,SEの状態を返す
		if(str.equals("bgm")) return BgmPlay;
		return SePlay;
	}
	
	/**
	 * Tries DIR_PATH + "music/" + filename with mid, MID, midi, MIDI, then mp3, MP3, storing the
	 * first file that exists, so a MIDI file wins over an MP3 of the same name; with no match the
	 * key stays unmapped.
	 */
	public void bgmSet(String key, String filename) {//BGMのセット
		String file;
		StringBuffer sb;
		File f;
		boolean flag = false;
		
		for(String ex: "mid,MID,midi,MIDI".split(",")) {
			sb = new StringBuffer(Gm.DIR_PATH + "music/");
			sb.append(filename); sb.append("."); sb.append(ex);
			file = sb.toString();
			
			f = new File(file);
			if(f.exists()) {
				MidiBgm.put(key, file);
				flag = true;
				break;
			}
		}
		
		if(!flag) {
			for(String ex: "mp3,MP3".split(",")) {
				sb = new StringBuffer(Gm.DIR_PATH + "music/");
				sb.append(filename); sb.append("."); sb.append(ex);
				file = sb.toString();
				
				f = new File(file);
				if(f.exists()) {
					Mp3Bgm.put(key, file);
					break;
				}
			}
		}
	}
	
	public void bgmPlay(String str){//BGMの再生
		File f;
		
		// Stored before any check so that, with BGM off, the key is kept for later; bgmStop,
		// reached for "", "none" or an unmapped key, clears it.
		BgmNow = str;
		
		if(!BgmNow.equals("") && !BgmNow.equals("none")){//停止BGMではないかどうか
			if(BgmPlay){//Bgmを再生するかどうか
				if(MidiPlay) midiStop();//Midi再生中ならば停止
				if(Mp3Play) mp3Stop();//Mp3再生中ならば停止
				
				if(MidiBgm.get(str) != null) {
					f = new File(MidiBgm.get(str));
					if(!f.exists()) return;
					
					try {
						if(MidiAcFlag) {
							MidiAc = Applet.newAudioClip(f.toURI().toURL());
							MidiAc.loop();
						} else {
							// The sequencer is only opened and rewound here; run starts it. Any
							// exception in this block skips setting MidiPlay.
							Midi.open();
							Midi.setLoopCount(Midi.LOOP_CONTINUOUSLY);//Midiの繰り返し
							Midi.setSequence(MidiSystem.getSequence(f));
							Midi.setTickPosition(0);
						}
						MidiPlay = true;
					} catch(Exception e){}//エラー処理
				} else if(Mp3Bgm.get(str) != null) {
					f = new File(Mp3Bgm.get(str));
					if(!f.exists()) return;
					
					Mp3 = new Mp3Player(f);
					Mp3.start();
					Mp3Play = true;
				} else {
					bgmStop();
				}
			}
		} else bgmStop();
	}
	
	public void run() {//SEのAudioClip再生に必要
		while(true) {
			String seStart = SeAcStart;
			Mp3Player mp3 = Mp3;
			if(!seStart.equals("")) {
				// Replaying the same effect stops it and waits 5 ms first, so it restarts from the
				// beginning.
				if(SeAcNow.equals(seStart)) {
					Se.get(seStart).stop();
					tmpSleep(5);
				} else SeAcNow = seStart;
				
				Se.get(seStart).play();
				SeAcStart = "";
			} else if(Mp3Play && mp3 != null) {
				// A negative getAvailable makes a fresh Mp3Player on BgmNow's file, which loops
				// the track; if that file is gone MP3 playback stops, and with no MP3 mapping
				// nothing changes.
				if(mp3.getAvailable() < 0) {
					String path = Mp3Bgm.get(BgmNow);
					File f = (path != null) ? new File(path) : null;
					if(f != null && f.exists()) {
						mp3.stopMusic();
						Mp3Player next = new Mp3Player(f);
						Mp3 = next;
						next.start();
					} else if(f != null) mp3Stop();
				}
			} else if(MidiPlay && Midi != null) {
				if(Midi.isOpen()) {
					if(!Midi.isRunning()) Midi.start();
				}
			}
			
			tmpSleep(5);
		}
	}
	
	/**
	 * synchronized because wait needs this object's monitor; the timed wait serves as a sleep, and
	 * an interrupt only ends it early.
	 */
	public synchronized void tmpSleep(long long1) {
		try { this.wait(long1); //スレッドの一時停止
		} catch(InterruptedException e) {}
	}
	
	public void bgmStop() { //Bgmの停止
		BgmNow = "";
		if(MidiPlay) midiStop();//Midi再生中ならば停止
		if(Mp3Play) mp3Stop();//Mp3再生中ならば停止
	}
	
	
	public void seSet(String key, String filename) {//SEのセット
		String file;
		File f;
		StringBuffer sb;
		AudioInputStream ais;
		AudioFormat af;
		Clip clip;
		DataLine.Info info;
		
		// Tries .wav then .WAV under DIR_PATH + "sound/"; the loop breaks at the first existing
		// file even if loading it threw, leaving the key unmapped.
		for(String ex: "wav,WAV".split(",")) {
			sb = new StringBuffer(Gm.DIR_PATH + "sound/");
			sb.append(filename); sb.append("."); sb.append(ex);
			file = sb.toString();
			
			f = new File(file);
			if(!f.exists()) continue;
			
			if(SeAcFlag)//Appletの場合
			try {//SEの定義と読み込み
				Se.put(key, Applet.newAudioClip(f.toURI().toURL()));
			} catch(Exception e) {}//エラー処理
			else {
				try {
					ais = AudioSystem.getAudioInputStream(f);
					af = ais.getFormat();
					info = new DataLine.Info(Clip.class, af);
					clip = (Clip)AudioSystem.getLine(info);
					clip.addLineListener(this);
					clip.open(ais);
					SeClip.put(key, clip);
					ais.close();
				} catch(Exception e) {}//エラー処理
			}
			break;
		}
	}
	
	public void sePlay(String str){//SEの再生
		if(!str.equals("") && !str.equals("none")){//停止SEではないかどうか
			if(SePlay) {//Seを再生するかどうか
				if(SeAcFlag) {
					// Only queues the key for run; a second call before run's next pass replaces
					// the first.
					if(Se.containsKey(str)) SeAcStart = str;
				} else {
					if(SeClip.containsKey(str)) SeClip.get(str).start();//SEの再生
				}
			}
		}
	}
	
	public void seStop() {//SEの停止
		if(SeAcFlag) {
			for(String key: Se.keySet()) Se.get(key).stop();
			SeAcNow = "";
			SeAcStart = "";
		} else {
			for(String key: SeClip.keySet()) SeClip.get(key).stop();
		}
	}
	
	//LineListener
	public void update(LineEvent e) {//停止時の動作
		if(e.getType() == LineEvent.Type.STOP) {//停止と確認
			Clip clip = (Clip)e.getSource();
			clip.stop();
			clip.setFramePosition(0);//再開時の音のズレを防ぐ
		}
	}
	
	private void midiStop() {
		MidiPlay = false;
		
		if(MidiAcFlag) {
			MidiAc.stop();
			MidiAc = null;
		} else if(Midi != null) {
			if(Midi.isRunning()) {
				Midi.stop();
				Midi.close();
			}
		}
	}
	
	private void mp3Stop() {
		Mp3Play = false;
		Mp3.stopMusic();
		Mp3 = null;
	}
}

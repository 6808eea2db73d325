/*
 * Serializable snapshot of game progress: flags, per-slot character records, party positions and
 * effects, and dungeon exploration state, all held as public fields with fixed array lengths.
 * Default Java serialization writes every one of these non-transient fields, including the
 * ArrayList and String arrays.
 */
package classFile;

import java.io.Serializable;
import java.util.ArrayList;

public class SaveData implements Serializable {
	// 保存名
	private String ReadKeyword;
	/**
	 * The save name, kept private behind this setter and getReadKeyword.
	 */
	public void setReadKeyword(String keyword) {
		ReadKeyword = keyword;
	}
	public String getReadKeyword() {
		return ReadKeyword;
	}
	public boolean MapView;
	public boolean ItemListFull;
	// ゲームフラグ
	public boolean[] GameFlag = new boolean[1002];
	public boolean[] ItemFlag = new boolean[1000];
	public boolean[] MonsterFlag = new boolean[1000];
	public byte PcMax;
	public byte ActiveParty;
	/**
	 * byte fields hold only -128..127, so values such as PcMax, ActiveParty, PcNum and the
	 * per-slot Ability, Mp and Equip entries must fit that range.
	 */
	public byte[] PcNum = new byte[36];
	public String[][] DungeonNewMusic = new String[10][16];
	public ArrayList<String> GarbageItem = new ArrayList<String>();
	public boolean[] SealSpell = new boolean[36];
	/**
	 * Spell shares its middle lengths of 4 and 10 with Mp and MpMax, so one pair of kind and level
	 * indexes fits all three.
	 */
	public boolean[][][][] Spell = new boolean[36][4][10][6];
	public byte[] Sex = new byte[36], Race = new byte[36], Alignment = new byte[36], PcClass = new byte[36], State = new byte[36],	PartyNum = new byte[36];
	public byte[][] Ability = new byte[36][10];
	public byte[][] Equip = new byte[36][12];
	public byte[][] ItemDecided = new byte[36][12];
	public byte[][][] Mp = new byte[36][4][10];
	public byte[][][] MpMax = new byte[36][4][10];
	/**
	 * Each name in a multi-name declaration gets its own separately allocated array.
	 */
	public int[] Age = new int[36], Days = new int[36], HpMax = new int[36], Hp = new int[36],
				 SealSpellInt = new int[36], Level = new int[36], Rip = new int[36],
				 Poison = new int[36], Protect = new int[36], AcPlus = new int[36], HitRate = new int[36],
				 HitPlus = new int[36], HealRate = new int[36], HealPlus = new int[36],
				 SpellCancelRate = new int[36], SpellCancelPlus = new int[36], SpellResist = new int[36],
				 SResistPlus = new int[36], BreathResist = new int[36], BResistPlus = new int[36];
	public int[][] Item = new int[36][12];
	public long[] Exp = new long[36], Gold = new long[36], Marks = new long[36];
	public String[] Name = new String[36],Title = new String[36], Transmigrates = new String[36];
	public boolean[] LightP = new boolean[36];
	// 隊用の変数
	public byte[] DungeonNumber = new byte[36], DungeonFloor = new byte[36], X = new byte[36], Y = new byte[36], Direction = new byte[36];
	/**
	 * Six byte entries sit under each of the 36 first indexes.
	 */
	public byte[][] PartyMember =  new byte[36][6];
	public int[] IdentifyCountP = new int[36], IdentifyP = new int[36];
	public int[] ProtectP = new int[36], AcPlusP = new int[36];
	public int[] FlyingP = new int[36];
	public int[] Vision = new int[36];
	public int[] HitRateP = new int[36], HitPlusP = new int[36];
	public int[] HealRateP = new int[36], HealPlusP = new int[36];
	public int[] SpellCancelRateP = new int[36], SpellCancelPlusP = new int[36];
	public int[] SpellResistP = new int[36], SResistPlusP = new int[36];
	public int[] BreathResistP = new int[36], BResistPlusP = new int[36];
	public int[] PreemptiveCountP = new int[36], PreemptiveP = new int[36];
	public int[] SecretDoorRateP = new int[36],SecretDoorP = new int[36];
	public int[] LockedDoorRateP = new int[36],LockedDoorP = new int[36];
	public String[] FlyingEffectP = new String[36];
	public String[] DungeonMusicP = new String[36];
	// ダンジョン的な変数
	public byte[] Stock = new byte[1000];
	/**
	 * CheckedSpace, SecretDoor and LockedDoor share their first two lengths of 10 and 16 with
	 * DungeonNewMusic, so the same index pair addresses all four.
	 */
	public boolean[][][][] CheckedSpace = new boolean[10][16][20][20];
	public boolean[][][] SecretDoor = new boolean[10][16][64];
	public boolean[][][] LockedDoor = new boolean[10][16][64];
}

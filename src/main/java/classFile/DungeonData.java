/*
 * Holds the data for a set of dungeons in public arrays whose first index is the dungeon number.
 * Every array stays null until dungeonSet sizes them all from a single dungeon count. FindDoor and
 * PickDoor are single flags shared by all dungeons and are never allocated.
 */
package classFile;

public class DungeonData {

	// データの仕様
	public boolean FindDoor;
	public boolean PickDoor;
	public boolean[][] NotWarp;
	public boolean[][] NotUseWarp;
	public boolean[][] Light;
	public boolean[][] NoFriendship;
	public boolean[][] FloorMusicCheck;
	public byte[] StartFloor;
	public byte[] StartDirection;
	public byte[] StartPointX;
	public byte[] StartPointY;
	public byte[] Width;
	public byte[] Height;
	public byte[][] FloorMinMax;
	public byte[][] EnterLimit;
	public byte[][][] EncounterNum;
	public byte[][][][] MonsterRoom;
	public String[] DungeonName;
	public String[] DungeonMusic;
	public String[] CheckedSpacePreCheck;
	public String[][] EncounterRate;
	public String[][] EncounterMonsters;
	public String[][] DungeonFlag;
	public String[][] BoxTrap;
	public String[][] BoxGold;
	public String[][] DungeonImage;
	public String[][] BattleMusic;
	public String[][] FloorMusic;
	public String[][][] RoomGuardian;
	public String[][][][] WestWall;
	public String[][][][] SouthWall;
	public String[][][][] Space;

	/**
	 * Allocates new arrays, so a second call discards any data already loaded; a count of 0 gives
	 * empty arrays, and a negative count throws NegativeArraySizeException. New booleans start
	 * false, bytes start at 0 and Strings start null.
	 */
	public void dungeonSet(int dungeon) {
		NotWarp = new boolean[dungeon][16];
		NotUseWarp = new boolean[dungeon][16];
		Light = new boolean[dungeon][16];
		NoFriendship = new boolean[dungeon][16];
		// Stored as bytes, these per-dungeon values must lie between -128 and 127.
		StartFloor = new byte[dungeon];
		StartDirection = new byte[dungeon];
		StartPointX = new byte[dungeon];
		StartPointY = new byte[dungeon];
		Width = new byte[dungeon];
		Height = new byte[dungeon];
		FloorMinMax = new byte[dungeon][2];
		EnterLimit = new byte[dungeon][16];
		EncounterNum = new byte[dungeon][16][2];
		DungeonName = new String[dungeon];
		DungeonMusic = new String[dungeon];
		DungeonFlag = new String[dungeon][16];
		CheckedSpacePreCheck = new String[dungeon];
		EncounterRate = new String[dungeon][16];
		EncounterMonsters = new String[dungeon][16];
		BoxTrap = new String[dungeon][16];
		BoxGold = new String[dungeon][16];
		DungeonImage = new String[dungeon][16];
		BattleMusic = new String[dungeon][16];
		FloorMusicCheck = new boolean[dungeon][16];
		FloorMusic = new String[dungeon][16];
		// The four-dimensional tables give each of the 16 second-level entries a 20 by 20 grid, so
		// both of the last two indexes must stay between 0 and 19.
		MonsterRoom = new byte[dungeon][16][20][20];
		// RoomGuardian keeps up to 100 strings for each of the 16 entries of a dungeon.
		RoomGuardian = new String[dungeon][16][100];
		WestWall = new String[dungeon][16][20][20];
		SouthWall = new String[dungeon][16][20][20];
		Space = new String[dungeon][16][20][20];
	}
}

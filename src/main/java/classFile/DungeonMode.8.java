package classFile;
import java.util.Arrays;

public class DungeonMode {
	private GameMode Gm;
	private byte Width, Height;

 	private byte DungeonNumber;

 	// [level] [x] [y]
 	private String[][][] WestWall, SouthWall, Space;

 	// [dungeonNumber] [level] [id]
 	private boolean[][][] SecretDoor, LockedDoor;

	private int spaceSpellUsedCheck(int inLevel, int inX, int inY) {
		//spaceの一部にspellの認識している文字列があるか。
		String string = Space[inLevel][inX][inY].split("<>")[0];
		String[] stringSplit = string.split(",");
		if (stringSplit[0].equals("c")) {
			return Integer.parseInt(stringSplit[1]);
		}
		if (Arrays.asList(stringSplit).contains("c0")) {
			return 0;
		}
		if (Arrays.asList(stringSplit).contains("c1")) {
			return 1;
		}
		if (Arrays.asList(stringSplit).contains("c2")) {
			return 2;
		}
		return -1;
	}

	/* PARTYの床移動でのダンジョン既定の音楽の取得・再生
	 */
	private void musicChangeFloor(int partyNumber, int inLevel) {

		String partyString = Gm.PARTY[partyNumber].getValueStr("dungeonMusic");
		int partyStringNumber = Gm.PARTY[partyNumber].getValue("dungeonNumber");
		String newMusic = Gm.DUNGEON_NEW_MUSIC[partyStringNumber][inLevel];
		if (newMusic.equals("")) {//DUNGEONのMUSICを取得
			if (Gm.DUNGEON.getValueBoolean("floorMusicCheck", inLevel)) {//対象フロアでの個別選曲する。
				newMusic = Gm.DUNGEON.getValueStr("floorMusic", inLevel);//対象フロアでの個別
			} else {//フロアで個別に指定しない場合は既定の音楽を取得
				newMusic = Gm.DUNGEON.getValueStr("music");
			}
		}
		// A party value starting with '0' overrides the floor music with its second comma field.
		// Any other non-empty value is cleared and the dungeon music is kept.
		if (!partyString.equals("")) {
			if (partyString.charAt(0) == '0') {//PARTY側の音楽指定で上書き
				newMusic = partyString.split(",", -1)[1];
			} else {//クリアする場合
				Gm.PARTY[partyNumber].setValueStr("dungeonMusic", "");
			}
		}

		// Playback is skipped when the track is already playing, so moving between floors that
		// share a track does not restart it.
		if (!newMusic.equals(Gm.SOUND.getValueStr("bgmNow"))) {
			Gm.SOUND.bgmPlay(newMusic);
		}
	}

	/*引数の*2が視線を遮るwallの有無
	 * [0]はx,y、[1]は他
	 */
	private boolean pcSearch(int inLevel, int pcX, int pcY, int monsterX, int monsterY) {
		int[] xD = new int[4];
		int[] yD = new int[4];
		// 100 marks a slot as unused; it lies far outside the -2..2 offset range.
		for (int q = 0; q<4; q++) {
			xD[q] = 100;
			yD[q] = 100;
		}
		xD[0] = Math.abs(pcX - monsterX);
		// On a wrapping map the shorter way round counts. With Width 8 and a raw gap of 6, the
		// distance becomes 8 - 6 = 2.
		if (xD[0] > 2 && Width -2 >= xD[0]) {
			xD[0] = Width - xD[0];
		}
		yD[0] = Math.abs(pcY - monsterY);
		if (yD[0] > 2 && Height -2 >= yD[0]) {
			yD[0] = Height -yD[0];
		}
		//2しかない場合かつ敵が斜めにいない場合
		if ((xD[0] <= 2 && yD[0] <= 2) && !(xD[0] == 2 && yD[0] > 0) && !(xD[0] > 0 && yD[0] == 2)) {
			//敵がPCの端にいる場合でも、画面内にいる画像の方で判断。
			xD[0] = monsterX - pcX;
			if (xD[0] > 2) {
				xD[0] = xD[0] - Width;
			} else if(xD[0] < -2) {
				xD[0] = Width + xD[0];
			}
			yD[0] = monsterY - pcY;
			if (yD[0] > 2) {
				yD[0] = yD[0] - Height;
			} else if(yD[0] < -2) {
				yD[0] = Height + yD[0];
			}

			// On small maps a target can be reached around the wrap in more than one direction, so
			// extra offsets are queued in slots 1..3 to check the other way too.
			if (Width > 1 || Height > 1) {
				/*
				 * MONSTERが上下と左右両方が2のPCと隣り合っている場合
				 * 、基本2つの中間点の壁で判断し、壁がある場合はfalse
				 */
				if (Width == 4 && Math.abs(xD[0]) == 2) {
					xD[1] = xD[0] * -1;
				} else if (Height == 4 && Math.abs(yD[0]) == 2) {
					yD[1] = yD[0] * -1;
				} else if ((Height <= 3 && xD[0] == 0 && Math.abs(yD[0]) > 0) || (Width <= 3 && Math.abs(xD[0]) > 0 && yD[0] == 0)) {
					//すぐ右左むき/上下むきの位置の場合
					//壁の反対側からも判断。
					if (yD[0] == 0) {//横の場合
						if (xD[0] > 0) {
							// Looks at the same neighbour from the other side of the wrap. With
							// Width 3 and offset 1, the check also runs with offset 1 - 3 = -2.
							xD[1] = xD[0] - Width;
						} else if (xD[0] < 0) {
							xD[1] = Width + xD[0];
						}
					} else if (xD[0] == 0) {//縦の場合
						if (yD[0] > 0) {
							yD[1] = yD[0] - Height;
						} else if (yD[0] < 0) {
							yD[1] = Height + yD[0];
						}
					}
				} else {
					if (Math.abs(xD[0]) == 1 && (Math.abs(yD[0]) == 1)) {//relativeが斜め1マス隣り合い
						//反対からの判定も必要
						if (Width >= 3 && Height == 2) {//縦2
							yD[1] = yD[0] * -1;
						} else if (Width == 2 && Height >= 3) {//横2
							xD[1] = xD[0] * -1;
						} else if (Width == 2 && Height == 2) {//縦横2
							// On a 2x2 map all three mirror paths are tried: flipped x, flipped y,
							// and both.
							xD[1] = xD[0] * -1;
							yD[2] = yD[0] * -1;
							xD[3] = xD[0] * -1;
							yD[3] = yD[0] * -1;
						}
					}
				}
			}
			boolean return0 = false;
			// Slot 0 is always filled. A half-filled slot takes the missing axis from slot 0, and
			// the first path that sees the target ends the search.
			for (int q = 0; q<4; q++) {
				if (!(xD[q] == 100 && yD[q] == 100)) {
					if (xD[q] == 100) {
						xD[q] = xD[0];
					}
					if (yD[q] == 100) {
						yD[q] = yD[0];
					}
					if (pcSearch2(inLevel, pcX, pcY, xD[q], yD[q])) {
						return0 = true;
						break;
					}
				}
			}
			if (return0) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;//2マス以上離れている場合
		}
	}


	/*引数の*2が視線を遮るwallの有無
	 * まず引数の壁の有無を見て、あればその次の壁。さらにその次の壁を調べる。
	 *
	 * [0]はx,y、[1]は他。
	 * dx,dyはmonster内mapの中央に立ったPCのrelative
	 */
	private boolean pcSearch2(int inLevel, int x, int y, int dx, int dy) {
		// A relative offset of 0,0 means the monster and the PC share a cell, which always counts
		// as seen.
		if (dx == 0 && dy ==0) {
			return true;//PARTYがMONSTERの真上にいる場合
		}
		// Each branch checks the wall on the step's side first, then whether the cell between
		// allows sight, then the next wall; moves of 2 or diagonal moves of 1 need both walls open
		// and the middle space passable.
		if (dx > 0) {
			if (pcSearchWallWest(inLevel, x+1, y)) {
				if (dx == 1 && dy == 0) {
					return true;
				} else if (dx == 2) {
					if (pcSearchSpace(inLevel, x+1, y)) {
						if (pcSearchWallWest(inLevel, x+2, y)) {
							return true;
						}
					}
				} else if (dy == 1) {
					if (pcSearchSpace(inLevel, x+1, y)) {
						if (pcSearchWallSouth(inLevel, x+1, y+1)) {
							return true;
						}
					}
				} else if (dy == -1) {
					if (pcSearchSpace(inLevel, x+1, y)) {
						if (pcSearchWallSouth(inLevel, x+1, y)) {
							return true;
						}
					}
				}
			}
		} else if (dx < 0) {
			if (pcSearchWallWest(inLevel, x, y)) {
				if (dx == -1 && dy == 0) {
					return true;
				} else if (dx == -2) {
					if (pcSearchSpace(inLevel, x-1, y)) {
						if (pcSearchWallWest(inLevel, x-1, y)) {
							return true;
						}
					}
				} else if (dy == 1) {
					if (pcSearchSpace(inLevel, x-1, y)) {
						if (pcSearchWallSouth(inLevel, x-1, y+1)) {
							return true;
						}
					}
				} else if (dy == -1) {
					if (pcSearchSpace(inLevel, x-1, y)) {
						if (pcSearchWallSouth(inLevel, x-1, y)) {
							return true;
						}
					}
				}
			}
		}
		// Runs even after the x branch failed, so a diagonal target can still be reached by going
		// vertically first and then sideways.
		if (dy > 0) {
			if (pcSearchWallSouth(inLevel, x, y+1)) {
				if (dx == 0 && dy == 1) {
					return true;
				} else if (dy == 2) {
					if (pcSearchSpace(inLevel, x, y+1)) {
						if (pcSearchWallSouth(inLevel, x, y+2)) {
							return true;
						}
					}
				} else if (dx == 1) {
					if (pcSearchSpace(inLevel, x, y+1)) {
						if (pcSearchWallWest(inLevel, x+1, y+1)) {//x+1:PCからMONSTERを見て右
							return true;
						}
					}
				} else if (dx == -1) {
					if (pcSearchSpace(inLevel, x, y+1)) {
						if (pcSearchWallWest(inLevel, x, y+1)) {
							return true;
						}
					}
				}
			}
		} else if (dy < 0) {
			if (pcSearchWallSouth(inLevel, x, y)) {
				if (dx == 0 && dy == -1) {
					return true;
				} else if (dy == -2) {
					if (pcSearchSpace(inLevel, x, y-1)) {
						if (pcSearchWallSouth(inLevel, x, y-1)) {
							return true;
						}
					}
				} else if (dx == 1) {
					if (pcSearchSpace(inLevel, x, y-1)) {
						if (pcSearchWallWest(inLevel, x+1, y-1)) {//x+1:MONSTERからPCを見て右
							return true;
						}
					}
				} else if (dx == -1) {
					if (pcSearchSpace(inLevel, x, y-1)) {
						if (pcSearchWallWest(inLevel, x, y-1)) {//x:MONSTERからPCを見て左
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/*座標の西側wallが視線を通すかどうか
	 */
	private boolean pcSearchWallWest(int inLevel, int x, int y) {
		return pcSearchWall(inLevel, WestWall[inLevel][widthCheck(x)][heightCheck(y)]);
	}
	/*
	 * 上と一緒（南側wall）
	 */
	private boolean pcSearchWallSouth(int inLevel, int x, int y) {
		return pcSearchWall(inLevel, SouthWall[inLevel][widthCheck(x)][heightCheck(y)]);
	}

	/**
	 * Callers wrap coordinates through widthCheck and heightCheck before indexing. The first
	 * character selects the wall kind, and any kind not listed blocks sight.
	 */
	private boolean pcSearchWall(int inLevel, String wallString) {//!!!width,height境界のチェックはこの前にやること。
		if (wallString.charAt(0) == '0') {//空欄
			return true;
		} else if (wallString.charAt(0) == '2') {
			return true;
		} else if (wallString.charAt(0) == '3') {//secretの場合は開閉状態で判断
			String[] wallStringSplit = wallString.split(",");
			// A secret-door entry without exactly three comma fields blocks sight, because it has
			// no door index.
			if (!(wallStringSplit.length == 3)) {
				return false;
			}
			int doorNumber = Integer.parseInt(wallStringSplit[2]);
			// Door state is indexed by dungeon, level and the door id from the third field; only
			// an open door lets sight through.
			if (SecretDoor[DungeonNumber][inLevel][doorNumber]) {
				return true;//開いている場合
			} else {
				return false;
			}
		} else if (wallString.charAt(0) == '6') {//locked door
			int doorNumber = Integer.parseInt(wallString.split(",")[2]);
			if (LockedDoor[DungeonNumber][inLevel][doorNumber]) {
				return true;//開いている場合
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/*座標とlevelを受け取って、そのspaceが視線を通すかどうか
	 */
	private boolean pcSearchSpace(int inLevel, int x, int y) {
		String string = Space[inLevel][widthCheck(x)][heightCheck(y)];

		if (string.charAt(0) == '8') {
			return false;
		} else if (string.charAt(0) == '9') {
			return false;
		} else if (string.charAt(0) == 'a') {
			return false;
		} else if (string.charAt(0) == 'c') {
			return false;
		} else if (string.charAt(0) == 'E') {
			return false;
		} else if (string.charAt(0) == 'R') {
			return false;
		} else if (string.charAt(0) == 'S') {
			return false;
		} else if (string.charAt(0) == 'W') {
			return false;
		}
		return true;
	}
}

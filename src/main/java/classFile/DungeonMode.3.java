package classFile;

// Gathers the wall and space cells visible from a given position for a given facing
// (0 = north, 1 = east, 2 = south, 3 = west).
public class DungeonMode {
    //벽 클래스에 대한 설명
    //Dfloor에 몇층인지 들어있으므로 몇층을 검색하는 지 넣어줘야함
    private String[][][] WestWall;
    private String[][][] SouthWall;
    //공간클래스에 대한 설명
    //위와 같음
    private String[][][] Space;

    private byte Dfloor;


    /**
     * Builds the 32 wall entries for the view from (x, y) facing dir on floor Dfloor. Each facing
     * fills the same slot numbers, so slot k means the same place in the view whichever way the
     * party faces. Only the row and column offsets are rotated. Any dir other than 0 to 3 returns
     * an array that is all null.
     */
    private String[] viewWallSet(int x, int y, int dir) {
        // The size 32 must match the highest slot written in each branch (31) plus one. Adding a
        // slot means growing this array and filling the new slot in all four branches.
        String[] ss = new String[32];

        // This runs before any lookup. The passed x and y are used as they are afterwards, so the
        // call does not replace them here.
        partyLocation();
        // Facing 0 looks toward increasing y. Depth rows run from y + 1 to y + 4, and columns run
        // from x - 2 to x + 2.
        if (dir == 0) {
            // Only offset coordinates go through widthCheck and heightCheck. The bare x and y are
            // used directly, so they must already be valid indices into the floor arrays.
            ss[0] = SouthWall[Dfloor][x][heightCheck(y + 1)];
            ss[1] = WestWall[Dfloor][x][y];
            ss[2] = WestWall[Dfloor][widthCheck(x + 1)][y];
            ss[3] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[4] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            // Slots 0 to 4 cover the nearest row. Slots 5 to 9 cover the next row, and slots 10 to
            // 18 widen to two columns on each side. Slots 19 to 27 cover the farthest row, and 28
            // to 31 are extra side walls at the nearer depths.
            ss[5] = SouthWall[Dfloor][x][heightCheck(y + 2)];
            ss[6] = WestWall[Dfloor][x][heightCheck(y + 1)];
            ss[7] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[8] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            ss[9] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[10] = SouthWall[Dfloor][x][heightCheck(y + 3)];
            ss[11] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            ss[12] = WestWall[Dfloor][x][heightCheck(y + 2)];
            ss[13] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[14] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[15] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            ss[16] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            ss[17] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            ss[18] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            ss[19] = SouthWall[Dfloor][x][heightCheck(y + 4)];
            ss[20] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            ss[21] = WestWall[Dfloor][x][heightCheck(y + 3)];
            ss[22] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            ss[23] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            ss[24] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 4)];
            ss[25] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 4)];
            ss[26] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 4)];
            ss[27] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 4)];
            // The slots from 28 on were added after the depth rows. They are not in depth order,
            // so a renderer must pick them out by number, not by range.
            ss[28] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[29] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[30] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[31] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];

        } else if (dir == 1) {
            // Facing 1 looks toward increasing x. Depth runs from x + 1 to x + 4, and y - 2 to y +
            // 2 acts as the side axis. The two wall arrays swap roles here compared with facing 0.
            ss[0] = WestWall[Dfloor][widthCheck(x + 1)][y];
            ss[1] = SouthWall[Dfloor][x][heightCheck(y + 1)];
            ss[2] = SouthWall[Dfloor][x][y];
            ss[3] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            // Slots 3 and 4 take y + 1 and y - 1 in that order. Facing 0 takes x - 1 and then x +
            // 1. A side that matches on the left for one facing may mirror for another, so keep
            // each branch's order when editing.
            ss[4] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[5] = WestWall[Dfloor][widthCheck(x + 2)][y];
            ss[6] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[7] = SouthWall[Dfloor][widthCheck(x + 1)][y];
            ss[8] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[9] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[10] = WestWall[Dfloor][widthCheck(x + 3)][y];
            ss[11] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[12] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[13] = SouthWall[Dfloor][widthCheck(x + 2)][y];
            ss[14] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[15] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            ss[16] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            ss[17] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            ss[18] = WestWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];
            ss[19] = WestWall[Dfloor][widthCheck(x + 4)][y];
            ss[20] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            ss[21] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            ss[22] = SouthWall[Dfloor][widthCheck(x + 3)][y];
            ss[23] = SouthWall[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            ss[24] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 2)];
            ss[25] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y + 1)];
            ss[26] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 1)];
            ss[27] = WestWall[Dfloor][widthCheck(x + 4)][heightCheck(y - 2)];
            ss[28] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[29] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[30] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[31] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
        } else if (dir == 2) {
            // Facing 2 looks toward decreasing y. The front wall of the party's own cell is
            // SouthWall at (x, y) itself, while facing 0 uses y + 1. So a cell's south edge is
            // stored at that cell's own index.
            ss[0] = SouthWall[Dfloor][x][y];
            // Facing 2 reads x + 1 before x, which mirrors slots 1 and 2 of facing 0. Turning to
            // face the other way swaps left and right.
            ss[1] = WestWall[Dfloor][widthCheck(x + 1)][y];
            ss[2] = WestWall[Dfloor][x][y];
            ss[3] = SouthWall[Dfloor][widthCheck(x + 1)][y];
            ss[4] = SouthWall[Dfloor][widthCheck(x - 1)][y];
            ss[5] = SouthWall[Dfloor][x][heightCheck(y - 1)];
            ss[6] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[7] = WestWall[Dfloor][x][heightCheck(y - 1)];
            ss[8] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[9] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[10] = SouthWall[Dfloor][x][heightCheck(y - 2)];
            ss[11] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[12] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            ss[13] = WestWall[Dfloor][x][heightCheck(y - 2)];
            ss[14] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[15] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[16] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            ss[17] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[18] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[19] = SouthWall[Dfloor][x][heightCheck(y - 3)];
            ss[20] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            ss[21] = WestWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            ss[22] = WestWall[Dfloor][x][heightCheck(y - 3)];
            ss[23] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            ss[24] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            ss[25] = SouthWall[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            ss[26] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            ss[27] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            ss[28] = WestWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[29] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[30] = SouthWall[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[31] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
        } else if (dir == 3) {
            // Facing 3 looks toward decreasing x. The wall directly ahead is WestWall at (x, y),
            // so a cell's west edge is stored at the cell itself and its east edge at x + 1.
            ss[0] = WestWall[Dfloor][x][y];
            ss[1] = SouthWall[Dfloor][x][y];
            ss[2] = SouthWall[Dfloor][x][heightCheck(y + 1)];
            ss[3] = WestWall[Dfloor][x][heightCheck(y - 1)];
            ss[4] = WestWall[Dfloor][x][heightCheck(y + 1)];
            ss[5] = WestWall[Dfloor][widthCheck(x - 1)][y];
            ss[6] = SouthWall[Dfloor][widthCheck(x - 1)][y];
            ss[7] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[8] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[9] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[10] = WestWall[Dfloor][widthCheck(x - 2)][y];
            ss[11] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            ss[12] = SouthWall[Dfloor][widthCheck(x - 2)][y];
            ss[13] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[14] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[15] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[16] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            ss[17] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[18] = WestWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[19] = WestWall[Dfloor][widthCheck(x - 3)][y];
            ss[20] = SouthWall[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            ss[21] = SouthWall[Dfloor][widthCheck(x - 3)][y];
            ss[22] = SouthWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            ss[23] = SouthWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            ss[24] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y - 2)];
            ss[25] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            ss[26] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            ss[27] = WestWall[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            ss[28] = SouthWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[29] = SouthWall[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[30] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[31] = WestWall[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
        }
        return ss;
    }

    /**
     * Builds the 20 floor-cell entries for the same view. The slot meaning is shared across
     * facings, as in viewWallSet. Any dir other than 0 to 3 leaves every slot null.
     */
    private String[] viewSpaceSet(int x, int y, int dir) {
        String[] ss = new String[20];

        partyLocation();
        // Slots 0 to 2 are the party's row (centre, then the two sides). Slots 3 to 5 are one step
        // ahead, 6 to 10 two steps ahead and 11 to 15 three steps ahead. Slots 16 to 19 are the
        // outer columns of the first two rows.
        if (dir == 0) {
            // Only this facing wraps the bare y in heightCheck for slot 0. The other facings read
            // Space at (x, y) directly, and for an in-range y both should give the same cell.
            ss[0] = Space[Dfloor][x][heightCheck(y)];
            // Space is read only as far as three steps ahead, while walls reach four. A far wall
            // can therefore appear with no space entry for the cell beyond it.
            ss[1] = Space[Dfloor][widthCheck(x - 1)][y];
            ss[2] = Space[Dfloor][widthCheck(x + 1)][y];
            ss[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[4] = Space[Dfloor][x][heightCheck(y + 1)];
            ss[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[7] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
            ss[8] = Space[Dfloor][x][heightCheck(y + 2)];
            ss[9] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[11] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 3)];
            ss[12] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 3)];
            ss[13] = Space[Dfloor][x][heightCheck(y + 3)];
            ss[14] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 3)];
            ss[15] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 3)];
            ss[16] = Space[Dfloor][widthCheck(x - 2)][y];
            ss[17] = Space[Dfloor][widthCheck(x + 2)][y];
            ss[18] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[19] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
        } else if (dir == 1) {
            // Facing 1 puts y + 1 before y - 1 on the sides, and facing 3 uses the reverse. Side
            // slots 1 and 2 must stay consistent with wall slots 1 and 2 of the same facing.
            ss[0] = Space[Dfloor][x][y];
            ss[1] = Space[Dfloor][x][heightCheck(y + 1)];
            ss[2] = Space[Dfloor][x][heightCheck(y - 1)];
            ss[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 1)];
            ss[4] = Space[Dfloor][widthCheck(x + 1)][y];
            ss[5] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 2)];
            ss[7] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y + 1)];
            ss[8] = Space[Dfloor][widthCheck(x + 2)][y];
            ss[9] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[10] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[11] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 2)];
            ss[12] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y + 1)];
            ss[13] = Space[Dfloor][widthCheck(x + 3)][y];
            ss[14] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 1)];
            ss[15] = Space[Dfloor][widthCheck(x + 3)][heightCheck(y - 2)];
            ss[16] = Space[Dfloor][x][heightCheck(y + 2)];
            ss[17] = Space[Dfloor][x][heightCheck(y - 2)];
            ss[18] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y + 2)];
            ss[19] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
        } else if (dir == 2) {
            ss[0] = Space[Dfloor][x][y];
            ss[1] = Space[Dfloor][widthCheck(x + 1)][y];
            ss[2] = Space[Dfloor][widthCheck(x - 1)][y];
            ss[3] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 1)];
            ss[4] = Space[Dfloor][x][heightCheck(y - 1)];
            ss[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[6] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 2)];
            ss[7] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 2)];
            ss[8] = Space[Dfloor][x][heightCheck(y - 2)];
            ss[9] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[11] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 3)];
            ss[12] = Space[Dfloor][widthCheck(x + 1)][heightCheck(y - 3)];
            ss[13] = Space[Dfloor][x][heightCheck(y - 3)];
            ss[14] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 3)];
            ss[15] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 3)];
            ss[16] = Space[Dfloor][widthCheck(x + 2)][y];
            ss[17] = Space[Dfloor][widthCheck(x - 2)][y];
            ss[18] = Space[Dfloor][widthCheck(x + 2)][heightCheck(y - 1)];
            ss[19] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
        } else if (dir == 3) {
            ss[0] = Space[Dfloor][x][y];
            ss[1] = Space[Dfloor][x][heightCheck(y - 1)];
            ss[2] = Space[Dfloor][x][heightCheck(y + 1)];
            ss[3] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 1)];
            ss[4] = Space[Dfloor][widthCheck(x - 1)][y];
            ss[5] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 1)];
            ss[6] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 2)];
            ss[7] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y - 1)];
            ss[8] = Space[Dfloor][widthCheck(x - 2)][y];
            ss[9] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 1)];
            ss[10] = Space[Dfloor][widthCheck(x - 2)][heightCheck(y + 2)];
            ss[11] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 2)];
            ss[12] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y - 1)];
            ss[13] = Space[Dfloor][widthCheck(x - 3)][y];
            ss[14] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 1)];
            ss[15] = Space[Dfloor][widthCheck(x - 3)][heightCheck(y + 2)];
            ss[16] = Space[Dfloor][x][heightCheck(y - 2)];
            ss[17] = Space[Dfloor][x][heightCheck(y + 2)];
            ss[18] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y - 2)];
            ss[19] = Space[Dfloor][widthCheck(x - 1)][heightCheck(y + 2)];
        }
        return ss;
    }
}

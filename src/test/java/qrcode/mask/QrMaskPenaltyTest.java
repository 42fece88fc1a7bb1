/*
 * Checks QrMaskPenalty's four scores and its mask test on tiny grids built from 0/1 strings, with
 * the expected values given as worked numbers.
 */
package qrcode.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QrMaskPenaltyTest {

    /**
     * Width comes from the first string, and each character minus '0' becomes a cell.
     */
    private static ByteMatrix grid(String... rows) {
        ByteMatrix matrix = new ByteMatrix(rows[0].length(), rows.length);
        for (int row = 0; row < rows.length; row++)
            for (int col = 0; col < rows[row].length(); col++)
                matrix.getArray()[row][col] = (byte) (rows[row].charAt(col) - '0');
        return matrix;
    }

    /**
     * Darkens the first darkCells cells row by row; dark(21, 300) fills 14 full rows (294 cells)
     * plus 6 more, out of 441.
     */
    private static ByteMatrix dark(int size, int darkCells) {
        ByteMatrix matrix = new ByteMatrix(size, size);
        for (int i = 0; i < darkCells; i++)
            matrix.getArray()[i / size][i % size] = 1;
        return matrix;
    }

    @Test
    public void runs() {
        // A run of 4 scores 0, a run of 5 scores 3 and a run of 7 scores 5, in rows and down
        // columns alike.
        assertEquals(0, QrMaskPenalty.penalty(grid("1111010")));
        assertEquals(3, QrMaskPenalty.penalty(grid("1111101")));
        assertEquals(5, QrMaskPenalty.penalty(grid("1111111")));
        assertEquals(3, QrMaskPenalty.penalty(grid("0011111")));
        assertEquals(3, QrMaskPenalty.penalty(grid("1", "1", "1", "1", "1")));
    }

    @Test
    public void blocks() {
        // A light 3x3 grid holds four 2x2 blocks, which fits 3 points each for 12.
        assertEquals(12, QrMaskPenalty.blockPenalty(grid("000", "000", "000")));
        assertEquals(0, QrMaskPenalty.blockPenalty(grid("01", "10")));
    }

    @Test
    public void finderLines() {
        assertEquals(40, QrMaskPenalty.finderPenalty(grid("101110100001")));
        assertEquals(0, QrMaskPenalty.finderPenalty(grid("100010111010001")));
        assertEquals(40, QrMaskPenalty.finderPenalty(grid("010111011")));
        assertEquals(0, QrMaskPenalty.finderPenalty(grid("110111011")));
        assertEquals(80, QrMaskPenalty.finderPenalty(grid("1011101", "0000000", "1000000", "1000000", "1000000", "0000000", "1000000")));
    }

    @Test
    public void balance() {
        // 300 dark cells out of 441 score 30, and 230 score 0.
        assertEquals(30, QrMaskPenalty.balancePenalty(dark(21, 300)));
        assertEquals(0, QrMaskPenalty.balancePenalty(dark(21, 230)));
    }

    @Test
    public void maskPatterns() {
        // pattern, then a cell it flips and a neighbouring cell it leaves, as col, row
        int[][] cases = {{0, 0, 0, 1, 0}, {1, 0, 0, 0, 1}, {2, 3, 1, 2, 1}, {3, 1, 2, 1, 1},
                {4, 3, 2, 2, 2}, {5, 2, 3, 2, 2}, {6, 1, 2, 1, 3}, {7, 3, 1, 2, 1}};
        for (int[] c : cases) {
            assertTrue("pattern " + c[0], QrMaskPenalty.maskAllowsCell(c[0], c[1], c[2]));
            assertFalse("pattern " + c[0], QrMaskPenalty.maskAllowsCell(c[0], c[3], c[4]));
        }
        // Pattern numbers run from 0 to 7, so 8 throws.
        assertThrows(IllegalArgumentException.class, () -> QrMaskPenalty.maskAllowsCell(8, 0, 0));
    }
}

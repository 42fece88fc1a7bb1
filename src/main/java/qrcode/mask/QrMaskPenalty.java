/*
 * Computes penalty scores over a ByteMatrix, where a cell value of 1 is counted as dark and a
 * higher score is worse. It also tests which cells a numbered mask pattern selects. Each scoring
 * method reads the grid as [row][col] on its own. The four scores cover runs of equal cells, 2×2
 * equal blocks, 1,0,1,1,1,0,1 sequences beside clear space, and dark/light imbalance.
 * maskAllowsCell depends only on its arguments.
 */
package qrcode.mask;

final class QrMaskPenalty {

    /**
     * Adds the run penalty along rows to the run penalty along columns.
     */
    static int penalty(ByteMatrix matrix) {
        return runPenalty(matrix, true) + runPenalty(matrix, false);
    }

    /**
     * scanX true walks each row left to right, and false walks each column top to bottom. A run of
     * 5 equal cells scores 3, and each extra cell adds 1, so a run of 7 adds 5. Starting with
     * length 0 makes the first cell open a run of 1. The check after the inner loop scores a run
     * that reaches the edge.
     */
    private static int runPenalty(ByteMatrix matrix, boolean scanX) {
        int outerCount = scanX ? matrix.getHeight() : matrix.getWidth();
        int innerCount = scanX ? matrix.getWidth() : matrix.getHeight();
        byte[][] grid = matrix.getArray();
        int penalty = 0;
        for (int outer = 0; outer < outerCount; outer++) {
            int runValue = -1;
            int runLength = 0;
            for (int inner = 0; inner < innerCount; inner++) {
                byte cell = scanX ? grid[outer][inner] : grid[inner][outer];
                if (cell == runValue) {
                    runLength += 1;
                } else {
                    if (runLength >= 5) {
                        penalty += 3 + (runLength - 5);
                    }
                    runValue = cell;
                    runLength = 1;
                }
            }
            if (runLength >= 5) {
                penalty += 3 + (runLength - 5);
            }
        }
        return penalty;
    }

    /**
     * Patterns 0 to 7 are accepted, and any other number throws. Example for pattern 4: row 3, col
     * 4 gives 3/2 + 4/3 = 2, which is even, so the result is true. Pattern 5 is true only when
     * row*col is divisible by 6, since both terms must be 0.
     */
    static boolean maskAllowsCell(int maskPattern, int col, int row) {
        switch (maskPattern) {
            case 0:
                return ((row + col) & 1) == 0;
            case 1:
                return (row & 1) == 0;
            case 2:
                return col % 3 == 0;
            case 3:
                return (row + col) % 3 == 0;
            case 4:
                return (((row / 2) + (col / 3)) & 1) == 0;
            case 5:
                return ((row * col) % 3) + ((row * col) & 1) == 0;
            case 6:
                return (((((row * col) % 3) + ((row * col) & 1)) & 1) == 0);
            case 7:
                return ((((row * col) % 3) + ((row + col) & 1)) & 1) == 0;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
    }

    /**
     * Tests the half-open range [colFrom, colTo), clamped to the row, for any cell equal to 1; a
     * range lying wholly outside the row is empty and counts as clear.
     */
    private static boolean isClearRow(byte[] row, int colFrom, int colTo) {
        int start = Math.max(colFrom, 0);
        int end = Math.min(colTo, row.length);
        for (int i = start; i < end; i++) {
            if (row[i] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same test down one column over [rowFrom, rowTo), clamped to the matrix height.
     */
    private static boolean isClearColumn(byte[][] matrix, int col, int rowFrom, int rowTo) {
        int start = Math.max(rowFrom, 0);
        int end = Math.min(rowTo, matrix.length);
        for (int i = start; i < end; i++) {
            if (matrix[i][col] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts every top-left corner of a 2×2 block whose four cells are equal, at 3 points each;
     * overlaps all count, so a uniform 3×3 area holds 4 blocks and scores 12.
     */
    static int blockPenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int blocks = 0;
        for (int row = 0; row < height - 1; row++) {
            for (int col = 0; col < width - 1; col++) {
                byte value = grid[row][col];
                if (value == grid[row][col + 1] && value == grid[row + 1][col] && value == grid[row + 1][col + 1]) {
                    blocks++;
                }
            }
        }
        return blocks * 3;
    }

    /**
     * From each cell, checks the horizontal and vertical sequence 1,0,1,1,1,0,1 with four clear
     * cells before or after it, clamped at the edges, at 40 points each. The col+6 and row+6
     * guards keep the reads in bounds.
     */
    static int finderPenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int count = 0;
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                byte[] current = grid[row];
                if (col + 6 < width
                        && current[col] == 1
                        && current[col + 1] == 0
                        && current[col + 2] == 1
                        && current[col + 3] == 1
                        && current[col + 4] == 1
                        && current[col + 5] == 0
                        && current[col + 6] == 1
                        && (isClearRow(current, col - 4, col)
                        || isClearRow(current, col + 7, col + 11))) {
                    count++;
                }
                if (row + 6 < height
                        && grid[row][col] == 1
                        && grid[row + 1][col] == 0
                        && grid[row + 2][col] == 1
                        && grid[row + 3][col] == 1
                        && grid[row + 4][col] == 1
                        && grid[row + 5][col] == 0
                        && grid[row + 6][col] == 1
                        && (isClearColumn(grid, col, row - 4, row)
                        || isClearColumn(grid, col, row + 7, row + 11))) {
                    count++;
                }
            }
        }
        return count * 40;
    }

    /**
     * Adds 10 for each full 5% step the dark share lies away from half. Example: 441 cells with
     * 260 dark give |520 - 441| = 79, then 79*10/441 = 1 in integer division, times 10 = 10.
     */
    static int balancePenalty(ByteMatrix matrix) {
        byte[][] grid = matrix.getArray();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int dark = 0;
        for (int row = 0; row < height; row++) {
            byte[] current = grid[row];
            for (int col = 0; col < width; col++) {
                if (current[col] == 1) {
                    dark++;
                }
            }
        }
        int total = matrix.getHeight() * matrix.getWidth();
        // total must be nonzero; an empty matrix makes this division throw ArithmeticException.
        return Math.abs((dark << 1) - total) * 10 / total * 10;
    }
}

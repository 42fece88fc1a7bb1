/*
 * Reads a grid of 0/1 rows and applies each of the eight mask patterns to it. For each pattern it
 * prints the four penalty scores and their total, then names the pattern with the lowest total.
 */
package qrcode.mask;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * Example: scores each mask pattern on a grid read from a file of 0/1 rows and names the best.
 * mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=qrcode.mask.ChooseMask -Dexec.args=GRID
 */
public class ChooseMask {

    public static void main(String[] args) throws IOException {
        // Lines are trimmed and blank ones are dropped.
        List<String> rows = Files.readAllLines(Paths.get(args[0])).stream().map(String::trim).filter(row -> !row.isEmpty()).toList();
        int best = -1, bestTotal = Integer.MAX_VALUE;
        for (int pattern = 0; pattern < 8; pattern++) {
            // A fresh matrix is built for each pattern, as wide as the first row.
            ByteMatrix matrix = new ByteMatrix(rows.get(0).length(), rows.size());
            // Each cell is the file's bit XOR 1 wherever the pattern applies, so masked cells
            // flip.
            for (int row = 0; row < matrix.getHeight(); row++)
                for (int col = 0; col < matrix.getWidth(); col++)
                    matrix.getArray()[row][col] = (byte) ((rows.get(row).charAt(col) - '0') ^ (QrMaskPenalty.maskAllowsCell(pattern, col, row) ? 1 : 0));
            int runs = QrMaskPenalty.penalty(matrix), blocks = QrMaskPenalty.blockPenalty(matrix);
            int finders = QrMaskPenalty.finderPenalty(matrix), balance = QrMaskPenalty.balancePenalty(matrix);
            int total = runs + blocks + finders + balance;
            System.out.printf("pattern %d: runs %d, blocks %d, finder %d, balance %d, total %d%n", pattern, runs, blocks, finders, balance, total);
            // Strict less-than keeps the lowest-numbered pattern when totals tie.
            if (total < bestTotal) {
                best = pattern;
                bestTotal = total;
            }
        }
        System.out.println("best: pattern " + best);
    }
}

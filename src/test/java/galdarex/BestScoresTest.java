/*
 * Checks that BestScores keeps only the 20 highest of 21 scores, best first, through a save and a
 * reload.
 */
package galdarex;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

public class BestScoresTest {
	@Test
	public void keepsTheTwentyBestBestFirst() throws Exception {
		// Deleting the file in the working directory makes the first load empty.
		BestScores.FILE.toFile().delete();
		BestScores best = BestScores.loadBestScores();
		assertFalse(best.getScoresTable().hasNext());
		for (int score = 1; score <= 21; score++) {
			// Even players score their number and odd ones 40 minus it: 39 down to 19 and 2 up to
			// 20, so p2's 2 is the one dropped.
			best.addRecord("p" + score, score % 2 == 0 ? score : 40 - score);
		}
		best.save();
		Iterator<BestScores.TableRecord> table = BestScores.loadBestScores().getScoresTable();
		int count = 0, last = Integer.MAX_VALUE;
		while (table.hasNext()) {
			BestScores.TableRecord rec = table.next();
			assertTrue(rec.score <= last);
			assertNotEquals("p2", rec.name);
			last = rec.score;
			count++;
		}
		assertEquals(20, count);
	}
}

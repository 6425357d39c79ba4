package galdarex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The 20 best scores, best first, kept in a text file in the working directory, a line a record:
 * the score, a tab, the name.
 */
public class BestScores {
	static final Path FILE = Paths.get("bestscores.txt");

	public static class TableRecord {
		public String name;
		public int score;
	}

	List<TableRecord> table = new ArrayList<TableRecord>();

	/** @return the saved table, or an empty one when there is none */
	public static BestScores loadBestScores() {
		BestScores best = new BestScores();
		try {
			for (String line : Files.readAllLines(FILE)) {
				String[] fields = line.split("\t", 2);
				best.addRecord(fields[1], Integer.parseInt(fields[0]));
			}
		} catch (IOException e) {
		}
		return best;
	}

	public Iterator<TableRecord> getScoresTable() {
		return table.iterator();
	}

	/** Puts a record in its place and drops any past the 20th. */
	public void addRecord(String name, int score) {
		TableRecord rec = new TableRecord();
		rec.name = name;
		rec.score = score;
		int i = 0;
		while (i < table.size() && table.get(i).score >= score) {
			i++;
		}
		table.add(i, rec);
		if (table.size() > 20) {
			table.remove(20);
		}
	}

	public void save() throws IOException {
		List<String> lines = new ArrayList<String>();
		for (TableRecord rec : table) {
			lines.add(rec.score + "\t" + rec.name);
		}
		Files.write(FILE, lines);
	}
}

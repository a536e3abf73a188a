/*
 * Static helpers for screen coordinates and for keeping printouts on local storage. The live
 * printout is kept as JSON in data/current.txt. Renaming it to a millisecond-stamped name archives
 * it, and loading reads at most 50 files back in numeric order.
 */
package pl.lanroria;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import pl.lanroria.vtp.PrintBuffer;
import pl.lanroria.vtp.PrintHistory;

public class Utils {
	/**
	 * Flips y between y-up and y-down screen space: with a height of 800, 100 becomes 700, and
	 * applying it twice returns the input.
	 */
	public static float getY(float y) {
		return Gdx.graphics.getHeight() - y;
	}
	
	public static void savePrintout(PrintBuffer printBuffer){
		// Only @Expose fields go into the JSON, and loadPrintout reads with the same setting, so
		// those fields round-trip.
		String json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(printBuffer);
		FileHandle file = Gdx.files.local("data/current.txt");
		file.parent().mkdirs();
        file.writeString(json, false, "UTF8");
	}
	
	 public static void renameCurrentPrintout() {
	        FileHandle file = Gdx.files.local("data/current.txt");
	        if (!file.exists()) return;
	        // The bare millisecond stem is what sortByNumber parses, so archives sort oldest
	        // first.
	        String newName = "data/" + new Date().getTime() + ".txt";
	        file.moveTo(Gdx.files.local(newName));
	    }
	    public static void sortByNumber(FileHandle[] files) {
	        Arrays.sort(files, new Comparator<FileHandle>() {
	            @Override
	            public int compare(FileHandle o1, FileHandle o2) {
	                return Long.compare(getNumberFromName(o1.name()), getNumberFromName(o2.name()));
	            }
	 
	            // Reads the number between the first '_' and the last '.', e.g. "raport_123.png"
	            // gives 123. With no '_' the whole stem is used. Any name that fails to parse,
	            // such as current.txt, sorts last, so the oldest receipts go first.
	            private long getNumberFromName(String name) {
	                try {
	                    return Long.parseLong(name.substring(name.indexOf('_') + 1, name.lastIndexOf('.')));
	                } catch (Exception e) {
	                    return Long.MAX_VALUE;
	                }
	            }
	        });
	    }
	    /**
	     * With more than 50 files, the lowest-numbered ones are deleted until 50 remain, and the
	     * directory is listed again; 53 files lose their first 3. current.txt counts toward the 50
	     * but sorts last, so it is kept and only skipped when loading. Receipts are added oldest
	     * first, and files that load as null are left out.
	     */
	    public static PrintHistory loadPrintoutsHistory() {
	        PrintHistory history = new PrintHistory();

	        FileHandle[] files = Gdx.files.local("data/").list();
	        sortByNumber(files);
	        if (files.length > 50) {
	            int countToDelete = files.length - 50;
	            for (int i = 0; i < countToDelete; i++) files[i].delete();
	            return loadPrintoutsHistory();
	        } else {
	            for (FileHandle file : files) {
	                if (file.name().equals("current.txt")) continue;
	                PrintBuffer p = loadPrintout(file);
	                if (p != null) history.addReceipt(p);
	            }
	        }
	        return history;
	    }
	    public static PrintBuffer loadCurrentPrintout() {
	        return loadPrintout(Gdx.files.local("data/current.txt"));
	    }
	    public static PrintBuffer loadPrintout(FileHandle f) {
	        // A missing file yields null, which the history loader skips.
	        if (!f.exists()) return null;
	        String s = f.readString();
	        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(s, PrintBuffer.class);
	    }
	    public static void clearHistoryData()
		{
	    	// Removes the whole data directory, so current.txt goes along with the archived
	    	// receipts.
	    	FileHandle file = Gdx.files.local("data");
	        file.deleteDirectory();
	       
		}
}

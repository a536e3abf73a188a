/*
 * Keeps one printout as an ordered list of print items behind synchronized accessors, plus
 * unserialized fields that cache its image pixels and where that pixmap sits on screen. initPixmap
 * sizes the pixmap from the items, and the renderer fills and draws it.
 */
package pl.lanroria.vtp;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import pl.lanroria.Globals;

public class PrintBuffer {
    @Expose(deserialize = true,serialize = true)
    private List<PrintItem> printItems = new ArrayList<PrintItem>();

    @Expose(deserialize = false,serialize = false)
	public Pixmap pixmapCache = null;
    @Expose(deserialize = false,serialize = false)
	public float pixmapPos = 0;
    @Expose(deserialize = false,serialize = false)
	public float pixmapHeight = 0;
    @Expose(deserialize = false,serialize = false)
	public boolean graphicOnly = false;

	/**
	 * Width is the widest image or the shared global width, whichever is larger, and height sums
	 * the heights of all non-null items. Example: global width 300, two text items 24 high and a
	 * 384 by 100 image give a 384 by 148 pixmap, filled transparent.
	 */
	public void initPixmap() {
		float width = Globals.MAX_IMG_PRINTOUT_WIDTH;
		float height = 0;		
		for(int i=0; i < printItems.size();i++) {
			PrintItem item = printItems.get(i);
			if (item == null) {
				continue;
			}
			if (item.type == PrintType.PRN_IMG) {
				if  ( item.size.x > width) {
					width = item.size.x;
				}
			}
			height += item.size.y;
		}
		pixmapHeight = height;
		pixmapCache = new Pixmap((int)width ,(int)height, Pixmap.Format.RGBA4444);
		pixmapCache.setColor(Color.CLEAR);
		pixmapCache.fill();
	}

	public PrintBuffer () {
    }

	synchronized void addItem(PrintItem item) {
		printItems.add(item);
	}

	public synchronized PrintItem getPrintItemAt(int index) {
		return printItems.get(index);
	}

	public synchronized int getPrintItemsCount() {
		return printItems.size();
	}

	public synchronized void clear() {
		printItems.clear();
	}
}

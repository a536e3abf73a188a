/*
 * Draws the printer's output. render walks the history receipts in order and then the current
 * buffer, sharing one running position.y that every item advances, so each receipt follows the
 * previous one. Text, underlines and cut lines are drawn directly through Init's shared batch and
 * shape renderer. Images are painted into each buffer's cached pixmap, which is then drawn as a
 * texture. init must be called with the printer before render, because it sets the position and
 * the margins from the screen and line widths.
 */
package pl.lanroria.vtp;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;

import java.util.HashMap;
import java.util.Map;

import pl.lanroria.Globals;
import pl.lanroria.Init;
import pl.lanroria.Utils;

public class PrinterRender {
	Printer printer;
	Vector2 position;
	Vector2 itemPosition;

	Map<PrintItem,Texture> cache = new HashMap<PrintItem,Texture>();
	int leftMargin = 0,topMargin=0;
	int printCount=0;

	/**
	 * Example: an 800-wide screen and a 384-pixel line give left and top margins of 208.
	 */
	public void init(Printer printer) {
		this.printer = printer;
		position = new Vector2();
		leftMargin = (Gdx.graphics.getWidth()-printer.getWidth())/2;
		topMargin = leftMargin;
	}

    /**
     * position.y restarts at the top margin on each call, and only the current buffer is forced to
     * rebuild its pixmap.
     */
    public synchronized void render() {
    	position.y = topMargin;

		PrintHistory history = printer.getHistory();
		for(int i=0;i<history.getHistoryItemsCount();i++) {
			renderBuffer(false,history.getPrintItemAt(i));
		}

		renderBuffer(true,printer.getBuffer());
	}

	public Vector2 getPosition(){
		return position;
	}

	void renderBuffer(boolean force,PrintBuffer buffer) {
		// when the cached pixmap is still valid, images are skipped and only advance the position
		boolean cache = true;
		// A rebuild records the buffer's starting position in pixmapPos. Image drawing subtracts
		// it so that rows land relative to the pixmap's top.
		if (buffer.pixmapCache == null || force|| buffer.pixmapCache.getHeight() <= 0 || buffer.getPrintItemsCount()>(buffer.pixmapCache.getHeight()+1)) {
			cache = false;
			buffer.initPixmap();
			buffer.pixmapPos = position.y;
		}

	    for(int i=0;i<buffer.getPrintItemsCount();i++) {
			PrintItem item=buffer.getPrintItemAt(i);
			if (item.type == PrintType.PRN_TEXT) {
				renderPrintTextItem(item);
			} else if (item.type == PrintType.PRN_FEED) {
				renderPrintFeedItem(item);
			} else if (item.type == PrintType.PRN_CUT) {
				renderPrintCutterItem(item);
			} else if (item.type == PrintType.PRN_IMG) {
				if (cache) {
					position.y += item.size.y+item.pos.y;
				} else {
					renderPrintImageItem(buffer.pixmapCache,(int)buffer.pixmapPos,item);
					position.y += item.size.y+item.pos.y;

					// The widest pixmap seen becomes the shared minimum width, so later initPixmap
					// calls are at least that wide.
					if (Globals.MAX_IMG_PRINTOUT_WIDTH<buffer.pixmapCache.getWidth()) {
						Globals.MAX_IMG_PRINTOUT_WIDTH=buffer.pixmapCache.getWidth();
					}
				}
			}
		}

		// centerPos is half the gap between line width and pixmap width, and it is negative when
		// the pixmap is wider. A texture is built from the pixmap on every call, drawn at
		// Utils.getY of the buffer's end (pixmapPos + pixmapHeight), then disposed.
		int centerPos = (printer.getWidth()-buffer.pixmapCache.getWidth())/2;
		Texture text = new Texture(buffer.pixmapCache);
		SpriteBatch batch = Init.getDefaultSpriteBatch();
        batch.begin();
        batch.draw(text,centerPos+50,Utils.getY(buffer.pixmapPos+buffer.pixmapHeight));
        batch.end();
        text.dispose();
	}

	private void renderPrintImageItemDebug(Pixmap pixmap,int add,PrintItem item) {
		byte[] data = Base64Coder.decode(item.data);
		switch (printCount) {
			case 0:
				pixmap.setColor(0xFF0000FF);
				break;
			case 1:
				pixmap.setColor(0xFFFF00FF);
				break;
			case 2:
				pixmap.setColor(0x000000FF);
				break;
		}
		printCount++;
		if (printCount>2) {
			printCount=0;
		}
		pixmap.fillRectangle(0,(int)position.y-add,(int)item.size.x,(int)item.size.y);
	}

	/**
	 * Rows are read back to back, each using ceil(size.x / 8) bytes, and row i lands at position.y
	 * - add + i in the pixmap. Set bits draw black and clear bits white: octet 0xA0 at j = 0
	 * paints pixels 0 and 2 black and pixels 1 and 3 to 7 white. When data runs out, the rest of
	 * the image is left as it was.
	 */
	private void renderPrintImageItem(Pixmap pixmap,int add,PrintItem item) {
		byte[] data = Base64Coder.decode(item.data);

		// 1 bit per pixel, MSB first, 8 pixels per byte
		int running=0;
		for (int i = 0; i < item.size.y; i++) {
			for (int j = 0; j < item.size.x; j+=8) {
				if (running >= data.length) {
					return;
				}
				byte octet = data[running];
				for (int k = 0; k < 8; k++) {
					if ((octet<<k&0x80) != 0) {
						pixmap.drawPixel(j+k, (int)position.y-add+i, 0x000000FF);
					} else {
						pixmap.drawPixel(j+k, (int)position.y-add+i, 0xFFFFFFFF);
					}
				}
				running++;
			}
		}
	}

    void renderPrintTextItem(PrintItem item) {
        // Asks Init.initFont for the item's charset whenever it differs from the name of Init's
        // default charset.
        if (!item.charset.equals(Init.getDefaultCharset().name())) {
            Init.initFont(item.charset);
        }

        SpriteBatch batch = Init.getDefaultSpriteBatch();
        BitmapFont font = Init.getDefaultFont();
        ShapeRenderer shapeRenderer = Init.getDefaultShapeRenderer() ;

        int mulWidth = item.attrs.isAttr(PrintAttrs.WIDTH2X)?2:1;
        int mulHeight = item.attrs.isAttr(PrintAttrs.HIGHT2X)?2:1;

        // Each double flag scales the font by 2 on its axis.
        font.getData().setScale(mulWidth,mulHeight);
        font.setColor(Color.BLACK);

        int space =0;

        // Example: a 384-pixel line with text 240 wide gives space 72 when centered (code 3) and
        // 144 when right-aligned (code 2).
        if(item.align.getValue()==3L) {
            space = (int) (printer.getWidth() - item.size.x) / 2;
        } else if (item.align.getValue() == 2L) {
            space = (int) (printer.getWidth() - item.size.x);
        }

        batch.begin();
        font.draw(batch, item.text, item.pos.x+leftMargin+space, Utils.getY(position.y));
        // Bold draws the text a second time, offset by one pixel on both axes.
        if (item.attrs.isAttr(PrintAttrs.BOLD)) {
            font.draw(batch, item.text, item.pos.x + leftMargin + space + 1, Utils.getY(position.y) + 1);
        }
        batch.end();

        // Underline is two lines, 2 and 3 pixels from the item's bottom edge.
        if (item.attrs.isAttr(PrintAttrs.UNDERLINE)) {
            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(Color.BLACK);
            shapeRenderer.line(item.pos.x+leftMargin+space, Utils.getY(position.y+item.size.y) - 2, item.size.x+leftMargin+space, Utils.getY(position.y+item.size.y)-2);
            shapeRenderer.line(item.pos.x+leftMargin+space, Utils.getY(position.y+item.size.y) - 3, item.size.x+leftMargin+space, Utils.getY(position.y+item.size.y)-3);
            shapeRenderer.end();
		}
        position.y += item.size.y;
	}

	/**
	 * Feeds take up space only; nothing is drawn.
	 */
	void renderPrintFeedItem(PrintItem item) {
		position.y += item.size.y;
	}

    void renderPrintCutterItem(PrintItem item) {
		// Zero-height cuts, as dividePrintout adds, draw nothing and do not advance the position.
		if (item.size.y == 0) {
			return;
		}
		
        ShapeRenderer shapeRenderer = Init.getDefaultShapeRenderer() ;

		// Both cut kinds are two pixels thick at the item's mid-height. Example with pos.x 104 and
		// size.x 696: a partial cut draws from 104 to 338 and from 462 to 696, while a full cut
		// draws from 104 to 696.
		if (item.fullCut) {
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			shapeRenderer.setColor(Color.BLACK);
			shapeRenderer.line(item.pos.x, Utils.getY(position.y+item.size.y/2), item.size.x, Utils.getY(position.y+item.size.y/2));
			shapeRenderer.line(item.pos.x, Utils.getY(position.y+item.size.y/2)+1, item.size.x, Utils.getY(position.y+item.size.y/2)+1);
			shapeRenderer.end();
		} else {
			shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
			shapeRenderer.setColor(Color.BLACK);
			shapeRenderer.line(item.pos.x, Utils.getY(position.y+item.size.y/2), item.size.x/2-10, Utils.getY(position.y+item.size.y/2));
			shapeRenderer.line(item.pos.x, Utils.getY(position.y+item.size.y/2)+1, item.size.x/2-10, Utils.getY(position.y+item.size.y/2)+1);

			shapeRenderer.line(item.pos.x+item.size.x/2+10, Utils.getY(position.y+item.size.y/2), item.size.x, Utils.getY(position.y+item.size.y/2));
			shapeRenderer.line(item.pos.x+item.size.x/2+10, Utils.getY(position.y+item.size.y/2)+1, item.size.x, Utils.getY(position.y+item.size.y/2)+1);
			shapeRenderer.end();
		}

		position.y += item.size.y;
	}
}

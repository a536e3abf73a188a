/*
 * Writes the whole print history to a PNG in local storage by stacking each item's cached pixmap
 * top to bottom. The image is as wide as the widest item and as tall as all the items together.
 * The name carries the current time in milliseconds.
 */
package pl.lanroria;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;

import java.nio.ByteBuffer;
import java.util.Calendar;

class ScreenshotFactory {
    private static int counter = 1;

    public static String saveScreenshot() {
        String filename = "raport_" + Calendar.getInstance().getTimeInMillis() + ".png";
        try {

            FileHandle file = Gdx.files.local(filename);
            int totalHeight = 0;
            int maxWidth = 0;
            // The first pass only measures, so the target pixmap can be made once at its final
            // size.
            for(int i =0;i<Init.getPrinter().getHistory().getHistoryItemsCount();i++){
                int imgWidth = Init.getPrinter().getHistory().getPrintItemAt(i).pixmapCache.getWidth();

                if(maxWidth<imgWidth){
                    maxWidth = imgWidth;
                }
                totalHeight+=Init.getPrinter().getHistory().getPrintItemAt(i).pixmapCache.getHeight();
            }
            // Filled white first, so an item narrower than the widest one leaves white on its
            // right.
            Pixmap screenshotPng = new Pixmap(maxWidth,totalHeight, Pixmap.Format.RGBA4444);
            screenshotPng.setColor(Color.WHITE);
            screenshotPng.fill();
            int shift = 0;
            for(int i =0;i<Init.getPrinter().getHistory().getHistoryItemsCount();i++){
                screenshotPng.drawPixmap(Init.getPrinter().getHistory().getPrintItemAt(i).pixmapCache, 0, shift);
                // Each item goes at the running offset, so the first item sits at the top of the
                // image.
                shift+=Init.getPrinter().getHistory().getPrintItemAt(i).pixmapHeight;
            }
            PixmapIO.writePNG(file, screenshotPng);
            screenshotPng.dispose();


        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is returned even when writing failed, since the exception is only printed.
        return filename;
    }

    private static Pixmap getScreenshot(int x, int y, int w, int h, boolean yDown) {
        final Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(x, y, w, h);

        // flip the pixmap upside down
        if (yDown) {
            ByteBuffer pixels = pixmap.getPixels();
            int numBytes = w * h * 4;
            byte[] lines = new byte[numBytes];
            int numBytesPerLine = w * 4;
            for (int i = 0; i < h; i++) {
                pixels.position((h - i - 1) * numBytesPerLine);
                pixels.get(lines, i * numBytesPerLine, numBytesPerLine);
            }
            pixels.clear();
            pixels.put(lines);
        }

        return pixmap;
    }
}

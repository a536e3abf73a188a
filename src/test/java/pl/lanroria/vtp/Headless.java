package pl.lanroria.vtp;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.lanroria.Init;
import pl.lanroria.Utils;

/** One headless libGDX application for the tests; its audio records the sounds played. */
public class Headless {
	static final List<String> played = Collections.synchronizedList(new ArrayList<>());

	/** Starts the application once, then gives Init a new printer on an empty data/ folder. */
	public static Printer newPrinter() {
		if (Gdx.app == null) {
			new HeadlessApplication(new ApplicationAdapter() {});
			Gdx.audio = new MockAudio() {
				@Override
				public Music newMusic(FileHandle file) {
					return new MockMusic() {
						@Override
						public void play() {
							played.add(file.name());
						}
					};
				}
			};
		}
		Utils.clearHistoryData();
		Init.initPrinter(48 * 12, 12, 14, "10.1.2.3");
		return Init.getPrinter();
	}

	static List<String> texts(PrintBuffer buffer) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < buffer.getPrintItemsCount(); i++) {
			if (buffer.getPrintItemAt(i).type == PrintType.PRN_TEXT) {
				texts.add(buffer.getPrintItemAt(i).text);
			}
		}
		return texts;
	}
}

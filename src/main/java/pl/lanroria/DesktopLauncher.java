package pl.lanroria;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The program's start on the desktop, and the desktop's share hooks.
 */
public class DesktopLauncher implements ShareService {

	public static void main(String[] args) throws SocketException {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Virtual receipt printer");
		config.setWindowedMode(800, 1000);
		new Lwjgl3Application(new MainClass(getIP(), new DesktopLauncher()), config);
		// The server's threads still wait on their sockets: the window's close ends the program.
		System.exit(0);
	}

	/** The first non-loopback IPv4 address of this machine, or loopback where it has no other. */
	static String getIP() throws SocketException {
		for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					return address.getHostAddress();
				}
			}
		}
		return "127.0.0.1";
	}

	@Override
	public String store(boolean shouldGived) {
		String filename = ScreenshotFactory.saveScreenshot();
		if (shouldGived) {
			Gdx.app.log("VTP", "History saved to " + new File(filename).getAbsolutePath());
		}
		return filename;
	}

	/** The desktop's stand-in for a phone's send sheet: the saved history opens in its viewer. */
	@Override
	public void share() {
		String uri = new File(store(false)).toURI().toString();
		if (!Gdx.net.openURI(uri)) {
			Gdx.app.log("VTP", "The desktop cannot open " + uri);
		}
	}
}

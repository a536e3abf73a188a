/*
 * Runs the virtual printer's screen as a libGDX application. create() builds the font, printer,
 * renderer and server through Init, then a camera and a Stage that holds the connection icons, the
 * address label and six buttons. Input goes to the stage first and then to a gesture detector that
 * drives the camera scroller. Each render() call updates the connection icon, draws the printout
 * in camera space and the stage on top, and moves the camera. The camera either eases toward the
 * print head or follows the user's scrolling. Rendering goes on demand after ten still seconds,
 * and the frame rate is capped near 20 per second.
 */
package pl.lanroria;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ScreenViewport;

import pl.lanroria.vtp.Printer;
import pl.lanroria.vtp.PrinterRender;

public class MainClass extends ApplicationAdapter {
	/**
	 * Shortest frame in seconds (50 ms); render() sleeps off any shortfall, so it runs at most
	 * about 20 frames per second.
	 */
	private static float MIN_FRAME_LENGTH = 1 / 20f;

	public static ScreenViewport viewport;
	OrthographicCamera cam;
	CameraScroller camScroller;

	boolean headCamFollow = true;
	boolean isConnected = false;
	Image connectedImg;
	Image disconnectedImg;
	Label labelIp;
	Stage stage;

	private ImageButton buttonClearHistory, buttonPaperCut, buttonPaperFeed, buttonHelp, buttonShare, buttonSend, buttonPower;
	GestureDetector gestureDetector;
	Vector3 dragNew, dragOld;
	float desiredPosY;
	String ip;
	float lastCamPosY = 0f;
	float stillTime = 0f;
	long frameEnd = System.nanoTime();
	ShareService shareService;

	public MainClass(String ip, ShareService shareService) {
		super();
		this.shareService = shareService;
		this.ip = ip;
	}

	@Override
	public void create() {
		Init.initBase();
		Init.initFont("US-ASCII");
		GlyphLayout glyphLayout = new GlyphLayout();
		glyphLayout.setText(Init.getDefaultFont(), "W");
		int charWidth = (int) glyphLayout.width;
		// The paper is 48 characters of "W" wide, so a glyph 10 px wide gives a 480 px page. This
		// matches the 48-character lines in testReceipt.
		Init.initPrinter(charWidth * 48, charWidth, (int) glyphLayout.height, ip);
		Init.initPrinterRenderer();
		Init.initServer();
		cam = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// x is half the viewport width, so the page's left edge sits at the screen's left; y
		// starts two screen heights up.
		cam.position.set(cam.viewportWidth / 2, Gdx.graphics.getHeight() * 2, 0);
		cam.update();
		desiredPosY = cam.position.y;
		dragOld = dragNew = cam.position;

		viewport = new ScreenViewport();

		stage = new Stage(viewport);
		disconnectedImg = Init.getDisconnectedImg();
		stage.addActor(disconnectedImg);
		connectedImg = Init.getConnectedImg();
		stage.addActor(connectedImg);
		connectedImg.setVisible(false);
		labelIp = new Label("Adress: " + ip + ":9100", new Label.LabelStyle(new BitmapFont(), Color.GRAY));
		labelIp.setFontScale(2);
		labelIp.setPosition(10, 5);
		stage.addActor(labelIp);

		Texture buttonEnabledImg, buttonDisabledImg;
		// Only a screen exactly 400 px wide gets the smaller button textures; every other width
		// uses the full-size pair.
		if (Gdx.graphics.getWidth() == 400) {

			buttonEnabledImg = new Texture(Gdx.files.internal("button_400.png"));
			buttonDisabledImg = new Texture(Gdx.files.internal("button_blanc_400.png"));

		} else {
			buttonEnabledImg = new Texture(Gdx.files.internal("button.png"));
			buttonDisabledImg = new Texture(Gdx.files.internal("button_blanc.png"));

		}
		// The buttons share one pair of textures, so each gets its word on top.
		Label.LabelStyle wordStyle = new Label.LabelStyle(new BitmapFont(), Color.BLACK);
		// scale for screen sizes without hand-tuned button positions
		float ratio;
		// ratio only matters in the fallback branches below, for widths other than 1080, 800 and
		// 400. For example, a 720 px screen gives 720/800 = 0.9, so SHARE lands at (14.4, 45).
		if (Gdx.graphics.getWidth() <= 400)
			ratio = Gdx.graphics.getWidth() / 400.0f;
		else
			ratio = Gdx.graphics.getWidth() / 800.0f;
		buttonShare = new ImageButton(new TextureRegionDrawable(new TextureRegion(buttonDisabledImg)),
				new TextureRegionDrawable(new TextureRegion(buttonEnabledImg)));
		if (Gdx.graphics.getWidth() == 1080) {
			buttonShare.setPosition(25f, 100f);
		} else {
			if (Gdx.graphics.getWidth() == 800) {
				buttonShare.setPosition(15f, 50f);
			} else {
				if (Gdx.graphics.getWidth() == 400) {
					buttonShare.setPosition(15f, 25f);
				} else {
					buttonShare.setPosition(16f * ratio, 50f * ratio);
				}
			}

		}
		stage.addActor(buttonShare);
		addWord(buttonShare, "SHARE", wordStyle);
		// SHARE calls store(true), while SEND at the end calls share(); both act through the
		// ShareService supplied to the constructor.
		buttonShare.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				shareService.store(true);
			}
		});
		buttonPaperCut = new ImageButton(new TextureRegionDrawable(new TextureRegion(buttonDisabledImg)),
				new TextureRegionDrawable(new TextureRegion(buttonEnabledImg)));

		if (Gdx.graphics.getWidth() == 1080) {
			buttonPaperCut.setPosition(200f, 100f);
		} else {
			if (Gdx.graphics.getWidth() == 800) {
				buttonPaperCut.setPosition(135f, 50f);
			} else {
				if (Gdx.graphics.getWidth() == 400) {
					buttonPaperCut.setPosition(68f, 25f);
				} else {
					buttonPaperCut.setPosition(135f * ratio, 50f * ratio);
				}
			}

		}

		stage.addActor(buttonPaperCut);
		addWord(buttonPaperCut, "CUT", wordStyle);
		buttonPaperCut.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				Init.getPrinter().paperCut(true);
			}
		});

		buttonPaperFeed = new ImageButton(new TextureRegionDrawable(new TextureRegion(buttonDisabledImg)),
				new TextureRegionDrawable(new TextureRegion(buttonEnabledImg)));
		if (Gdx.graphics.getWidth() == 1080) {
			buttonPaperFeed.setPosition(385f, 100f);
		} else {
			if (Gdx.graphics.getWidth() == 800) {
				buttonPaperFeed.setPosition(270f, 50f);
			} else {
				if (Gdx.graphics.getWidth() == 400) {
					buttonPaperFeed.setPosition(136f, 25f);
				} else {
					buttonPaperFeed.setPosition(270f * ratio, 50f * ratio);
				}
			}

		}
		stage.addActor(buttonPaperFeed);
		addWord(buttonPaperFeed, "FEED", wordStyle);
		buttonPaperFeed.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				Init.getPrinter().feed();
			}
		});

		buttonClearHistory = new ImageButton(new TextureRegionDrawable(new TextureRegion(buttonDisabledImg)),
				new TextureRegionDrawable(new TextureRegion(buttonEnabledImg)));
		if (Gdx.graphics.getWidth() == 1080) {
			buttonClearHistory.setPosition(570f, 100f);
		} else {
			if (Gdx.graphics.getWidth() == 800) {
				buttonClearHistory.setPosition(410f, 50f);
			} else {
				if (Gdx.graphics.getWidth() == 400) {
					buttonClearHistory.setPosition(204f, 25f);
				} else {
					buttonClearHistory.setPosition(410f * ratio, 50f * ratio);
				}
			}

		}
		stage.addActor(buttonClearHistory);
		addWord(buttonClearHistory, "CLEAR", wordStyle);
		buttonClearHistory.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				Init.getPrinter().clear(true);
			}
		});

		buttonHelp = new ImageButton(new TextureRegionDrawable(new TextureRegion(buttonDisabledImg)),
				new TextureRegionDrawable(new TextureRegion(buttonEnabledImg)));
		if (Gdx.graphics.getWidth() == 1080) {
			buttonHelp.setPosition(750f, 100f);
		} else {
			if (Gdx.graphics.getWidth() == 800) {
				buttonHelp.setPosition(540f, 50f);
			} else {
				if (Gdx.graphics.getWidth() == 400) {
					buttonHelp.setPosition(272f, 25f);
				} else {
					buttonHelp.setPosition(540f * ratio, 50f * ratio);
				}
			}

		}

		stage.addActor(buttonHelp);
		addWord(buttonHelp, "HELP", wordStyle);
		buttonHelp.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				Init.getPrinter().printHelp();
			}
		});

		buttonSend = new ImageButton(new TextureRegionDrawable(new TextureRegion(buttonDisabledImg)),
				new TextureRegionDrawable(new TextureRegion(buttonEnabledImg)));
		if (Gdx.graphics.getWidth() == 1080) {
			buttonSend.setPosition(910f, 100f);
		} else {
			if (Gdx.graphics.getWidth() == 800) {
				buttonSend.setPosition(670f, 50f);
			} else {
				if (Gdx.graphics.getWidth() == 400) {
					buttonSend.setPosition(340f, 25f);
				} else {
					buttonSend.setPosition(670f * ratio, 50f * ratio);

				}
			}

		}

		stage.addActor(buttonSend);
		addWord(buttonSend, "SEND", wordStyle);
		buttonSend.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				shareService.share();
			}
		});

		// The scroller moves the same camera that render() eases toward the head, so the two modes
		// hand over without a jump.
		camScroller = new CameraScroller(cam, -1000f, 1000f);
		GestureDetector detector = new GestureDetector(camScroller);
		// The stage is added first, so a touch the stage handles on a button does not also reach
		// the gesture detector and scroll the page.
		InputMultiplexer im = new InputMultiplexer();
		im.addProcessor(stage);
		im.addProcessor(detector);
		Gdx.input.setInputProcessor(im);
	}

	@Override
	public void render() {
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

	
		// The check is edge-triggered: visibility changes only on the frame where the server's
		// state differs from the cached isConnected.
		if (!isConnected && Init.getServer().isConnected()) {
			disconnectedImg.setVisible(false);
			connectedImg.setVisible(true);

			isConnected = true;
		} else if (isConnected && !Init.getServer().isConnected()) {
			disconnectedImg.setVisible(true);
			connectedImg.setVisible(false);

			isConnected = false;
		}

		SpriteBatch spriteBatch = Init.getDefaultSpriteBatch();
		PrinterRender printerRender = Init.getDefaultPrinterRenderer();
		ShapeRenderer shapeRenderer = Init.getDefaultShapeRenderer();
		Printer p = Init.getPrinter();
		// Both renderers take the camera's matrix before the printout is drawn, so it scrolls with
		// the camera; the stage uses its own viewport and stays fixed on screen.
		spriteBatch.setProjectionMatrix(cam.combined);
		shapeRenderer.setProjectionMatrix(cam.combined);
		printerRender.render();
	

		stage.act(Gdx.graphics.getDeltaTime());
		stage.draw();
		
		// While printing, any touch state is dropped, so the camera goes back to following the
		// head and frames keep coming.
		if (p.isPrinting()) {
			camScroller.setTouched(false);
			Gdx.graphics.setContinuousRendering(true);
		}
		if (camScroller.isTouched()) {
			headCamFollow = false;
			Gdx.graphics.setContinuousRendering(true);
		} else
			headCamFollow = true;

		if (headCamFollow) {

			// The target y is worked out from the renderer's y minus half the screen height,
			// flipped by Utils.getY, minus the head offset. With a height of 800 and a head y of
			// 1000: 1000 − 400 = 600, flipped to 200, then minus Init._headOffset. The camera
			// moves 20% of the way there each frame.
			desiredPosY = Utils.getY(printerRender.getPosition().y - Gdx.graphics.getHeight() / 2) - Init._headOffset;
			updateCam(0.2f, Gdx.graphics.getWidth() / 2, desiredPosY);
		} else {

			desiredPosY = Utils.getY(printerRender.getPosition().y - Gdx.graphics.getHeight() / 2) - Init._headOffset;
			// While the user scrolls, the head target still updates, so the scroller's upper limit
			// keeps pace with new output.
			camScroller.updateCameraMaxPos(desiredPosY, Utils.getY(Gdx.graphics.getHeight() / 2));
			camScroller.act(Gdx.graphics.getDeltaTime());
		}

		cam.update();
		// Only whole-pixel movement counts as motion. After more than 10 s without it, continuous
		// rendering is switched off, and any later movement turns it back on and resets the timer.
		if ((int) lastCamPosY == (int) cam.position.y) {
			stillTime += Gdx.graphics.getDeltaTime();
			if (stillTime > 10.0f) {
				Gdx.graphics.setContinuousRendering(false);
				Gdx.app.log("VTP", "Slow rendering");
			}
		} else {
			Gdx.graphics.setContinuousRendering(true);
			stillTime = 0.0f;
		}
		lastCamPosY = cam.position.y;

		// Measured from the end of the last frame's sleep, so the sleep itself does not count.
		float frameLength = (System.nanoTime() - frameEnd) / 1e9f;

		// For example, a frame that took 0.03 s sleeps (0.05 − 0.03) × 1000 = 20 ms; the cast to
		// long drops fractions of a millisecond.
		if (MIN_FRAME_LENGTH > frameLength) {
			long sleepTime = (long) ((MIN_FRAME_LENGTH - frameLength) * 1000);
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Taken after the sleep, so the next frame's length starts from here.
		frameEnd = System.nanoTime();
	}

	/** Centres a word on a button; touches pass through it to the button. */
	private void addWord(ImageButton button, String word, Label.LabelStyle style) {
		Label label = new Label(word, style);
		label.setFontScale(1.5f);
		label.setTouchable(Touchable.disabled);
		label.setSize(button.getWidth(), button.getHeight());
		label.setAlignment(Align.center);
		button.addActor(label);
	}

	/**
	 * Linear interpolation done in place: currentPos is the camera's own vector, so scl and add
	 * change cam.position directly. With speed 0.2, y 1000 and a target of 500: 1000 × 0.8 + 500 ×
	 * 0.2 = 900. x and z blend the same way.
	 */
	public int updateCam(float speed, float desiredX, float desiredY) {
		Vector3 desiredPosition = new Vector3(desiredX, desiredY, 0f);
		Vector3 currentPos = cam.position;
		currentPos.scl(1.0f - speed);
		desiredPosition.scl(speed);
		currentPos.add(desiredPosition);

		if (cam.position != currentPos) {
			cam.position.set(currentPos);
			return 1;
		}
		return 0;
	}

	/**
	 * Prints a sample receipt through the printer's calls. Each style (double width, double
	 * height, bold, centring) is switched off or reset right after its text, and flush() closes
	 * each block. The body lines are 48 characters, the page width set in create().
	 */
	public void testReceipt() {
		Printer p = Init.getPrinter();
		p.alignCenter();
		p.setDoubleWidth(true);
		p.setDoubleHeight(true);
		p.printText("WELCOME TO VTP 2.00");
		p.setDoubleWidth(false);
		p.setDoubleHeight(false);

		p.alignLeft();
		p.flush();

		p.feed(4);
		p.alignCenter();
		p.setDoubleWidth(true);
		p.setDoubleHeight(true);
		p.setBold(true);
		p.printText("RECEIPT");
		p.setDoubleWidth(false);
		p.setDoubleHeight(false);
		p.setBold(false);

		p.alignLeft();
		p.flush();

		p.printText("------------------------------------------------");
		p.printText("Receipt No: 742/356             Date: 2016/06/01");
		p.printText("Cashier: John                   Time: 12:15     ");
		p.printText("Table No: 12");
		p.flush();
		p.printText("------------------------------------------------");
		p.setBold(true);
		p.printText("    Name                               Qty Price");
		p.setBold(false);
		p.printText("------------------------------------------------");
		p.printText("1. Hamburger                            1 x 5.99");
		p.printText("    Note: with cheese                           ");

		p.printText("------------------------------------------------");
		p.printText("2. Hot Dog                              1 x 4.99");

		p.printText("------------------------------------------------");
		p.feed(2);
		p.setDoubleHeight(true);
		p.printText("SUBTOTAL:                                  10.98");
		p.setDoubleHeight(false);
		p.feed(2);
		p.printText("------------------------------------------------");
		p.printText("3. Pizza                               1 x 18.99");
		p.printText("------------------------------------------------");
		p.setDoubleWidth(true);
		p.setDoubleHeight(true);
		p.feed(2);
		p.printText("TOTAL:             29.97");
		p.setDoubleWidth(false);
		p.setDoubleHeight(false);

		p.flush();

		p.feed(4);

		p.paperCut(true);
	}

	@Override
	public void dispose() {
		Init.getDefaultSpriteBatch().dispose();
		Init.dispose();
		stage.dispose();
		// labelIp was given its own new BitmapFont, so that font is released here next to the
		// stage.
		labelIp.getStyle().font.dispose();
	}

}

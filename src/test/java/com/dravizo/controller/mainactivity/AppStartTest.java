package com.dravizo.controller.mainactivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.controller.service.OLLService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import slmapi.standin.SLMAPIStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartTest {

	private SLMAPIStandIn standIn;

	@Before
	public void startStandIn() throws Exception {
		String wsURL = new JSONObject(new String(Files.readAllBytes(new File("src/main/res/raw/wl_config.json").toPath()), StandardCharsets.UTF_8)).getString("com.dravizo.ws.url");
		this.standIn = new SLMAPIStandIn(new URL(wsURL).getPort());
		this.standIn.start();
	}

	@After
	public void stopStandIn() {
		this.standIn.stop();
	}

	private ActivityController<MainActivity> launch() {
		Application application = RuntimeEnvironment.getApplication();
		OLLService service = Robolectric.buildService(OLLService.class).create().get();
		shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, OLLService.class), service.onBind(new Intent()));
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static List<String> showScreen(MainActivity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("Visible texts of " + name + ": " + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + file.getAbsolutePath());
		return texts;
	}

	@Test
	public void startWithNoSession() throws Exception {
		ActivityController<MainActivity> controller = launch();
		run(3000);
		List<String> texts = showScreen(controller.get(), "start-no-session");
		assertTrue(texts.toString(), !texts.isEmpty());
	}
}

package com.valtaren.gk.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.valtaren.gk.R;
import com.valtaren.gk.app.MainActivity;
import com.valtaren.gk.model.match.Match;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host and nothing more. It starts both server stand-ins, points the app at
 * them, installs the stand-in game, opens the hub as the game does, lets the guest login and the
 * main view load, saves a PNG of the screen under target/ and prints what the header and the match
 * list show. Run by name: mvn -B test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		try {
			MainActivity hub = host.openHub().get();
			View screen = hub.getWindow().getDecorView();
			screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 800, 480);
			Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/start-main-view.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			System.out.println("== Main view: " + png.getAbsolutePath());
			System.out.println("nickname: " + text(hub, R.id.nickname_tv));
			System.out.println("level:    " + text(hub, R.id.level_title_tv));
			System.out.println("IQ:       " + text(hub, R.id.iq_tv));
			System.out.println("bcoin:    " + text(hub, R.id.bcoin_tv));
			System.out.println("ingot:    " + text(hub, R.id.ingot_tv));
			System.out.println("matches:");
			for (Match match : MainActivity.matchList) {
				System.out.println("  " + match.getMatchName() + " (" + match.getMatchLimit() + ", "
						+ match.getMatchReward().getReward() + ")");
			}
		} finally {
			host.stop();
		}
	}

	private static String text(MainActivity hub, int id) {
		return ((TextView) hub.findViewById(id)).getText().toString();
	}
}

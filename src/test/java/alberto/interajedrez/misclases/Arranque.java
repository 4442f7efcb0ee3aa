/*
 * Builds MisClases in Robolectric at a 1280×800 landscape size, prints what the main screen shows
 * (channel list and choice, clock, connection state, notifications) to standard output, and draws
 * the window into target/misclases.png. It runs as a single JUnit test method and asserts nothing.
 */
package alberto.interajedrez.misclases;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README), not a test: Robolectric, as the Android host, builds MisClases the way
 * Android starts it, prints what the main screen shows and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class Arranque {

	@Test
	public void arranca() throws Exception {
		MisClases app = Robolectric.buildActivity(MisClases.class).setup().get();
		View pantalla = app.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 1280×800 by hand, so it has a size to
		// draw at.
		pantalla.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pantalla.layout(0, 0, 1280, 800);
		Spinner canales = app.findViewById(R.id.listacanales);
		StringBuilder lista = new StringBuilder();
		// Joins the channel names with ", " and puts no separator before the first one.
		for (int i = 0; i < canales.getCount(); i++)
			lista.append(i == 0 ? "" : ", ").append(canales.getItemAtPosition(i));
		System.out.println("Canales: " + lista + " (elegido: " + canales.getSelectedItem() + ")");
		System.out.println("Reloj: " + ((TextView) app.findViewById(R.id.relojtxt)).getText());
		System.out.println("Estado: " + ((TextView) app.findViewById(R.id.conectados)).getText()
				+ " / " + ((TextView) app.findViewById(R.id.bconectarcanal)).getText());
		System.out.println("Notificaciones: " + ((TextView) app.findViewById(R.id.notificaciones)).getText());
		Bitmap imagen = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		// Draws the whole window into a bitmap of the same size; native graphics mode makes those
		// pixels real.
		pantalla.draw(new Canvas(imagen));
		// A relative path, resolved against the working directory of the test run.
		File png = new File("target/misclases.png");
		try (FileOutputStream salida = new FileOutputStream(png)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		System.out.println("Pantalla guardada en " + png.getAbsolutePath());
	}
}

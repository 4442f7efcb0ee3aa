/*
 * Drives the clock through its text and its plus and minus buttons under Robolectric, asserting
 * shown time, colour and the sound played. The clock runs in real time, so espera sleeps in 50 ms
 * steps and runs the main looper until its predicate holds or the deadline passes. Each test
 * builds the activity through a controller and pauses, stops and destroys it afterwards.
 */
package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.SoundPool;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The clock from its buttons; HiloReloj ticks in real time, so the waits are real and bounded. */
@RunWith(RobolectricTestRunner.class)
public class RelojTest {
	private ActivityController<MisClases> control;
	private MisClases app;
	private TextView reloj;

	@Before
	public void arranca() {
		control = Robolectric.buildActivity(MisClases.class).setup();
		app = control.get();
		reloj = app.findViewById(R.id.relojtxt);
	}

	@After
	public void cierra() {
		control.pause().stop().destroy();
	}

	private void pulsa(int id, int veces) {
		for (int i = 0; i < veces; i++) app.findViewById(id).performClick();
	}

	private String texto() {
		return reloj.getText().toString();
	}

	/** Runs the main looper for up to ms milliseconds of real time, or until the clock's text passes. */
	private void espera(long ms, Predicate<String> hasta) throws InterruptedException {
		// The predicate is checked before each sleep, so a condition already true returns at once.
		long fin = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < fin && !hasta.test(texto())) {
			Thread.sleep(50);
			idle();
		}
	}

	@Test
	public void arrancaYParaConservandoElTiempoRestante() throws Exception {
		// The clock starts at 03:00 and each plus press adds 10 s.
		pulsa(R.id.brelojmas, 1);
		assertEquals("03:10", texto());
		pulsa(R.id.relojtxt, 1);
		assertEquals(Color.WHITE, reloj.getCurrentTextColor());
		espera(3000, t -> !t.equals("03:10"));
		pulsa(R.id.relojtxt, 1);
		String parado = texto();
		// mm:ss is zero-padded, so string order is time order: the stopped value lies between
		// 03:07 and 03:10, both excluded.
		assertTrue(parado, parado.compareTo("03:10") < 0 && parado.compareTo("03:07") > 0);
		// The predicate is never true, so the full 1.5 s passes and the stopped time must not
		// change.
		espera(1500, t -> false);
		assertEquals(parado, texto());
		assertEquals(Color.argb(255, 0, 153, 204), reloj.getCurrentTextColor());
		pulsa(R.id.brelojmenos, 1);
		// Each minus press takes 10 s: stopped at 03:08, 188 - 10 = 178 s gives 02:58.
		int segundos = Integer.parseInt(parado.substring(0, 2)) * 60 + Integer.parseInt(parado.substring(3)) - 10;
		assertEquals(String.format("%02d:%02d", segundos / 60, segundos % 60), texto());
	}

	@Test
	public void alLlegarACeroSuenaYMarcaCeroEnRojoYUnPresupuestoCeroCargaTresMinutos() throws Exception {
		// 180 s needs 18 presses; the 19th keeps 00:00, so the time does not go below zero.
		pulsa(R.id.brelojmenos, 19);
		assertEquals("00:00", texto());
		pulsa(R.id.brelojmas, 1);
		pulsa(R.id.relojtxt, 1);
		// One plus gives 10 s; up to 13 s are allowed for it to run out, and 300 ms more for the
		// looper to handle expiry.
		espera(13000, t -> t.equals("00:00"));
		espera(300, t -> false);
		assertEquals("00:00", texto());
		assertEquals(Color.RED, reloj.getCurrentTextColor());
		// mSoundPool is a static field, so it is read with a null instance.
		Field pool = MisClases.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.sonidopremiocv));
		pulsa(R.id.relojtxt, 1);
		// A press on a clock at zero loads three minutes.
		assertEquals("03:00", texto());
	}
}

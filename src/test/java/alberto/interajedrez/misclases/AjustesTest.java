/*
 * Runs MisClases under Robolectric and works the main menu and the settings panel through their
 * buttons. The checks read the activity's fields, the Mesa board view, the WebView's last URL and
 * the "Configuracion" shared preferences. The persistence test destroys the activity and calls
 * arranca() again, to see the saved values come back on a fresh start.
 */
package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.idle;
import static alberto.interajedrez.misclases.Pantalla.popup;
import static alberto.interajedrez.misclases.Pantalla.ventana;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main menu and the settings panel, driven through their buttons. */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
	private ActivityController<MisClases> control;
	private MisClases app;

	@Before
	public void arranca() {
		control = Robolectric.buildActivity(MisClases.class).setup();
		app = control.get();
	}

	@After
	public void cierra() {
		control.pause().stop().destroy();
	}

	private void menu(int boton) {
		// Opens the main menu popup, presses the given button in it, then runs idle().
		app.findViewById(R.id.menu).performClick();
		popup(app, boton).performClick();
		idle();
	}

	/** A finger put down and lifted at x on a bar, as the user lets it go there. */
	private static void suelta(View barra, float x) {
		// Down and up come 10 ms apart at the same point. An x of 100000 lies past any bar width,
		// so it sets the bar's maximum.
		long t = SystemClock.uptimeMillis();
		barra.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
		barra.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, 1, 0));
	}

	@Test
	public void elMenuPrincipalTieneSeisBotonesYCadaUnoAbreSuVentana() {
		app.findViewById(R.id.menu).performClick();
		// The menu holds six children; the table pairs five of its buttons with the id of the
		// window each one opens.
		assertEquals(6, ((ViewGroup) ventana(app).getContentView()).getChildCount());
		int[][] botones = { { R.id.mpconfiguracion, R.id.configuracion }, { R.id.mpcanales, R.id.canales },
				{ R.id.mpgrupos, R.id.menugrupos }, { R.id.mpalumnos, R.id.alumnos }, { R.id.mpagenda, R.id.agenda } };
		for (int[] b : botones) {
			app.findViewById(R.id.menu).performClick();
			PopupWindow principal = ventana(app);
			principal.getContentView().findViewById(b[0]).performClick();
			idle();
			// Pressing a button closes the menu and shows its own window. That window is dismissed
			// so the next loop starts from a closed menu.
			assertFalse(principal.isShowing());
			assertTrue(ventana(app).isShowing());
			assertEquals(b[1], ventana(app).getContentView().getId());
			ventana(app).dismiss();
		}
	}

	@Test
	public void cambiarElIdiomaRotulaElPanelYLaPantallaPrincipalAlMomento() {
		// With two languages, 1 - lengua picks the other one, 0 to 1 or 1 to 0.
		int otra = 1 - Idioma.lengua;
		menu(R.id.mpconfiguracion);
		((Spinner) popup(app, R.id.cfg_idioma)).setSelection(otra);
		idle();
		assertEquals(otra, Idioma.lengua);
		// The change relabels both the open panel and the main screen without closing the panel.
		assertEquals(Idioma.rot[otra][3], ((TextView) popup(app, R.id.cfg_rotidioma)).getText().toString());
		assertEquals(Idioma.rot[otra][13], ((TextView) popup(app, R.id.cfg_ok)).getText().toString());
		assertEquals(Idioma.rot[otra][1], ((TextView) app.findViewById(R.id.bconectarcanal)).getText().toString());
		assertEquals(Idioma.msg[otra][26], ((Spinner) app.findViewById(R.id.listacanales)).getItemAtPosition(0));
	}

	@Test
	public void losAjustesActuanSeGuardanConOkYVuelvenEnElArranqueSiguiente() {
		Mesa mesa = app.findViewById(R.id.mesa);
		menu(R.id.mpconfiguracion);
		ListView tableros = (ListView) popup(app, R.id.cfg_tableros), piezas = (ListView) popup(app, R.id.cfg_piezas);
		int pieza = mesa.dim_pieza;
		// Board set 0 gives smaller pieces and piece set 1 larger ones; performItemClick takes the
		// view, the position and the id.
		tableros.performItemClick(null, 0, 0);
		assertEquals(0, mesa.juegotabl);
		assertTrue(mesa.dim_pieza < pieza);
		pieza = mesa.dim_pieza;
		piezas.performItemClick(null, 1, 1);
		assertEquals(1, mesa.juegopzas);
		assertTrue(mesa.dim_pieza > pieza);
		popup(app, R.id.cfg_coordenadas).performClick();
		assertTrue(mesa.vercoordenadas);
		// The three boxes are each pressed once; sound is checked later in the preferences, and
		// the other two are checked here on the activity.
		popup(app, R.id.cfg_sonido).performClick();
		popup(app, R.id.cfg_animamov).performClick();
		popup(app, R.id.cfg_marcarultjug).performClick();
		assertFalse(app.animamov);
		assertFalse(app.marcarultmov);
		// At the maximum, the font bar sends zoom 1.9 to the page and stores varTamFuente 9, and
		// the speed bar sets tiempopp to 0.
		suelta(popup(app, R.id.tamfuente), 100000);
		assertEquals("javascript:PonZoomDocumento('1.900000');",
				shadowOf((WebView) app.findViewById(R.id.web)).getLastLoadedUrl());
		suelta(popup(app, R.id.velocidad), 100000);
		assertEquals(0, app.tiempopp);
		((EditText) popup(app, R.id.cfg_skype)).setText(" profe.skype ");
		((EditText) popup(app, R.id.cfg_adminnombre)).setText("admin");
		((EditText) popup(app, R.id.cfg_adminclave)).setText("clave");
		// OK closes the panel and writes the preferences, trimming the spaces around the Skype
		// name.
		popup(app, R.id.cfg_ok).performClick();
		assertFalse(ventana(app).isShowing());
		SharedPreferences cfg = app.getSharedPreferences("Configuracion", 0);
		assertEquals("profe.skype", cfg.getString("Skype", null));
		assertEquals("admin", cfg.getString("AdminNombre", null));
		assertEquals("clave", cfg.getString("AdminClave", null));
		assertFalse(cfg.getBoolean("sonidoActivo", true));
		assertEquals(9, cfg.getInt("varTamFuente", 0));

		// Destroys the activity and builds a new one, so every value checked below must come from
		// what was saved.
		control.pause().stop().destroy();
		arranca();
		mesa = app.findViewById(R.id.mesa);
		assertEquals(0, mesa.juegotabl);
		assertEquals(1, mesa.juegopzas);
		assertTrue(mesa.vercoordenadas);
		assertFalse(app.animamov);
		assertFalse(app.marcarultmov);
		assertEquals(0, app.tiempopp);
		assertEquals(9, app.vartamfuente);
		menu(R.id.mpconfiguracion);
		assertEquals("profe.skype", ((EditText) popup(app, R.id.cfg_skype)).getText().toString());
		assertEquals("clave", ((EditText) popup(app, R.id.cfg_adminclave)).getText().toString());
		assertFalse(((CheckBox) popup(app, R.id.cfg_sonido)).isChecked());
	}
}

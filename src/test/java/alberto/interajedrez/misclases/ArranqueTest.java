/*
 * Two Robolectric checks. The first starts MisClases and checks the landscape fullscreen window,
 * the loaded texts, two starting board squares, a single default channel and the channel count
 * saved in preferences. The second checks that each int constant in the R nested classes matches
 * the id that the resources give for the same name and type.
 */
package alberto.interajedrez.misclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.WindowManager;
import android.widget.Spinner;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Test
	public void elArranqueLeeTextosPonePosicionInicialYGuardaElCanalPorDefecto() {
		MisClases app = Robolectric.buildActivity(MisClases.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNotNull(Idioma.msg[Idioma.lengua][80]);
		Mesa mesa = app.findViewById(R.id.mesa);
		// Both board squares must hold the piece codes the test expects right after startup.
		assertEquals(8, mesa.tablero[4][0]);
		assertEquals(-6, mesa.tablero[3][7]);
		Spinner canales = app.findViewById(R.id.listacanales);
		assertEquals(1, canales.getCount());
		assertEquals(Idioma.msg[Idioma.lengua][26], canales.getItemAtPosition(0).toString());
		// The default channel count is written to the "Configuracion" preferences during startup.
		assertEquals(1, app.getSharedPreferences("Configuracion", 0).getInt("numeroCanales", 0));
	}

	/** The committed R.java must keep the values aapt gives the resources. */
	@Test
	public void cadaValorDeRCoincideConElQueDaAapt() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// Walks every nested class of R and each of its fields; getIdentifier looks up the field
		// name with the class's simple name as the type, and the failure message names the field.
		for (Class<?> tipo : R.class.getDeclaredClasses())
			for (Field campo : tipo.getDeclaredFields())
				assertEquals(tipo.getSimpleName() + "." + campo.getName(), campo.getInt(null),
						res.getIdentifier(campo.getName(), tipo.getSimpleName(), "alberto.interajedrez.misclases"));
	}
}

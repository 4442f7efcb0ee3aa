/*
 * Checks Idioma.LeeIdiomas on the app's own raw files, which it reads completely and reports with
 * -1, and on small malformed texts that each give their own positive code. The second argument is
 * 0 for the interface file and 1 for the messages file.
 */
package alberto.interajedrez.misclases;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdiomaTest {

	/** The tables keep entries between calls, so each test starts from empty ones. */
	@Before
	public void vacia() {
		// Replaced with fresh arrays of the configured sizes, so entries loaded by the activity or
		// an earlier test are gone.
		Idioma.rot = new String[Idioma.NUMIDIOMAS][Idioma.NUMROTIDIOMAS];
		Idioma.msg = new String[Idioma.NUMIDIOMAS][Idioma.NUMMSGIDIOMAS];
	}

	private static InputStream texto(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void losFicherosDelProgramaSeLeenEnteros() {
		Resources r = RuntimeEnvironment.getApplication().getResources();
		// -1 means the whole stream was read without error; msg[1][5] is then checked as one
		// loaded entry.
		assertEquals(-1, Idioma.LeeIdiomas(r.openRawResource(R.raw.idioma_interfaz), 0));
		assertEquals(-1, Idioma.LeeIdiomas(r.openRawResource(R.raw.idioma_mensajes), 1));
		assertEquals("Desconectado", Idioma.msg[1][5]);
	}

	@Test
	public void comillaOTextoQueFaltanDanSuError() {
		// A line whose text has no quotes gives 4; a comment line followed by one quoted entry
		// gives 7.
		assertEquals(4, Idioma.LeeIdiomas(texto("0;1;Connect\n"), 0));
		assertEquals(7, Idioma.LeeIdiomas(texto("// solo uno\n0;1;\"Connect\"\n"), 0));
	}
}

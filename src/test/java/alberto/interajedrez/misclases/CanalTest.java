package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.idle;
import static alberto.interajedrez.misclases.Pantalla.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The channel against the stand-in server (stubs/ServidorCanal.java), with a second participant on a plain socket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class CanalTest {
	private Process servidor;
	private int puerto;
	private MisClases app;
	private Socket otro;
	private final StringBuilder recibido = new StringBuilder();

	@Before
	public void arranca() throws Exception {
		servidor = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ServidorCanal.java", "0")
				.redirectErrorStream(true).start();
		String linea = new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
		puerto = Integer.parseInt(linea.substring(linea.lastIndexOf(' ') + 1));
		app = Robolectric.buildActivity(MisClases.class).setup().get();
	}

	@After
	public void para() throws Exception {
		if (otro != null) otro.close();
		servidor.destroy();
		servidor.waitFor();
	}

	/** Idles the main looper until the condition holds, for at most about 10 s. */
	private void hasta(BooleanSupplier condicion) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condicion.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("no llegó a darse");
	}

	private String texto(int id) {
		return ((TextView) app.findViewById(id)).getText().toString();
	}

	/** A channel profile made in the channel menu, chosen in the main channel list. */
	private void perfil() {
		app.findViewById(R.id.menu).performClick();
		popup(app, R.id.mpcanales).performClick();
		int[] campos = {R.id.canaldes, R.id.canalnombre, R.id.canalclave, R.id.canalservidor, R.id.canalpuerto, R.id.canalnick, R.id.canalclavenick};
		String[] valores = {"Prueba", "Clase", "abc", "127.0.0.1", "" + puerto, "Ana", "xyz"};
		for (int i = 0; i < campos.length; i++) ((EditText) popup(app, campos[i])).setText(valores[i]);
		popup(app, R.id.canalmas).performClick();
		shadowOf(app.getApplication()).getLatestPopupWindow().dismiss();
		Spinner lista = app.findViewById(R.id.listacanales);
		assertEquals("Prueba", lista.getItemAtPosition(1));
		lista.setSelection(1);
		idle();
	}

	private void conecta() throws Exception {
		app.findViewById(R.id.conectarcanal).performClick();
		hasta(() -> texto(R.id.conectados).equals("1"));
		assertEquals(Idioma.rot[Idioma.lengua][2], texto(R.id.bconectarcanal));
		assertEquals(R.drawable.conectado, shadowOf(((ImageView) app.findViewById(R.id.conectarcanal)).getDrawable()).getCreatedFromResId());
		assertTrue(texto(R.id.notificaciones).contains(String.format(Idioma.msg[Idioma.lengua][9], "Ana")));
	}

	private void envia(String trama) throws Exception {
		otro.getOutputStream().write((";>>#" + trama + "<<;").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Reads, as the other participant, up to the next frame with this code, and gives its data. */
	private String espera(String codigo) throws Exception {
		byte[] b = new byte[8192];
		for (int i = 0; i < 100; i++) {
			int ini, fin;
			while ((ini = recibido.indexOf(";>>#")) >= 0 && (fin = recibido.indexOf("<<;", ini)) >= 0) {
				String trama = recibido.substring(ini + 4, fin);
				recibido.delete(0, fin + 3);
				if (trama.startsWith(codigo)) return trama.substring(6);
			}
			idle();
			try {
				int n = otro.getInputStream().read(b);
				if (n > 0) recibido.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
			} catch (SocketTimeoutException e) {
			}
		}
		throw new AssertionError("no llegó " + codigo);
	}

	private static String ajusta(String s, int tam) {
		return String.format("%-" + tam + "s", s);
	}

	private String[] usuarios() {
		ListView lista = app.findViewById(R.id.usuarios);
		String[] s = new String[lista.getAdapter().getCount()];
		for (int i = 0; i < s.length; i++) s[i] = lista.getAdapter().getItem(i).toString();
		return s;
	}

	private String pagina() {
		WebView wb = app.findViewById(R.id.web);
		return shadowOf(wb).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wb).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void entraCharlaTableroPartidasSalidaYDesconexion() throws Exception {
		perfil();
		conecta();
		assertEquals("Ana", usuarios()[0]);

		// the other joins: listed here, and the server's 106 has this app send its whole table
		otro = new Socket("127.0.0.1", puerto);
		otro.setSoTimeout(100);
		espera("998");
		envia("910:0:" + ajusta("Clase", 32) + ":" + ajusta("abc", 8) + ":" + ajusta("Pedro", 12) + ":" + ajusta("xyz", 8) + ":109  ");
		assertTrue(espera("908").contains("Ana"));
		assertTrue(espera("109").startsWith("0    :" + "NKLOQLKN"));
		hasta(() -> usuarios().length == 2);
		assertEquals("Pedro", usuarios()[1]);
		assertEquals("2", texto(R.id.conectados));
		// and asked for it with 108, the answer goes back to it alone
		envia("108:0:0    ");
		assertTrue(espera("108").startsWith("0    :2    :0:NKLOQLKN"));

		// chat out from the writing line, and in
		EditText escritura = app.findViewById(R.id.escritura);
		escritura.setText("buenos días");
		escritura.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(espera("003").endsWith(":buenos días"));
		app.findViewById(R.id.scrollderecha).scrollTo(0, 0);
		envia("003:0:" + ajusta("Pedro", 12) + ":" + ajusta("Prueba", 8) + ":0    :hola Ana");
		hasta(() -> texto(R.id.notificaciones).contains("Pedro: hola Ana"));
		assertEquals(View.VISIBLE, app.findViewById(R.id.bmensaje).getVisibility());

		// a board tool sends its message, and the board changes with the echo; then a piece from the other
		Mesa mesa = app.findViewById(R.id.mesa);
		app.findViewById(R.id.herra_pieza).performClick();
		popup(app, R.id.selquitan).performClick();
		assertEquals("0    ", espera("151"));
		hasta(() -> mesa.tablero[4][0] == 0);
		envia("111:0:0    :Q:D");
		hasta(() -> mesa.tablero[4][0] == 8);

		// a game in, sent out (its echo coming back), a move of it sent, and then a game in parts still shown
		envia("421:0:0    :1:[White \"Antonia\"]&#13;[Black \"Luisa\"]&#13;1. e4 e5 2. Nf3 *");
		espera("421");	// its own echo
		hasta(() -> pagina().contains("Antonia"));
		WebView wb = app.findViewById(R.id.web);
		shadowOf(wb).getWebViewClient().onPageFinished(wb, "about:blank");
		app.findViewById(R.id.benviapartida).performClick();
		assertTrue(espera("421").startsWith("1    :1:[White \"Antonia\"]"));
		app.findViewById(R.id.badelante).performClick();
		assertEquals("0    :J:L:\\", espera("113"));
		envia("425:0:0    :0:[White \"Eva\"]&#13;");
		envia("426:0:0    :0:[Black \"Rosa\"]&#13;");
		envia("427:0:0    :0:1. d4 d5 *");
		hasta(() -> pagina().contains("Eva"));

		// a frame longer than the read buffer is dropped, and the next one still arrives
		envia("003:0:" + ajusta("Pedro", 12) + ":" + ajusta("Prueba", 8) + ":0    :" + "x".repeat(33000));
		envia("003:0:" + ajusta("Pedro", 12) + ":" + ajusta("Prueba", 8) + ":0    :sigue");
		hasta(() -> texto(R.id.notificaciones).contains("Pedro: sigue"));

		// the other leaves
		otro.close();
		hasta(() -> usuarios().length == 1);
		assertEquals("1", texto(R.id.conectados));

		// disconnect, confirmed
		app.findViewById(R.id.bconectarcanal).performClick();
		AlertDialog confirma = ShadowAlertDialog.getLatestAlertDialog();
		confirma.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		hasta(() -> texto(R.id.bconectarcanal).equals(Idioma.rot[Idioma.lengua][1]));
		assertEquals(Idioma.msg[Idioma.lengua][5], usuarios()[0]);
	}

	@Test
	public void laCaidaDelServidorYUnaConexionRechazadaSeInforman() throws Exception {
		perfil();
		conecta();
		// the server goes without a word (no 995): the drop is reported
		servidor.destroyForcibly().waitFor();
		hasta(() -> texto(R.id.bconectarcanal).equals(Idioma.rot[Idioma.lengua][1]));
		assertEquals(Idioma.msg[Idioma.lengua][5], usuarios()[0]);
		// connecting again finds the port closed
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		app.findViewById(R.id.conectarcanal).performClick();
		hasta(() -> ShadowAlertDialog.getLatestAlertDialog() != antes);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(Idioma.msg[Idioma.lengua][20]));
		hasta(() -> texto(R.id.bconectarcanal).equals(Idioma.rot[Idioma.lengua][1]));
	}
}

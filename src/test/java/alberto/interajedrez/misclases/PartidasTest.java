/*
 * Uses Robolectric to press the buttons of MisClases on PGN files written into the external PGN
 * folder. Files are opened through the list popup or the system picker, and the HTML the activity
 * hands to the WebView is inspected. The board is then followed through navigation buttons and
 * move links via Mesa.tablero. Preferences are committed before the activity is built, and abre
 * marks the page finished by hand, since the WebView client is only reached through Robolectric.
 */
package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.confirma;
import static alberto.interajedrez.misclases.Pantalla.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leer, mostrar, recorrer, guardar y borrar partidas desde los botones de MisClases. */
@RunWith(RobolectricTestRunner.class)
public class PartidasTest {
	// captura, coronación, enroques y adornos en la línea principal (15 jugadas); al paso en la variante (16..18)
	private static final String PGN = "[White \"Pe\u00f1a\"]\n1. e4 {[%csl Re4][%cal Gg1f3]} d5 2. exd5 (2. e5 f5 3. exf6) 2... c6"
			+ " 3. dxc6 Nf6 4. cxb7 e5 5. bxa8=Q Bd6 6. Nf3 O-O 7. Be2 Bg4 8. O-O *\n";
	/**
	 * Files are written and read back in windows-1252, where ñ is one byte, so the saved copy can
	 * be compared with PGN exactly.
	 */
	private static final Charset CP1252 = Charset.forName("windows-1252");
	private MisClases act;
	private File dir;
	private WebView wb;
	private Mesa mesa;

	@Before
	public void inicia() {
		// commit writes synchronously, so the values are stored before the activity is built on
		// the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("Configuracion", 0).edit()
				.putBoolean("animaMov", false).putInt("VelAnimacion", 0).commit();
		act = Robolectric.buildActivity(MisClases.class).setup().get();
		// The folder is created so files written by fichero show up in the list.
		dir = new File(Environment.getExternalStorageDirectory(), Global.CARPETAEXTPGNs);
		dir.mkdirs();
		wb = act.findViewById(R.id.web);
		mesa = act.findViewById(R.id.mesa);
	}

	private File fichero(String nombre, byte[] datos) throws Exception {
		File f = new File(dir, nombre);
		Files.write(f.toPath(), datos);
		return f;
	}

	/** Abre botLeePartida y devuelve su lista con la fila del fichero. */
	private ListView lista() {
		// The list lives in the latest popup window, the one opened by this click.
		pulsa(act.findViewById(R.id.bleepartida));
		PopupWindow p = shadowOf(act.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(R.id.listaficheros);
	}

	private int fila(ListView lv, String nombre) {
		for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i).equals(nombre)) return i;
		return -1;
	}

	/** Lee la partida de la lista y da la página por cargada. */
	private String abre() throws Exception {
		fichero("partida.pgn", PGN.getBytes(CP1252));
		ListView lv = lista();
		shadowOf(lv).performItemClick(fila(lv, "partida.pgn"));
		// Called by hand because the Robolectric WebView only records the load; the HTML returned
		// is what the activity passed to loadDataWithBaseURL.
		shadowOf(wb).getWebViewClient().onPageFinished(wb, "about:blank");
		return shadowOf(wb).getLastLoadDataWithBaseURL().data;
	}

	private void pulsa(android.view.View v) {
		assertTrue(v.performClick());
	}

	private int pz(String casilla) {
		// "e4" becomes tablero[4][3]: column from the letter, row from the digit. White pieces are
		// positive and black negative: pawn 1, rook 5, queen 6, king 8.
		return mesa.tablero[casilla.charAt(0) - 'a'][casilla.charAt(1) - '1'];
	}

	private void enlace(int reg) {
		shadowOf(wb).getWebViewClient().shouldOverrideUrlLoading(wb, "http://J" + reg);
	}

	@Test
	public void laListaAbreLaPartidaComoPaginaDeEnlaces() throws Exception {
		String pagina = abre();
		assertTrue(pagina.contains("Pe\u00f1a"));
		// Main-line moves get class j and variation moves class v: J18 is 3. exf6 inside the
		// variation.
		assertTrue(pagina.contains("<a class=\"j\" id=\"J1\" href=\"http://J1\">e4</a>"));
		assertTrue(pagina.contains("<a class=\"v\" id=\"J18\" href=\"http://J18\">exf6</a>"));
		// Record 11 is 6. Nf3; its piece is written through the EtqHTML.SPANfgjug span before the
		// destination square.
		assertTrue(pagina.contains(" href=\"http://J11\">" + String.format(EtqHTML.SPANfgjug, '\u00a4') + "f3</a>"));
	}

	/** Elige en el selector de ficheros lo que señala el enlace. */
	private void elige(Uri enlace) {
		ListView lv = lista();
		// The explorer button sits beside the list, and the request it starts is answered by
		// receiveResult with the chosen Uri.
		pulsa(((android.view.View) lv.getParent()).findViewById(R.id.explorador));
		Intent pide = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pide.getAction());
		shadowOf(act).receiveResult(pide, Activity.RESULT_OK, new Intent().setData(enlace));
	}

	@Test
	public void elSelectorAbreUnFicheroUtf8ConBomOUnEnlaceDeContenido() throws Exception {
		byte[] t = PGN.getBytes("UTF-8"), b = new byte[t.length + 3];
		// The three bytes are the UTF-8 byte-order mark; finding Peña in the page shows the file
		// was read as UTF-8.
		b[0] = (byte) 0xEF; b[1] = (byte) 0xBB; b[2] = (byte) 0xBF;
		System.arraycopy(t, 0, b, 3, t.length);
		elige(Uri.fromFile(fichero("bom.pgn", b)));
		assertTrue(shadowOf(wb).getLastLoadDataWithBaseURL().data.contains("Pe\u00f1a"));
		shadowOf(wb).getWebViewClient().onPageFinished(wb, "about:blank");
		// the link most pickers give has no file behind its path: it is read through the resolver
		Uri enlace = Uri.parse("content://documentos/document/primary%3Aotra.pgn");
		// Makes the content resolver return this text for the Uri.
		shadowOf(act.getContentResolver()).registerInputStream(enlace,
				new ByteArrayInputStream("[White \"Otra\"]\n1. d4 d5 *\n".getBytes(CP1252)));
		elige(enlace);
		assertTrue(shadowOf(wb).getLastLoadDataWithBaseURL().data.contains("Otra"));
	}

	@Test
	public void unaPulsacionLargaBorraElFicheroTrasConfirmar() throws Exception {
		File f = fichero("borrar.pgn", PGN.getBytes(CP1252));
		ListView lv = lista();
		// Long press on the row of borrar.pgn, found by name; confirma then accepts the delete
		// dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, fila(lv, "borrar.pgn"), 0);
		confirma();
		assertFalse(f.exists());
	}

	@Test
	public void guardaLaPartidaYLaBorraDelVisor() throws Exception {
		abre();
		pulsa(act.findViewById(R.id.bsalvapartida));
		PopupWindow p = shadowOf(act.getApplication()).getLatestPopupWindow();
		((EditText) p.getContentView().findViewById(R.id.nombrefichero)).setText("copia");
		pulsa(p.getContentView().findViewById(R.id.salvapartidaok));
		// The typed name gets .pgn appended and the file holds the game text exactly as read.
		assertEquals(PGN, new String(Files.readAllBytes(new File(dir, "copia.pgn").toPath()), CP1252));
		// a name that cannot be written is reported
		pulsa(act.findViewById(R.id.bsalvapartida));
		p = shadowOf(act.getApplication()).getLatestPopupWindow();
		((EditText) p.getContentView().findViewById(R.id.nombrefichero)).setText("no/existe");
		pulsa(p.getContentView().findViewById(R.id.salvapartidaok));
		idle();
		assertEquals(Idioma.msg[Idioma.lengua][2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// After the game is cleared and confirmed, forward leaves the start position, so the pawn
		// is still on e2.
		pulsa(act.findViewById(R.id.bborrapartida));
		confirma();
		pulsa(act.findViewById(R.id.badelante));
		assertEquals(1, pz("e2"));
	}

	@Test
	public void unaPartidaMalaMuestraSuError() throws Exception {
		fichero("mala.pgn", "1. e4 e5 2. Ke3 *".getBytes(CP1252));
		ListView lv = lista();
		shadowOf(lv).performItemClick(fila(lv, "mala.pgn"));
		idle();
		// Error 2, the illegal move, reaches the notification view together with the move text.
		assertTrue(((TextView) act.findViewById(R.id.notificaciones)).getText().toString().contains("Error 2 Jugada ilegal 2. Ke3"));
	}

	@Test
	public void unFicheroVacioSeAvisaYElGiroYLosBotonesSiguenRespondiendo() throws Exception {
		abre();
		fichero("vacia.pgn", new byte[0]);
		ListView lv = lista();
		shadowOf(lv).performItemClick(fila(lv, "vacia.pgn"));
		idle();
		// An empty file is reported by message 22 with its name, and the earlier game stays
		// loaded: the board still flips and forward still plays e4.
		assertEquals(String.format(Idioma.msg[Idioma.lengua][22], "vacia.pgn"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		pulsa(act.findViewById(R.id.bgira));
		assertTrue(mesa.tabinvertido);
		pulsa(act.findViewById(R.id.badelante));
		assertEquals(1, pz("e4"));
	}

	@Test
	public void losBotonesYEnlacesMuevenLaMesaAdelanteYAtras() throws Exception {
		abre();
		pulsa(act.findViewById(R.id.badelante));
		assertEquals(1, pz("e4"));
		// The Re4 mark of move 1 shows up on e4 as code 11, and the g1-f3 arrow as squares 21 and
		// 6.
		assertEquals(11, mesa.fc[4][3]);
		assertArrayEquals(new int[]{21, 6}, mesa.ld[6][0][1]);
		pulsa(act.findViewById(R.id.bultimo));
		// Final position after 8. O-O: white king g1, rook f1, queen a8; black king g8, rook f8,
		// bishop g4; e8 is empty.
		assertArrayEquals(new int[]{8, 5, 6, -8, -5, 0, -3}, new int[]{pz("g1"), pz("f1"), pz("a8"), pz("g8"), pz("f8"), pz("e8"), pz("g4")});
		pulsa(act.findViewById(R.id.batras));
		// Back once undoes white's castling: king e1, rook h1, g1 empty.
		assertArrayEquals(new int[]{8, 5, 0}, new int[]{pz("e1"), pz("h1"), pz("g1")});
		// Record 9 is 5. bxa8=Q; going back brings back the black rook on a8 and the white pawn on
		// b7.
		enlace(9);
		assertArrayEquals(new int[]{6, 0}, new int[]{pz("a8"), pz("b7")});
		pulsa(act.findViewById(R.id.batras));
		assertArrayEquals(new int[]{-5, 1}, new int[]{pz("a8"), pz("b7")});
		// Record 18 is 3. exf6 en passant in the variation; going back restores the black pawn on
		// f5 and the white pawn on e5.
		enlace(18);
		assertArrayEquals(new int[]{1, 0, 0}, new int[]{pz("f6"), pz("f5"), pz("e5")});
		pulsa(act.findViewById(R.id.batras));
		assertArrayEquals(new int[]{0, -1, 1}, new int[]{pz("f6"), pz("f5"), pz("e5")});
		pulsa(act.findViewById(R.id.bprimero));
		assertArrayEquals(new int[]{1, 0}, new int[]{pz("e2"), pz("e4")});
	}

	@Test
	public void laReproduccionAutomaticaSeParaYLlegaAlFinal() throws Exception {
		abre();
		// Starts at record 12, black's castling, where g1 is empty; white castles only at record
		// 15. Two presses start and stop the player, so after 1 s g1 must still be empty; the
		// third press runs it to the end.
		enlace(12);
		pulsa(act.findViewById(R.id.bauto));
		pulsa(act.findViewById(R.id.bauto));
		espera(20);
		assertEquals(0, pz("g1"));
		pulsa(act.findViewById(R.id.bauto));
		espera(100);
		assertEquals(8, pz("g1"));
	}

	/** Deja correr el hilo de la reproducción hasta el enroque de la jugada 15 o n pasos de 50 ms. */
	private void espera(int n) throws Exception {
		// Stops early once the white king stands on g1.
		for (int i = 0; i < n && pz("g1") != 8; i++) {
			idle();
			Thread.sleep(50);
		}
	}
}

/*
 * Robolectric tests that drive the MisClases activity at a fixed 1280x800 landscape size by
 * clicking toolbar buttons, picking entries in the latest popup window and sending made-up touches
 * to the Mesa board view, then checking its arrays and counters. Each test gets a fresh activity
 * from arranca, and cierra tears it down. Squares are numbered row * 8 + column, with row 0 on
 * white's side, and tablero is indexed [column][row], so square 4 is tablero[4][0].
 */
package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Teachers page and the board tools, not connected, from their buttons and touches on the board. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class TableroTest {
	private ActivityController<MisClases> control;
	private MisClases app;
	private Mesa mesa;
	private int x0, y0, lado;

	@Before
	public void arranca() {
		control = Robolectric.buildActivity(MisClases.class).setup();
		app = control.get();
		View pantalla = app.getWindow().getDecorView();
		// The decor view is laid out at exactly the size the @Config qualifiers give, before the
		// board's sizes are read.
		pantalla.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pantalla.layout(0, 0, 1280, 800);
		idle();
		mesa = app.findViewById(R.id.mesa);
		// Centre of the top left cell on screen, taken while the board is not flipped (a8 there).
		lado = mesa.dim_escaque;
		x0 = mesa.izq(56) + mesa.dim_media_pieza;
		y0 = mesa.arrb(56) + mesa.dim_media_pieza;
	}

	@After
	public void cierra() {
		control.pause().stop().destroy();
	}

	private void pulsa(int id) {
		app.findViewById(id).performClick();
	}

	private void elige(int id) {
		// Clicks an item inside the popup shown most recently, so the button that opens that popup
		// must be pressed first.
		shadowOf(app.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** A touch at the centre of square sq (row * 8 + column) as the board shows it. */
	private void toca(int accion, int sq) {
		// For square 20 on an unflipped board this gives col 4 and fila 5, and on a flipped board
		// col 3 and fila 2.
		int col = mesa.tabinvertido ? 7 - sq % 8 : sq % 8, fila = mesa.tabinvertido ? sq / 8 : 7 - sq / 8;
		toca(accion, x0 + col * lado, y0 + fila * lado);
	}

	private void toca(int accion, int x, int y) {
		// The event goes straight to the board view and is recycled after use because it came from
		// the obtain pool.
		MotionEvent e = MotionEvent.obtain(0, 0, accion, x, y, 0);
		mesa.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * A drag is down, move and up, and a plain tap is the same sequence on one square.
	 */
	private void arrastra(int desde, int hasta) {
		toca(MotionEvent.ACTION_DOWN, desde);
		toca(MotionEvent.ACTION_MOVE, hasta);
		toca(MotionEvent.ACTION_UP, hasta);
	}

	private void toca(int sq) {
		arrastra(sq, sq);
	}

	@Test
	public void profesoresAbreSuPaginaEnElNavegador() {
		pulsa(R.id.menu);
		// The popup is kept before choosing so that it can be checked as closed afterwards.
		PopupWindow menu = shadowOf(app.getApplication()).getLatestPopupWindow();
		elige(R.id.mpprofesores);
		Intent pagina = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pagina.getAction());
		assertTrue(pagina.getData().getScheme().startsWith("http"));
		assertFalse(menu.isShowing());
	}

	@Test
	public void seBorraElTableroSePonenLasDocePiezasSeQuitaUnaYVuelveLaPosicionInicial() {
		pulsa(R.id.herra_pieza);
		elige(R.id.selquitan);
		for (int[] columna : mesa.tablero)
			for (int pieza : columna) assertEquals(0, pieza);
		int[] botones = {R.id.selreyb, R.id.seldamab, R.id.seltorreb, R.id.selalfilb, R.id.selcaballob,
				R.id.selpeonb, R.id.selreyn, R.id.seldaman, R.id.seltorren, R.id.selalfiln, R.id.selcaballon,
				R.id.selpeonn};
		int[] piezas = {8, 6, 5, 3, 2, 1, -8, -6, -5, -3, -2, -1};
		for (int i = 0; i < 12; i++) {
			pulsa(R.id.herra_pieza);
			elige(botones[i]);
			toca(20 + i);
			// Squares 20 to 31 fill rows 2 and 3 from column 4 onwards.
			assertEquals(piezas[i], mesa.tablero[(20 + i) % 8][(20 + i) / 8]);
		}
		pulsa(R.id.herra_pieza);
		elige(R.id.selquitab);
		toca(20);
		// Removing square 20 leaves its neighbour, the white queen on square 21 at tablero[5][2],
		// in place.
		assertEquals(0, mesa.tablero[4][2]);
		assertEquals(6, mesa.tablero[5][2]);
		pulsa(R.id.herra_inicial);
		assertEquals(0, mesa.tablero[5][2]);
		assertEquals(8, mesa.tablero[4][0]);
		assertEquals(-6, mesa.tablero[3][7]);
	}

	@Test
	public void unaPiezaSeArrastraConElTableroDerechoYGiradoYSoltarlaEnSuCasillaLaDeja() {
		pulsa(R.id.herra_mover);
		toca(4);
		assertEquals(8, mesa.tablero[4][0]);
		// The squares end one pixel before the board's right and bottom edge lines: a press there
		// lifts nothing, and a piece dropped there goes back.
		int borde = 8 * lado - (lado - mesa.dim_pieza) / 2, derecha = mesa.izq(56) + borde, abajo = mesa.arrb(56) + borde;
		toca(MotionEvent.ACTION_DOWN, derecha, y0);
		toca(MotionEvent.ACTION_DOWN, x0, abajo);
		// Column 4, row 1 is square 12, the white pawn. It is released on the right edge line, so
		// it stays put.
		toca(MotionEvent.ACTION_DOWN, x0 + 4 * lado, y0 + 6 * lado);
		toca(MotionEvent.ACTION_UP, derecha, y0 + 6 * lado);
		assertEquals(1, mesa.tablero[4][1]);
		assertEquals(0, mesa.tablero[0][2]);
		// Square 12 to square 28 moves the pawn from tablero[4][1] to tablero[4][3].
		arrastra(12, 28);
		assertEquals(0, mesa.tablero[4][1]);
		assertEquals(1, mesa.tablero[4][3]);
		pulsa(R.id.bgira);
		assertTrue(mesa.tabinvertido);
		// Once the board is flipped, toca maps square 51, the black pawn at column 3 row 6, onto
		// the mirrored screen cell.
		arrastra(51, 35);
		assertEquals(0, mesa.tablero[3][6]);
		assertEquals(-1, mesa.tablero[3][4]);
	}

	@Test
	public void marcosFondosYFlechasDeCadaColorSePonenYSeQuitanTocandoElTablero() {
		int[] colores = {R.id.selrojo, R.id.selverde, R.id.selazul};
		// Red, green and blue are stored in at, fc and ld as the codes 11, 6 and 2.
		int[] codigos = {11, 6, 2};
		for (int i = 0; i < 3; i++) {
			pulsa(R.id.herra_color);
			elige(colores[i]);
			pulsa(R.id.herra_marco);
			toca(16 + i);
			pulsa(R.id.herra_fondo);
			toca(24 + i);
			pulsa(R.id.herra_flecha);
			arrastra(32 + i, 40 + i);
			assertEquals(codigos[i], mesa.at[i][2]);
			assertEquals(codigos[i], mesa.fc[i][3]);
			assertEquals(1, mesa.ld[i][4][0][0]);
			assertEquals(40 + i, mesa.ld[i][4][1][0]);
			assertEquals(codigos[i], mesa.ld[i][4][1][1]);
		}
		// Dragging the same arrow a second time removes it, and touching a framed or coloured
		// square again with that tool clears it. That leaves two of each kind.
		arrastra(34, 42);
		assertEquals(0, mesa.ld[2][4][0][0]);
		pulsa(R.id.herra_fondo);
		toca(26);
		assertEquals(0, mesa.fc[2][3]);
		pulsa(R.id.herra_marco);
		toca(18);
		assertEquals(0, mesa.at[2][2]);
		assertEquals(2, mesa.nat);
		assertEquals(2, mesa.nfc);
		assertEquals(2, mesa.nld);
	}

	@Test
	public void elPunteroSePoneYSeQuitaYBorrarAdornosLoLimpiaTodo() {
		pulsa(R.id.herra_puntero);
		toca(20);
		assertEquals(20, mesa.prohasta);
		// A second touch on the pointer's own square removes it, giving -1, while a touch on
		// another square moves it there.
		toca(20);
		assertEquals(-1, mesa.prohasta);
		toca(21);
		pulsa(R.id.herra_marco);
		toca(16);
		pulsa(R.id.herra_fondo);
		toca(24);
		pulsa(R.id.herra_flecha);
		arrastra(32, 40);
		assertEquals(21, mesa.prohasta);
		// This clears the pointer, frames, backgrounds and arrows but leaves the pieces, so the
		// pawn stays at tablero[4][1].
		pulsa(R.id.herra_borraadornos);
		assertEquals(-1, mesa.prohasta);
		assertEquals(0, mesa.at[0][2]);
		assertEquals(0, mesa.fc[0][3]);
		assertEquals(0, mesa.ld[0][4][0][0]);
		assertEquals(0, mesa.nat + mesa.nfc + mesa.nld);
		assertEquals(1, mesa.tablero[4][1]);
	}
}

package alberto.interajedrez.misclases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovimientoValidoTest {
	private MisClases act;

	@Before
	public void inicia() {
		act = Robolectric.buildActivity(MisClases.class).setup().get();
	}

	/** The start position the activity sets up (tableroinicial, [column][row]). */
	private int[][] inicial() {
		int[][] t = new int[8][8];
		for (int c = 0; c < 8; c++) t[c] = act.tableroinicial[c].clone();
		return t;
	}

	/** Asks about the piece on the from-square, with turn, castling rights and en passant column. */
	private boolean mv(int[][] t, int turno, int enroques, int ccap, int cd, int fd, int ch, int fh) {
		return act.MovimientoValido(turno, enroques, ccap, t, t[cd][fd], cd, fd, ch, fh, true);
	}

	@Test
	public void peonAvanzaUnaODosCasillasYCapturaEnDiagonal() {
		int[][] t = inicial();
		assertTrue(mv(t, 0, 0, -1, 4, 1, 4, 3));	// e2-e4
		assertTrue(mv(t, 0, 0, -1, 4, 1, 4, 2));	// e2-e3
		assertFalse(mv(t, 0, 0, -1, 4, 1, 4, 4));	// e2-e5
		assertTrue(mv(t, 1, 0, -1, 3, 6, 3, 4));	// d7-d5
		assertFalse(mv(t, 0, 0, -1, 4, 1, 5, 2));	// e2-f3 onto an empty square
		t[4][2] = -2;
		assertFalse(mv(t, 0, 0, -1, 4, 1, 4, 3));	// blocked on e3
		t[5][2] = -3;
		assertTrue(mv(t, 0, 0, -1, 4, 1, 5, 2));	// e2xf3
		t[4][2] = 0; t[4][3] = 1;
		assertFalse(mv(t, 0, 0, -1, 4, 3, 4, 5));	// only from the start row
	}

	@Test
	public void caballoSaltaYNoCapturaLoPropio() {
		int[][] t = inicial();
		assertTrue(mv(t, 0, 0, -1, 1, 0, 2, 2));	// Nb1-c3
		assertFalse(mv(t, 0, 0, -1, 1, 0, 3, 1));	// Nb1-d2, own pawn
		assertFalse(mv(t, 0, 0, -1, 1, 0, 1, 2));	// Nb1-b3
		assertTrue(mv(t, 1, 0, -1, 6, 7, 5, 5));	// Ng8-f6
	}

	@Test
	public void alfilTorreYDamaSeDeslizanHastaChocar() {
		int[][] t = inicial();
		assertFalse(mv(t, 0, 0, -1, 2, 0, 4, 2));	// Bc1-e3 behind d2
		assertFalse(mv(t, 0, 0, -1, 0, 0, 0, 3));	// Ra1-a4 behind a2
		assertFalse(mv(t, 0, 0, -1, 3, 0, 3, 3));	// Qd1-d4 behind d2
		t[3][1] = 0; t[0][1] = 0; t[0][6] = 0; t[2][1] = 0;
		assertTrue(mv(t, 0, 0, -1, 2, 0, 7, 5));	// Bc1-h6
		assertFalse(mv(t, 0, 0, -1, 2, 0, 2, 2));	// Bc1-c3
		assertTrue(mv(t, 0, 0, -1, 0, 0, 0, 7));	// Ra1xa8
		assertFalse(mv(t, 0, 0, -1, 0, 0, 1, 1));	// Ra1-b2
		assertTrue(mv(t, 0, 0, -1, 3, 0, 3, 6));	// Qd1xd7
		assertFalse(mv(t, 0, 0, -1, 3, 0, 3, 7));	// Qd1-d8 past d7
		assertTrue(mv(t, 0, 0, -1, 3, 0, 0, 3));	// Qd1-a4
		assertFalse(mv(t, 0, 0, -1, 3, 0, 4, 2));	// Qd1-e3
	}

	@Test
	public void reyDaUnPaso() {
		int[][] t = inicial();
		t[4][1] = 0;
		assertTrue(mv(t, 0, 0, -1, 4, 0, 4, 1));	// Ke1-e2
		assertFalse(mv(t, 0, 0, -1, 4, 0, 4, 2));	// Ke1-e3
		assertFalse(mv(t, 0, 0, -1, 4, 0, 3, 1));	// Ke1-d2, own pawn
	}

	@Test
	public void enroqueSoloConDerechoYCasillasLibres() {
		int[][] t = inicial();
		t[5][0] = 0; t[6][0] = 0;
		t[1][7] = 0; t[2][7] = 0; t[3][7] = 0;
		assertTrue(mv(t, 0, 1, -1, 4, 0, 6, 0));	// white short, bit 1
		assertFalse(mv(t, 0, 2 | 4 | 8, -1, 4, 0, 6, 0));	// no white short right
		assertFalse(mv(t, 0, 15, -1, 4, 0, 2, 0));	// white long: b1..d1 occupied
		assertTrue(mv(t, 1, 8, -1, 4, 7, 2, 7));	// black long, bit 8
		assertFalse(mv(t, 1, 1 | 2 | 4, -1, 4, 7, 2, 7));	// no black long right
	}

	@Test
	public void capturaAlPasoSoloEnLaColumnaDada() {
		int[][] t = new int[8][8];
		t[4][4] = 1; t[3][4] = -1;	// white e5, black d5
		assertTrue(mv(t, 0, 0, 3, 4, 4, 3, 5));	// exd6 e.p.
		assertFalse(mv(t, 0, 0, -1, 4, 4, 3, 5));	// no en passant column
		t[2][3] = -1; t[3][3] = 1;	// black c4, white d4
		assertTrue(mv(t, 1, 0, 3, 2, 3, 3, 2));	// cxd3 e.p.
	}

	@Test
	public void movimientoIncorrectoMuestraElAviso() {
		int[][] t = inicial();
		int avisos = ShadowToast.shownToastCount();
		assertFalse(mv(t, 1, 0, -1, 4, 1, 4, 3));	// white pawn on black's turn: silent
		assertEquals(avisos, ShadowToast.shownToastCount());
		assertFalse(mv(t, 0, 0, -1, 6, 0, 6, 2));	// Ng1-g3
		assertEquals(avisos + 1, ShadowToast.shownToastCount());
		assertEquals("Movimiento incorrecto", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void coronacionAbreElDialogoYSeCierraAlElegir() {
		act.turnonotas = 1;
		act.selCoronacion(-1, 4, 1, 4, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ImageButton dama = d.findViewById(R.id.coronadama);
		assertEquals(R.drawable.daman, shadowOf(dama.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.caballon, shadowOf(((ImageButton) d.findViewById(R.id.coronacaballo)).getDrawable()).getCreatedFromResId());
		dama.performClick();
		assertFalse(d.isShowing());
	}
}

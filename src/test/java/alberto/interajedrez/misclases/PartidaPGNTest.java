/*
 * Feeds PGN text to PartidaPGN.interpretaPGN and checks the public arrays it fills. interpretaPGN
 * returns the number of move records on success, or minus the error number on failure. Squares are
 * numbered column plus 8 times row, so a1 is 0, g1 is 6, f3 is 21 and e4 is 28. Castling stores 64
 * as the origin and 0 to 3 as the destination. movpos links each record to the next one in its
 * line ([0]) and to the first record of an alternative ([1]), with -1 for none; variation records
 * are numbered after the main line.
 */
package alberto.interajedrez.misclases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Reglas con que PartidaPGN lee una partida PGN. */
public class PartidaPGNTest {
	private final PartidaPGN pgn = new PartidaPGN();

	private int lee(String texto) {
		// The other six arguments are fixed for every test in this class.
		return pgn.interpretaPGN(texto, 1, 1, 1, 0, 0, 0);
	}

	/** {pieza, desde, hasta, captura} de cada registro pedido. */
	private void jugadas(int[][] esperadas, int... regs) {
		// esperadas[i] belongs to record regs[i]; the record number goes into the failure message.
		for (int i = 0; i < regs.length; i++)
			assertArrayEquals("registro " + regs[i], esperadas[i], new int[]{pgn.movpieza[regs[i]], pgn.movdesde[regs[i]], pgn.movhasta[regs[i]], pgn.movcaptu[regs[i]]});
	}

	@Test
	public void letrasInglesasEnroquesYClavadas() {
		// 4. O-O y 7... O-O-O en la línea principal; 8. O-O-O y 8... O-O en la variante
		assertEquals(24, lee("[White \"Ana\"]\n[Black \"Luis\"]\n1. e4 e5 2. Nf3 Nc6 3. Bc4 Bc5 4. O-O (4. d3 d6 5. Be3 Be6 6. Qd2 Qd7"
				+ " 7. Nc3 Nf6 8. O-O-O O-O) 4... d6 5. d3 Be6 6. Nc3 Qd7 7. a3 O-O-O 1/2-1/2"));
		// A header that is absent, such as Annotator, is read as "?"; idiomaPGN 0 means English
		// piece letters.
		assertEquals("Ana", pgn.white);
		assertEquals("?", pgn.annotator);
		assertEquals(0, pgn.idiomaPGN);
		// The main line has 14 half-moves, so its last record is 14 and the variation 4. d3 … O-O
		// fills records 15 to 24. Castling destinations traced: white O-O 0, black O-O-O 3, white
		// O-O-O 1, black O-O 2.
		assertEquals(14, pgn.ultreglp);
		jugadas(new int[][]{{8, 64, 0, 0}, {-8, 64, 3, 0}, {8, 64, 1, 0}, {-8, 64, 2, 0}, {2, 6, 21, 0}}, 7, 14, 23, 24, 3);
		// The alternative after record 6 (3... Bc5) is the variation starting at record 15, 4. d3.
		assertEquals(15, pgn.movpos[6][1]);
		// el caballo de d2 está clavado, así que Nf3 es el de g1 y Ndf3 es ilegal
		assertEquals(1, lee("[FEN \"4k3/8/8/8/1b6/8/3N4/4K1N1 w - - 0 1\"]\n1. Nf3 *"));
		assertEquals(6, pgn.movdesde[1]);
		// The pinned knight cannot be the one named by d, so the move is rejected with error 2.
		assertEquals(-2, lee("[FEN \"4k3/8/8/8/1b6/8/3N4/4K1N1 w - - 0 1\"]\n1. Ndf3 *"));
	}

	@Test
	public void letrasEspanolas() {
		assertEquals(20, lee("1. e4 e5 2. Cf3 Cc6 3. Ab5 a6 4. Axc6 dxc6 5. O-O Dd6 6. d4 exd4 7. Dxd4 Dxd4"
				+ " 8. Cxd4 Ad7 9. Te1 O-O-O 10. Rf1 Te8 *"));
		assertEquals(1, pgn.idiomaPGN);
		// Record 7 Axc6 is bishop 3 from b5 (33) to c6 (42), taking black knight -2. Record 13
		// Dxd4 is queen 6 from d1 (3) to d4 (27), taking a pawn.
		jugadas(new int[][]{{3, 33, 42, -2}, {6, 3, 27, -1}, {5, 5, 4, 0}, {-8, 64, 3, 0}, {8, 6, 5, 0}}, 7, 13, 17, 18, 19);
	}

	@Test
	public void coronaACadaPiezaDesdeUnFEN() {
		// White promotions add 0, 8, 24 and 16 to the square for queen, rook, knight and bishop;
		// black ones add 0, 88, 96 and 104 for queen, rook, bishop and knight. c8N shows the = is
		// optional.
		assertEquals(8, lee("[FEN \"8/PPPP4/7k/8/8/7K/pppp4/8 w - - 0 1\"]\n1. a8=Q a1=Q 2. b8=R b1=R 3. c8N c1=B 4. d8=B d1=N *"));
		assertEquals(1, pgn.tableroinicial[0][6]);
		assertEquals(8, pgn.tableroinicial[7][2]);
		assertEquals(-1, pgn.tableroinicial[3][1]);
		int[] hasta = {56, 0, 57 + 8, 1 + 88, 58 + 24, 2 + 96, 59 + 16, 3 + 104};
		for (int r = 1; r <= 8; r++) assertEquals(hasta[r - 1], pgn.movhasta[r]);
	}

	@Test
	public void capturaAlPasoDeAmbosColores() {
		assertEquals(13, lee("1. e4 Nf6 2. e5 d5 3. exd6 c5 4. Nf3 c4 5. d4 cxd3 6. Qxd3 Qxd6 7. Qd4 *"));
		// exd6 y cxd3 llegan a una casilla vacía; después los peones tomados ya no están
		jugadas(new int[][]{{1, 36, 43, 0}, {-1, 26, 19, 0}, {6, 3, 19, -1}, {-6, 59, 43, 1}, {6, 19, 27, 0}}, 5, 10, 11, 12, 13);
	}

	@Test
	public void variantesAnidadasComentariosYNags() {
		// Records run 1 e4, 2 e5, 3 Nf3, 4 Nc6, then 5 f4, 6 exf4, 7 d5, 8 exd5 and 9 Nf3, so the
		// main line ends at 4.
		String t = "1. e4 {Abre [%csl Ge4][%cal Gd2d4,Rg1f3]} e5 $1 2. Nf3!? (2. f4 exf4 (2... d5 3. exd5) 3. Nf3) ; l\u00ednea\n2... Nc6 *";
		// A leading byte-order mark is dropped: textoOriginal equals the text without it.
		assertEquals(9, lee("\uFEFF" + t));
		assertEquals(t, pgn.textoOriginal);
		assertEquals(4, pgn.ultreglp);
		// Traced: after e5 comes 2. f4 (5); d5 (7) is an alternative to exf4; exf4 continues with
		// Nf3 (9); d5 continues with exd5 (8) and hangs from f4 (5); nothing follows Nc6.
		assertEquals(5, pgn.movpos[2][1]);
		assertEquals(7, pgn.movpos[5][1]);
		assertEquals(9, pgn.movpos[6][0]);
		assertEquals(8, pgn.movpos[7][0]);
		assertEquals(5, pgn.movant[7]);
		assertEquals(-1, pgn.movpos[4][0]);
		// Element 0 holds the count; each mark is {colour code, square}, with e4 stored as 28.
		assertArrayEquals(new int[][]{{1, 0}, {6, 28}}, new int[][]{pgn.fdocas[1][0], pgn.fdocas[1][1]});
		// Element 0 holds the count; each arrow is {colour code, from, to}: d2 (11) to d4 (27) and
		// g1 (6) to f3 (21).
		assertArrayEquals(new int[][]{{6, 11, 27}, {11, 6, 21}}, new int[][]{pgn.dardos[1][1], pgn.dardos[1][2]});
		assertEquals(2, pgn.dardos[1][0][0]);
		// las marcas, en orden y con una más allá del final, señalan números, jugadas, zonas y variantes
		String m = pgn.movPartida;
		StringBuilder jug = new StringBuilder(), tipos = new StringBuilder();
		for (int j = 0; j + 1 < pgn.pcr.length; j++) {
			assertTrue(pgn.pcr[j] <= pgn.pcr[j + 1]);
			tipos.append(pgn.tcr[j]).append(' ');
			// For a type 3 mark, the text up to a space, '!' or ')' is the move, so the moves come
			// out in text order, variations included.
			if (pgn.tcr[j] == 3) jug.append(m.substring(pgn.pcr[j]).split("[ !)]")[0]).append(' ');
		}
		assertEquals(m.length(), pgn.pcr[pgn.pcr.length - 1]);
		assertEquals("e4 e5 Nf3 f4 exf4 d5 exd5 Nf3 Nc6 ", jug.toString());
		assertEquals("0 3 12 13 2 3 14 15 0 3 14 15 16 0 3 3 16 2 3 0 3 17 0 3 17 12 13 2 3 14 15 ", tipos.toString());
		// Comment text, the $1 shown as !, !? and the ; comment stay in the text; the %csl and
		// %cal commands do not.
		assertTrue(m.contains("Abre") && m.contains("e5!") && m.contains("Nf3!?") && m.contains("l\u00ednea") && !m.contains("%c"));
	}

	@Test
	public void partidasMalFormadas() {
		// Each bad input is paired with its error number: the result is its negative, registro is
		// reset to -1 and errmsg is filled.
		String[] malas = {"1. e4 e5 2. Ke3 *", "1. e4 (1. d4 d5", "{sin cerrar", "1. e4 e5 2. Qh5 Nc6 3. Qxf7+ Kxf7 4. Nf9",
				"[FEN \"8/8/8/8/8/8/8 w - - 0 1\"]\n1. e4", "[FEN \"4k3/8/8/8/8/8/3N4/4K1N1 w - - 0 1\"]\n1. Nf3", "1. e8=K", "[White \"x]"};
		int[] errores = {2, 3, 3, 1, 4, 2, 1, 1};
		for (int i = 0; i < malas.length; i++) {
			assertEquals(malas[i], -errores[i], lee(malas[i]));
			assertEquals(errores[i], pgn.errnum);
			assertEquals(-1, pgn.registro);
			assertTrue(pgn.errmsg.length() > 0);
		}
	}
}

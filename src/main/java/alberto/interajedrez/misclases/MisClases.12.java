package alberto.interajedrez.misclases;

import android.app.Activity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Array;

// Handlers that process incoming server messages for the board, the move lists,
// the labels, the user list and the game text.
// Members used here but declared elsewhere in the class:
//   private int visualizaPartida(String texto)
//   private void notificacion(String s)
//   private void muestraMensaje(int icono, String titulomsg, String msg)
//   private int FilaCasilla(int i)
//   private int ColumnaCasilla(int i)
//   private int ConvierteColorSj(int i)
//   private void quitaCursorWeb()
//   private void ponCursorWeb(int reg, String c)
//   private void escenaInicial(boolean que)
//   private String Corta(String s, int i)
//   public static void suena(int sonido)
public class MisClases extends Activity {

	private static Mesa mesa;

	private static ArrayAdapter<String> adusuarios;
	private static String[] listausuarios = null;
	private static TextView conectados;
	private static ListView lvlistausuarios;

	private static boolean cargandoelemento = false;

	public boolean animamov;

	private PartidaPGN pgn = new PartidaPGN();

	private int tablactual;
	private int canalactual;
	private int regactual;
	public int lddesde = -1;
	private int dpzm;

	private StringBuilder contenido425;

	private String cursorwebjugcolfdo;
	private String cursorwebvarcolfdo;

	/**
	 * Precondition: tabla must be an array of arrays, since Array.getLength throws for anything
	 * else. The row is checked against the length of the chosen column, so jagged arrays are
	 * handled too.
	 */
	private static boolean enRango(Object tabla, int columna, int fila) {
		return columna >= 0 && columna < Array.getLength(tabla)
				&& fila >= 0 && fila < Array.getLength(Array.get(tabla, columna));
	}

	private void mensaje117(int slong, String sparmetro) {
		if (slong > 18) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			// A non-numeric table field makes parseInt throw NumberFormatException, and this
			// handler does not catch it.
			if (tablactual == Integer.parseInt(partab)) {
				// Java evaluates arguments left to right, so the first one-character field becomes
				// the first argument. Each character is decoded as its code minus 64, so 'A' gives
				// 1 and 'B' gives 2.
				mesa.paseaPuntero((byte)Corta(sparmetro, 1).charAt(0) - 64, 
				(byte)Corta(sparmetro, 1).charAt(0) - 64, animamov);
				suena(2);
			}
		} else {
			muestraMensaje(0, "117 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje118(int slong, String sparmetro) {
		if (slong > 10) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				mesa.prodesde = -1;
				mesa.prohasta = -1;
				mesa.refrescamesa();
				suena(1);
			}
		} else {
			muestraMensaje(0, "118 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje120(int slong, String sparmetro) { 
		if (slong > 18) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				// j must be read before nfd because the fields are read in order.
				int j = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				if (enRango(mesa.at, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
					mesa.nat++;
					mesa.at[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = ConvierteColorSj(j);
					mesa.refrescamesa();
					suena(1);
				}
			}
		} else {
			muestraMensaje(0, "120 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje121(int slong, String sparmetro) {
		if (slong > 16) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				// Only clears a square while the counter is positive, so nat never drops below
				// zero.
				if (mesa.nat > 0) {
					int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					if (enRango(mesa.at, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
						mesa.at[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = 0;
						mesa.nat--;
						mesa.refrescamesa();
						suena(1);
					}
				}
			}
		} else {
			muestraMensaje(0, "121 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje122(int slong, String sparmetro) {
		if (slong > 20) { 
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int j =  (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nfi =(byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nff = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int columna = ColumnaCasilla(nfi);
				int fila = FilaCasilla(nfi);
				// ld[c][f][0][0] holds the number of lines leaving that square, and slots 1 to
				// that count hold {target, colour}. With an inner length of 5, at most 4 lines
				// fit, and any further line is dropped.
				if (enRango(mesa.ld, columna, fila)
						&& mesa.ld[columna][fila][0][0] + 1 < mesa.ld[columna][fila].length) {
					mesa.ld[columna][fila][0][0]++;
					int nfd = mesa.ld[columna][fila][0][0];
					mesa.ld[columna][fila][nfd][0] = nff;
					mesa.ld[columna][fila][nfd][1] = ConvierteColorSj(j);
					mesa.nld++;
					mesa.refrescamesa();
					suena(1);
				}
			}
		} else {
			muestraMensaje(0, "122 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje123(int slong, String sparmetro) {
		if (slong > 18) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				if (mesa.nld > 0) {
					int nfi = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					int nff = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					int columna = ColumnaCasilla(nfi);
					int fila = FilaCasilla(nfi);
					int nlineas = enRango(mesa.ld, columna, fila) ? mesa.ld[columna][fila][0][0] : 0;
					// If the square is out of range, nlineas is 0 and nothing is removed. Only the
					// first line with target nff is removed. The board is refreshed and the sound
					// plays even when no line matched.
					for (int i = 1; i <= nlineas; i++) {
						if (mesa.ld[columna][fila][i][0] == nff) {
							// Shift the following lines down over the removed one
							for (int j = i; j < mesa.ld[columna][fila][0][0]; j++) {
								mesa.ld[columna][fila][j][0]
										 = mesa.ld[columna][fila][j + 1][0];
								mesa.ld[columna][fila][j][1]
										 = mesa.ld[columna][fila][j + 1][1];
							}
							mesa.ld[columna][fila][0][0]--;
							mesa.nld--;
							break;
						}
					}
					mesa.refrescamesa();
					suena(1);
				}
			}
		} else {
			muestraMensaje(0, "123 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje124(int slong, String sparmetro) {
		if (slong > 20) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				// Both parallel arrays must have a free slot. When either is full, the label is
				// dropped.
				if (mesa.netiquetas < mesa.etiqueta.length && mesa.netiquetas < mesa.tetiqueta.length) {
					mesa.etiqueta[mesa.netiquetas][0] = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					dpzm--;
					mesa.etiqueta[mesa.netiquetas][1] = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					mesa.etiqueta[mesa.netiquetas][2] = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					// The text field is read after the three one-character fields. Width 0 takes
					// the rest of the message.
					mesa.tetiqueta[mesa.netiquetas] = Corta(sparmetro, 0);
					mesa.netiquetas++;
					mesa.refrescamesa();
					suena(1);
				}
			}
		} else {     
			muestraMensaje(0, "124 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje125(int slong, String sparmetro) {
		if (slong > 16) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				if (mesa.netiquetas > 0) {
					int nf = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					int i = 0;
					// Removes only the first label whose third value equals nf, then shifts the
					// later labels down one place. The old last slot is left as it was, beyond
					// netiquetas.
					while (i < mesa.netiquetas) {
						if (mesa.etiqueta[i][2] != nf) {
							i++;
							continue;
						}
						mesa.netiquetas--;
						for (int j = i; j < mesa.netiquetas; j++) {
							mesa.etiqueta[j][0] = mesa.etiqueta[j + 1 ][0];
							mesa.etiqueta[j][1] = mesa.etiqueta[j + 1 ][1];
							mesa.etiqueta[j][2] = mesa.etiqueta[j + 1 ][2];
							mesa.tetiqueta[j] = mesa.tetiqueta[j + 1];
						}
						break;
					}
					mesa.refrescamesa();
					suena(1);
				}
			}
		} else {
			muestraMensaje(0, "125 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje126(int slong, String sparmetro) {
		if (slong > 18) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int j = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				if (enRango(mesa.fc, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
					mesa.nfc++;
					mesa.fc[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = ConvierteColorSj(j);
					mesa.refrescamesa();
					suena(1);
				}
			}
		} else { 
			muestraMensaje(0, "126 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje127(int slong, String sparmetro) {
		if (slong > 16) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				// Only clears a square while the counter is positive, so nfc never drops below
				// zero.
				if (mesa.nfc > 0) {
					int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					if (enRango(mesa.fc, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
						mesa.fc[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = 0;
						mesa.nfc--;
						mesa.refrescamesa();
						suena(1);
					}
				}
			}
		} else {
			muestraMensaje(0, "127 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje130(int slong, String sparmetro) {
		String sa = mesa.CodificaAdornosPCaPC();
		String sr = sparmetro.substring(16);
		// If the encoded decorations already match the message from offset 16 onward, the whole
		// message is ignored and nothing is redrawn.
		if (!sa.equals(sr)) {
			if (slong > 36) {
				dpzm = 10;
				String partab = Corta(sparmetro, 5).trim();
				if (tablactual == Integer.parseInt(partab)) {
					String parnm = Corta(sparmetro, 2).trim();
					String parnl = Corta(sparmetro, 2).trim();
					String parne = Corta(sparmetro, 2).trim();
					String parni = Corta(sparmetro, 2).trim();
					String parns = Corta(sparmetro, 2).trim();
					String parnlz = Corta(sparmetro, 2).trim();
					String parpuntero = Corta(sparmetro, 2).trim();
					String parresto = Corta(sparmetro, 0);
					int j, nfd, nfi, nff, nfl, nfn;
					int nat = Integer.parseInt(parnm);
					int nld = Integer.parseInt(parnl);
					int netiquetas = Integer.parseInt(parne);
					int niconos = Integer.parseInt(parni);
					int nsombras = Integer.parseInt(parns);
					int nluces = Integer.parseInt(parnlz);
					if (nat < 0 || nld < 0 || netiquetas < 0 || niconos < 0 || nsombras < 0 || nluces < 0
							|| netiquetas > mesa.etiqueta.length || netiquetas > mesa.tetiqueta.length
							|| nsombras > mesa.sombra.length || nluces > mesa.ilumina.length
							|| parresto.length() < nat * 2 + nld * 3 + netiquetas * 9 + niconos * 2 + nsombras + nluces) {
						muestraMensaje(0, "130", Idioma.msg[Idioma.lengua][1] + sparmetro);
						return;
					}
					mesa.nat = nat;
					mesa.nld = nld;
					mesa.netiquetas = netiquetas;
					mesa.niconos = niconos;
					mesa.nsombras = nsombras;
					mesa.nluces = nluces;
					mesa.prohasta = Integer.parseInt(parpuntero);
					// nfn is a single cursor into parresto. The sections must be read in this
					// order: board entries, lines, labels, icons, shadows, lights.
					nfn = 0;
					// These clearing loops assume at, ld and fc are at least 8 by 8.
					for (int i = 0; i < 8; i++) {
						for (j = 0; j < 8; j++) {
							mesa.at[j][i] = 0;
						}
					}
					if (mesa.nat > 0) {
						for (int i = 0; i < mesa.nat; i++) {
							j = (byte)parresto.charAt(nfn) - 64;
							nfn++;
							nfd = (byte)parresto.charAt(nfn) - 64;
							nfn++;
							// Out-of-range squares are skipped, but their characters are still
							// consumed so the cursor stays aligned with the next entry.
							if (enRango(mesa.at, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
								mesa.at[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = ConvierteColorSj(j);
							}
						}
					}
					for (int i = 0; i < 8; i++) {
						for (j = 0; j < 8; j++) {
							mesa.ld[j][i][0][0] = 0;
						}
					}
					if (mesa.nld > 0) {
						for (int i = 0; i < mesa.nld; i++) {
							j = (byte)parresto.charAt(nfn) - 64;
							nfn++;
							nfi = (byte)parresto.charAt(nfn)-64;
							nfn++;
							nff = (byte)parresto.charAt(nfn) - 64;
							nfn++;
							int columna = ColumnaCasilla(nfi);
							int fila = FilaCasilla(nfi);
							// Lines that do not fit in the square's slots are skipped, and their
							// three characters are still consumed.
							if (enRango(mesa.ld, columna, fila)
									&& mesa.ld[columna][fila][0][0] + 1 < mesa.ld[columna][fila].length) {
								mesa.ld[columna][fila][0][0]++;
								nfl = mesa.ld[columna][fila][0][0];
								mesa.ld[columna][fila][nfl][0] = nff;
								mesa.ld[columna][fila][nfl][1] = ConvierteColorSj(j);
							}
						}
					}
					if (mesa.netiquetas > 0) {
						for  (int i = 0; i < mesa.netiquetas; i++) {
							mesa.etiqueta[i][0] = (byte)parresto.charAt(nfn) - 64;
							nfn++;
							mesa.etiqueta[i][1] = (byte)parresto.charAt(nfn) - 64;
							nfn++;
							mesa.etiqueta[i][2] = (byte)parresto.charAt(nfn) - 64;
							nfn++;
							mesa.tetiqueta[i] = parresto.substring(nfn, nfn + 6).trim();
							nfn += 6;
						}
					}
					// The icon count in the message is moved into nfc, because the icons are
					// stored in fc, and niconos is reset to 0.
					mesa.nfc = mesa.niconos;
					mesa.niconos = 0;
					for (int i = 0; i < 8; i++) {
						for (j = 0; j < 8; j++) {
							mesa.fc[j][i] = 0;
						}
					}
					if (mesa.nfc > 0) 	{
						for (int i = 0; i < mesa.nfc; i++) {
							j = (byte)parresto.charAt(nfn)-64;
							nfn++;
							nfd = (byte)parresto.charAt(nfn)-64;
							nfn++;
							if (enRango(mesa.fc, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
								mesa.fc[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = ConvierteColorSj(j);
							}
						}
					}
					if (mesa.nsombras > 0) {
						for (int i = 0; i < mesa.nsombras; i++) {
							mesa.sombra[i] = (byte)parresto.charAt(nfn)-64;
							nfn++;
						}
					}
					if (mesa.nluces > 0) {
						for (int i = 0; i < mesa.nluces; i++) {
							mesa.ilumina[i] = (byte)parresto.charAt(nfn)-64;
							nfn++;
						}
					}
					mesa.refrescamesa();
				}
			} else {
				muestraMensaje(0, "130 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
			}
		}
	}

	private void mensaje131(int slong, String sparmetro) {
		if (slong > 10) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				// lddesde is reset to -1 along with clearing the decorations.
				lddesde = -1;
				mesa.quitaAdornos();
				mesa.refrescamesa();
				suena(1);
			}
		}
	}

	private void mensaje132(int slong, String sparmetro) {
		// Does nothing until the game has at least one played record. Requests for a record past
		// pgn.registro are ignored.
		if (pgn.ultreglp >= 1) {
			if (slong > 10) {
				dpzm = 10;
				// Skip the table field
				Corta(sparmetro, 5);
				int reg = Integer.parseInt(Corta(sparmetro, 5).trim());
				if (reg <= pgn.registro) {
					// Record 0 restores the initial scene, a positive record moves the cursor, and
					// a negative one just removes it.
					if (reg == 0) {
						escenaInicial(false);
					} else if (reg > 0) {
						quitaCursorWeb();
						regactual = reg;
						// Records past pgn.ultreglp are marked with cursorwebvarcolfdo and the
						// others with cursorwebjugcolfdo.
						ponCursorWeb(regactual,regactual > pgn.ultreglp ? cursorwebvarcolfdo : cursorwebjugcolfdo);
					} else {
						quitaCursorWeb();
					}
				}
			}	
		}
	}

	private void mensaje150(int slong, String sparmetro) {
		if (slong > 10) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				lddesde = -1;
				mesa.posicionInicialClasica();
				mesa.refrescamesa();
				suena(1);
			}
		}
	}

	private void mensaje151(int slong, String sparmetro) {
		if (slong > 10) {
			dpzm = 10;
			String partab = Corta(sparmetro, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				lddesde = -1;
				mesa.quitaAdornos();
				mesa.borraTablero();
				mesa.refrescamesa();
				suena(1);
			}
		}
	}

	private void mensaje421(Boolean eseco, int slong, String sparmetro) {
		Boolean bseco;
		int j;

		if (eseco) {
			bseco = false;
		} else {
			if (slong > 10) {
				dpzm = 10;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				String texto = Corta(sparmetro, 0).trim();
				// The "&#13;" entities received are turned into Global.AL.
				texto = texto.replace("&#13;", Global.AL);
				// cargandoelemento is raised before visualizaPartida and lowered only when it
				// returns non-zero. On a 0 result it stays true.
				cargandoelemento = true;
				int com = visualizaPartida(texto);
				if (com != 0) {
					cargandoelemento = false;
				}
				// The one-character flag value 1 requests sound 3.
				if (j == 1) {
					suena(3);
				}
			}
		}
	}
	
	private void mensaje425(Boolean eseco, int slong, String sparmetro) {
		int j;
		Boolean bseco;
		
		if (eseco) {
			bseco = false;
		} else {
			if (slong > 10) {
				dpzm = 10;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				// 425 starts a new multi-part text, 426 appends to it, and 427 appends the final
				// part and displays it. Because 426 and 427 only append, a 425 must come first, or
				// contenido425 is null.
				contenido425 = new StringBuilder(Corta(sparmetro, 0).replace("&#13;", Global.AL));
				if (j == 1) {
					suena(3);
				}
			}
		}
	}

	private void mensaje426(Boolean eseco, int slong, String sparmetro) {
		Boolean bseco;
		int j;
		
		if (eseco) {
			bseco = false;
		} else {
			if (slong > 10) {
				dpzm = 10;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				contenido425.append(Corta(sparmetro, 0).replace("&#13;", Global.AL));
				if (j == 1) {
					suena(3);
				}
			}
		}
	}

	private void mensaje427(Boolean eseco, int slong, String sparmetro) {
		Boolean bseco;
		int j;
		
		if (eseco) {
			bseco = false;
		} else {
			if (slong > 10) {
				dpzm = 10;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				contenido425.append(Corta(sparmetro, 0).replace("&#13;", Global.AL));
				// The display follows the same cargandoelemento rule as message 421.
				String texto = contenido425.toString();
				cargandoelemento = true;
				int com = visualizaPartida(texto);
				if (com != 0) {
					cargandoelemento = false;
				}
				if (j == 1) {
					suena(3);
				}
			}
		}
	}

	private void mensaje550() {
	}

	private void mensaje876() {
	}

	private void mensaje877() {
	}

	private void mensaje903(int slong, String sparmetro) {
		String paralias, parcuantos, partab;
		String[] st;

		if (slong > 27) {
			dpzm = 10;
			paralias = Corta(sparmetro, 12).trim();
			partab = Corta(sparmetro, 5).trim();
			parcuantos = Corta(sparmetro, 0).trim();
			try {
				if (canalactual == Integer.parseInt(partab)) {
					// Assumes listausuarios already holds the current list. Any exception here,
					// including a bad number, ends in the catch below.
					notificacion (new StringBuilder(String.valueOf(Idioma.msg[Idioma.lengua][13])).append(paralias).toString());
					conectados.setText(parcuantos);
					int cuantos = Integer.parseInt(parcuantos);
					int nant = listausuarios.length ;
					// A join is applied only when the new count is exactly one more than the list.
					// Otherwise the list is left unchanged and the mismatch is reported.
					if (cuantos == nant + 1) {
						st = new String[cuantos];
						for (int k = 0; k < nant; k++) {
							st[k] = listausuarios[k];
						}
						listausuarios = new String[cuantos];
						for (int k = 0; k < nant; k++) {
							listausuarios[k] = st[k];
						}
						listausuarios[nant] = paralias;
						// A new adapter is built because the array is replaced rather than
						// resized.
						adusuarios = new ArrayAdapter<String>(this, R.layout.listasimple, listausuarios);
						lvlistausuarios.setAdapter(adusuarios);
					} else {
						notificacion (String.format("Entra. Lista de usuarios no sincronizada %d %d", nant, cuantos));
					}
				}
			} catch (Exception e) {
				muestraMensaje(0, "903",Idioma.msg[Idioma.lengua][1] + sparmetro);
			}
		} else {
			muestraMensaje(0, "903 lon",Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	private void mensaje904(int slong, String sparmetro) {
		String paralias, partab, parcuantos;
		String st[];
		int sl;

		if (slong > 27) {
			dpzm = 10;
			paralias = Corta(sparmetro, 12).trim();
			partab = Corta(sparmetro, 5).trim();
			parcuantos = Corta(sparmetro, 0).trim();
			try {
				if (canalactual == Integer.parseInt(partab)) {
					notificacion ( new StringBuilder(String.valueOf(Idioma.msg[Idioma.lengua][14])).append(paralias).toString());
					conectados.setText(parcuantos);
					int cuantos = Integer.parseInt(parcuantos);
					int nant = listausuarios.length;
					// A leave is applied only when the new count is exactly one less than the
					// list.
					if (cuantos == nant - 1) {
						st = new String[cuantos];
						sl = 0;
						for (int k = 0; k < nant; k++) {
							// Names are compared ignoring case. The alias is expected exactly
							// once: with no match, the copy runs past st and ends in the catch
							// below.
							if (!listausuarios[k].equalsIgnoreCase(paralias)) {
								st[sl] = listausuarios[k];
								sl++;
							}
						}
						listausuarios = new String[cuantos];
						for (int k = 0; k < cuantos; k++) {
							listausuarios[k] = st[k];
						}
						adusuarios = new ArrayAdapter<String>(this,
								R.layout.listasimple, listausuarios);
						lvlistausuarios.setAdapter(adusuarios);
					} else {
						notificacion (String.format("Sale. Lista de usuarios no sincronizada %d %d", nant, cuantos));
					}
				}
			} catch (Exception e) {
				muestraMensaje(0, "904", Idioma.msg[Idioma.lengua][1] + sparmetro);
			}
		} else {
			muestraMensaje(0, "904 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

}

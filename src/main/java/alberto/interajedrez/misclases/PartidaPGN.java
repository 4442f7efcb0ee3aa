package alberto.interajedrez.misclases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Partida leída de un texto PGN. El registro 0 es la posición inicial; la línea principal ocupa los
 * registros 1..ultreglp y las jugadas de las variantes los siguientes, en el orden del texto; registro es
 * el último. Por registro: movant el anterior, movpos[r][v] el siguiente por la variante v (0 la línea
 * que sigue, -1 ninguno), varact la variante elegida, y movpieza/movdesde/movhasta/movcaptu la jugada
 * como la descodifican paseaMovimiento y avanzaMovimiento: casillas fila*8+columna, enroque con desde 64
 * y hasta 0..3, coronación sumada a la casilla de llegada, movcaptu la pieza que había en la llegada.
 * fdocas, marcos y dardos son los adornos de sus comentarios en los colores de ponColor: la cuenta en
 * [r][0][0] y después {color, casilla} o {color, desde, hasta}.
 */
public class PartidaPGN {

	public String white, black, whiteelo, blackelo, event, site, date, round, eco, annotator;
	public String textoOriginal, movPartida, errmsg;
	public int errnum, idiomaPGN, registro, ultreglp;
	public int[][] tableroinicial = new int[8][8];
	public int[] pcr, tcr;
	public int[] movant = new int[Global.MAX_JUG], varact = new int[Global.MAX_JUG], movpieza = new int[Global.MAX_JUG],
		movdesde = new int[Global.MAX_JUG], movhasta = new int[Global.MAX_JUG], movcaptu = new int[Global.MAX_JUG];
	public int[][] movpos = new int[Global.MAX_JUG][Global.MAX_VAR];
	public int[][][] fdocas = new int[Global.MAX_JUG][65][2], marcos = new int[Global.MAX_JUG][65][2],
		dardos = new int[Global.MAX_JUG][65][3];

	// Posición tras cada registro: 0..63 las casillas, 64 los enroques (1 blanco corto, 2 blanco largo,
	// 4 negro corto, 8 negro largo), 65 la casilla de captura al paso o -1, 66 el turno (0 blancas),
	// 67 el número de jugada.
	private final int[][] pos = new int[Global.MAX_JUG][];
	private static final int[] CODIGO = {8, 6, 5, 3, 2, 1};	// rey, dama, torre, alfil, caballo, peón
	private static final int[] COLOR = {11, 6, 2, 13};		// R, G, B, Y de [%csl] y [%cal]
	private static final String[] NAG = {"", "!", "?", "!!", "??", "!?", "?!"};
	private static final Pattern ETIQUETA = Pattern.compile("\\[\\s*(\\w+)\\s+\"((?:[^\"\\\\]|\\\\.)*)\"\\s*\\]");
	private static final Pattern FICHA = Pattern.compile("(\\d+(?:\\.+|$))?([^!?]*)([!?]*)");
	private static final Pattern ORDEN = Pattern.compile("\\[%(\\w+)([^\\]]*)\\]");
	private String letras;		// letras de pieza de la partida, en el orden de CODIGO
	private StringBuilder sb;	// movPartida en construcción, con sus marcas
	private int[] mp, mt;
	private int nm;

	public PartidaPGN() {
		inicia();
	}

	public void inicia() {
		white = black = whiteelo = blackelo = event = site = date = round = eco = annotator = "?";
		textoOriginal = movPartida = errmsg = "";
		errnum = 0;
		registro = ultreglp = -1;
		pcr = tcr = new int[]{0};
		pos[0] = fen("rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1");
		ponTablero();
		for (int r = 0; r < Global.MAX_JUG; r++) {
			movant[r] = -1;
			varact[r] = movpieza[r] = movdesde[r] = movhasta[r] = movcaptu[r] = 0;
			Arrays.fill(movpos[r], -1);
			fdocas[r][0][0] = marcos[r][0][0] = dardos[r][0][0] = 0;
		}
	}

	/**
	 * Lee la primera partida del texto. Los cinco enteros no significan nada (el único llamador pasa
	 * siempre 1, 1, 1, 0, 0); lengua (0 inglés) da las letras de pieza cuando las jugadas no las delatan.
	 * Devuelve el último registro, o -errnum, con errmsg, si no puede leerla.
	 */
	public int interpretaPGN(String texto, int i1, int i2, int i3, int i4, int i5, int lengua) {
		inicia();
		texto = texto.replaceFirst("^\uFEFF", "");	// sin la marca BOM, que windows-1252 no puede guardar
		try {
			ArrayList<String> tk = new ArrayList<>();
			int n = fichas(texto, etiquetas(texto), tk);
			idiomaPGN = lengua == 0 ? 0 : 1;
			busca:
			for (String t : tk)
				for (int i = 1; t.charAt(0) == 'm' && i < t.length(); i++)
					if ("KQBN".indexOf(t.charAt(i)) >= 0 || "DTAC".indexOf(t.charAt(i)) >= 0) {
						idiomaPGN = "KQBN".indexOf(t.charAt(i)) >= 0 ? 0 : 1;
						break busca;
					}
			letras = idiomaPGN == 0 ? "KQRBNP" : "RDTACP";
			lee(tk, n);
		} catch (RuntimeException e) {
			int en = errnum == 0 ? 1 : errnum;
			String em = errnum == 0 ? String.valueOf(e.getMessage()) : errmsg;
			inicia();
			errnum = en;
			errmsg = em;
			textoOriginal = texto;
			return -errnum;
		}
		textoOriginal = texto;
		return registro;
	}

	private RuntimeException falla(int n, String m) {
		errnum = n;
		errmsg = m;
		return new IllegalArgumentException(m);
	}

	private void ponTablero() {
		for (int f = 0; f < 8; f++) for (int c = 0; c < 8; c++) tableroinicial[c][f] = pos[0][f * 8 + c];
	}

	/** Lee las etiquetas del principio y devuelve dónde empiezan las jugadas. */
	private int etiquetas(String t) {
		Matcher m = ETIQUETA.matcher(t);
		int i = 0, n = t.length();
		while (true) {
			while (i < n && Character.isWhitespace(t.charAt(i))) i++;
			if (i >= n || t.charAt(i) != '[') return i;
			if (!m.region(i, n).lookingAt()) throw falla(1, "Etiqueta mal formada");
			String v = m.group(2).replaceAll("\\\\(.)", "$1");
			switch (m.group(1).toLowerCase(Locale.US)) {
				case "white": white = v; break;
				case "black": black = v; break;
				case "whiteelo": whiteelo = v; break;
				case "blackelo": blackelo = v; break;
				case "event": event = v; break;
				case "site": site = v; break;
				case "date": date = v; break;
				case "round": round = v; break;
				case "eco": eco = v; break;
				case "annotator": annotator = v; break;
				case "fen": pos[0] = fen(v); ponTablero(); break;
			}
			i = m.end();
		}
	}

	/**
	 * Parte las jugadas en fichas: "m" jugada, "a" signos !?, "$" NAG, "{" comentario, "(", ")" y
	 * "r" resultado. Acaba en el resultado de la línea principal o en la etiqueta de otra partida.
	 * Devuelve cuántas jugadas tiene la línea principal.
	 */
	private int fichas(String t, int i, ArrayList<String> tk) {
		int n = t.length(), prof = 0, ppal = 0;
		while (i < n) {
			char c = t.charAt(i);
			int f = i + 1;
			if (c == '{') {
				f = t.indexOf('}', i) + 1;
				if (f == 0) throw falla(3, "Comentario sin cerrar");
				tk.add("{" + t.substring(i + 1, f - 1));
			} else if (c == ';') {
				f = t.indexOf('\n', i);
				if (f < 0) f = n;
				tk.add("{" + t.substring(i + 1, f));
			} else if (c == '(' || c == ')') {
				prof += c == '(' ? 1 : -1;
				tk.add(String.valueOf(c));
			} else if (c == '[') break;
			else if (!Character.isWhitespace(c)) {
				while (f < n && !Character.isWhitespace(t.charAt(f)) && "{};()[$".indexOf(t.charAt(f)) < 0) f++;
				String w = t.substring(i, f);
				Matcher m = FICHA.matcher(w);
				if (w.matches("1-0|0-1|1/2-1/2|\\*")) {
					tk.add("r" + w);
					if (prof == 0) break;
				} else if (c == '$' ? !w.matches("\\$\\d{1,3}") : !m.matches()) throw falla(1, "No se reconoce " + w);
				else if (c == '$') tk.add(w);
				else if (!w.equals("e.p.")) {
					if (m.group(2).length() > 0) {
						tk.add("m" + m.group(2));
						if (prof == 0) ppal++;
					}
					if (m.group(3).length() > 0) tk.add("a" + m.group(3));
				}
			}
			i = f;
		}
		return ppal;
	}

	/** Juega las fichas: llena los registros y escribe movPartida con sus marcas pcr/tcr. */
	private void lee(ArrayList<String> tk, int nppal) {
		if (nppal >= Global.MAX_JUG) throw falla(5, "Demasiadas jugadas");
		sb = new StringBuilder();
		mp = new int[64];
		mt = new int[64];
		nm = 0;
		int ult = 0, inicio = 0, sigp = 1, sigv = nppal + 1, prof = 0;
		int[] pila = new int[2 * tk.size() + 2];
		boolean numero = true, tras = false;	// numero: la jugada negra lleva número; tras: se acaba de escribir una jugada
		for (String t : tk) {
			char c = t.charAt(0);
			String v = t.substring(1);
			if (c == 'm') {
				int r = prof == 0 ? sigp++ : sigv++, k = 0;
				int[] p = pos[ult];
				String num = p[67] + (p[66] == 0 ? "." : "...");
				while (k < Global.MAX_VAR && movpos[ult][k] != -1) k++;
				if (r >= Global.MAX_JUG || k == Global.MAX_VAR) throw falla(5, "Demasiadas jugadas o variantes en " + num + " " + v);
				sep();
				if (p[66] == 0 || numero) {
					marca(p[66] == 0 ? 0 : 2);
					sb.append(num).append(' ');
				}
				marca(3);
				sb.append(v);
				pos[r] = jugada(r, p, v, num + " " + v);
				movant[r] = ult;
				movpos[ult][k] = r;
				ult = r;
				numero = false;
			} else if (c == 'a' || c == '$') {
				String s = c == 'a' ? v : Integer.parseInt(v) > 0 && Integer.parseInt(v) < 7 ? NAG[Integer.parseInt(v)] : t;
				if (!tras || s.charAt(0) == '$') sep();
				marca(14);
				sb.append(s);
				marca(15);
			} else if (c == '{') {
				if (comentario(v, ult)) numero = true;
			} else if (c == '(') {
				if (ult == inicio) throw falla(1, "Variante sin jugada");
				pila[2 * prof] = ult;
				pila[2 * prof++ + 1] = inicio;
				ult = inicio = movant[ult];
				numero = true;
				sep();
				marca(16);
				sb.append('(');
			} else if (c == ')') {
				if (prof == 0) throw falla(3, "Par\u00e9ntesis sin abrir");
				marca(17);
				sb.append(')');
				ult = pila[2 * --prof];
				inicio = pila[2 * prof + 1];
				numero = true;
			} else if (prof == 0) {	// resultado
				sep();
				marca(14);
				sb.append(v);
				marca(15);
			}
			tras = c == 'm' || (tras && c == 'a');
		}
		if (prof != 0) throw falla(3, "Variante sin cerrar");
		sb.append(' ');
		registro = sigv - 1;
		ultreglp = nppal;
		movPartida = registro == 0 ? "" : sb.toString();
		pcr = Arrays.copyOf(mp, nm + 1);
		pcr[nm] = sb.length();
		tcr = Arrays.copyOf(mt, nm + 1);
	}

	private void marca(int tipo) {
		if (nm == mp.length) {
			mp = Arrays.copyOf(mp, nm * 2);
			mt = Arrays.copyOf(mt, nm * 2);
		}
		mp[nm] = sb.length();
		mt[nm++] = tipo;
	}

	private void sep() {
		int l = sb.length();
		if (l > 0 && sb.charAt(l - 1) != ' ' && sb.charAt(l - 1) != '(') sb.append(' ');
	}

	/** Pasa al registro r las casillas y flechas de [%csl] y [%cal] y escribe el resto; true si queda texto. */
	private boolean comentario(String c, int r) {
		Matcher m = ORDEN.matcher(c);
		while (m.find()) {
			boolean fondo = m.group(1).equals("csl");
			if (!fondo && !m.group(1).equals("cal")) continue;
			for (String a : m.group(2).trim().split("[,\\s]+")) {
				int[][] d = fondo ? fdocas[r] : dardos[r];
				int n = d[0][0] + 1;
				if (a.length() != (fondo ? 3 : 5) || "RGBY".indexOf(a.charAt(0)) < 0 || n >= d.length) continue;
				int de = casilla(a, 1), h = fondo ? 0 : casilla(a, 3);
				if (de < 0 || h < 0) continue;
				d[n][0] = COLOR["RGBY".indexOf(a.charAt(0))];
				d[n][1] = de;
				if (!fondo) d[n][2] = h;
				d[0][0] = n;
			}
		}
		String s = m.replaceAll("").replaceAll("\\s+", " ").trim();
		if (s.isEmpty()) return false;
		sep();
		marca(12);
		sb.append(s);
		marca(13);
		return true;
	}

	private static int casilla(String s, int i) {
		int c = s.charAt(i) - 'a', f = s.charAt(i + 1) - '1';
		return c < 0 || c > 7 || f < 0 || f > 7 ? -1 : f * 8 + c;
	}

	private int pieza(char c) {
		int k = letras.indexOf(c);
		return k < 0 ? 0 : CODIGO[k];
	}

	/** Resuelve la jugada san desde la posición p, la anota en el registro r y devuelve la posición siguiente. */
	private int[] jugada(int r, int[] p, String san, String txt) {
		int sg = p[66] == 0 ? 1 : -1;
		String s = san.replaceAll("[+#]", "");
		String e = s.replace('0', 'O');
		if (e.equals("O-O") || e.equals("O-O-O")) {
			boolean largo = e.length() == 5;
			int dir = largo ? -1 : 1, rey = p[66] == 0 ? 4 : 60, torre = rey + (largo ? -4 : 3);
			boolean ok = (p[64] & (p[66] == 0 ? 1 : 4) << (largo ? 1 : 0)) != 0 && p[rey] == sg * 8 && p[torre] == sg * 5;
			for (int x = rey + dir; x != torre; x += dir) ok &= p[x] == 0;
			for (int x = rey; x != rey + 3 * dir; x += dir) ok &= !atacada(p, x, -sg);
			if (!ok) throw falla(2, "Jugada ilegal " + txt);
			int[] q = p.clone();
			q[rey] = q[torre] = 0;
			q[rey + 2 * dir] = sg * 8;
			q[rey + dir] = sg * 5;
			anota(r, sg * 8, 64, (p[66] == 0 ? 0 : 2) + (largo ? 1 : 0), 0);
			return sigue(p, q, rey, rey);
		}
		int pt = 1, prom = 0, k = s.indexOf('='), l = s.length();
		if (k > 0 && k == l - 2) {
			prom = Math.max(1, pieza(s.charAt(l - 1)));	// 1: letra que no es de pieza
			s = s.substring(0, k);
		} else if (l > 2 && pieza(s.charAt(l - 1)) > 0 && Character.isDigit(s.charAt(l - 2))) {
			prom = pieza(s.charAt(l - 1));
			s = s.substring(0, l - 1);
		}
		if (s.length() > 0 && pieza(s.charAt(0)) > 0) {
			pt = pieza(s.charAt(0));
			s = s.substring(1);
		}
		s = s.replaceAll("[x:\\-]", "");
		if (!s.matches("[a-h]?[1-8]?[a-h][1-8]")) throw falla(1, "Jugada no reconocida " + txt);
		int a = casilla(s, s.length() - 2), de = -1;
		if (pt == 1 && (a < 8 || a > 55)) {
			if (prom == 0) prom = 6;
		} else if (prom != 0) throw falla(1, "Jugada no reconocida " + txt);
		if (prom == 1 || prom == 8) throw falla(1, "Jugada no reconocida " + txt);
		for (int x = 0; x < 64; x++) {
			boolean vale = p[x] == sg * pt;
			for (int i = 0; i < s.length() - 2; i++) vale &= s.charAt(i) > '8' ? x % 8 == s.charAt(i) - 'a' : x / 8 == s.charAt(i) - '1';
			if (vale && puede(p, x, a, sg) && !jaque(mueve(p, x, a, prom, sg), sg)) {
				if (de >= 0) throw falla(2, "Jugada ambigua " + txt);
				de = x;
			}
		}
		if (de < 0) throw falla(2, "Jugada ilegal " + txt);
		// coronación: dama en la casilla; torre, alfil y caballo 8, 16 y 24 más (88, 96 y 104 las negras)
		int h = prom == 0 || prom == 6 ? a : a + (sg > 0 ? 0 : 80) + (prom == 5 ? 8 : prom == 3 ? 16 : 24);
		anota(r, p[de], de, h, p[a]);
		return sigue(p, mueve(p, de, a, prom, sg), de, a);
	}

	private void anota(int r, int pieza, int desde, int hasta, int captu) {
		movpieza[r] = pieza;
		movdesde[r] = desde;
		movhasta[r] = hasta;
		movcaptu[r] = captu;
	}

	/** Completa la posición q tras mover de de a a desde p: enroques, captura al paso, turno y número. */
	private static int[] sigue(int[] p, int[] q, int de, int a) {
		for (int x : new int[]{de, a})
			q[64] &= ~(x == 4 ? 3 : x == 60 ? 12 : x == 7 ? 1 : x == 0 ? 2 : x == 63 ? 4 : x == 56 ? 8 : 0);
		q[65] = Math.abs(p[de]) == 1 && Math.abs(a - de) == 16 ? (a + de) / 2 : -1;
		q[66] = 1 - p[66];
		if (p[66] == 1) q[67]++;
		return q;
	}

	private static int[] mueve(int[] p, int de, int a, int prom, int sg) {
		int[] q = p.clone();
		if (Math.abs(p[de]) == 1 && a == p[65] && de % 8 != a % 8) q[a - 8 * sg] = 0;	// al paso
		q[a] = prom != 0 ? sg * prom : p[de];
		q[de] = 0;
		return q;
	}

	/** ¿Puede la pieza de de ir a a, sin mirar si deja su rey en jaque? */
	private static boolean puede(int[] p, int de, int a, int sg) {
		if (Math.abs(p[de]) != 1) return p[a] * sg <= 0 && alcanza(p, de, a);
		if (de % 8 != a % 8) return alcanza(p, de, a) && (p[a] * sg < 0 || a == p[65]);
		int df = (a / 8 - de / 8) * sg;
		return p[a] == 0 && (df == 1 || df == 2 && de / 8 == (sg > 0 ? 1 : 6) && p[de + 8 * sg] == 0);
	}

	/** ¿Ataca la pieza de de la casilla a? (el peón, solo en diagonal) */
	private static boolean alcanza(int[] p, int de, int a) {
		int sg = Integer.signum(p[de]), dc = a % 8 - de % 8, df = a / 8 - de / 8, ac = Math.abs(dc), af = Math.abs(df);
		switch (Math.abs(p[de])) {
			case 1: return ac == 1 && df == sg;
			case 2: return ac * af == 2;
			case 8: return ac <= 1 && af <= 1 && de != a;
			case 3: if (ac != af || ac == 0) return false; break;
			case 5: if ((dc != 0) == (df != 0)) return false; break;
			case 6: if (ac != af && dc != 0 && df != 0 || de == a) return false; break;
			default: return false;
		}
		int paso = Integer.signum(df) * 8 + Integer.signum(dc);
		for (int x = de + paso; x != a; x += paso) if (p[x] != 0) return false;
		return true;
	}

	/** ¿Atacan la casilla sq las piezas de signo sg? */
	private static boolean atacada(int[] p, int sq, int sg) {
		for (int x = 0; x < 64; x++) if (p[x] * sg > 0 && alcanza(p, x, sq)) return true;
		return false;
	}

	/** ¿Está en jaque el rey de signo sg? */
	private static boolean jaque(int[] q, int sg) {
		for (int x = 0; x < 64; x++) if (q[x] == sg * 8) return atacada(q, x, -sg);
		return false;
	}

	/** Posición de un FEN; los campos que faltan tras las casillas valen "w - - 0 1". */
	private int[] fen(String f) {
		String[] c = (f.trim() + " w - - 0 1").split("\\s+"), fl = c[0].split("/");
		int[] p = new int[68];
		if (fl.length != 8) throw falla(4, "FEN incorrecto");
		for (int k = 0; k < 8; k++) {
			int col = 0;
			for (char ch : fl[k].toCharArray()) {
				int t = "KQRBNP".indexOf(Character.toUpperCase(ch));
				if (ch >= '1' && ch <= '8') col += ch - '0';
				else if (t < 0 || col > 7) throw falla(4, "FEN incorrecto");
				else p[(7 - k) * 8 + col++] = Character.isUpperCase(ch) ? CODIGO[t] : -CODIGO[t];
			}
			if (col != 8) throw falla(4, "FEN incorrecto");
		}
		for (char ch : c[2].toCharArray()) if ("KQkq".indexOf(ch) >= 0) p[64] |= 1 << "KQkq".indexOf(ch);
		p[65] = c[3].length() == 2 ? casilla(c[3], 0) : -1;
		p[66] = c[1].equals("b") ? 1 : 0;
		p[67] = c[5].matches("\\d{1,4}") ? Math.max(1, Integer.parseInt(c[5])) : 1;
		return p;
	}
}

package alberto.interajedrez.misclases;

import java.util.Locale;

/**
 * Página de una partida en el visor: enlaza cada jugada con su registro.
 */
public class PaginaVisor {

	private final MisClases padre;
	private final PartidaPGN pgn;

	public PaginaVisor(MisClases padre, PartidaPGN pgn) {
		this.padre = padre;
		this.pgn = pgn;
	}

	/**
	 * Entre HTMLESP[6] y HTMLESP[7], fuera de las zonas HTMLESP[8]..[9], de las etiquetas HTML y de los
	 * números de jugada, cada palabra es una jugada: fuera de paréntesis la siguiente de la línea
	 * principal (CSSjugid), dentro la siguiente de las variantes (CSSvarid), numeradas como los registros
	 * de pgn. Cada una queda como enlace con formatoHref; con figurines, sus letras de pieza pasan al
	 * carácter que da reemplazaLetraPorFigurinTTF.
	 */
	public String adaptaEmbebidas(boolean figurines, String pagina, String formatoHref) {
		int i = pagina.indexOf(EtqHTML.HTMLESP[6]), fin = pagina.indexOf(EtqHTML.HTMLESP[7]);
		if (i < 0 || fin < i) return pagina;
		StringBuilder s = new StringBuilder(pagina.substring(0, i));
		int jp = 1, jv = pgn.ultreglp + 1, prof = 0;
		while (i < fin) {
			char c = pagina.charAt(i);
			int f = i + 1;
			if (pagina.startsWith(EtqHTML.HTMLESP[8], i)) {
				f = pagina.indexOf(EtqHTML.HTMLESP[9], i);
				f = f < 0 ? fin : f + EtqHTML.HTMLESP[9].length();
			} else if (c == '<') {
				f = Math.max(pagina.indexOf('>', i) + 1, f);
			} else if (c == '(' || c == ')') {
				prof += c == '(' ? 1 : -1;
			} else if (!Character.isWhitespace(c)) {
				while (f < fin && "<() \t\r\n".indexOf(pagina.charAt(f)) < 0) f++;
				String w = pagina.substring(i, f);
				int r = Character.isDigit(c) && w.indexOf('.') > 0 ? -1 : prof == 0 ? jp++ : jv++;
				if (r > 0 && r <= pgn.registro) {
					s.append(String.format(Locale.US, r <= pgn.ultreglp ? EtqHTML.CSSjugid : EtqHTML.CSSvarid, r));
					s.append(String.format(Locale.US, formatoHref, r));
					for (char l : w.toCharArray()) {
						char g = figurines && Character.isUpperCase(l) ? padre.reemplazaLetraPorFigurinTTF(l) : 0;
						if (g != 0) s.append(String.format(EtqHTML.SPANfgjug, g));
						else s.append(l);
					}
					s.append(EtqHTML.FA);
					i = f;
					continue;
				}
			}
			s.append(pagina, i, f);
			i = f;
		}
		return s.append(pagina.substring(fin)).toString();
	}
}

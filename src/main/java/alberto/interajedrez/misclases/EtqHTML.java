/*
 * Holds the text pieces from which HTML pages are assembled: literal tags, style sheet rules and
 * JavaScript function prefixes as public static strings, plus one array of comment markers. Names
 * ending in CL carry a trailing newline, and a leading F marks the closing tag. Strings containing
 * %s, %d or %c are patterns for String.format, and the rest are appended as they are. Some fields
 * are built from others during class initialisation, so they keep the text their parts had at that
 * moment.
 */
package alberto.interajedrez.misclases;

	public class EtqHTML
{

	public static String protocolohttp = "http://";
	public static String protocoloabout = "about:blank";
	public static String extensionhtm = ".htm";
	public static String extensionhtml = ".html";
	public static String HTML = "<html>";
	public static String HTMLCL = "<html>\n";
	public static String FHTML = "</html>";
	public static String FHTMLCL = "</html>\n";
	public static String TITLE = "<title>";
	public static String FTITLE = "</title>\n";
	/**
	 * METACT and METACLES each take a single %s that becomes the content attribute of the meta
	 * tag.
	 */
	public static String METACT = "<meta http-equiv=\"Content-Type\" content=\"%s\">\n";
	public static String METACLES = "<meta http-equiv=\"Content-Language\" content=\"%s\">\n";
	public static String METAGEN = "<meta name=\"Generator\" content=\"InterAjedrez\">\n";
	public static String HEAD = "<head>";
	public static String HEADCL = "<head>\n";
	public static String FHEAD = "</head>";
	public static String FHEADCL = "</head>\n";
	public static String STYLE = "<style>";
	public static String STYLET = "<style type=\"text/css\">";
	public static String STYLETCL = "<style type=\"text/css\">\n";
	public static String FSTYLE = "</style>";
	public static String FSTYLECL = "</style>\n";
	public static String SCRIPTJ = "<script type=\"text/javascript\">";
	public static String SCRIPTJCL = "<script type=\"text/javascript\">\n";
	public static String FSCRIPT = "</script>";
	public static String FSCRIPTCL = "</script>\n";
	public static String BODY = "<body>";
	public static String BODYCL = "<body>\n";
	public static String FBODY = "</body>";
	public static String FBODYCL = "</body>\n";
	public static String BR = "<br>";
	public static String BRCL = "<br>\n";
	public static String HR = "<hr>";
	public static String HRCL = "<hr>\n";
	public static String FFVS1 = "<font face=\"verdana\" size=\"1\">";
	public static String FFVS2 = "<font face=\"verdana\" size=\"2\">";
	public static String FFONT = "</font>";
	public static String B = "<b>";
	public static String FB = "</b>";
	public static String P = "<p>";
	public static String PCL = "<p>\n";
	public static String FP = "</p>";
	public static String FPCL = "</p>\n";
	public static String PALEFT = "<p align=\"left\">";
	public static String PACENTER = "<p align=\"center\">";
	/**
	 * PACFVS2 is PACENTER followed by FFVS2, so FFP closes both the font and the paragraph it
	 * opens.
	 */
	public static String PACFVS2 = "<p align=\"center\"><font face=\"verdana\" size=\"2\">";
	public static String FA = "</a>";
	public static String TR = "<tr>";
	public static String FTR = "</tr>";
	public static String TD = "<td>";
	public static String TDACVM = "<td align=\"center\" valign=\"middle\">";
	public static String TDALVT = "<td align=\"left\" valign=\"top\">";
	public static String TDARVT = "<td align=\"right\" valign=\"top\">";
	public static String FTD = "</td>";
    /**
     * TABLET0 fixes the padding at zero, while TABLET1 takes it as %d. Both use class tc, which
     * CSStc styles.
     */
    public static String TABLET0 = "<table class=\"tc\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">";
	public static String TABLET1 = "<table class=\"tc\" border=\"0\" cellpadding=\"%d\" cellspacing=\"0\">";
	public static String FTABLE = "</table>";
	public static String DIVACENTER = "<div align=\"center\">";
	public static String FDIV = "</div>";
	public static String CENTER = "<center>";
	public static String FCENTER = "</center>";
	/**
	 * FFP and FFTD close a font and then its container, matching openers such as PACFVS2 or
	 * NOTASTDC14.
	 */
	public static String FFP = "</font></p>";
	public static String FFTD = "</font></td>";
	public static String INICOM = "<!--";
	public static String FINCOM = "-->";
	/**
	 * ETMUL1, ETMUL2 and ETMUL3, written in that order around some text, give a one-cell bordered
	 * table. ETMUL1 holds a bare % with no placeholder, so it is appended literally, because
	 * String.format would reject it.
	 */
	public static String ETMUL1 = "<table border=\"1\" width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" bordercolor=\"#FF0000\">";
	public static String ETMUL2 = "<tr><td><p align=\"center\">";
	public static String ETMUL3 = "</p></td></tr></table>";
	public static String IMGDIA1 = "<img border=\"0\" src=\"%s%s\">"; // file:///, imagen
	public static String IMGDIA2 = "<img border=\"0\" src=\"%s%s\" width=\"%d\" height=\"%d\">"; // file:///, imagen
	/**
	 * DIVORIGINI starts with </p> and DIVORIGFIN ends with <p>, so the pair balances only inside
	 * an open paragraph: P + text + DIVORIGINI + box + DIVORIGFIN + text + FP.
	 */
	public static String DIVORIGINI = "</p><div style='border-style: double;border-width: 1px;padding: 1px 4px;'>";
	public static String DIVORIGFIN = "<br></div><p>";
	public static String TABLANOR = "<table border=\"1\" width=\"100%\" cellspacing=\"0\">";
	/**
	 * NOTASTDC14 to NOTASTDC17 have bare % signs and no placeholders, so they are appended as they
	 * are and closed with FFTD.
	 */
	public static String NOTASTDC14 = "<td width=\"14%\" align=\"center\"><font face=\"verdana\" size=\"2\">";
	public static String NOTASTDC15 = "<td width=\"15%\" align=\"center\"><font face=\"verdana\" size=\"2\">";
	public static String NOTASTDC16 = "<td width=\"16%\" align=\"center\"><font face=\"verdana\" size=\"2\">";
	public static String NOTASTDC17 = "<td width=\"17%\" align=\"center\"><font face=\"verdana\" size=\"2\">";
	/**
	 * These two are format patterns, so the percent is written %% here. format(NOTASTDD14, 7)
	 * gives width="14%" and a cell showing 7.
	 */
	public static String NOTASTDD14 = "<td width=\"14%%\" align=\"right\"><font face=\"verdana\" size=\"2\">%d</font></td>";
	public static String NOTASTDD15 = "<td width=\"15%%\" align=\"right\"><font face=\"verdana\" size=\"2\"><b>%d</b></font></td>";
	public static String NOTASFTEV = "<font face=\"verdana\" size=\"2\" color=\"#008000\">";
	public static String CURSOS01 = "<p align=\"center\"><font face=\"Verdana\" size =\"3\" color=\"#008000\">";
	public static String CURSOS02 = "</font></p><p align=\"left\"><font face=\"Verdana\" size =\"2\">";
	/**
	 * CURSOS03 formats its %d into a right-aligned cell that it also closes.
	 */
	public static String CURSOS03 = "<td align=\"right\"><font face=\"verdana\" size=\"2\">%d</font></td>";
	public static String NOBR = "<nobr>";
	public static String FNOBR = "</nobr>";
	public static String BRAL = "<br>\n";
	/**
	 * Each CSSini string is the opening text of a rule block and the prefix of its template below,
	 * so CSSnj starts with CSSininj and CSSbody starts with CSSinibody. A generated rule can
	 * therefore be located by that prefix.
	 */
	public static String CSSininj = ".nj {";
	public static String CSSininv = ".nv {";
	public static String CSSinij = ".j {";
	public static String CSSiniv = ".v {";
	public static String CSSinicj = ".cj {";
	public static String CSSinicv = ".cv {";
	public static String CSSinict = ".ct {";
	public static String CSSinibody = "body {";
	public static String CSSinitable = "table {";
	public static String CSSinibutton = "button {";
	/**
	 * The colour is six hex digits without '#', because the colour templates write the #
	 * themselves.
	 */
	public static String CSScdef = "00ff00";
	/**
	 * CSSneg begins with a space and fills the trailing %s of a template. For example, "color:
	 * #%s;%s}" becomes "color: #00ff00; font-weight: bold;}".
	 */
	public static String CSSneg = " font-weight: bold;";
	public static String CSSinifgjug = ".figurinesjug";
	/**
	 * This is concatenated once at class initialisation, so reassigning CSSinifgjug later does not
	 * change it. The single %s is the font family.
	 */
	public static String CSSdeffgjug = CSSinifgjug + " {font-family: %s;}\n";
	public static String CSSinifgdia = ".figurinesdia";
	public static String CSSdeffgdia = CSSinifgdia + " {font-family: %s;}\n";
	/**
	 * The arguments are family, point size, hex colour and extra declarations. format(CSSnj,
	 * "verdana", 10, CSScdef, CSSneg) gives ".nj {font-family: verdana; font-size: 10pt; color:
	 * #00ff00; font-weight: bold;}\n".
	 */
	public static String CSSnj = ".nj {font-family: %s; font-size: %dpt; color: #%s;%s}\n";
	public static String CSSnv = ".nv {font-family: %s; font-size: %dpt; color: #%s;%s}\n";
	public static String CSSfun = ".fun {font-size: %dpt;}\n";
	public static String CSSfuntxt = ".funtxt {font-size: %dpt; color:#700000}\n";
	public static String CSSj = ".j {font-family: %s; font-size: %dpt; text-decoration: none; color: #%s;%s}\n";
	public static String CSSv = ".v {font-family: %s; font-size: %dpt; text-decoration: none; color: #%s;%s}\n";
	public static String CSStj = ".tj {font-family: %s; font-size: %dpt; color: #%s;%s}\n";
	public static String CSStv = ".tv {font-family: %s; font-size: %dpt; color: #%s;%s}\n";
	/**
	 * These take a hex background and an extra-declarations %s, which may be "" when nothing is
	 * added.
	 */
	public static String CSScj = ".cj {background: #%s; text-decoration: none;%s}\n";
	public static String CSScv = ".cv {background: #%s; text-decoration: none;%s}\n";
	public static String CSSct = ".ct {background: #%s; text-decoration: none;%s}\n";
	/**
	 * This and the body, table and button templates take only a family %s and a size %d.
	 */
	public static String CSStc = ".tc {font-family: %s; font-size: %dpt;}\n";
	public static String CSSnr = ".nr {font-family: %s; font-size: %dpt; color: #%s;}\n";
	public static String CSSbody = "body {font-family: %s; font-size: %dpt;}\n";
	public static String CSStable = "table {font-family: %s; font-size: %dpt;}\n";
	public static String CSSbutton = "button {font-family: %s; font-size: %dpt;}\n";
	public static String IAVaTe = "IAVaTe";
	public static String SPANnj = "<span class=\"nj\">";
	public static String SPANnv = "<span class=\"nv\">";
	/**
	 * format(SPANnr, 12) gives <span class="nr">[12]</span>.
	 */
	public static String SPANnr = "<span class=\"nr\">[%d]</span>";
	public static String SPANtj = "<span class=\"tj\">";
	public static String SPANtv = "<span class=\"tv\">";
	public static String SPANtc = "<span class=\"tc\">";
	/**
	 * The id is the text of IAVaTe, taken when the class is initialised. The span stays open until
	 * FSPAN.
	 */
	public static String SPANvte = "<span id=\""+IAVaTe+"\">";
	public static String SPANfunjug = "<span class=\"fun\">%s</span>";
	public static String SPANfunjugtxt = "<span class=\"funtxt\">%s</span>";
	/**
	 * This string ends without '>', so attributes can follow it. The formatted variants close it
	 * at once, while SPANfgdia adds a style and leaves the span open for FSPAN.
	 */
	public static String SPANfgjugini = "<span class=\"figurinesjug\"";
	/**
	 * %c takes a single character, so format(SPANfgjug, 'K') gives <span
	 * class="figurinesjug">K</span>.
	 */
	public static String SPANfgjug = SPANfgjugini+">%c</span>";
	public static String SPANfgjugs = SPANfgjugini+"><strong>%c</strong></span>";
	public static String SPANfgjugn = SPANfgjugini+"><b>%c</b></span>";
	public static String SPANfgjugi = SPANfgjugini+"><i>%c</i></span>";
	public static String SPANfgdia = SPANfgjugini+" style=\"font-size: 20pt\">";

	public static String FSPAN = "</span>";
	/**
	 * These stop right after id="J%d" without '>', so the caller adds any further attributes and
	 * '>' and closes with FA. format(CSSjugid, 5) gives <a class="j" id="J5".
	 */
	public static String CSSjugid = "<a class=\"j\" id=\"J%d\"";
	public static String CSSvarid = "<a class=\"v\" id=\"J%d\"";
	public static String CSSid = "<a id=\"J%d\"";

	/**
	 * These are leading texts of JavaScript function declarations. fJSscrollElemento stops before
	 * '(', while the others include it.
	 */
	public static String fJSscrollElemento = "function scrollelemento";
	public static String fJSscrollInicio ="function scrollinicio(";
	public static String fJSajustaScroll ="function ajustascroll(";
	public static String fJSponZoom = "function ponzoomdocumento(";
	public static String fJSvisOcul ="function visocul(";
	public static String fJStamFuente = "function tamfuente(";


	/**
	 * The array has 19 markers, each starting with INICOM. Entries without FINCOM leave the
	 * comment open for a value, and entry 10 closes the quoted value that entry 2 opens, as in
	 * HTMLESP[2] + text + HTMLESP[10] giving <!--pgn='text'-->. Any text starting with entry 2
	 * also starts with entry 1, so a prefix test must try entry 2 first to tell them apart.
	 */
	public static final String HTMLESP[] = {INICOM+"indice-enlaces"+FINCOM,
		INICOM+"pgn=",
		INICOM+"pgn='",
		INICOM + "fondo-jugadas:", // 3
		INICOM + "cursor-jugadas:", // 4
		INICOM + "cursor-marcast:", // 5
		INICOM + "inicio-enlazar-pgn" + FINCOM, // 6
		INICOM + "fin-enlazar-pgn" + FINCOM,
		INICOM + "evita enlazar-pgn" + FINCOM,
		INICOM + "fin evita enlazar-pgn" + FINCOM,
		"'" + FINCOM,
		INICOM + "boton-ocultar" + FINCOM,
		INICOM + "no-enlazar-pgn" + FINCOM,
                INICOM + "fondo-jugadasv:", // 13
		INICOM + "cursor-jugadasv:", //14
		INICOM + "fondo-txt:", //15
        INICOM + "cursor-txt:", //16
        INICOM+"sin-scroll"+FINCOM, //17
        INICOM+"problema-cae" // 18
	};

}

package alberto.interajedrez.misclases;
import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import java.net.Socket;

public class MisClases extends Activity {

	private static ImageButton bmensaje;
	private static Mesa mesa;

	public boolean animamov, marcarultmov, conectado;
	public Socket conexion;
	public int lddesde=-1, ldhasta, herramientacolor;

	private int tablactual;
	private String yoCanal;
	private EmiteIRC emite;
	private boolean eseco;

	private int anchoweb;
	private int dpzm;
	private HorizontalScrollView scrollderecha;

	private class EmiteIRC extends Thread {

		Bundle enviomsg;
		Message me;

		String textoaenviar;

		EmiteIRC(String texto) {
			if (texto.length()==3)
				textoaenviar = ";>>#" + texto + ":0:<<;";
			else
				textoaenviar = ";>>#" + texto.substring(0, 4) + "0:"
						+ texto.substring(4) + "<<;";
		}

		private void proMen(String texto) {
			enviomsg = new Bundle();
			enviomsg.putString("texto", texto);
			me = new Message();
			me.setData(enviomsg);
			procesaMensaje.sendMessage(me);
		}

		public void run() {
			if (conexion != null && conexion.isConnected()) {
				try {
					salidask.println(textoaenviar);
					salidask.flush();
				} catch (Exception e) {
					proMen("Error enviando." +e);
				}
			}
		}
	}

	public void PonPiezaPCaPC(int jpieza, int idd) {
		
		char [] lapl = { (char) (jpieza + 73), ':', (char) (idd + 64)};
		lddesde = -1;
		String msgaenviar = "111:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje111(completo.length(), completaMensaje(msgaenviar));
		} 	
	}

	public void QuitaPiezaPCaPC(int idd) {

		char [] lapl = { (char) (idd + 64) };
		lddesde = -1;
		String msgaenviar = "112:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else { 	
			String completo = completaMensaje(msgaenviar);
			mensaje112(completo.length(), completaMensaje(msgaenviar));
		}
	}

	public void PonMarcaPCaPC(int idd) {
		int jpieza = herramientacolor;
		
		char [] lapl = {(char) (jpieza + 64), ':', (char) (idd + 64)};
		String msgaenviar = "120:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje120(completo.length(), completaMensaje(msgaenviar));
		}
	}

	public void QuitaMarcaPCaPC(int idd) {

		char [] lapl = {(char) (idd + 64) };
		String msgaenviar = "121:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje121(completo.length(), completaMensaje(msgaenviar));
		}
 	}

	public void PonFondoPCaPC(int idd) {
		int jpieza = herramientacolor;
		char [] lapl = { (char) (jpieza + 64), ':', (char) (idd + 64) };
		String msgaenviar = "126:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje126(completo.length(), completaMensaje(msgaenviar));
		}
	}

	public void QuitaFondoPCaPC(int idd) {
 		char [] lapl = {(char) (idd+64) };
		String msgaenviar = "127:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje127(completo.length(), completaMensaje(msgaenviar));
		}
 	}

	public void PonPunteroPCaPC(int idd) {
		char [] lapl = { (char) (mesa.prohasta+64), ':', (char) (idd+64)};
		String msgaenviar = "117:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje117(completo.length(), completaMensaje(msgaenviar));
		}
	}

	public void QuitaPunteroPCaPC() {
 		String msgaenviar = "118:" + AjBdT();
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje118(completo.length(), completaMensaje(msgaenviar));
		}
 	}

 	public void LineaPCaPC(int xa, int ya, int idd) {
		int apdd=ya*8+xa;
			
		// Vemos si puede quitar
		if (mesa.ld[xa][ya][0][0]>0) { 
			for (int h=1; h<=mesa.ld[xa][ya][0][0]; h++)
				if (mesa.ld[xa][ya][h][0]==idd) {
					QuitaLineaPCaPC(apdd, idd);
					return;
				}
		}
		
		PonLineaPCaPC(apdd, idd);
	}
	
	private void PonLineaPCaPC(int apdd, int idd) {
		int jpieza = herramientacolor;
		char [] lapl = { (char) (jpieza + 64), ':', (char) (apdd + 64), ':',  (char) (idd + 64) };
		String msgaenviar = "122:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado) 
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje122(completo.length(), completaMensaje(msgaenviar));
		} 

	}

	private void QuitaLineaPCaPC(int apdd, int idd) {

		char [] lapl = { (char) (apdd + 64), ':',  (char) (idd + 64) };
		String msgaenviar = "123:" + AjBdT() + ":" + new String(lapl);
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje123(completo.length(), completaMensaje(msgaenviar));
		} 
	}

	private void EnviaMesaPCaPC() {
		String msgaenviar = "109:" + AjBdT() + ":" + mesa.CodificaMesaPCaPC();
		if (conexion != null && conectado) 
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje109(completo.length(),completaMensaje(msgaenviar));
		}
	} 

	private String completaMensaje(String msgaenviar) {							
		if (msgaenviar.length()==3) 
			msgaenviar = ";>>#" + msgaenviar + ":0:<<;";
		else 
			msgaenviar = ";>>#" + msgaenviar.substring(0, 4) + "0:"
				+ msgaenviar.substring(4) + "<<;";
		return (msgaenviar);
	}

	private void EnviaPrivado(String tex) {
		enviaTCP("003:" + AjBd(yoCanal, 12) + ":" + AjBdC() + ":" + AjBdT() + ":" + tex);
	}

	
	private void enviaTCP(String aenviar) {
		if (conexion != null && conectado) {
			if (aenviar!=null && aenviar.length()>0) {
				emite = new EmiteIRC(aenviar);
				emite.start();
			}
		} else
			muestraMensaje(0, Idioma.msg[Idioma.lengua][24],
					Idioma.msg[Idioma.lengua][24]);
	}

	private void separaLineas(String recepcion) {

		int l1, l2, inicio = 0;
		// Quitamos los retornos de carro
		while ((l2=recepcion.indexOf(13))!= -1) {
			if (l2 == recepcion.length() - 1)
				recepcion = recepcion.substring(0, l2);
			else
				recepcion = recepcion.substring(0, l2)
						+ recepcion.substring(l2 + 1);
		}
		// Cada mensaje empieza por ";>>#" y termina por "<<;"
		l2 = recepcion.length();
		l1 = 1;
		while ((l1 = recepcion.indexOf(59, l1)) != -1 && l1 + 7 <= l2) {
			if (recepcion.substring(l1 + 1, l1 + 4).compareTo(">>#") == 0) {
				interpretaRec(recepcion.substring(inicio, l1 - 3));
				inicio = l1;
				l1 += 4;
			} else
				l1++;
		}

		if (inicio < l2)
			interpretaRec(recepcion.substring(inicio, l2 - 3));

	}

	private void interpretaRec(String lineax) {

		int cod, lonre = lineax.length();
		
		if (lineax.startsWith(";>>#") && lonre >= 7) {
			try {
				cod = Integer.parseInt(lineax.substring(4, 7));
			} catch (NumberFormatException e) {
				muestraMensaje(0, Idioma.msg[Idioma.lengua][2],
						Idioma.msg[Idioma.lengua][3] + " " + lineax);

				return;
			}
			switch (cod) {
			case 3:
				mensaje003(lonre, lineax);
				break;
			case 106: 
				mensaje106(lonre, lineax);
				break;
			case 108: 
				mensaje108(lonre, lineax);
				break;
			case 109:
				mensaje109(lonre, lineax);
				break;
			case 110:
				mensaje110(lonre, lineax);
				break;
			case 111:
				mensaje111(lonre, lineax);
				break;
			case 112:
				mensaje112(lonre, lineax);
				break;
			case 113:
				mensaje113(lonre, lineax);
				break;
			case 117:
				mensaje117(lonre, lineax);
				break;
			case 118:
				mensaje118(lonre, lineax);
				break;
			case 120:
				mensaje120(lonre, lineax);
				break;
			case 121:
				mensaje121(lonre, lineax);
				break;
			case 122:
				mensaje122(lonre, lineax);
				break;
			case 123:
				mensaje123(lonre, lineax);
				break;
			case 124:
				mensaje124(lonre, lineax);
				break;
			case 125:
				mensaje125(lonre, lineax);
				break;
			case 126:
				mensaje126(lonre, lineax);
				break;
			case 127:
				mensaje127(lonre, lineax);
				break;
			case 130:
				mensaje130(lonre, lineax);
				break;
			case 131:
				mensaje131(lonre, lineax);
				break;
			case 132:
				mensaje132(lonre, lineax);
				break;
			case 150:
				mensaje150(lonre, lineax);
				break;
			case 151:
				mensaje151(lonre, lineax);
				break;

			case 353:
				mensaje353();
				break;
			case 421:
				mensaje421(eseco, lonre, lineax);
				break;
			case 425:
				mensaje425(eseco, lonre, lineax);
				break;
			case 426:
				mensaje426(eseco, lonre, lineax);
				break;
			case 427:
				mensaje427(eseco, lonre, lineax);
				break;
			case 550:
				mensaje550();
				break;
			case 802:
				mensaje802();
				break;
			case 876:
				mensaje876();
				break;
			case 877:
				mensaje877();
				break;

			case 900:
				enviaTCP("901");
				break;
			case 903:
				mensaje903(lonre, lineax);
				break;
			case 904:
				mensaje904(lonre, lineax);
				break;
			case 908:
				mensaje908(lonre, lineax);
				break;
			case 909:
				mensaje909(lonre, lineax);
				break;
			case 990:
				mensaje990(lonre, lineax);
				break;
			case 994:
				mensaje994(lonre, lineax);
				break;
			case 995:
				mensaje995(lonre, lineax);
				break;
			case 996:
				mensaje996(lonre, lineax);
				break;
			case 997:
				mensaje997();
				break;
			case 998:
				mensaje998(lonre, lineax);
				break;
			default:
				notificacion("Recibido sin implementar : " + lineax);
				break;
			}
		} else {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][2],
					Idioma.msg[Idioma.lengua][3] + " " + lineax);
		}
	}

	private void mensaje003(int lonre, String cadena2) {
		// "003:" + AjBd(yoCanal, 12) + ":" + AjBdC() + ":" + AjBdT()
		if (lonre > 38) {
			dpzm = 10;
			String paralias = Corta(cadena2, 12).trim();
			Corta(cadena2, 8);
			String partab = Corta(cadena2, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				String sta = Corta(cadena2, 0);
				if (sta.length() > 0) {
					int kta=sta.length()-1;
					while (kta>=0 && (sta.charAt(kta)=='\n' || sta.charAt(kta)=='\r'))
						kta--;
					if (kta>=0) {
						if (kta!=sta.length()-1)
							sta=sta.substring(0, kta+1);
						notificacion(paralias + ": " + sta);
						if (scrollderecha.getScrollX()<anchoweb/2)
							bmensaje.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private void mensaje106(int lonre, String cadena2) {
		if (lonre > 10) {
			dpzm = 10;
			String partab = Corta(cadena2, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				EnviaMesaPCaPC();
			}
		} else
			muestraMensaje(0, "106 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	private void mensaje108(int lonre, String cadena2){

		if (lonre > 16) {
			dpzm = 10;
			String partab = Corta(cadena2, 5);
			String parclte = Corta(cadena2, 5);
			String parmodo = "0";
			if (tablactual == Integer.parseInt(partab.trim()))
				enviaTCP("108:" + partab + ":" + parclte + ":" + parmodo + ":"
						+ mesa.CodificaMesaPCaPC());
		}
		
		
	}
	
	private void mensaje109(int lonre, String cadena2) {
		if (lonre > 101) {
			dpzm = 10;
			String partab = Corta(cadena2, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				String parpos = Corta(cadena2, 64).trim();
				String parnm = Corta(cadena2, 2).trim();
				String parnl = Corta(cadena2, 2).trim();
				String parne = Corta(cadena2, 2).trim();
				String parni = Corta(cadena2, 2).trim();
				String parns = Corta(cadena2, 2).trim();
				String parnlz = Corta(cadena2, 2).trim();
				String parpuntero = Corta(cadena2, 2).trim();
				String parresto = Corta(cadena2, 0);

				int nat = Integer.parseInt(parnm);
				int nld = Integer.parseInt(parnl);
				int netiquetas = Integer.parseInt(parne);
				int niconos = Integer.parseInt(parni);
				int nsombras = Integer.parseInt(parns);
				int nluces = Integer.parseInt(parnlz);
				if (parpos.length() < 64 || nat < 0 || nld < 0 || netiquetas < 0
						|| niconos < 0 || nsombras < 0 || nluces < 0
						|| netiquetas > mesa.etiqueta.length
						|| netiquetas > mesa.tetiqueta.length
						|| nsombras > mesa.sombra.length
						|| nluces > mesa.ilumina.length
						|| (long) nat * 2 + (long) nld * 3 + (long) netiquetas * 9
							+ (long) niconos * 2 + nsombras + nluces > parresto.length()) {
					muestraMensaje(0, "109 lon", Idioma.msg[Idioma.lengua][1]
							+ cadena2);
					return;
				}

				int jpos=0;
				for (int idd = 0; idd < 8; idd++)
					for (int k = 0; k < 8; k++)
						mesa.tablero[k][idd] = (byte) parpos.charAt(jpos++) - 73;

				mesa.nat = nat;
				mesa.nld = nld;
				mesa.netiquetas = netiquetas;
				mesa.niconos = niconos;
				mesa.nsombras = nsombras;
				mesa.nluces = nluces;
				mesa.prohasta = Integer.parseInt(parpuntero);
				
				jpos=0;
				for (int idd = 0; idd < 8; idd++)
					for (int k = 0; k < 8; k++)
						mesa.at[k][idd]=0;
				
				int desde;
				if (mesa.nat > 0)
					for (int i = 0; i < mesa.nat; i++) {
						int tipo = (byte) parresto.charAt(jpos++) - 64;
						int casilla = (byte) parresto.charAt(jpos++) - 64;
						if (!enTablero(casilla))
							continue;
						mesa.at[ColumnaCasilla(casilla)][FilaCasilla(casilla)] = ConvierteColorSj(tipo);
					}
				
				for (int idd = 0; idd < 8; idd++)
					for (int k = 0; k < 8; k++) 
						mesa.ld[k][idd][0][0] = 0;

				// Líneas: color, casilla de origen y casilla de destino
				if (mesa.nld > 0)
					for (int i = 0; i < mesa.nld; i++) { 
						int cmarca = (byte) parresto.charAt(jpos++) - 64;
						desde = (byte) parresto.charAt(jpos++) - 64;
						int lindehasta = (byte) parresto.charAt(jpos++) - 64;
						if (!enTablero(desde))
							continue;
						int col = ColumnaCasilla(desde);
						int fil = FilaCasilla(desde);
						if (mesa.ld[col][fil][0][0] < 0
								|| mesa.ld[col][fil][0][0] + 1 >= mesa.ld[col][fil].length)
							continue;
						mesa.ld[col][fil][0][0]++;
						mesa.ld[col][fil][mesa.ld[col][fil][0][0]][0] = lindehasta;
						mesa.ld[col][fil][mesa.ld[col][fil][0][0]][1] = ConvierteColorSj(cmarca);
						
					}

				// Etiquetas
				if (mesa.netiquetas > 0)
					for (int i =0; i< mesa.netiquetas; i++) {
						mesa.etiqueta[i][0] = (byte) parresto.charAt(jpos++) - 64;
						mesa.etiqueta[i][1] = (byte) parresto.charAt(jpos++) - 64;
						mesa.etiqueta[i][2] = (byte) parresto.charAt(jpos++) - 64;
						mesa.tetiqueta[i]= parresto.substring(jpos, jpos+6).trim(); jpos+=6;
					}
				
				mesa.nfc= mesa.niconos; mesa.niconos=0;
				for (int idd = 0; idd < 8; idd++)
					for (int k = 0; k < 8; k++)
						mesa.fc[k][idd]=0;

				if (mesa.nfc > 0)
					for (int i = 0; i < mesa.nfc; i++) {
						int cfc = (byte) parresto.charAt(jpos++) - 64;
						desde = (byte) parresto.charAt(jpos++) - 64;
						if (!enTablero(desde))
							continue;
						mesa.fc[ColumnaCasilla(desde)][FilaCasilla(desde)] = ConvierteColorSj(cfc);
						
					}

				if (mesa.nsombras > 0)
					for (int i = 0; i < mesa.nsombras; i++) 
						mesa.sombra[i] = (byte) parresto.charAt(jpos++) - 64;

				if (mesa.nluces > 0)
					for (int i = 0; i < mesa.nluces; i++) 
						mesa.ilumina[i] = (byte) parresto.charAt(jpos++) - 64;

				mesa.refrescamesa();
				suena(1);
			}
		} else {
			muestraMensaje(0, "109 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
		}
	}

	private void mensaje110(int lonre, String cadena2) {
		if (lonre > 79) {
			dpzm = 10;
			String partab = Corta(cadena2, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				String parpos = Corta(cadena2, 64);
				int jpos = 0;
				boolean difiere=false;
				for (int idd = 0; idd < 8; idd++)
					for (int k = 0; k < 8; k++) {
						int ahora = (byte) parpos.charAt(jpos++) - 73;
						if (mesa.tablero[k][idd] != ahora) {
							difiere=true;
							mesa.tablero[k][idd] = ahora;
						}
					}
				lddesde = -1;
				mesa.quitaAdornos();
				mesa.refrescamesa();
				if (difiere)
					suena(1);
			}
		} else
			muestraMensaje(0, "110 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	private void mensaje111(int lonre, String cadena2) {
		
		if (lonre > 18) {
			dpzm = 10;
			String partab = Corta(cadena2, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int pieza = ((byte) Corta(cadena2, 1).charAt(0)) - 73;
				int hasta = ((byte) Corta(cadena2, 1).charAt(0)) - 64;
				if (!enTablero(hasta))
					return;
				
				mesa.tablero[ColumnaCasilla(hasta)][FilaCasilla(hasta)] = pieza;
				mesa.refrescamesa();
			}
		} else
			muestraMensaje(0, "111 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	private void mensaje112(int lonre, String cadena2) {
		if (lonre > 16) {
			dpzm = 10;
			String partab = Corta(cadena2, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int hasta = ((byte) Corta(cadena2, 1).charAt(0)) - 64;
				if (!enTablero(hasta))
					return;
				mesa.tablero[ColumnaCasilla(hasta)][FilaCasilla(hasta)] = 0;
				mesa.refrescamesa();
				suena(1);
			}
		} else
			muestraMensaje(0, "112 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	private void mensaje113(int lonre, String cadena2) {
		if (lonre > 20) {
			dpzm = 10;
			String partab = Corta(cadena2, 5).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int pieza = ((byte) Corta(cadena2, 1).charAt(0)) - 73;
				int desde = ((byte) Corta(cadena2, 1).charAt(0)) - 64;
				if (enTablero(desde) && pieza==mesa.tablero[ColumnaCasilla(desde)][FilaCasilla(desde)]) {
					int hasta = ((byte) Corta(cadena2, 1).charAt(0)) - 64;
					if (!enTablero(hasta))
						return;
					
					mesa.paseaPieza(pieza, desde, hasta, pieza, animamov);
					if (marcarultmov) {
						lddesde = desde;
						ldhasta = hasta;
					}
					suena(2);
				}
			}			
		} else
			muestraMensaje(0, "113 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	private boolean enTablero(int casilla) {
		int col = ColumnaCasilla(casilla);
		int fil = FilaCasilla(casilla);
		return col >= 0 && col < 8 && fil >= 0 && fil < 8;
	}

}

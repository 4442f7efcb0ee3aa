package alberto.interajedrez.misclases;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;

public class MisClases extends Activity {
	
	private static Mesa mesa;
	private PartidaPGN pgn = new PartidaPGN();
	private int regactual;  // registro actual en la partida
	
	private static ImageButton menu;
	private static ImageView herrainicio;
	private static ImageView herrapieza;
	private static ImageView herracolor;
	private static ImageView herraborraadornos;
	private static ImageView herraflecha;
	private static ImageView herrafondo;
	private static ImageView herramarco;
	private static ImageView herrapuntero;
	private static ImageView herramover;
	private static ImageButton bsalvapartida;
	private static ImageButton benviapartida;
	private static ImageButton bleerpartida;
	private static ImageButton bborrapartida;
	private static ImageButton bprimero;
	private static ImageButton batras;
	private static ImageButton badelante;
	private static ImageButton bultimo;
	private static ImageButton bmensaje;
	private static ImageButton bauto;
	public boolean animamov;

	private static Button bconectarcanal;
	private static ImageButton conectarcanal;
	private static ImageButton bgira;
	
	private static WebView wb;
	
	private static boolean cargandoelemento = false;
	
	private static AsyncTask<String, Object, Integer> tareaasincrona = null;
	
	private final	Handler actualizaReloj;
	
	private final char[] figurinttf;
	
	public int tiempopp;  // factor de tiempo por unidad de desplazamiento de la pieza
	private boolean reproauto;
	private long relojini;
	private int frecavanaut;
	
// conexion
	public			Socket conexion;
	private 		InputStream entradask;
	private    PrintWriter salidask;
	private String    host;
	private     int puerto;
	public   boolean conectado;
	
// mensajes al usuario
	private final	Handler procesaMensaje;
	
// recepcion de mensajes del canal
	private final	Handler procesaRecibido;
	
// avance automatico de movimientos
	private final	Handler mueveAutomatico;
	
// fin de automatico
	private final	Handler finAutomatico;
	
// gestion del reloj
	private boolean finreloj;

    @SuppressWarnings("unused")
	private class HiloReloj extends Thread {
		Bundle enviomsg;
		Message me;
		public void run() {
			while(!finreloj) {
			    try {
			        Thread.sleep(1000); /* tiempo en milisegundos */
			    } catch (InterruptedException t) {
			    	finReloj();
			    	break;	
			    }
			    // The flag is checked again after the sleep, so no clock update is sent once the
			    // clock has been stopped.
			    if (finreloj) break;
		        // Remaining seconds are the user's allowance plus the start time minus the current
		        // time, all in seconds. For example, 300 + 1000 - 1100 = 200.
		        trestante = tpousuario + relojini - (new java.util.Date().getTime() / 1000);
				enviomsg = new Bundle();    // para cada uno
		        enviomsg.putLong("tiempo", trestante);
		        me = new Message();
		        me.setData(enviomsg);
		        actualizaReloj.sendMessage(me);
		        // The clock stops on the first update at or below zero.
		        if (trestante < 1) {
		        	finReloj();
		        }
		    }
		}
	}	

	private long trestante;
	private long tpousuario; // en segundos
	
	public char reemplazaLetraPorFigurinTTF(char lcapt) {
	    char ptrfigurin = (char) 0;
	    // idiomaPGN 0 reads English piece letters and any other value reads Spanish ones. 'R' is a
	    // rook in the first set and a king in the second. Unknown letters give char 0.
	    if (pgn.idiomaPGN == 0) {
		    switch(lcapt) {
		    	case 'N': ptrfigurin =  figurinttf[4]; break;
		    	case 'B': ptrfigurin =  figurinttf[3]; break;
		    	case 'R': ptrfigurin =  figurinttf[2]; break;
		    	case 'Q': ptrfigurin =  figurinttf[1]; break;
		    	case 'K': ptrfigurin =  figurinttf[0]; break;
		    	case 'P': ptrfigurin =  figurinttf[5]; break;
		    }
	    } else {
	    	switch(lcapt) {
	    		case 'C': ptrfigurin =  figurinttf[4]; break;
	    		case 'A': ptrfigurin =  figurinttf[3]; break;
	    		case 'T': ptrfigurin =  figurinttf[2]; break;
	    		case 'D': ptrfigurin =  figurinttf[1]; break;
	    		case 'R': ptrfigurin =  figurinttf[0]; break;
	    		case 'P': ptrfigurin =  figurinttf[5]; break;
	    	}	    	
	    }
		return ptrfigurin;
	}
	
	private void paginaHTMLCargada() {
		// The flag is cleared before the scene is rebuilt, so move links work again once the page
		// is shown.
		cargandoelemento = false;
		PonTamFuente();
		escenaInicial(true);
	}
	
	private boolean interceptaEnlaces(String dirURL) {
		// Links are ignored while the HTML is still loading.
		if (!cargandoelemento && dirURL.toLowerCase(Locale.US).startsWith("http://j")) {   // comienza empezando por J, no se procesa si cargando html
			try {
				int mov;
				if (dirURL.endsWith("/")) {
					mov = Integer.parseInt(dirURL.substring(8, dirURL.length()-1));
				} else {
					mov = Integer.parseInt(dirURL.substring(8));
				}
				situaMV(mov);
			} catch (Exception e) {}
		}
		return true; // siempre true: la WebView no carga el enlace
		}

	private int tiempoMovimiento(int mpieza, int mdesde, int mhasta) {
		/* tiempo esperado de un movimiento
		 * 0-63 casilla, 64 enroque; devuelve el tiempo en milisegundos
		 */
		if (mdesde == 64) {
			switch(mhasta) {
				case 2:  return calculaTiempoDesplazamiento(63,61); // torre negra
				case 1:  return calculaTiempoDesplazamiento( 0, 3); // torre blanca
				case 0:  return calculaTiempoDesplazamiento( 7, 5); // torre blanca
				default: return calculaTiempoDesplazamiento(56,59); // torre negra				
			}
		}  else if (mpieza == 1) {
			// Target indices above 63 are mapped back onto the board before timing. For example,
			// 75 becomes 59 and 83 becomes 59.
			if (mhasta > 55) {				
				if (mhasta > 79) mhasta = mhasta - 24;       // room en final 3? fila
				else if (mhasta > 71) mhasta = mhasta - 16;  // room en final 4? fila
				else if (mhasta > 63) mhasta = mhasta - 8;   // room en final 5? fila
			}
		} else if (mpieza == -1 && (mhasta < 8 | mhasta > 87)) { // rooms de negras
			if (mhasta > 103) mhasta = mhasta - 104;
			else if (mhasta > 95) mhasta = mhasta - 96;
			else if (mhasta > 87) mhasta = mhasta - 88;
		}
		return calculaTiempoDesplazamiento(mdesde, mhasta);
	}

	private int calculaTiempoDesplazamiento(int indpar, int indlleg) {   // devuelve tiempo en milisegundos
		float dx = mesa.izq(indlleg) - mesa.izq(indpar);
		float dy = mesa.arrb(indlleg) - mesa.arrb(indpar);
		double hip = Math.sqrt(dx*dx + dy*dy);

		// Time is half the pixel distance times tiempopp. For example, a distance of 100 with
		// tiempopp 4 gives 200 ms.
		int tespectativaT = (int)(hip * (float) tiempopp / 2.0);
		return tespectativaT;
	}
	
	private void habilita(boolean que) {
		menu.setEnabled(que);
		bconectarcanal.setEnabled(que);
		conectarcanal.setEnabled(que);
		bborrapartida.setEnabled(que);
		bmensaje.setEnabled(que);
		benviapartida.setEnabled(que);
		bsalvapartida.setEnabled(que);
		bleerpartida.setEnabled(que);
		herrainicio.setEnabled(que);
		herrapieza.setEnabled(que);
		herracolor.setEnabled(que);
		herraborraadornos.setEnabled(que);
		herraflecha.setEnabled(que);
		herrafondo.setEnabled(que);
		herramarco.setEnabled(que);
		herrapuntero.setEnabled(que);
		herramover.setEnabled(que);
		bprimero.setEnabled(que);
		batras.setEnabled(que);
		badelante.setEnabled(que);
		bultimo.setEnabled(que);
		bauto.setEnabled(que);
		mesa.setEnabled(que);
		bgira.setEnabled(que);
		// The rotate button also swaps its icon, because disabling alone does not change the
		// image.
		if (que)
			bgira.setImageResource(R.drawable.selpartida_girar);
		else
			bgira.setImageResource(R.drawable.partida_inhabil);
		wb.setEnabled(que);
	}
	
	private class HiloAuto extends Thread {
		public void run() {
			while(reproauto) {
				// A value of -1 means there is no next move, and automatic playback ends.
				if (pgn.movpos[regactual][pgn.varact[regactual]] != -1) {
					mueveAutomatico.sendEmptyMessage(0);
					if (animamov) {
						int reg = pgn.movpos[regactual][pgn.varact[regactual]];
						tiempoMovimiento(pgn.movpieza[reg], pgn.movdesde[reg], pgn.movhasta[reg]);
						try {
							// Waits for the animation to finish before the regular pause of
							// frecavanaut.
							sleep(tiempoMovimiento(pgn.movpieza[reg], pgn.movdesde[reg], pgn.movhasta[reg]));
						} catch (InterruptedException t) {}
					}
					try {
						sleep(frecavanaut);
					} catch (InterruptedException t) {}
				} else {
					reproauto = false;
				}
			}
			// Sent once, after the loop has ended for any reason.
			finAutomatico.sendEmptyMessage(0);
		}
	}

	private void altaAlumnoServidor (String usuario, String clave, String nombre, String email) {
	    tareaasincrona = new ejecutaAltaAlumno().execute(new String[] {usuario, clave, nombre, email});
	}

	private void bajaAlumnoServidor(String usuario) {
	    tareaasincrona = new ejecutaBajaAlumno().execute(new String[] {usuario});
	}
	
	private Connection conectaBDDMySQL() {
		// URL de conexi?n que se va a usar: nombreMaquina:puerto, nombreBD               
	    String urlConexionMySQL = String.format(Locale.US, "jdbc:mysql://%s:%d/%s", "db.example", 3306, "canalesvisor");
        // la conexi?n en si
        Connection conexionAula = null;
		
		try {
			// Carga del driver JDBC            
			Class.forName("com.mysql.jdbc.Driver");            
			// Establece la conexi?n con la BD            
			conexionAula = DriverManager.getConnection(urlConexionMySQL, "DB_USER", "DB_PASSWORD");        
		} catch (ClassNotFoundException cnf) {                    
			muestraMensaje(0, Idioma.msg[Idioma.lengua][76], cnf.getMessage());                    
			} catch (SQLException sqle) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][76], sqle.getMessage());                    
			}        
		// Returns null when loading the driver or connecting fails, after the message has been
		// shown.
		return conexionAula;
	}
		
	private class EscuchaIRC extends Thread {
		private Bundle enviomsg;
		private Message me;
		
		private void proMen(String texto) {
			enviomsg = new Bundle();
	        enviomsg.putString("texto", texto);
	        me = new Message();
	        me.setData(enviomsg);
	        procesaMensaje.sendMessage(me);
		}
		private void proRec(String texto) {
			enviomsg = new Bundle();
	        enviomsg.putString("texto", texto);
	        me = new Message();
	        me.setData(enviomsg);
	        procesaRecibido.sendMessage(me);
		}
		
		public void run() {
			final int DIM_BUFER = 32000;
			byte[] blectura = new byte[DIM_BUFER];
			try {
				SocketAddress sockaddr = new InetSocketAddress(host, puerto);
				conexion = new Socket();
				conexion.connect(sockaddr, 30000);
				entradask = conexion.getInputStream();
				// Autoflush is on, so each println is sent without waiting for the buffer to fill.
				salidask = new PrintWriter(new OutputStreamWriter(conexion.getOutputStream(), "windows-1252"), true);
            } catch (UnknownHostException ue){
            	proMen(Idioma.msg[Idioma.lengua][19] + ue.getMessage());
				return;
            } catch (IOException e){
            	proMen(Idioma.msg[Idioma.lengua][20] + e.getMessage());
            	return;
            } catch (Exception ev) {
            	proMen(Idioma.msg[Idioma.lengua][21] + ev.getMessage());
            	return;
            }
            if (conexion != null && conexion.isConnected()) {
				conectado = true;
				proMen(Idioma.msg[Idioma.lengua][4]);
            
// se queda bloqueado que es lo que queremos para una escucha continua
            
				int atrapados = 0, atrapar = DIM_BUFER;
				try {
					while (conectado && conexion.isConnected()) {
						int lectura;		// de bytes leidos
						// This blocks until data arrives. Each read appends at offset atrapados
						// with at most atrapar bytes, so a frame split over several reads is
						// joined.
						lectura = entradask.read(blectura, atrapados, atrapar);  // se queda bloqueado aqui
						if (lectura > 0) {
							atrapados += lectura;
							while (atrapados > 0 && (blectura[atrapados-1] == 10 || blectura[atrapados-1] == 13))  atrapados--; // quita ENTER y RETORNO por la cola
							// A frame ends with the bytes "<<;" (60, 60, 59). Only then is the
							// buffered text handed to procesaRecibido and the buffer reset.
							// Otherwise reading continues after the bytes already held.
							if (atrapados > 3 && blectura[atrapados-3] == 60
									&& blectura[atrapados-2] == 60 && blectura[atrapados-1] == 59) {  // acaba con <<;
								// Incoming text is decoded as ISO-8859-1, while outgoing text is
								// written as windows-1252.
								proRec(new String(blectura,0,atrapados,"ISO-8859-1"));
								atrapados = 0;
								atrapar = DIM_BUFER;
							} else {
								atrapar = DIM_BUFER - atrapados;
							}
						}
					}
				} catch (IOException e) {
					// An I/O error after conectado has already been cleared is not reported, so a
					// requested disconnect stays silent.
					if (conectado) {
						proMen("Error I/O." + e);
					}
				}catch (Exception ev) {
					proMen("Error. " + ev);
				}
				if (conexion != null) {
					try { 
						if (entradask != null) {
							entradask.close();
							entradask = null;
						}
					} catch (Exception ev) {System.out.println(ev);}
					try {
						if (salidask != null) {
							salidask.close();
							salidask = null;
						}
					} catch (Exception ev) {System.out.println(ev);}
					try {
						if (conexion != null && conexion.isConnected()) conexion.close();
					} catch (Exception ce) {}
				}
            }
			// desconectado
			conectado = false;
			proMen(Idioma.msg[Idioma.lengua][5]);
			}
		}
	
	private class EmiteIRC extends Thread {
		private Bundle enviomsg;
		private Message me;
		String textoaenviar;
		
		/**
		 * Builds the frame. For example, "ABC" gives ";>>#ABC:0:<<;" and "ABC:hola" gives
		 * ";>>#ABC:0:hola<<;". Texts of any length other than 3 need at least 4 characters.
		 */
		EmiteIRC (String texto) {
			if (texto.length()==3)
				textoaenviar = ";>>#" + texto + ":0:<<;";
			else
				textoaenviar = ";>>#" + texto.substring(0,4) + "0:" + texto.substring(4) + "<<;";			
		}
		
		private void proMen(String texto) {
			enviomsg = new Bundle();
	        enviomsg.putString("texto", texto);
	        me = new Message();
	        me.setData(enviomsg);
	        procesaMensaje.sendMessage(me);
		}
		
		public void run() {
			// Nothing is sent, and no message is shown, when there is no live connection.
			if (conexion != null && conexion.isConnected()) {
				try {
					salidask.println(textoaenviar);
					salidask.flush();
				} catch (Exception ev) {
					proMen("Error enviando." + ev);
				}
			}
		}
	}
}

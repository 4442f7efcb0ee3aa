package alberto.interajedrez.misclases;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.io.IOException;
import java.net.Socket;

public class MisClases extends Activity {
	private int puerto;
	private String host;
	public boolean conectado;
	public int turnonotas;
	private int tablactual;
	private int partidaactual;
	private int dpzm;
	private static Mesa mesa;
	private PartidaPGN pgn= new PartidaPGN();
	private static String[] listausuarios=null;
	private static ArrayAdapter<String> adusuarios;
	private static ImageButton conectarcanal;
	private static Button bconectarcanal;
	private String canalnombre, canalclave, canalnickname, canalclavenick;
	private static ListView lvlistausuarios;
	private int servicioactualCanal;
	private String[] servidorCanal;
	private int[] puertoCanal;
	private String[] nombreCanal;
	private String[] claveCanal;
	private String[] nickCanal;
	private String[] claveusCanal;
	private EscuchaIRC escucha;
	private boolean canalescuchafin;
	public Socket conexion;
	private static TextView conectados;
	public void PunteroPartidaPCaPC(int reg){
		if(partidaactual == -1) return;
		String mensaje="132:"+AjBdT()+":"+AjBd(Integer.toString(reg),5);
	// Both the game number and the record number fill 5-character fields. Game 12 and record 7
	// give "132:12   :7    ".
	mensaje="132:"+AjBd(Integer.toString(partidaactual),5)+":"+AjBd(Integer.toString(reg),5);
	if(conexion!=null && conectado)
		enviaTCP(mensaje);
	else{
		// Offline, the full message and its length go straight to the local handler.
		String completo=completaMensaje(mensaje);
		mensaje132(completo.length(),completaMensaje(mensaje));}
	}
	private void mueve(int reg, boolean retrocediendo, boolean yenroqueacorto, int cap) {
		if(!retrocediendo){
			if(conexion!=null && conectado)
    			paseaMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto);
    		else{
    			mesa.paseaMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto);
    		// Sound 2 plays only for local play.
    		suena(2);
    		}
    	}else{
    		if(conexion!=null && conectado)
    			retraeMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto,cap);
    		else{
    			mesa.retraeMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto,cap);
    		suena(2);
    		}
    	}
	}
	public void paseaMovimiento(int pieza, int desde, int hasta, int captura, boolean yenroqueacorto){
		   	// A from-square of 64 marks castling. The to-square 0..3 then chooses which castling
		   	// it is, not a board square.
		   	if(desde==64){	      	//enroque
	       		switch(hasta){
	       		case 0:TrasladaPiezaPCaPC(8,4,6);TrasladaPiezaPCaPC(5,7,5);	//enroque blanco lateral torre
	       			break;
	       		case 1:TrasladaPiezaPCaPC(8,4,2);TrasladaPiezaPCaPC(5,0,3);	//enroque blanco dama torre
	       			break;
	       		case 2:TrasladaPiezaPCaPC(-8,60,62);TrasladaPiezaPCaPC(-5,63,61);  //enroque negro lateral torre
	       			break;
	       		case 3:TrasladaPiezaPCaPC(-8,60,58);TrasladaPiezaPCaPC(-5,56,59);  //enroque negro dama torre
	       			break;
	       		}
	       	}else{
	       		int indpar,indlleg,llega;
	       		indpar=desde;indlleg=hasta;llega=pieza;
	       		if (pieza==1){
					// A white promotion is packed into the target square. 56..63 is a queen,
					// 64..71 a rook (minus 8), 72..79 a bishop (minus 16) and 80..87 a knight
					// (minus 24). For example, 83 is a knight on 59.
					if (indlleg>55){	//promociones
						if (indlleg>79){
							llega=2;indlleg=indlleg-24;}
						else if (indlleg>71){
							llega=3;indlleg=indlleg-16;}
						else if (indlleg>63){
							llega=5;indlleg=indlleg-8;}
						else llega=6;
					}else {	//passant
						// En passant: a white pawn on row 4 moves diagonally onto an empty square.
						// The empty-square test needs the board before the move, so this must run
						// before the pawn is moved. The captured pawn sits one row lower.
						if(indpar/8==4 && indpar%8!=indlleg%8 && mesa.tablero[indlleg%8][indlleg/8]==0){
							mesa.tablero[indlleg%8][indlleg/8-1]=0;
							QuitaPiezaPCaPC(indlleg-8);
						}
					}
					
				}

				if (pieza==-1){
					// Black mirrors this. A target below 8 is a queen, 88..95 a rook, 96..103 a
					// bishop and 104..111 a knight. Each range is shifted back to 0..7. For
					// example, 107 is a knight on 3.
					if (indlleg<8 || indlleg>87){	//promociones
						if (indlleg<8)llega=-6;
						else if (indlleg>103){llega=-2;indlleg=indlleg-104;}
						else if (indlleg>95){llega=-3;indlleg=indlleg-96;}
						else {llega=-5;indlleg=indlleg-88;}
					}else {  //passant
						if(indpar/8==3 && indpar%8!=indlleg%8 && mesa.tablero[indlleg%8][indlleg/8]==0){
							mesa.tablero[indlleg%8][indlleg/8+1]=0;
							QuitaPiezaPCaPC(indlleg+8);
						}
					}
					
				}
 		   TrasladaPiezaPCaPC(pieza,indpar,indlleg);
 		   if(llega!=pieza) PonPiezaPCaPC(llega, indlleg);
	       }
	   }
	public void retraeMovimiento(int pieza, int desde, int hasta, int captura, boolean yenroqueacorto, int cap) {
		if(desde==64){	      	//enroques
       		switch(hasta){
       		case 0:TrasladaPiezaPCaPC(8,6,4);TrasladaPiezaPCaPC(5,5,7);//enroque blanco lateral torre
       			break;
       		case 1:TrasladaPiezaPCaPC(8,2,4);TrasladaPiezaPCaPC(5,3,0);//enroque blanco dama torre
       			break;
       		case 2:TrasladaPiezaPCaPC(-8,62,60);TrasladaPiezaPCaPC(-5,61,63);//enroque negro lateral torre
       			break;
       		case 3:TrasladaPiezaPCaPC(-8,58,60);TrasladaPiezaPCaPC(-5,59,56);//enroque negro dama torre
       			break;
       		}
       	}else{
       		int indpar,indlleg;
       		indpar=desde;indlleg=hasta;
       		// These are plain ifs, not else-ifs. After the first subtraction the square is 63 or
       		// less, so no later test fires again. 83, 75 and 67 all become 59.
       		if (pieza==1 && indlleg>55){
				if (indlleg>79)indlleg=indlleg-24;
				if (indlleg>71)indlleg=indlleg-16;
				if (indlleg>63)indlleg=indlleg-8;
			}
			if (pieza==-1 && (indlleg<8 || indlleg>87)){
				if (indlleg>103)indlleg=indlleg-104;
				if (indlleg>95)indlleg=indlleg-96;
				if (indlleg>87)indlleg=indlleg-88;
			}
 		   TrasladaPiezaPCaPC(pieza,indlleg,indpar);
	       // A non-zero cap holds the square of a pawn taken en passant, restored with the
	       // opposite sign. Otherwise any captured piece goes back on the target square.
	       if(cap != 0)
	    	 PonPiezaPCaPC(-pieza,cap);
	       else
	    	 if (captura!=0){
    			PonPiezaPCaPC(captura,indlleg);
	       }
				
		}
		
	}
	public void TrasladaPiezaPCaPC(int pz, int dd, int hh) {
		// pieza y casillas codificadas como caracteres
		char[] vchar={(char)(pz+73),':',(char)(dd+64),':',(char)(hh+64)};
		String mensaje="113:"+AjBdT()+":"+new String(vchar);
		if(conexion!=null && conectado)
			enviaTCP(mensaje);
		else{
			// Offline, only the destination square is written before the board is redrawn.
			mesa.tablero[hh % 8][hh / 8]=pz;
			mesa.refrescamesa();
		}
	}
	private void EnviaAdornosPCaPC() {
		String mensaje="130:"+AjBdT()+":"+mesa.CodificaAdornosPCaPC();
		if(conexion!=null && conectado)
			enviaTCP(mensaje);
		else{
			String completo=completaMensaje(mensaje);
			mensaje130(completo.length(),completaMensaje(mensaje));
		}
	}
	private int situaPosicion(int reg) {
		if(reg==0){
			mesa.posicionDePartida();
			return(0);
		}
		// The walk follows movant back to the root, which must be record 0. The 512-step cap stops
		// a cyclic chain. secuencia has one more slot for the root itself.
		int n=-1;
		int secuencia[]=new int[513];
		do{
			if(n==512){
				muestraMensaje(0,"situaPosicion","Error indeterminado");
				return(-1);
			}
			n++;
			secuencia[n]=reg;
			reg=pgn.movant[reg];
		}while(reg!=-1);
		// The chain must end at record 0, or the position cannot be rebuilt.
		if(secuencia[n]!=0) return(-1);
		// The root (record 0) is dropped so that only real moves are replayed, oldest first.
		n--;
		mesa.posicionDePartida();
		for(int i=n;i>=0;i--)
			avanzaMovimiento(secuencia[i]);
		return(0);
	}

	public boolean MovimientoValido(int turnoarrastre, int enroquesarrastre, int ccaparrastre, int[][] tablero,
			int piezaseleccionada, int colinimov, int filinimov, int colfinmov, int filfinmov, boolean mensajes){
		// la pieza tiene que ser del bando que mueve
		if((piezaseleccionada<0 && turnoarrastre==0) || (piezaseleccionada>0 && turnoarrastre==1)) return false;
		int desde=filinimov*8+colinimov;
		int hasta=filfinmov*8+colfinmov;
		int nummovposibles=0;
		// Each row holds a move, with the from-square in column 1 and the to-square in column 2.
		// 64 rows is the room given for one piece's moves.
		int[][] movposibles=new int[64][3];
		switch(Math.abs(piezaseleccionada)){
		case 1:nummovposibles=AjMov.Mov_Peon(turnoarrastre,ccaparrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 2:nummovposibles=AjMov.Mov_Caballo(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 3:nummovposibles=AjMov.Mov_Alfil(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		// Codes 4 and 5 both move as a rook.
		case 4:
		case 5:nummovposibles=AjMov.Mov_Torre(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 6:nummovposibles=AjMov.Mov_Dama(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 7:
		// Codes 7 and 8 both move as a king. Castling moves are added first, and the running count
		// is passed on so the king's normal moves follow them.
		case 8:nummovposibles=AjMov.Mov_Enroques(turnoarrastre,tablero,movposibles,nummovposibles,enroquesarrastre);
			nummovposibles=AjMov.Mov_Rey(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		default:
			return false;
		}
		for(int i=0;i<nummovposibles;i++)
			if(movposibles[i][1]==desde && movposibles[i][2]==hasta) return true;
		// The toast appears only when no generated move matches. A wrong side or an unknown piece
		// returns false silently.
		Toast.makeText(this,"Movimiento incorrecto",Toast.LENGTH_SHORT).show();
		return false;
	}
	   
	   	private void avanzaMovimiento(int reg){
	   		int indpar,indlleg,llega,pieza,desde,hasta;
	   		pieza=pgn.movpieza[reg];desde=pgn.movdesde[reg];hasta=pgn.movhasta[reg];
			// An all-zero record holds no move and leaves the board as it is.
			if (pieza==0 && desde==0 && hasta==0) return;
	   		if(desde==64){	      	//enroques
	       		switch(hasta){
	       		case 0:avanzaPieza(8,4,6);avanzaPieza(5,7,5);//enroque blanco lateral torre
	       			break;
	       		case 1:avanzaPieza(8,4,2);avanzaPieza(5,0,3);//enroque blanco dama torre
	       			break;
	       		case 2:avanzaPieza(-8,60,62);avanzaPieza(-5,63,61);//enroque negro lateral torre
	       			break;
	       		case 3:avanzaPieza(-8,60,58);avanzaPieza(-5,56,59);//enroque negro dama torre
	       			break;
	       		}
	       	}else{
	       		indpar=desde;indlleg=hasta;llega=pieza;
	       		if (pieza==1){
					if (indlleg>55){	//promociones
						if (indlleg>79){
							llega=2;indlleg=indlleg-24;}
						else if (indlleg>71){
							llega=3;indlleg=indlleg-16;}
						else if (indlleg>63){
							llega=5;indlleg=indlleg-8;}
						else llega=6;
					}else{		//passant
						if(FilaCasilla(indpar)==4 && ColumnaCasilla(indpar)!=ColumnaCasilla(indlleg) && mesa.tablero[ColumnaCasilla(indlleg)][FilaCasilla(indlleg)]==0)
							mesa.tablero[ColumnaCasilla(indlleg-8)][FilaCasilla(indlleg-8)]=0;
					}
				}

				if (pieza==-1){
					if (indlleg<8 || indlleg>87){ //promociones
						if (indlleg<8)llega=-6;
						else if (indlleg>103){llega=-2;indlleg=indlleg-104;}
						else if (indlleg>95){llega=-3;indlleg=indlleg-96;}
						else {llega=-5;indlleg=indlleg-88;}
					} else {  //passant
						if(FilaCasilla(indpar)==3 && ColumnaCasilla(indpar)!=ColumnaCasilla(indlleg) && mesa.tablero[ColumnaCasilla(indlleg)][FilaCasilla(indlleg)]==0)
							mesa.tablero[ColumnaCasilla(indlleg+8)][FilaCasilla(indlleg+8)]=0;
					}
				}
				avanzaPieza(llega,indpar,indlleg);
	       	}	
	   	}
	   	
	   	private void avanzaPieza(int llega,int indpar, int indlleg){
			   // The origin is cleared before the destination is written, so a same-square move
			   // keeps the piece.
			   mesa.tablero[ColumnaCasilla(indpar)][FilaCasilla(indpar)] = 0;
			   mesa.tablero[ColumnaCasilla(indlleg)][FilaCasilla(indlleg)] = llega;
		}
			
	   	public void selCoronacion(final int mpiezaseleccionada,final int mcolinimov,final int mfilinimov,final int mcolfinmov,final int mfilfinmov) {
	   		final int piezaseleccionada=mpiezaseleccionada,  colinimov=mcolinimov,  filinimov=mfilinimov,  colfinmov=mcolfinmov,  filfinmov=mfilfinmov;
	      	  
	      	  final Dialog dialog=new Dialog(this);
	     	   dialog.setContentView(R.layout.coronacion);
	     	   dialog.setTitle("Coronar");
	     	  final ImageButton coronadama=(ImageButton)dialog.findViewById(R.id.coronadama);
	     	  coronadama.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						 // The promotion choice is passed as the letter q, r, b or n.
						 piezaCoronada(piezaseleccionada,colinimov,filinimov,colfinmov,filfinmov,(int)'q');
						 dialog.dismiss();
					 }
			  	  });
	     	  final ImageButton coronatorre=(ImageButton)dialog.findViewById(R.id.coronatorre);
	     	  coronatorre.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
						 piezaCoronada(piezaseleccionada,colinimov,filinimov,colfinmov,filfinmov,(int)'r');
						 dialog.dismiss();
					 }
			  	  });
	     	 final ImageButton coronaalfil=(ImageButton)dialog.findViewById(R.id.coronaalfil);
	     	coronaalfil.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 piezaCoronada(piezaseleccionada,colinimov,filinimov,colfinmov,filfinmov,(int)'b');
					 dialog.dismiss();
				 }
		  	  });
	     	 final ImageButton coronacaballo=(ImageButton)dialog.findViewById(R.id.coronacaballo);
	     	coronacaballo.setOnClickListener(new View.OnClickListener() {
				 public void onClick(View v) {
					 piezaCoronada(piezaseleccionada,colinimov,filinimov,colfinmov,filfinmov,(int)'n');
					 dialog.dismiss();
				 }
		  	  });
	     	  // Turn 1 shows the black piece images.
	     	  if(turnonotas==1){
	     		coronadama.setImageResource(R.drawable.daman);coronatorre.setImageResource(R.drawable.torren);
	     		coronaalfil.setImageResource(R.drawable.alfiln);coronacaballo.setImageResource(R.drawable.caballon);
	     	  }
	     	// The dialog cannot be cancelled, so one of the four buttons must settle the
	     	// promotion.
	     	dialog.setCancelable(false);
	     	WindowManager.LayoutParams p = new WindowManager.LayoutParams();
	     	p.copyFrom(dialog.getWindow().getAttributes());
	     	p.width=296;
	     	p.height=160;
	     	dialog.show();
	     	// The 296x160 size is applied after show().
	     	dialog.getWindow().setAttributes(p);
	   	  }
	   	
	   	private void piezaCoronada(int piezaseleccionada, int colinimov, int filinimov, int colfinmov, int filfinmov, int pc) {
	   	  }

	private void herramientas(boolean que){
		
	}

	
	public void botConectarCanal(View v){
		// With no socket or a dropped one, this connects using the selected service's settings.
		// Otherwise it asks before disconnecting.
		if (conexion==null || !conexion.isConnected()){	
			conectados.setText("");
			conectarcanal.setImageResource(R.drawable.conectando);
			bconectarcanal.setText("");
			
			host=servidorCanal[servicioactualCanal];
      		puerto=puertoCanal[servicioactualCanal];
      		canalnombre=nombreCanal[servicioactualCanal];
      		canalclave=claveCanal[servicioactualCanal];
      		canalnickname=nickCanal[servicioactualCanal];
      		canalclavenick=claveusCanal[servicioactualCanal];
			// The stop flag is cleared before the listener thread starts, or the thread could stop
			// at once.
			canalescuchafin=false;
			escucha = new EscuchaIRC();
			escucha.setPriority(Thread.MAX_PRIORITY);
			escucha.start();
		}else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        alertDialog.setTitle(Idioma.msg[Idioma.lengua][34]);
	        alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);
	        alertDialog.setIcon(R.drawable.aviso);
	        alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {cierraTCP();dialog.cancel();}});
	        alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {dialog.cancel();}});
	        alertDialog.show();
			
		}
	}
	private void cierraTCP(){
		if(conexion!=null && conectado){
			// "999" is sent only while connected.
			enviaTCP("999");
			notificacion(Idioma.msg[Idioma.lengua][5]);
			animaScroll();
		}
		conectarcanal.setImageResource(R.drawable.desconectado);
		bconectarcanal.setText(Idioma.rot[Idioma.lengua][1]);
		conectado=false;
		// The stop flag is set before the join, so a waiting listener can finish within the
		// 5-second limit.
		canalescuchafin=true;
		conectados.setText("");
		iniciaListaUsuarios();
		// The join is skipped unless the listener is waiting, so a running thread is not waited
		// on.
		if(escucha!=null && (escucha.getState()==Thread.State.TIMED_WAITING || escucha.getState()==Thread.State.WAITING)){
			try {
				escucha.join(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			escucha=null;
		}
		if(conexion!=null){
			try {if(!conexion.isClosed()) conexion.close();} catch (IOException e) {e.printStackTrace();} conexion=null;
		}
	}

	private void iniciaListaUsuarios() {
		// After disconnecting, the list shows only one placeholder line.
		listausuarios=new String[1];
		listausuarios[0]=Idioma.msg[Idioma.lengua][5];

		adusuarios = new ArrayAdapter<String>(this,R.layout.listasimple, listausuarios);
		lvlistausuarios.setAdapter(adusuarios);
	}
	
	// rellena con espacios por la derecha hasta Tam caracteres
	private String AjBd (String canal,int Tam) {
	    	// The text is trimmed, then padded with spaces on the right to Tam characters, so "7"
	    	// with 5 gives "7    ". Longer text is not cut, and Tam may be at most 32.
	    	if (canal !=null){
		 	canal = canal.trim();   
		   	while (canal.length()<Tam)  canal=canal+"                                ".substring(0,Tam-canal.length());
	    	} else canal="                                ".substring(0,Tam);
   	  	return canal;
	}
	private String AjBdT(){
		// The table number is padded to a 5-character field, for example 3 becomes "3    ".
		String s=Integer.toString(tablactual);
		s=s.trim();   
	   	while (s.length()<5) s=s+"                                ".substring(0,5-s.length());
	   	return s;
	}
	public String AjBdC(){
		String s="Android";
		while (s.length()<8) s=s+"                                ".substring(0,8-s.length());
	  	return s;
	}
	private String AjVersion(){
		String s="109";
		s=s.trim();
		while (s.length()<5) s=s+"                                ".substring(0,5-s.length());
	  	return s;
	}
	private String AjBdCanal(){
		// Channel fields have fixed widths: name 32, password 8, nick 12 and nick password 8. A
		// longer value shifts every later field.
		String s=canalnombre;
		s=s.trim();   
	   	while (s.length()<32) s=s+"                                ".substring(0,32-s.length());
	   	return s;
	}
	private String AjBdClaveCanal(){
		String s=canalclave;
		s=s.trim();   
	   	while (s.length()<8) s=s+"                                ".substring(0,8-s.length());
	   	return s;
	}
	private String AjBdNickCanal(){
		String s=canalnickname;
		s=s.trim();   
	   	while (s.length()<12) s=s+"                                ".substring(0,12-s.length());
	   	return s;
	}
	private String AjBdClaveNickCanal(){
		String s=canalclavenick;
		s=s.trim();   
	   	while (s.length()<8) s=s+"                                ".substring(0,8-s.length());
	   	return s;
	}
	// extrae el siguiente campo de i caracteres (0 = hasta el final) y salta el separador
	private String Corta(String mensaje, int i){
	    	String res;
	    	// dpzm is the read cursor. Size 0, or a field running past the end, takes the rest of
	    	// the message and moves the cursor to the end.
	    	if (i==0 || dpzm+i > mensaje.length()){
	    		res=mensaje.substring(dpzm,mensaje.length());
	    		dpzm=mensaje.length();
	    	}else{
	    		res=mensaje.substring(dpzm,dpzm+i);
	    		// The cursor also skips the one-character separator. For "113:A", cutting 3 from 0
	    		// gives "113" and leaves dpzm at 4.
	    		dpzm=dpzm+i+1;
	    	 }
	    	 return res;
	   }
}

package alberto.interajedrez.misclases;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class MisClases extends Activity {
	private static final String FINTRANS="<<;";
	private static final String INITRANS=";>>#";
	private static final int L_CET=7;
	private static final int L_CETM1=8;
	private static final int L_CLAVE=8;
	private static final int L_CLAVEM1=9;
	private static final int L_CETM3=10;
	private static final int L_NCTM1=14;
	private static final int L_ALIASM1=13;
	private static final int L_ALIAS=12;
	private static final int L_NTAB=5;
	private static final int L_NTABM1=6;
	private static final int L_NCM3TM1=16;
	private static final int L_NCM3TM3=18;
	private static final int L_NCM3TM5=20;
	private static final int L_NGD=5;
	private static final int L_NALM1=21;
	private static final int L_CANAL=32;
	private static final int L_110=79;
	private static final int L_109=101;
	private static final int L_130=36;


	/**
	 * Reference screen size in pixels.
	 */
	private static final int altopantallastd=800;
	private static final int anchopantallastd=1280;
	private static final int ladomesastd=616;

	private static int anchopantalla;
	private static int altopantalla;
	private static int ladomesa;
	private static ViewGroup vista;
	public static int anchoherra;
	public static int dimmenuprincipal;
	public static int desmesax;
	public static int desmesay;
	private int[] posicionvista=new int [2];
	private int dpzm;
	private int anchoweb;
	private float zoom;
	private int ANCHO_FOTO=120;
	private int ALTO_FOTO=180;

	private String baseweb;
	public int ldcolor=13,lddesde=-1;
	public int ldhasta;
	public int[][] tableroinicial = new int[8][8];
	private PartidaPGN pgn = new PartidaPGN();
	private int regactual=-1;
	public boolean anotando=false;
	public boolean contramotor=false;
	public boolean iniciandovariantemanual=false;
	public int turnomotor,turnonotas,enroquesmotor,enroquesnotas,ccapmotor,ccapnotas;
	public int juegopzas,juegotabl;
	public int errnum;
	public String errmsg;

	private static MisClasesBDD gestordb;
	private static SQLiteDatabase db;
	private static Mesa mesa;
	public static ImageView imgvolante;
	// Herramientas
	private static ImageView herrainicio;
	private static ImageView herramarco;
	private static ImageView herraborraadornos;
	private static ImageView herramover;
	private static ImageView herrapuntero;
	private static ImageView herracolor;
	private static ImageView herraflecha;
	private static ImageView herrafondo;
	private static ImageView herrapieza;
	public int herramienta=0;
	public int herramientacolor=0;
	public int herramientapieza;


	// Checkboxes y radiobotones

	private CheckBox cfgsonido;
	private CheckBox cfganimamov;
	private CheckBox cfgcoordenadas;
	private CheckBox cfgmarcarultjug;
	public boolean animamov;
	public boolean marcarultmov;
	public boolean vercoordenadas;

	// listas y miniteclado
	private static Spinner listacanales;
	private static final int SONIDO_ERROR = 0;
	private static final int SONIDO_OK = 1;
	private static final int SONIDO_MOV = 2;
	private static final int SONIDO_ATENCION = 3;
	private static SoundPool mSoundPool;
	private static SparseIntArray mapasonidos;
	private static AudioManager mAudioManager;
	private static boolean sonidoactivo;

	private SeekBar cfgtamfuente;
	private SeekBar cfgvelocidad;
	private TextView cfgrotpiezas,cfgrottableros,cfgrcredenciales,cfgrotskype,
			cfgrotvelocidad,cfgrottamfuente,cfgrotidioma;

	private static String [] listausuarios=null;

	private  static ListView lvlistausuarios;
	private static ArrayAdapter<String> adusuarios;



	private static WebView wb;
	private TextView relojtxt;
	private static TextView conectados;
	private static CalendarView calendario;
	private static TextView notificaciones;
	private long relojini,trestante;
	private int estadoreloj;
	private HiloReloj reloj;
	private boolean finreloj=false;
	/**
	 * Clock allowance in seconds, compared against epoch seconds in HiloReloj.
	 */
	private long tpousuario=180L;


	private ArrayAdapter<String> adtableros;
	private ArrayAdapter<String> adpiezas;
	private static final String [] cfgtableros=new String [3];
	private static final String [] cfgtablerosidioma0={"Mahogany","Pine","Max"};
	private static final String [] cfgtablerosidioma1={"Caoba","Pino","Max"};
	private static final String [] cfgpiezas=new String [2];
	private static final String [] cfgpiezasidioma0={"Merida","Condal"};
	private static final String [] cfgpiezasidioma1={"Merida","Condal"};


	private static PopupWindow menuprincipal=null;   

	private static PopupWindow menupiezas=null;
	private static PopupWindow menucolor=null;

	private static PopupWindow configuracion=null;
	private ListView cfglistatableros;
	private ListView cfglistapiezas;
	// configuracion
	private EditText cfgadminclave,cfgadminnombre,cfgskype;

	private Button cfgok,cfgcreditos;



	private ArrayAdapter<String> adpaises;
	private final static String [] lista_paises=new String[2];
	private final static String [] lista_paises0={"English","Spanish"};
	private final static String [] lista_paises1={"Inglés","Español"};
	private Spinner cfgidioma;

	// Chats
	private static PopupWindow menucanales = null, menugrupos = null;
	private  TextView rnombrefichero,rcanalser,rcanalpto,rcanalcl,rcanalnb,rcanalnk,
		    rcanalclnk,rcanaldes;
	
	private EditText canalser,canalpto,canalnb,canalnk,canalclnk,canaldes,canalcl,nombrefichero,nombregrupo;
	private String canalnombre,canalclave,canalnickname,canalclavenick;
	private Button canalmenos,canalmas,canaledita,canallimpia,salvapartidaok;
	private SpinnerExtendido canalsel;
	private Button nuevogrupo,editagrupo;
	private static ListView listagrupos = null;
	private static ArrayAdapter<String> adaptadorlistagrupos;
	private int canalactual;
	private int nserviciosCanal;
	private int servicioactualCanal;
	/**
	 * Per-channel data is held in parallel arrays indexed the same way, with at most 64 entries.
	 */
	private String[] idenCanal=new String[64];
	private String[] servidorCanal=new String[64];
	private int[] puertoCanal=new int[64];
	private String[] nombreCanal=new String[64];
	private String[] claveCanal=new String[64];
	private String[] nickCanal=new String[64];
	private String[] claveusCanal=new String[64];
	private boolean canalescuchafin=false;
	private int tablactual=0;
	private String yoCanal="";
	private int partidaactual=-1;
	
	
	// Alumnos
	private static PopupWindow menualumnos = null;
	
	private Button alumnomenos,alumnomas,alumnoedita,alumnolimpia,alumnoaltanota,alumnoaltaserv,alumnobajaserv;
	private SpinnerExtendido alumnosel;
	private EditText alumnofechanota,alumnoclave,alumnoemail,alumnoskype,alumnonb,
	alumnousuario,alumnonuevanota;
	private ArrayAdapter<String> fuentealumnos,fuentenotas;
	private CheckBox alumnonestado,alumnoestadosel;
	private ImageView alumnofoto;
	private ListView alumnonotas;
	private Spinner alumnogrupo,alumnogruposel,alumnoidioma;
	private int nalumnos;
	private static int ultimoalumnovisto;
	private static List<String> nbalumnos=new ArrayList<String>();
	/**
	 * Codes run parallel to nbalumnos and hold at most 1024 entries.
	 */
	private static int []codalumnos=new int[1024];
	private static List<String> notasalumnos=new ArrayList<String>();
	private static int []codnotasalumnos=new int[1024];
	
	// Agenda
	private static PopupWindow menuagenda = null;
	private static List<String> citas=new ArrayList<String>();
	private static int []codcitas=new int[1024];
	private Button agendamas,agendalimpia;
	private RadioGroup agendaalcance;
	private RadioButton agendadia,agendatodas,agendaproximas;
	private CheckBox agendaalumnoestadosel;
	private EditText agendafecha,agendahora,agendaasunto;
	private Spinner agendaalumnogruposel;
	private SpinnerExtendido agendaalumnosel;
	private ArrayAdapter<String> fuentecitas;
	private ListView agendacitas;
	private TextView ralumnogrupo,ralumnoskype,ralumnoemail,ralumnonb,ralumnocredenciales,ralumnofechanota,
	ragendafecha,ragendahora,ralumnonestado,ralumnoidioma;
	private static String [] nbficheros,nbgrupos;
	private  static String [] nombre_canales,nombre_canalesus;
	private  static String []nbalumnogrupo,nbalumnogruposel;
	private  static int []codgrupos,codalumnogrupo,codalumnogruposel;
	private static ImageButton menu,
	brelojmenos,brelojmas,benviapartida,bsalvapartida,bleerpartida,bborrapartida,badelante,batras,
	bauto,bultimo,bprimero,bgira,bmensaje,conectarcanal;
	private static Button bconectarcanal;
	private static EditText escritura;

	
	
	private static PopupWindow menuficheros = null;
	private  static  ListView listaficheros=null;

	private static PopupWindow menusalvapartida = null;
	private static boolean cargandoelemento=false;
	private static ProgressDialog esperaINterna = null;
	private static AsyncTask<String,Object,Integer> tareaasincrona=null;
	public Socket conexion;
	private InputStream entradask;
	private PrintWriter salidask;
	private String host;
	private int puerto;
	private EscuchaIRC escucha;
	private EmiteIRC emite;
	public boolean conectado;
	private StringBuilder contenido425;
	private boolean primeravez;
	/**
	 * Exactly 32 spaces.
	 */
	private static final String b32="                                ";
	private int ncanalesus;
	private HorizontalScrollView scrollderecha;
	private static LinearLayout cursores;
	private static RelativeLayout cabeceraweb;
	private int frecavanaut;
	private boolean reproauto;
	private String skypeus,adminnombre,adminclave;
	/**
	 * Clock tick period in milliseconds, used as the HiloReloj sleep.
	 */
	private static final int frecreloj=1000;
	private static final int flagsfechas=131093;

	// Partida y HTML
	private boolean eseco=false;
	/**
	 * Parallel to figurinunicode by index, six pieces each.
	 */
	private final char[] figurinttf={'\u00a2','\u00a3','\u00a6','\u00a5','\u00a4','\u00a7'};
	private final String[] figurinunicode={"&#9819;","&#9818;","&#9820;","&#9821;","&#9822;","&#9823;"};
	/**
	 * Holds 24 entries.
	 */
	private String[] secfigjug=new String[24];
	private int cursorwebult=-1;
	private String htmltype="text/html; charset=windows-1252";
	private String htmllang="es";
	private String cursorwebjugcolfdo="#00ff00";
	private String cursorwebvarcolfdo="#ffcc90";
	private String ftehtml="Verdana";
	public int tiempopp=5;
	private int tamftehtml=12;
	public int vartamfuente=0;
	private int lzonumneg=1;
	private int lzonumcolor=6;
	private int lzojlpneg=1;
	private int lzojlpcolor=1;
	private int lzonumnegv=0;
	private int lzonumcolorv=2;
	private int lzojvarneg=0;
	private int lzojvarcolor=2;
	public int figenjug=2;
	public int tipodiag=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation 8 (reverse landscape) is kept if the device is already in it; every other
		// case is forced to landscape (0).
		if (Global.obtenerOrientacion(this)==8)
			setRequestedOrientation(8);
		else
			setRequestedOrientation(0);


		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ActionBar actionBar = getActionBar();
		if(actionBar != null)
		   actionBar.hide();

		// inicializa and creaVista run first because the lines after them use pgn and herramover.
		inicializa();
		creaVista();
		borraWB("");
		if (pgn!=null) {
			pgn.inicia();
		}
		// Tool 0 starts selected, so herramover gets the selected background to match.
		herramienta=0;
		herramover.setBackgroundResource(R.drawable.fondoherrasel);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Config is saved only once the language tables exist, so a pause before they load saves
		// nothing. onDestroy saves without this check.
		if (Idioma.msg!=null)
			salvaConfiguracion();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// salvaConfiguracion runs before cierra closes db.
		salvaConfiguracion();
		cierra();
		cierraTCP();
	}

	private void cierra() {
		if (db!=null)
			db.close();
		try {
			// Only an unfinished task is cancelled, and cancel(true) also interrupts its thread.
			if (tareaasincrona!=null && tareaasincrona.getStatus()!=AsyncTask.Status.FINISHED)
				tareaasincrona.cancel(true);
		}catch(Exception e){}

		
		// Each popup is closed in its own try so one failure does not stop the rest. The static
		// fields are nulled so a later instance does not reuse windows from this one.
		try {
			if (menuprincipal!=null && menuprincipal.isShowing())
				menuprincipal.dismiss();
			menuprincipal=null;
		}
		catch(Exception e){}
		try {
			if (menupiezas!=null && menupiezas.isShowing())
				menupiezas.dismiss();
			menupiezas=null;
		}
		catch(Exception e){}
		try {
			if (menucolor!=null && menucolor.isShowing())
				menucolor.dismiss();
			menucolor=null;
		}
		catch(Exception e){}
		try {
			if (menuficheros!=null && menuficheros.isShowing())
				menuficheros.dismiss();
			menuficheros=null;
		}
		catch(Exception e){}
		
		try {
			if (configuracion!=null && configuracion.isShowing())
				configuracion.dismiss();
			configuracion=null;
		}
		catch(Exception e){}
		
		
		
		
		try {
			if (menusalvapartida!=null && menusalvapartida.isShowing())
				menusalvapartida.dismiss();
			menusalvapartida=null;
		}
		catch(Exception e){}
		try {
			if (menucanales!=null && menucanales.isShowing())
				menucanales.dismiss();
			menucanales=null;
		}
		catch(Exception e){}
		try {
			if (menugrupos!=null && menugrupos.isShowing())
				menugrupos.dismiss();
			menugrupos=null;
		}
		catch(Exception e){}
		try {
			if (menualumnos!=null && menualumnos.isShowing())
				menualumnos.dismiss();
			menualumnos=null;
		}
		catch(Exception e){}
		
		
	}

	private class EmiteIRC extends Thread {
		String textoaenviar;
		Bundle enviomsg;
		Message me;

		// Trama: ;>>#<codigo>0:<datos><<; (sin datos, el codigo de 3 caracteres va seguido de :0:)
		EmiteIRC(String aenviar) {
			if (aenviar.length()==3) 
				textoaenviar=INITRANS+aenviar+":0:"+FINTRANS;
			else {
				// substring(0,4) keeps the separator after a 3-letter code, so data always starts
				// after "0:".
				textoaenviar=INITRANS+aenviar.substring(0,4)+"0:"+aenviar.substring(4)+FINTRANS;
			}
		}


		/**
		 * A new Bundle and Message are built per call because a sent Message must not be reused.
		 */
		private void proMen(String msg) {
			enviomsg = new Bundle();
			enviomsg.putString("texto", msg);        
			me = new Message();
			me.setData(enviomsg); 
			procesaMensaje.sendMessage(me);
		}  

		@Override
		public void run() {
			// Without a socket or connection the text is dropped silently; nothing is reported.
			if (conexion==null) return;
			if (!conexion.isConnected()) return;
			try {
				salidask.println(textoaenviar);
				salidask.flush();   
			}    
			catch(Exception ei) {
				// Send failures go through procesaMensaje so the text reaches the screen on the
				// main thread.
				proMen("Error enviando."+ei);
			}
		}
	}

	// HILO REFRESCADO
	private class HiloReloj extends Thread{
		Bundle enviomsg;
		Message me;
		@Override
		public void run() {
			while (!finreloj) {
				try{
					sleep(frecreloj);
					// Checked again after the sleep so a stop requested during the pause does not
					// post one more tick.
					if (finreloj) return;
				}
				catch (InterruptedException e) {					
					finReloj();
					return;
				}
				// Remaining seconds equal the allowance plus the start time minus now, all in
				// epoch seconds. For example, relojini=1000, tpousuario=180 and now=1100 give 80.
				// The value can go negative if a tick is late.
				trestante=tpousuario+relojini-new java.util.Date().getTime()/1000;  
				enviomsg = new Bundle();
				enviomsg.putLong("tiempo", trestante);  
				me=new Message();
				me.setData(enviomsg);
				actualizaReloj.sendMessage(me);
				// The zero or negative value is posted before finReloj, so the display still gets
				// its final red "00:00" update.
				if (trestante<1) finReloj();
			}
		}
		
	}
	/**
	 * The Handlers below are bound to the main looper so that the worker threads can post to them
	 * while every view change stays on the UI thread.
	 */
	private final Handler refrescaMesa = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			mesa.refrescamesa();
		}
	};	
	private final Handler actualizaReloj = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			long tiempo=msg.getData().getLong("tiempo");
			// Only positive values are formatted. Zero or below shows a fixed red "00:00", and the
			// red colour is not reset in this handler.
			if (tiempo>0)
				relojtxt.setText(fFecha(tiempo));
			else
			{
				relojtxt.setTextColor(Color.RED);
				relojtxt.setText("00:00");
			}

		}
	};
	private final Handler procesaMensaje = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			// Once canalescuchafin is set, status texts from the network threads are dropped
			// unread.
			if (canalescuchafin) return;
			Bundle bmsg=msg.getData();
			String dato=bmsg.getString("texto");
			// Messages are matched against the current language's Idioma.msg entries, so
			// Idioma.msg must be loaded and dato must be non-null here.
			if (dato.equals(Idioma.msg[Idioma.lengua][4])){
				animaScroll();
				conectarcanal.setImageResource(R.drawable.conectado);
				bconectarcanal.setText(Idioma.rot[Idioma.lengua][2]);
			}
			else if (dato.equals(Idioma.msg[Idioma.lengua][5])) {
				desconectado();
			}
			else {
				muestraMensaje(SONIDO_ERROR,Idioma.msg[Idioma.lengua][2],dato);
				boolean huboerror=false;
				// Texts starting with entries 19, 20 or 21 are shown like any other and also drop
				// the connection.
				if (dato.startsWith(Idioma.msg[Idioma.lengua][19])) huboerror=true;
				if (dato.startsWith(Idioma.msg[Idioma.lengua][20])) huboerror=true;
				if (dato.startsWith(Idioma.msg[Idioma.lengua][21])) huboerror=true;
				if (huboerror) desconectado();
			}
		}
	};

	private final Handler procesaRecibido= new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			Bundle bmsg=msg.getData();
			String dato=bmsg.getString("texto");
			separaLineas(dato);
		}
	};

	private final Handler mueveAutomatico = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			// regactual starts at -1, so it must point at a valid record before this message is
			// posted, or the array index fails.
			situaMV(pgn.movpos[regactual][pgn.varact[regactual]]);
		}
	};

	private final Handler finAutomatico = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			bauto.setImageResource(R.drawable.selpartida_automatico);
			habilita(true);
		}
	};

}

/*
 * Runs a single landscape Android activity that manages chess lessons: a board view (Mesa) that
 * replays PGN games shown in a WebView, a TCP channel that keeps several clients' boards in step,
 * local SQLite records of groups, students, notes and classes, and student accounts on a JDBC
 * server. Board edits go through the PCaPC methods, which send a framed text message when
 * connected and otherwise pass the same frame straight to the matching mensajeNNN handler. That
 * way offline and online edits share one code path. Socket, clock and autoplay threads reach the
 * UI through main-looper Handlers or runOnUiThread. inicializa must run before creaVista, and
 * every size is set only after the first layout pass.
 */
package alberto.interajedrez.misclases;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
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
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;


/**
 * Keeps nearly all state in fields. Many views and popups are static, so they outlive a single
 * instance of the activity. cierra dismisses and nulls every popup, and closes the database, when
 * the activity is destroyed. Methods whose names start with bot take a View and react to a button.
 * Methods ending in PCaPC emit board messages, and the mensajeNNN methods apply them. The socket,
 * clock and autoplay threads post their results to the Handler fields below, so views are only
 * touched on the main thread.
 */
public class MisClases extends Activity {
	/**
	 * Every channel message is framed as ";>>#" + three-digit code + ":0:" + fields + "<<;".
	 * completaMensaje and EmiteIRC build that frame. separaLineas splits received text on it, and
	 * the reader thread waits for the closing "<<;" before passing a block on.
	 */
	private static final String FINTRANS="<<;";
	private static final String INITRANS=";>>#";
	/**
	 * Field widths and minimum frame lengths used by the parsers. Each mensajeNNN handler compares
	 * the frame length with one of these before reading any field. L_CETM3 (10) is where reading
	 * starts: after ";>>#", the three-digit code and ":0:", which take 4+3+3 characters. L_NTAB
	 * (5), L_ALIAS (12), L_CLAVE (8) and L_CANAL (32) are the padded widths that AjBdT and the
	 * AjBd helpers give to the table, alias, key and channel fields.
	 */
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
	 * Reference sizes for a 1280 x 800 layout and its 616-pixel board. The board is scaled by
	 * ladomesa/ladomesastd, so a 1104-pixel board side gives a factor of about 1.79 for the pieces
	 * and board images.
	 */
	private static final int altopantallastd=800;
	private static final int anchopantallastd=1280;
	private static final int ladomesastd=616;

	/**
	 * Measured from the main view in escalaDisposicion after the first layout. factorEscalaVista
	 * and every popup position read them, so they are zero if used before that layout pass.
	 */
	private static int anchopantalla;
	private static int altopantalla;
	private static int ladomesa;
	private static ViewGroup vista;
	/**
	 * Public so other classes can read the tool strip width and top bar size. escalaDisposicion
	 * sets desmesax to the tool strip width and desmesay to the top bar's button side, which are
	 * the offsets of the board inside the window.
	 */
	public static int anchoherra;
	public static int dimmenuprincipal;
	public static int desmesax;
	public static int desmesay;
	/**
	 * Screen position of the main view, filled by getLocationOnScreen. Popups add posicionvista[1]
	 * to their y offset, because showAtLocation measures from the screen, not from the view.
	 */
	private int[] posicionvista=new int [2];
	/**
	 * Read cursor into the frame currently being parsed. Corta and every mensajeNNN handler share
	 * it. Each handler sets it to L_CETM3 before its first Corta, so the order of Corta calls in a
	 * handler must match the field order of the frame.
	 */
	private int dpzm;
	/**
	 * Width of the right-hand panel's content. escalaDisposicion sets it to the panel width minus
	 * 10 dp. animaScroll scrolls to this offset, and the touch listener and mensaje003 compare the
	 * scroll position against fractions of it.
	 */
	private int anchoweb;
	/**
	 * Document zoom for the game page, derived from vartamfuente by ZoomDocumento and pushed into
	 * the page by PonTamFuente.
	 */
	private float zoom;
	/**
	 * Photo box size at design scale. The student popup scales it for display, and leeFoto also
	 * uses it to choose how much to subsample large images when decoding.
	 */
	private int ANCHO_FOTO=120;
	private int ALTO_FOTO=180;

	private String baseweb;
	/**
	 * lddesde and ldhasta hold the squares of the last move received when marcarultmov is on. -1
	 * in lddesde means no mark. Board reloads, piece placements and removals reset it to -1.
	 */
	public int ldcolor=13,lddesde=-1;
	public int ldhasta;
	/**
	 * Start position of the loaded game, indexed [column][row]. Positive codes are white and
	 * negative codes black: 1 pawn, 2 knight, 3 bishop, 5 rook, 6 queen, 8 king, and 0 an empty
	 * square. These are the same codes posicionInicialClasica writes.
	 */
	public int[][] tableroinicial = new int[8][8];
	private PartidaPGN pgn = new PartidaPGN();
	/**
	 * Move record currently shown. 0 is the start position and -1 means no game is loaded. It
	 * indexes pgn.movant, movpos and varact, so it must be valid before any navigation reads those
	 * arrays.
	 */
	private int regactual=-1;
	public boolean anotando=false;
	public boolean contramotor=false;
	public boolean iniciandovariantemanual=false;
	public int turnomotor,turnonotas,enroquesmotor,enroquesnotas,ccapmotor,ccapnotas;
	public int juegopzas,juegotabl;
	public int errnum;
	public String errmsg;

	/**
	 * One helper and one open database for the whole activity. abreBDD opens it and cierra closes
	 * it. The code reads and writes the tables Grupos, Alumnos, Notas and Clases.
	 */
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
	/**
	 * Active board tool set by the tool strip: 0 move, 1 place herramientapieza, 2 erase a piece,
	 * 3 frame, 4 arrow, 6 pointer, 7 background fill. herramientacolor is 0 blue, 1 red or 2
	 * green. That number is what the mark, fill and arrow messages carry.
	 */
	public int herramienta=0;
	public int herramientacolor=0;
	public int herramientapieza;


	// Checkboxes y radiobotones

	private CheckBox cfgsonido;
	private CheckBox cfganimamov;
	private CheckBox cfgcoordenadas;
	private CheckBox cfgmarcarultjug;
	/**
	 * Display options loaded by leeConfiguracion, changed by the settings check boxes and saved by
	 * salvaConfiguracion. animamov is also passed on as the animation flag of every move replay.
	 */
	public boolean animamov;
	public boolean marcarultmov;
	public boolean vercoordenadas;

	// listas y miniteclado
	private static Spinner listacanales;
	/**
	 * Keys into mapasonidos. suena(SONIDO_x) plays the sound loaded under that key in
	 * iniciaSonidos.
	 */
	private static final int SONIDO_ERROR = 0;
	private static final int SONIDO_OK = 1;
	private static final int SONIDO_MOV = 2;
	private static final int SONIDO_ATENCION = 3;
	/**
	 * Static so that suena can be static. The pool holds a single stream, so a new sound replaces
	 * one still playing.
	 */
	private static SoundPool mSoundPool;
	private static SparseIntArray mapasonidos;
	private static AudioManager mAudioManager;
	private static boolean sonidoactivo;

	private SeekBar cfgtamfuente;
	private SeekBar cfgvelocidad;
	private TextView cfgrotpiezas,cfgrottableros,cfgrcredenciales,cfgrotskype,
			cfgrotvelocidad,cfgrottamfuente,cfgrotidioma;

	/**
	 * Names shown in the connected users list. While disconnected it holds one placeholder entry.
	 * Messages 903 and 904 grow or shrink it by exactly one, and 908 replaces it.
	 */
	private static String [] listausuarios=null;

	private  static ListView lvlistausuarios;
	private static ArrayAdapter<String> adusuarios;



	private static WebView wb;
	private TextView relojtxt;
	private static TextView conectados;
	private static CalendarView calendario;
	private static TextView notificaciones;
	/**
	 * relojini is the clock's start time in whole seconds since the epoch. trestante is the
	 * remaining seconds, written by HiloReloj and by the clock buttons and read on the UI thread.
	 */
	private long relojini,trestante;
	/**
	 * 0 while the clock is stopped and 1 while it runs. The plus and minus buttons use it to
	 * decide whether to recompute the time from relojini.
	 */
	private int estadoreloj;
	private HiloReloj reloj;
	/**
	 * Stop flag polled by HiloReloj after each one-second sleep.
	 */
	private boolean finreloj=false;
	/**
	 * Clock budget in seconds. 180 shows as 03:00, and each plus or minus button press adds or
	 * takes away 10.
	 */
	private long tpousuario=180L;


	/**
	 * Adapters over the shared arrays below. cambioIdiomaCfg rewrites the arrays in place and
	 * notifies these adapters, so the lists show the new language without being rebuilt.
	 */
	private ArrayAdapter<String> adtableros;
	private ArrayAdapter<String> adpiezas;
	/**
	 * Position in the board list is the board set number juegotabl that Mesa loads and the
	 * settings store. Position in the piece list is juegopzas.
	 */
	private static final String [] cfgtableros=new String [3];
	private static final String [] cfgtablerosidioma0={"Mahogany","Pine","Max"};
	private static final String [] cfgtablerosidioma1={"Caoba","Pino","Max"};
	private static final String [] cfgpiezas=new String [2];
	private static final String [] cfgpiezasidioma0={"Merida","Condal"};
	private static final String [] cfgpiezasidioma1={"Merida","Condal"};


	/**
	 * Popups are static and created again on each opening. cierra dismisses any that is still
	 * showing.
	 */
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
	/**
	 * Position in this list is the language number Idioma.lengua. The labels in each copy put
	 * English at 0 and Spanish at 1.
	 */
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
	/**
	 * Table number the server assigned in message 996. User list messages for another table are
	 * only reported in the notifications and do not change the list.
	 */
	private int canalactual;
	/**
	 * Number of channel slots in use. Slot 0 is the app's own channel and user profiles fill slots
	 * 1 and up, so the channel popup works with ncanalesus = nserviciosCanal - 1 and maps selector
	 * position i to slot i + 1.
	 */
	private int nserviciosCanal;
	private int servicioactualCanal;
	/**
	 * Parallel arrays, one entry per channel slot. leeConfiguracion and salvaConfiguracion move
	 * them to and from preferences under keys that end in the slot number written in octal.
	 */
	private String[] idenCanal=new String[Global.MAX_CANALES];
	private String[] servidorCanal=new String[Global.MAX_CANALES];
	private int[] puertoCanal=new int[Global.MAX_CANALES];
	private String[] nombreCanal=new String[Global.MAX_CANALES];
	private String[] claveCanal=new String[Global.MAX_CANALES];
	private String[] nickCanal=new String[Global.MAX_CANALES];
	private String[] claveusCanal=new String[Global.MAX_CANALES];
	/**
	 * Set by cierraTCP so that procesaMensaje drops the status texts the reader thread sends after
	 * a deliberate close, and the controls are not reset twice.
	 */
	private boolean canalescuchafin=false;
	/**
	 * Table number written into every outgoing board frame by AjBdT. Incoming board frames are
	 * applied only when their table field equals it.
	 */
	private int tablactual=0;
	/**
	 * Our alias as confirmed by the server in message 996. EnviaPrivado puts it into every chat
	 * frame.
	 */
	private String yoCanal="";
	/**
	 * -1 while no game page is shown and 1 after visualizaPartida succeeds. Sending the game,
	 * deleting it and sending the move pointer all require a game.
	 */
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
	/**
	 * Student position remembered before the photo picker opens, because the result arrives later
	 * in onActivityResult and the spinner may have changed by then.
	 */
	private static int ultimoalumnovisto;
	/**
	 * Student names in the order the query returns them. Position i matches codalumnos[i], the row
	 * id, and both student spinners use this list through fuentealumnos.
	 */
	private static List<String> nbalumnos=new ArrayList<String>();
	/**
	 * Codes run parallel to nbalumnos; conSitio makes room past the first 1024 entries.
	 */
	private static int []codalumnos=new int[1024];
	/**
	 * Note lines for the selected student. codnotasalumnos[i] is the row id of line i, so
	 * deletions must shift both together.
	 */
	private static List<String> notasalumnos=new ArrayList<String>();
	private static int []codnotasalumnos=new int[1024];
	
	// Agenda
	private static PopupWindow menuagenda = null;
	/**
	 * Class lines for the agenda list. codcitas[i] holds the Clases row id of line i.
	 */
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
	/**
	 * nbficheros lists the game files, with a placeholder entry when there are none. nbgrupos and
	 * codgrupos list groups in name order at matching positions.
	 */
	private static String [] nbficheros,nbgrupos;
	private  static String [] nombre_canales,nombre_canalesus;
	/**
	 * The grupo arrays list the real groups. The gruposel arrays add an 'all' entry at position 0
	 * with code -1, which leeAlumnos reads as 'no group filter'.
	 */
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
	/**
	 * True while a game page is loading. paginaHTMLCargada clears it. Navigation buttons, move
	 * links and the board flip do nothing while it is set, so a half-loaded page is never driven.
	 */
	private static boolean cargandoelemento=false;
	private ProgressDialog esperaInterna = null;
	/**
	 * Last background task started for the server accounts. cierra cancels it if it has not
	 * finished.
	 */
	private static AsyncTask<String,Object,Integer> tareaasincrona=null;
	/**
	 * Socket shared by the reader thread, which creates it, and by the writer threads and
	 * cierraTCP, which use and close it.
	 */
	public Socket conexion;
	private InputStream entradask;
	private PrintWriter salidask;
	private String host;
	private int puerto;
	/**
	 * escucha is the reader thread. emite is the most recent writer thread, which cierraTCP joins
	 * so that the closing 999 is sent before the socket closes.
	 */
	private EscuchaIRC escucha;
	private EmiteIRC emite;
	/**
	 * Set by the reader thread once the socket connects. The reader clears it when its loop ends,
	 * and cierraTCP clears it on a deliberate close. Every PCaPC method checks it, together with
	 * conexion, to choose between sending a message and handling the frame locally.
	 */
	public boolean conectado;
	/**
	 * Game text gathered across several frames: message 425 starts it, 426 appends to it, and 427
	 * appends the last part and shows the game.
	 */
	private StringBuilder contenido425;
	private boolean primeravez;
	/**
	 * Thirty-two spaces used to pad fields on the right. The widths padded here are at most 32
	 * (L_CANAL), the length of this string.
	 */
	private static final String b32="                                ";
	private int ncanalesus;
	private HorizontalScrollView scrollderecha;
	private static LinearLayout cursores;
	private static RelativeLayout cabeceraweb;
	/**
	 * Pause in milliseconds between autoplay moves, equal to 1000 + (tiempopp - 5) * 150. tiempopp
	 * 5 gives 1000 ms, 10 gives 1750 ms and 0 gives 250 ms.
	 */
	private int frecavanaut;
	private boolean reproauto;
	private String skypeus,adminnombre,adminclave;
	private static final int frecreloj=1000;
	private static final int flagsfechas=131093;

	// Partida y HTML
	private boolean eseco=false;
	/**
	 * Font characters for king, queen, rook, bishop, knight and pawn, in the index order that
	 * reemplazaLetraPorFigurinTTF uses.
	 */
	private final char[] figurinttf={'\u00a2','\u00a3','\u00a6','\u00a5','\u00a4','\u00a7'};
	private final String[] figurinunicode={"&#9819;","&#9818;","&#9820;","&#9821;","&#9822;","&#9823;"};
	/**
	 * Twenty-four spans built in inicializa: four span formats from EtqHTML times six figures.
	 * Entry k*6+i uses format k with figure i.
	 */
	private String[] secfigjug=new String[24];
	/**
	 * Move record whose page element J<n> is highlighted, or -1 when none is. quitaCursorWeb
	 * clears exactly this element.
	 */
	private int cursorwebult=-1;
	private String htmltype="text/html; charset=windows-1252";
	private String htmllang="es";
	private String cursorwebjugcolfdo="#00ff00";
	private String cursorwebvarcolfdo="#ffcc90";
	private String ftehtml="Verdana";
	/**
	 * Animation speed from 0 to 10. The speed bar shows 10 - tiempopp, calculaTiempoDesplazamiento
	 * multiplies the pixel distance by tiempopp/2, and frecavanaut is derived from it.
	 */
	public int tiempopp=5;
	private int tamftehtml=12;
	public int vartamfuente=0;
	/**
	 * Color numbers for ponColor and bold flags used in the generated CSS, for move numbers,
	 * main-line moves and variation moves. Each color is turned into six hex digits by cadHex.
	 */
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

		// 8 and 0 are the platform's reverse-landscape and landscape orientation values. The saved
		// orientation keeps reverse landscape, and any other orientation is forced to landscape.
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

		// inicializa must come first: it loads the language tables whose labels creaVista sets,
		// and it opens the database. The board itself is built later by escalaDisposicion, once
		// the layout is measured.
		inicializa();
		creaVista();
		// Clears the page and sets partidaactual to -1, so a new activity starts with no game.
		borraWB("");
		if (pgn!=null) {
			pgn.inicia();
		}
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
		// Saves the settings on every pause, but only once the message tables are loaded, since
		// the saved values are meaningless before inicializa has run.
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
		// Saves the settings, closes the database and popups, then closes the channel. cierraTCP
		// still needs the views and the language tables, which are intact at this point.
		salvaConfiguracion();
		cierra();
		cierraTCP();
	}

	private void cierra() {
		if (db!=null)
			db.close();
		// A background account task still running is cancelled. The exception is swallowed, so
		// cleanup continues with the popups whatever happens here.
		try {
			if (tareaasincrona!=null && tareaasincrona.getStatus()!=AsyncTask.Status.FINISHED)
				tareaasincrona.cancel(true);
		}catch(Exception e){}

		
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

	/**
	 * Sends one framed message on its own thread, so the socket write never runs on the UI thread.
	 * enviaTCP starts a new instance for every message, and write errors come back to
	 * procesaMensaje as a status text.
	 */
	private class EmiteIRC extends Thread {
		String textoaenviar;
		Bundle enviomsg;
		Message me;

		// Trama: ;>>#<codigo>0:<datos><<; (sin datos, el codigo de 3 caracteres va seguido de :0:)
		EmiteIRC(String aenviar) {
			// Example: "131:0    " (code and table 0 padded to 5) becomes ";>>#131:0:0    <<;". A
			// bare code such as "999" becomes ";>>#999:0:<<;". Any other text must have its colon
			// at index 3.
			if (aenviar.length()==3) 
				textoaenviar=INITRANS+aenviar+":0:"+FINTRANS;
			else {
				textoaenviar=INITRANS+aenviar.substring(0,4)+"0:"+aenviar.substring(4)+FINTRANS;
			}
		}


		/**
		 * Posts a status text to procesaMensaje on the main thread, where it is shown in a dialog.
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
			// When the socket is missing or not connected, the message is dropped silently.
			// enviaTCP has already checked conectado, but the link can drop between that check and
			// this thread running.
			if (conexion==null) return;
			if (!conexion.isConnected()) return;
			try {
				// salidask is the writer built by the reader thread with windows-1252 encoding.
				// println ends the frame with a line separator, and the reader on the other side
				// strips trailing CR and LF.
				salidask.println(textoaenviar);
				salidask.flush();   
			}    
			catch(Exception ei) {
				proMen("Error enviando."+ei);
			}
		}
	}


    /* ************************************************************************
    * *********************** IMPLEMENTACIÓN MÉTODOS **************************
    * ************************************************************************/


    /** Hilo que actualiza cada segundo el tiempo restante del reloj */
    private class HiloReloj extends Thread {
        Message me;
        Bundle enviomsg;

        @Override
        public void run() {
            // Recomputes the remaining time from the wall clock on each pass instead of counting
            // ticks, so a late wake-up does not add drift. An update is posted each second, and
            // the clock stops itself once the time runs out.
            while (!finreloj) {
                try {
                    // The stop flag is checked right after the sleep, so a stop takes effect
                    // within a second and sends no further update; a thread that a later start
                    // has replaced ends there too.
                    Thread.sleep(frecreloj); // cada segundo mira si ha de terminar
                    if (finreloj || reloj != this) return;
                } catch (InterruptedException e) {
                    // An interrupt is treated like running out of time: the clock is stopped on
                    // the UI thread with the red text and the attention sound.
                    finReloj();
                    return;
                }
                // Example: a 180-second budget started at relojini leaves 180 + relojini - now =
                // 150 after 30 seconds, which shows as 02:30.
                trestante = tpousuario + relojini - (new java.util.Date().getTime()/1000);
                enviomsg = new Bundle();
                enviomsg.putLong("tiempo", trestante);
                me = new Message();
                me.setData(enviomsg);
                actualizaReloj.sendMessage(me);
                if (trestante < 1) finReloj();   // al agotarse el tiempo se detiene el reloj
            }
        }
    }
	/**
	 * Lets code off the main thread ask for a board redraw by sending an empty message.
	 * escenaInicial uses it because it can run from link callbacks.
	 */
	private final Handler refrescaMesa = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			mesa.refrescamesa();
		}
	};	
	/**
	 * Shows the remaining seconds posted by HiloReloj. Zero or less turns the text red and shows
	 * 00:00 instead of a negative time.
	 */
	private final Handler actualizaReloj = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			long tiempo=msg.getData().getLong("tiempo");
			if (tiempo>0)
				relojtxt.setText(fFecha(tiempo));
			else
			{
				relojtxt.setTextColor(Color.RED);
				relojtxt.setText("00:00");
			}

		}
	};
	/**
	 * Receives status texts from the socket threads. The connected and disconnected texts are
	 * message entries 4 and 5 and are matched exactly. Any other text is shown in a dialog. Texts
	 * that start with the connection error prefixes, entries 19, 20 and 21, also reset the connect
	 * controls.
	 */
	private final Handler procesaMensaje = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			// After cierraTCP sets canalescuchafin, the reader's late status texts are ignored
			// here, because the controls have already been reset.
			if (canalescuchafin) return;
			Bundle bmsg=msg.getData();
			String dato=bmsg.getString("texto");
			if (dato.equals(Idioma.msg[Idioma.lengua][4])){
				animaScroll();
				conectarcanal.setImageResource(R.drawable.conectado);
				bconectarcanal.setText(Idioma.rot[Idioma.lengua][2]);
			}
			else if (dato.equals(Idioma.msg[Idioma.lengua][5])) {
				desconectado();
			}
			else {
				muestraMensaje(0,Idioma.msg[Idioma.lengua][2],dato);
				boolean huboerror=false;
				if (dato.startsWith(Idioma.msg[Idioma.lengua][19])) huboerror=true;
				if (dato.startsWith(Idioma.msg[Idioma.lengua][20])) huboerror=true;
				if (dato.startsWith(Idioma.msg[Idioma.lengua][21])) huboerror=true;
				if (huboerror) desconectado();
			}
		}
	};

	/**
	 * Receives each block of text the reader thread has collected, which ends in "<<;", and splits
	 * it into frames on the main thread, where the handlers may touch views.
	 */
	private final Handler procesaRecibido= new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			Bundle bmsg=msg.getData();
			String dato=bmsg.getString("texto");
			separaLineas(dato);
		}
	};

	/**
	 * Posted by HiloAuto once per step. It advances to the next record along the variation chosen
	 * in varact for the current record.
	 */
	private final Handler mueveAutomatico = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			situaMV(pgn.movpos[regactual][pgn.varact[regactual]]);
		}
	};

	/**
	 * Posted once when autoplay ends, by reaching the end of the line or by being stopped. It
	 * restores the play icon and re-enables the controls that botAuto disabled.
	 */
	private final Handler finAutomatico = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg){
			bauto.setImageResource(R.drawable.selpartida_automatico);
			habilita(true);
		}
	};

	/**
	 * Loads the interface and message tables from raw resources and prints any result other than
	 * -1 as an error. It then reads the preferences and picks a language from the device locale
	 * when none is saved. It builds the sounds and the figure spans, stores a default channel in
	 * slot 0 on first run, and opens the database last.
	 */
	private void inicializa(){
		int n;
		n=Idioma.LeeIdiomas(getResources().openRawResource(R.raw.idioma_interfaz),0);
		if (n!=-1) System.out.println("x-x Error leyendo r\u00f3tulos "+n);
		n=Idioma.LeeIdiomas(getResources().openRawResource(R.raw.idioma_mensajes), 1);
		if (n!=-1) System.out.println("x-x Error leyendo mensajes "+n);
		leeConfiguracion();
		// First run is detected by the absence of a saved language, which leeConfiguracion reads
		// as -1.
		primeravez = Idioma.lengua == -1;
		if (Idioma.lengua == -1){
			// The three-letter locale code "spa" selects Spanish (1). Every other locale gets
			// English (0).
			if(Locale.getDefault().getISO3Language().toLowerCase(Locale.US).equals("spa")) Idioma.lengua = 1;
			else Idioma.lengua = 0;
		}

		// terminar de construir textos
		iniciaSonidos();
		// For each of the six figures, fills the same index in each block of six: i, i+6, i+12 and
		// i+18 use the four span formats in turn.
		for (int i = 0; i < 6; i++) {
			secfigjug[i] = String.format(EtqHTML.SPANfgjug, figurinttf[i]);
			secfigjug[i+6] = String.format(EtqHTML.SPANfgjugs, figurinttf[i]);
			secfigjug[i+12] = String.format(EtqHTML.SPANfgjugn, figurinttf[i]);
			secfigjug[i+18] = String.format(EtqHTML.SPANfgjugi, figurinttf[i]);
		}
		// On first run slot 0 receives a default channel profile and the settings are saved at
		// once, so later starts read slot 0 from preferences like any other slot.
		if (primeravez) {
			nserviciosCanal = 0;
			idenCanal[nserviciosCanal] = Idioma.msg[Idioma.lengua][26];
			servidorCanal[nserviciosCanal] = "www.canal.example";
			puertoCanal[nserviciosCanal] = 5020;
			nombreCanal[nserviciosCanal] = "General";
			claveCanal[nserviciosCanal] = "invitado";
			nickCanal[nserviciosCanal] = "Visita";
			claveusCanal[nserviciosCanal] = "invitado";
			nserviciosCanal++;
			servicioactualCanal = 0;
			salvaConfiguracion();
		}
		abreBDD();
	}

	/**
	 * Closes any previous helper before opening a new one. The database is named DBAlumnos at
	 * version 1 and stays open and writable for the whole activity.
	 */
	private void abreBDD(){
		if (gestordb!=null) gestordb.close();
		gestordb = new MisClasesBDD(this,"DBAlumnos",null,
				1);
		db = gestordb.getWritableDatabase();
	}

	/**
	 * Reads every setting with a default for first run. The per-slot channel keys end in the slot
	 * number written in octal, so slot 8 is read from "nombreCanal10". salvaConfiguracion builds
	 * the same keys, so both must change together.
	 */
	private void leeConfiguracion() {
		SharedPreferences cfg = getSharedPreferences("Configuracion", MODE_PRIVATE);
		Idioma.lengua = cfg.getInt("Lengua",-1);
		skypeus = cfg.getString("Skype","");
		adminnombre = cfg.getString("AdminNombre","");
		adminclave = cfg.getString("AdminClave","");
		juegotabl = cfg.getInt("juegoTablero",2);
		juegopzas = cfg.getInt("juegoPiezas",0);
		animamov = cfg.getBoolean("animaMov", true);
		tiempopp = cfg.getInt("VelAnimacion", 5);
		// Derived at load time so that the autoplay pause matches the saved speed before the
		// settings popup is ever opened.
		frecavanaut = 1000 + ((tiempopp-5)*150);
		vercoordenadas = cfg.getBoolean("verCoordenadas", false);
		marcarultmov = cfg.getBoolean("MarcarUltMov", true);
		sonidoactivo = cfg.getBoolean("sonidoActivo", true);
		vartamfuente = cfg.getInt("varTamFuente", 0);
		// Needs vartamfuente, read just above, to be set first.
		zoom = ZoomDocumento();
		nserviciosCanal = cfg.getInt("numeroCanales",0);
		for (int i = 0; i < nserviciosCanal; i++){
			String si = Integer.toOctalString(i);
			nombreCanal[i] = cfg.getString("nombreCanal"+si,"");
			idenCanal[i] = cfg.getString("idenCanal"+si,"");
			servidorCanal[i] = cfg.getString("servidorCanal"+si,"");
			puertoCanal[i] = cfg.getInt("puertoCanal"+si, 0);
			claveCanal[i] = cfg.getString("claveCanal"+si,"");
			nickCanal[i] = cfg.getString("nickCanal"+si,"");
			claveusCanal[i] = cfg.getString("claveusCanal"+si,"");
		}
		servicioactualCanal = cfg.getInt("servicioactualCanal",0);
		// A saved channel index beyond the last slot falls back to 0, the app's own channel.
		if (servicioactualCanal > nserviciosCanal-1) servicioactualCanal = 0;
	}

	/**
	 * Writes the same keys that leeConfiguracion reads. commit writes synchronously, so values
	 * reach storage even when called from onDestroy. Keys of slots past nserviciosCanal are left
	 * in place, but the stored count keeps them from being read back.
	 */
	public void salvaConfiguracion(){
		SharedPreferences cfg = getSharedPreferences("Configuracion", MODE_PRIVATE);
		SharedPreferences.Editor editor = cfg.edit();

		editor.putInt("Lengua",Idioma.lengua);
		editor.putString("Skype", skypeus);
		editor.putString("AdminNombre", adminnombre);
		editor.putString("AdminClave", adminclave);
		editor.putInt("juegoTablero", juegotabl);
		editor.putInt("juegoPiezas", juegopzas);
		editor.putBoolean("animaMov", animamov);
		editor.putInt("VelAnimacion", tiempopp);
		editor.putBoolean("verCoordenadas", vercoordenadas);
		editor.putBoolean("MarcarUltMov", marcarultmov);
		editor.putBoolean("sonidoActivo", sonidoactivo);
		editor.putInt("varTamFuente", vartamfuente);
		editor.putInt("servicioactualCanal", servicioactualCanal);
		editor.putInt("numeroCanales",nserviciosCanal);
		for (int i = 0; i < nserviciosCanal; i++){
			String si = Integer.toOctalString(i);
			editor.putString("nombreCanal"+si, nombreCanal[i]);
			editor.putString("idenCanal"+si, idenCanal[i]);
			editor.putString("servidorCanal"+si, servidorCanal[i]);
			editor.putInt("puertoCanal"+si, puertoCanal[i]);
			editor.putString("claveCanal"+si, claveCanal[i]);
			editor.putString("nickCanal"+si, nickCanal[i]);
			editor.putString("claveusCanal"+si, claveusCanal[i]);
		}
		editor.commit();
	}

	/**
	 * Returns the scale for a popup designed in dp: the screen density, reduced when the scaled
	 * size plus margins does not fit the measured view. With density 2, a 436 x 76 menu with
	 * 4-unit margins needs 888 pixels across; on an 800-pixel-wide view the factor becomes 2 x
	 * 800/888, about 1.80. The int parameters are scaled in place and truncated.
	 */
	private float factorEscalaVista(int ancho, int alto, int mizq, int mdcha, int msup, int minf) {
		float factor = getResources().getDisplayMetrics().density;
		ancho *= factor;
		alto *= factor;
		mizq *= factor;
		mdcha *= factor;
		msup *= factor;
		minf *= factor;
		// When both directions overflow, the smaller ratio wins so the popup fits both ways.
		// Otherwise only the overflowing direction shrinks it.
		if (mizq + ancho + mdcha > anchopantalla || msup + alto + minf > altopantalla) {
			float factx = (float)anchopantalla / (mizq + ancho + mdcha);
			float facty = (float)altopantalla / (msup + alto + minf);
			if (mizq + ancho + mdcha > anchopantalla && msup + alto + minf > altopantalla)
				factor *= Math.min(factx,facty);
			else if (mizq + ancho + mdcha > anchopantalla)
				factor *= factx;
			else
				factor *= facty;
		}
		return factor;
	}

	/**
	 * Inflates the main layout and looks up every persistent view. It sets up the WebView with
	 * zoom, JavaScript, a JavaScript bridge named MisClases and miClienteWeb for link handling,
	 * and wires the chat input. No sizes are set here: a one-shot layout listener calls
	 * escalaDisposicion once the main view has real dimensions.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void creaVista() {

		setContentView(R.layout.principal);
		vista = (ViewGroup)findViewById(R.id.vistaprincipal);

		menu = (ImageButton)findViewById(R.id.menu);

		listacanales = (Spinner)findViewById(R.id.listacanales);
		listacanales.setPrompt(Idioma.rot[Idioma.lengua][16]);

		conectados = (TextView)findViewById(R.id.conectados);

		bconectarcanal = (Button)findViewById(R.id.bconectarcanal);
		bconectarcanal.setText(Idioma.rot[Idioma.lengua][1]);

		conectarcanal = (ImageButton)findViewById(R.id.conectarcanal);
		conectarcanal.setImageResource(R.drawable.desconectado);

		brelojmenos = (ImageButton)findViewById(R.id.brelojmenos);

		relojtxt = (TextView)findViewById(R.id.relojtxt);

		brelojmas = (ImageButton)findViewById(R.id.brelojmas);

		herrainicio = (ImageView)findViewById(R.id.herra_inicial);
		herrapieza = (ImageView)findViewById(R.id.herra_pieza);
		herracolor = (ImageView)findViewById(R.id.herra_color);
		herraborraadornos = (ImageView)findViewById(R.id.herra_borraadornos);
		herraflecha = (ImageView)findViewById(R.id.herra_flecha);
		herrafondo = (ImageView)findViewById(R.id.herra_fondo);
		herramarco = (ImageView)findViewById(R.id.herra_marco);
		herrapuntero = (ImageView)findViewById(R.id.herra_puntero);
		herramover = (ImageView)findViewById(R.id.herra_mover);

		mesa = (Mesa)findViewById(R.id.mesa);
		imgvolante = (ImageView)findViewById(R.id.imgvolante);

		cabeceraweb = (RelativeLayout)findViewById(R.id.cabeceraweb);

		bborrapartida = (ImageButton)findViewById(R.id.bborrapartida);
		bmensaje = (ImageButton)findViewById(R.id.bmensaje);
		benviapartida = (ImageButton)findViewById(R.id.benviapartida);
		bsalvapartida = (ImageButton)findViewById(R.id.bsalvapartida);
		bleerpartida = (ImageButton)findViewById(R.id.bleepartida);

		scrollderecha = (HorizontalScrollView)findViewById(R.id.scrollderecha);
		// Hides the new-message button once the panel is scrolled past a third of the web width.
		// The listener always returns false, so the scroll view still scrolls, and the touch-up
		// calls performClick for accessibility.
		scrollderecha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent e) {
				if (view.getScrollX() > (anchoweb/3)) bmensaje.setVisibility(View.INVISIBLE);
				switch (e.getAction()) {
					case MotionEvent.ACTION_UP:
						view.performClick();
						return false;
				}
				return false;
			}
		});
		wb = (WebView)findViewById(R.id.web);
		wb.getSettings().setBuiltInZoomControls(true);
		wb.getSettings().setDisplayZoomControls(false);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setDomStorageEnabled(true);
		wb.setWebViewClient(new miClienteWeb());
		// JavaScript in the page reaches the receptor object under the name MisClases. Only the
		// methods marked @JavascriptInterface can be called from the page.
		wb.addJavascriptInterface(new receptorLlamadasDesdeJavascript(this), "MisClases");
		wb.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String mensaje, JsResult resultado){
				return super.onJsAlert(view, url,mensaje,resultado);
			}
		});

		cursores = (LinearLayout)findViewById(R.id.cursores);
		bgira = (ImageButton)findViewById(R.id.bgira);
		bprimero = (ImageButton)findViewById(R.id.bprimero);
		batras = (ImageButton)findViewById(R.id.batras);
		badelante = (ImageButton)findViewById(R.id.badelante);
		bultimo = (ImageButton)findViewById(R.id.bultimo);
		bauto = (ImageButton)findViewById(R.id.bauto);

		escritura = (EditText)findViewById(R.id.escritura);
		// Sends the typed line as a chat message on Done or Next, or on the key-down of an Enter
		// event (IME_NULL). The matching key-up returns true without sending, so one Enter press
		// sends once. Any other action is left to the default handling.
		escritura.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null) {
					if (actionId == EditorInfo.IME_ACTION_DONE ||
							actionId == EditorInfo.IME_ACTION_NEXT) {
						String s = escritura.getText().toString();
						EnviaPrivado(s);
						notificacion(s);
						escritura.setText("");
					} else
						return false;
				} else if (actionId == EditorInfo.IME_NULL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						String s = escritura.getText().toString();
						EnviaPrivado(s);
						notificacion(s);
						escritura.setText("");
					} else
						return true;
				} else
					return false;
				return true;
			}
		});

		notificaciones = (TextView)findViewById(R.id.notificaciones);
		notificaciones.setMovementMethod(ScrollingMovementMethod.getInstance());

		lvlistausuarios = (ListView)findViewById(R.id.usuarios);
		lvlistausuarios.setTextFilterEnabled(true);
		iniciaListaUsuarios();

		// Runs once. The listener removes itself before sizing, using the older method name below
		// API 16, because escalaDisposicion changes the layout and would otherwise trigger it
		// again.
		vista.getViewTreeObserver().addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
            @Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) vista.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				else vista.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				escalaDisposicion();
			}
		});
	}
    //-----------------------------------------------------------------------

    //-------- Inicio de declaracion de la clase para llamadas desde js --------
    public class receptorLlamadasDesdeJavascript {
        MisClases parentActivity;

        /**
         * Holds the activity so that calls from the page's JavaScript can be forwarded to it.
         * Those calls arrive on a WebView thread, not on the main thread.
         */
        public receptorLlamadasDesdeJavascript(MisClases activity) {
            parentActivity = activity;
        }

        @JavascriptInterface
        public void resVisOcul(int val) {
            parentActivity.resultadoVisOcul(val);
        }

        @JavascriptInterface
        public void resDiasPermiso(String val) {
            parentActivity.fun2(val);
        }
    }
	
	public void resultadoVisOcul(int val){
	}

	public void fun2(String val){
	}

	/**
	 * Lays out the whole screen from one factor, f = max(width/1280, height/800). On a 1920 x 1200
	 * view f is 1.5: the top bar is 96 high, tool buttons are 102 and bar buttons 78. The board
	 * side is the height minus the top bar, 1104, and the right panel gets 1920 - 102 - 1104 = 714
	 * pixels. Because the board is created here, it exists only after the first layout.
	 */
	private void escalaDisposicion() {
		float factor = getResources().getDisplayMetrics().density;
		anchopantalla = vista.getWidth();
		altopantalla = vista.getHeight();
		vista.getLocationOnScreen(posicionvista);

		float fx = anchopantalla/1280F;
		float fy = altopantalla/800F;
		float f = Math.max(fx, fy);

		dimmenuprincipal = (int)(64*f);
		int anchoreloj = (int)(130*f);
		int anchoboton = (int)(200*f);
		int anchonumero = (int)(70*f);
		anchoherra = (int)(68*f);
		int lado = (int)(52*f);
		desmesax = anchoherra;
		desmesay = lado;

		int y = altopantalla-dimmenuprincipal;
		ajustaVista(menu, dimmenuprincipal, dimmenuprincipal, f, f);
		ajustaVista(conectarcanal, lado, lado, f, f);
		ajustaVista(bconectarcanal, anchoboton, lado, f, f);
		ajustaVista(conectados, anchonumero, lado, f, f);
		// The channel spinner takes whatever width the menu button, clock, three square buttons,
		// connect button and user count leave.
		ajustaVista(listacanales, anchopantalla-dimmenuprincipal-anchoreloj-lado*3-anchoboton-anchonumero, lado, f, f);
		ajustaVista(brelojmenos, lado, lado, f, f);
		ajustaVista(relojtxt, anchoreloj, lado, f, f);
		ajustaVista(brelojmas, lado, lado, f, f);

		ajustaVista(herrainicio, anchoherra, anchoherra, f, f);
		ajustaVista(herrapieza, anchoherra, anchoherra, f, f);
		ajustaVista(herracolor, anchoherra, anchoherra, f, f);
		ajustaVista(herraborraadornos, anchoherra, anchoherra, f, f);
		ajustaVista(herraflecha, anchoherra, anchoherra, f, f);
		ajustaVista(herrafondo, anchoherra, anchoherra, f, f);
		ajustaVista(herramarco, anchoherra, anchoherra, f, f);
		ajustaVista(herrapuntero, anchoherra, anchoherra, f, f);
		ajustaVista(herramover, anchoherra, anchoherra, f, f);
		ladomesa = y;

		// The right panel is what remains after the tool strip and the square board, so a taller
		// screen gives the panel less width.
		int anchozona = anchopantalla-anchoherra-ladomesa;
		ajustaVista(scrollderecha, anchozona, -1, f, f);
		anchoweb = anchozona-(int)(10*factor);

		int ladox = (int)(60*f);
		int ladoy = (int)(60*f);
		int mizq = (int)(4 * f);
		int altocabecera = (int)(72*f);
		ajustaVista(cabeceraweb, anchoweb, altocabecera, f, f);

		ajustaVista(bborrapartida, ladox, ladoy, f, f);
		ajustaVista(bmensaje, ladox, ladoy, f, f);
		ajustaVista(benviapartida, ladox, ladoy, f, f);
		ajustaVista(bsalvapartida, ladox, ladoy, f, f);
		ajustaVista(bleerpartida, ladox, ladoy, f, f);

		int altocursores = (int)(72*f);
		ajustaVista(cursores, anchoweb, altocursores, f, f);
		ajustaVista(bgira, ladox, ladoy, f, f);
		// Each cursor button gets new LinearLayout parameters copied from its current ones, with
		// its own left margin: 0 for the first, 32 units before the first and the autoplay groups,
		// and 4 units between the others.
		LinearLayout.LayoutParams linpar = new LinearLayout.LayoutParams(bgira.getLayoutParams());
		linpar.leftMargin = (int)(0*f);
		bgira.setLayoutParams(linpar);
		ajustaVista(bprimero, ladox, ladoy, f, f);
		LinearLayout.LayoutParams linpar1 = new LinearLayout.LayoutParams(bprimero.getLayoutParams());
		linpar1.leftMargin = (int)(32*f);
		bprimero.setLayoutParams(linpar1);
		ajustaVista(batras, ladox, ladoy, f, f);
		LinearLayout.LayoutParams linpar2 = new LinearLayout.LayoutParams(batras.getLayoutParams());
		linpar2.leftMargin = mizq;
		batras.setLayoutParams(linpar2);
		ajustaVista(badelante, ladox, ladoy, f, f);
		LinearLayout.LayoutParams linpar3 = new LinearLayout.LayoutParams(badelante.getLayoutParams());
		linpar3.leftMargin = mizq;
		badelante.setLayoutParams(linpar3);
		ajustaVista(bultimo, ladox, ladoy, f, f);
		LinearLayout.LayoutParams linpar4 = new LinearLayout.LayoutParams(bultimo.getLayoutParams());
		linpar4.leftMargin = mizq;
		bultimo.setLayoutParams(linpar4);
		ajustaVista(bauto, ladox, ladoy, f, f);
		LinearLayout.LayoutParams linpar5 = new LinearLayout.LayoutParams(bauto.getLayoutParams());
		linpar5.leftMargin = (int)(32*f);
		bauto.setLayoutParams(linpar5);

		// The web view fills the board height minus the header row and the cursor row, so the
		// three stack to the board's height.
		ajustaVista(wb, anchoweb, y-altocabecera-altocursores, f, f);

		int y1 = (int)(100*f);
		int y2 = (int)(50*f);
		ajustaVista(lvlistausuarios, anchoweb, y1, f, f);
		ajustaVista(notificaciones, anchoweb, y-y1-y2, f, f);
		ajustaVista(escritura, anchoweb, y2, f, f);

		// Board factor relative to the 616-pixel reference side. creaMesa scales the board and
		// piece images by it, and iniciaMesa then places the start position.
		float fmesa = ((float)ladomesa)/ladomesastd;
		creaMesa(fmesa);
		iniciaMesa();

		// The channel list is filled here, after the spinner has its final width.
		muestraListaCanales();
	}
    // Fin asignar tratamiento alumnos ---------------------------------------

    //------------------- Declaraciones de cliente web ----------------------
    private class miClienteWeb extends WebViewClient {

        // Se invoca cuando la página HTML empieza a cargar
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // Se invoca cuando ha terminado de cargar la página HTML
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            paginaHTMLCargada();            // Llamada a la función de la actividad
        }

        // Se invoca cuando se desea cargar una nueva página
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return interceptaEnlaces(url);  // Llamada a la función de la actividad
        }

        // Se invoca cuando aparece un error al cargar la nueva página
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // Shows the error code, description and failing address in a dialog, then lets the
            // default client handle the error.
            muestraMensaje(0, Idioma.msg[Idioma.lengua][47],
                    String.format(Locale.US, "Error: %d %s %s", errorCode, description, failingUrl));
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }


	// Datos sobre la pantalla
	// dimensiones de la pantalla
	// dimensiones de la pantalla

	/**
	 * These arrays are handed to the adapters, and their sizes must match the per-language arrays
	 * that get copied into them.
	 */
	//indica si se debe animar ó no los movimientos
	//numero del juego piezas elegido para jugar
	//numero del tablero elegido para jugar
	//indica si se debe marcar ó no el último movimiento en el tablero
	//indica si se deben ver ó no las coordenadas del tablero

	private void escalaVista(final View imgview, final int ancho1, final int alto1, final float factorx, final float factory){
		// Redimensiona cualquier view
		final ViewGroup.LayoutParams params = imgview.getLayoutParams();
		// Multiplies a design size and the view's current padding by the factors. Unlike
		// ajustaVista, the size given here is in design units. A second call on the same view
		// scales its padding again.
		params.width= (int) (ancho1*factorx);
		params.height= (int) (alto1*factory);
		imgview.setLayoutParams(params);
		final int pad_izq=(int) (imgview.getPaddingLeft() * factorx);
		final int pad_dcha=(int) (imgview.getPaddingRight() * factorx);
		final int pad_sup=(int) (imgview.getPaddingTop() * factory);
		final int pad_inf=(int) (imgview.getPaddingBottom() * factory);
		imgview.setPadding(pad_izq, pad_sup, pad_dcha, pad_inf);
	}

	private void ajustaVista(final View imgview, final int ancho1, final int alto1, final float factorx, final float factory){
		// Redimensiona cualquier view; MATCH_PARENT deja la dimensión como está
		final ViewGroup.LayoutParams params = imgview.getLayoutParams();
		// Takes sizes that are already in pixels. A value equal to MATCH_PARENT (-1) leaves that
		// dimension as it is, as escalaDisposicion does for the scroll panel's height. Padding is
		// still multiplied by the factors on every call.
		if(ancho1!=ViewGroup.LayoutParams.MATCH_PARENT)
			params.width= ancho1;
		if(alto1!=ViewGroup.LayoutParams.MATCH_PARENT)
			params.height = alto1;
		imgview.setLayoutParams(params);
		final int pad_izq=(int) (imgview.getPaddingLeft() * factorx);
		final int pad_dcha=(int) (imgview.getPaddingRight() * factorx);
		final int pad_sup=(int) (imgview.getPaddingTop() * factory);
		final int pad_inf=(int) (imgview.getPaddingBottom() * factory);
		imgview.setPadding(pad_izq, pad_sup, pad_dcha, pad_inf);
	}

	public void botMenu(final View v){
		muestraMenuPrincipal();
	}

	private void muestraMenuPrincipal(){
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.menuprincipal,vista,false);

		// Six 72-unit buttons in one row plus a 4-unit margin give 436 x 76 at scale 1. The popup
		// is centred on the main view.
		final int lado=72; //lado de los botones
		int anchomenu=432+4; //seis botones más el margen
		int altomenu=lado+4;
		final float factor=factorEscalaVista(anchomenu, altomenu, 4, 4, 4, 4);
		final int lado2=(int)(lado*factor); //se redimensiona el lado de los botones
		anchomenu=(int)(anchomenu*factor); //se redimensiona el ancho del menú principal a factor
		altomenu=(int)(altomenu*factor);

		// Inicializa el tamaño en pantalla del layout
		ajustaVista((ImageButton) layout.findViewById(R.id.mpconfiguracion), lado2, lado2, factor, factor);
		ajustaVista((ImageButton) layout.findViewById(R.id.mpcanales), lado2, lado2, factor, factor);
		ajustaVista((ImageButton) layout.findViewById(R.id.mpalumnos), lado2, lado2, factor, factor);
		ajustaVista((ImageButton) layout.findViewById(R.id.mpgrupos), lado2, lado2, factor, factor);
		ajustaVista((ImageButton) layout.findViewById(R.id.mpagenda), lado2, lado2, factor, factor);
		ajustaVista((ImageButton) layout.findViewById(R.id.mpprofesores), lado2, lado2, factor, factor);

		menuprincipal = new PopupWindow(this);
		menuprincipal.setContentView(layout);
		menuprincipal.setWidth(anchomenu);
		menuprincipal.setHeight(altomenu);
		// Set focusable to 'true';
		menuprincipal.setFocusable(true);

		menuprincipal.showAtLocation(vista,Gravity.NO_GRAVITY,(anchopantalla-anchomenu)/2,
				posicionvista[1]+(altopantalla-altomenu)/2); // Muestro el menú en pantalla
	}

	public void botConfiguracion(final View v){
		menuprincipal.dismiss();
		muestraCFG();
	}

	/**
	 * Builds a fresh settings popup each time, fills it from the working fields and shows it
	 * against the right edge of the view. vartamfuente is clamped to -5..9 so the bar's progress
	 * is 0..14. The speed bar shows 10 - tiempopp, so faster animation sits further right.
	 */
	private void muestraCFG(){
		creaInterfazCFG();
		System.gc();
		final int vx = anchopantalla-configuracion.getWidth();
		final int vy = posicionvista[1];

		//****inicializar los datos del panel cfg con las variables con que trabaja el progran
		cfgidioma.setSelection(Idioma.lengua);
		cfgskype.setText(skypeus);
		cfgadminnombre.setText(adminnombre);
		cfgadminclave.setText(adminclave);
		if(vartamfuente<-5) vartamfuente=-5;
		if(vartamfuente>9) vartamfuente=9;
		cfgtamfuente.setProgress(vartamfuente+5);
		cfgvelocidad.setProgress(10-tiempopp);
		cfgsonido.setChecked(sonidoactivo);
		cfganimamov.setChecked(animamov);
		cfgmarcarultjug.setChecked(marcarultmov);
		cfgcoordenadas.setChecked(vercoordenadas);
		cfglistatableros.setSelection(juegotabl);
		cfglistatableros.setItemChecked(juegotabl,true);
		cfglistapiezas.setSelection(juegopzas);
		cfglistapiezas.setItemChecked(juegopzas,true);
		cambioIdiomaCfg();

		configuracion.setSoftInputMode(48); //el panel no se ajusta al aparecer el teclado
		configuracion.showAtLocation(vista, Gravity.NO_GRAVITY,vx ,vy);
	}

	/**
	 * Relabels every settings control in the current language and rewrites the shared list arrays
	 * in place, so the existing adapters show the new names after being notified. Connect button
	 * label 2 is used while connected and label 1 otherwise. The main channel list is rebuilt so
	 * that slot 0's name changes too.
	 */
	private void cambioIdiomaCfg(){
		switch(Idioma.lengua){
			case 0:
				System.arraycopy(lista_paises0, 0, lista_paises, 0, lista_paises0.length);
				System.arraycopy(cfgtablerosidioma0, 0, cfgtableros, 0, cfgtablerosidioma0.length);
				System.arraycopy(cfgpiezasidioma0, 0, cfgpiezas, 0, cfgpiezasidioma0.length);
				break;
			case 1:
				System.arraycopy(lista_paises1, 0, lista_paises, 0, lista_paises1.length);
				System.arraycopy(cfgtablerosidioma1, 0, cfgtableros, 0, cfgtablerosidioma1.length);
				System.arraycopy(cfgpiezasidioma1, 0, cfgpiezas, 0, cfgpiezasidioma1.length);
				break;
		} //no hay default necesario
		adpaises.notifyDataSetChanged();
		adtableros.notifyDataSetChanged();
		adpiezas.notifyDataSetChanged();
		cfgrotidioma.setText(Idioma.rot[Idioma.lengua][3]);
		cfgidioma.setPrompt(Idioma.rot[Idioma.lengua][4]);
		cfgrotskype.setText(Idioma.rot[Idioma.lengua][5]);
		cfgrcredenciales.setText(Idioma.rot[Idioma.lengua][41]);
		cfgrottamfuente.setText(Idioma.rot[Idioma.lengua][6]);
		cfgsonido.setText(Idioma.rot[Idioma.lengua][7]);
		cfganimamov.setText(Idioma.rot[Idioma.lengua][8]);
		cfgmarcarultjug.setText(Idioma.rot[Idioma.lengua][9]);
		cfgrottableros.setText(Idioma.rot[Idioma.lengua][10]);
		cfgrotpiezas.setText(Idioma.rot[Idioma.lengua][11]);
		cfgcreditos.setText(Idioma.rot[Idioma.lengua][12]);
		cfgok.setText(Idioma.rot[Idioma.lengua][13]);
		cfgcoordenadas.setText(Idioma.rot[Idioma.lengua][14]);
		cfgrotvelocidad.setText(Idioma.rot[Idioma.lengua][15]);
		listacanales.setPrompt(Idioma.rot[Idioma.lengua][16]);
		bconectarcanal.setText(Idioma.rot[Idioma.lengua][conectado?2:1]);
		// Slot 0, the app's own channel, is relabelled on every language change so the channel
		// list uses the new language. Slots 1 and up are the user's profiles and keep their names.
		idenCanal[0]=Idioma.msg[Idioma.lengua][26];
		muestraListaCanales();
	}

	/**
	 * Inflates the settings layout and wires each control to its field. Seek bars apply their
	 * value only when the finger lifts, while check boxes apply at once. A board or piece set
	 * click reloads Mesa's images, recomposes the board and resizes the floating drag image to the
	 * new piece size. Labels are set later by cambioIdiomaCfg.
	 */
	private void creaInterfazCFG(){
		final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.configuracion,vista,false);
		configuracion = new PopupWindow(this);
		configuracion.setContentView(layout);
		// Set focusable to 'true';
		configuracion.setFocusable(true);

		cfgidioma=(Spinner)layout.findViewById(R.id.cfg_idioma);
		switch(Idioma.lengua){
			case 0:
				System.arraycopy(lista_paises0, 0, lista_paises, 0, lista_paises0.length);
				break;
			case 1:
				System.arraycopy(lista_paises1, 0, lista_paises, 0, lista_paises1.length);
				break;
		} //no hay default necesario
		adpaises=new ArrayAdapter<String>(this,R.layout.listapaises,lista_paises);
		cfgidioma.setAdapter(adpaises);
		cfgidioma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView, final int position, final long id) {
				// A language choice takes effect immediately: Idioma.lengua changes and every
				// label is rewritten, before OK is pressed.
				Idioma.lengua=position;
				cambioIdiomaCfg();
			}
			@Override
			public void onNothingSelected(final AdapterView<?> parentView) {
			}
		});
		cfgskype=(EditText)layout.findViewById(R.id.cfg_skype);
		cfgadminnombre=(EditText)layout.findViewById(R.id.cfg_adminnombre);
		cfgadminclave=(EditText)layout.findViewById(R.id.cfg_adminclave);
		cfgtamfuente=(SeekBar)layout.findViewById(R.id.tamfuente);
		cfgtamfuente.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			// Starts from the value shown, so a touch without movement applies the same size
			// again. Progress p gives a size step of p - 5, so progress 10 gives step 5 and zoom
			// 1.5.
			int progressChanged=vartamfuente+5; 
			@Override 
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser){
				progressChanged=progress;
			} 
			@Override public void onStartTrackingTouch(final SeekBar seekBar){ 
			} 
			@Override public void onStopTrackingTouch(final SeekBar seekBar){ 
				CambiaTamFuente(progressChanged-5);
			} 
		});
		cfgvelocidad=(SeekBar)layout.findViewById(R.id.velocidad);
		cfgvelocidad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			int progressChanged=10-tiempopp; 
			@Override 
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser){
				progressChanged=progress;
			} 
			@Override public void onStartTrackingTouch(final SeekBar seekBar){ 
			} 
			@Override public void onStopTrackingTouch(final SeekBar seekBar){ 
				// Progress p gives tiempopp = 10 - p, and the autoplay pause is recomputed from it
				// at once. Progress 0 gives tiempopp 10 and a 1750 ms pause.
				tiempopp=10-progressChanged;
				frecavanaut=1000+(tiempopp-5)*150;
			} 
		});
		cfgsonido=(CheckBox)layout.findViewById(R.id.cfg_sonido);
		cfgsonido.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(final View v){ 
				sonidoactivo=((CheckBox) v).isChecked();
			} 
		});
		cfganimamov=(CheckBox)layout.findViewById(R.id.cfg_animamov);
		cfganimamov.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(final View v){ 
				animamov=((CheckBox) v).isChecked();
			} 
		});
		cfgmarcarultjug=(CheckBox)layout.findViewById(R.id.cfg_marcarultjug);
		cfgmarcarultjug.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(final View v){ 
				marcarultmov=((CheckBox) v).isChecked();
			} 
		});
		cfgcoordenadas=(CheckBox)layout.findViewById(R.id.cfg_coordenadas);
		cfgcoordenadas.setOnClickListener(new View.OnClickListener(){
			@Override 
			public void onClick(final View v){ 
				vercoordenadas=((CheckBox) v).isChecked();
				// Also copied into Mesa and redrawn, because Mesa keeps its own flag for drawing
				// coordinates.
				mesa.vercoordenadas=vercoordenadas;
				mesa.refrescamesa();
			} 
		});
		cfglistatableros=(ListView)layout.findViewById(R.id.cfg_tableros);
		switch(Idioma.lengua){
			case 0:
				System.arraycopy(cfgtablerosidioma0, 0, cfgtableros, 0, cfgtablerosidioma0.length);
				break;
			case 1:
				System.arraycopy(cfgtablerosidioma1, 0, cfgtableros, 0, cfgtablerosidioma1.length);
				break;
		} //no hay default necesario
		adtableros=new ArrayAdapter<String>(this,R.layout.listasimplepalida,cfgtableros);
		cfglistatableros.setAdapter(adtableros);
		cfglistatableros.setTextFilterEnabled(true);
		cfglistatableros.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parentAdapter, final View view, final int position, final long id) {
				// The chosen set goes both to Mesa and to the activity's own field, which is what
				// salvaConfiguracion stores.
				mesa.juegotabl=MisClases.this.juegotabl=position;
				mesa.leeImgTablero();
				mesa.recomponMesa();
				imgvolante.getLayoutParams().width=mesa.dim_pieza;
				imgvolante.getLayoutParams().height=mesa.dim_pieza;
			}
		});
		cfglistapiezas=(ListView)layout.findViewById(R.id.cfg_piezas);
		switch(Idioma.lengua){
			case 0:
				System.arraycopy(cfgpiezasidioma0, 0, cfgpiezas, 0, cfgpiezasidioma0.length);
				break;
			case 1:
				System.arraycopy(cfgpiezasidioma1, 0, cfgpiezas, 0, cfgpiezasidioma1.length);
				break;
		} //no hay default necesario
		adpiezas=new ArrayAdapter<String>(this,R.layout.listasimplepalida,cfgpiezas);
		cfglistapiezas.setAdapter(adpiezas);
		cfglistapiezas.setTextFilterEnabled(true);
		cfglistapiezas.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(final AdapterView<?> parentAdapter, final View view, final int position, final long id) {
				mesa.juegopzas=MisClases.this.juegopzas=position;
				mesa.leeImgPiezas();
				mesa.recomponMesa();
				imgvolante.getLayoutParams().width=mesa.dim_pieza;
				imgvolante.getLayoutParams().height=mesa.dim_pieza;
			}
		});
		cfgrotidioma=(TextView)layout.findViewById(R.id.cfg_rotidioma);
		cfgrotskype=(TextView)layout.findViewById(R.id.cfg_rotskype);
		cfgrcredenciales=(TextView)layout.findViewById(R.id.cfg_rcredenciales);
		cfgrottamfuente=(TextView)layout.findViewById(R.id.cfg_rottamfuente);
		cfgrotvelocidad=(TextView)layout.findViewById(R.id.cfg_rotvelocidad);
		cfgrottableros=(TextView)layout.findViewById(R.id.cfg_rottableros);
		cfgrotpiezas=(TextView)layout.findViewById(R.id.cfg_rotpiezas);
		cfgcreditos=(Button)layout.findViewById(R.id.cfg_creditos);
		cfgok=(Button)layout.findViewById(R.id.cfg_ok);
		escalaCFG();
	}

	/**
	 * Design size 506 x 524 with 4-unit margins. Every control gets its design size times the same
	 * factor, and so does the popup.
	 */
	private void escalaCFG(){
		final int pad=4;
		float factor=factorEscalaVista(506, 524, pad, pad, 4, 4);
		escalaVista(cfgrotidioma, 244, 40, factor, factor);
		escalaVista(cfgidioma, 244, 40, factor, factor);
		escalaVista(cfgrotskype, 124, 40, factor, factor);
		escalaVista(cfgskype, 364, 40, factor, factor);
		escalaVista(cfgrcredenciales, 124, 40, factor, factor);
		escalaVista(cfgadminnombre, 180, 40, factor, factor);
		escalaVista(cfgadminclave, 180, 40, factor, factor);
		escalaVista(cfgrottamfuente, 244, 40, factor, factor);
		escalaVista(cfgtamfuente, 244, 40, factor, factor);
		escalaVista(cfgrotvelocidad, 244, 40, factor, factor);
		escalaVista(cfgvelocidad, 244, 40, factor, factor);
		escalaVista(cfgsonido, 244, 40, factor, factor);
		escalaVista(cfganimamov, 244, 40, factor, factor);
		escalaVista(cfgmarcarultjug, 244, 40, factor, factor);
		escalaVista(cfgcoordenadas, 244, 40, factor, factor);
		escalaVista(cfgrottableros, 244, 40, factor, factor);
		escalaVista(cfglistatableros, 244, 108, factor, factor);
		escalaVista(cfgrotpiezas, 244, 40, factor, factor);
		escalaVista(cfglistapiezas, 244, 108, factor, factor);
		escalaVista(cfgcreditos, 162, 40, factor, factor);
		escalaVista(cfgok, 162, 40, factor, factor);
		final int anchopanelcfg=(int)(506.0F*factor);
		final int altopanelcfg=(int)(524.0F*factor);
		configuracion.setWidth(anchopanelcfg);
		configuracion.setHeight(altopanelcfg);
	}
	
	/**
	 * Only the text fields are read here; the other controls have already written their fields.
	 * Values are trimmed, saved, and then the popup closes.
	 */
	public void botCfgOK(final View v){
		//****leer los datos del panel cfg y pasarlos a las variables con que trabaja el programa
		skypeus=cfgskype.getText().toString().trim();
		adminnombre=cfgadminnombre.getText().toString().trim();
		adminclave=cfgadminclave.getText().toString().trim();
		salvaConfiguracion();
		configuracion.dismiss();
	}

	public void botCanales(final View v){
		menuprincipal.dismiss();
		muestraMenuCanales();
	}

	public void botGrupos(View v) {
		menuprincipal.dismiss();
		muestraGrupos();
	}

	/**
	 * Rebuilds codgrupos and nbgrupos from Grupos ordered by name, so list position i is the group
	 * with code codgrupos[i]. An empty table gives two empty arrays.
	 */
	private void leeGruposBDD() {
		Cursor c = db.rawQuery("SELECT grupo,nombre FROM Grupos ORDER BY nombre", null);

		int n = c.getCount();

		codgrupos = new int[n];
		nbgrupos = new String[n];

		// Recorremos el cursor hasta que no haya más registros
		c.moveToFirst();
		for (int i = 0; i < n; i++) {
			codgrupos[i] = c.getInt(0);
			nbgrupos[i] = c.getString(1);

			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Opens the groups popup. A tap copies the group's name into the edit field. A long press asks
	 * to delete the group, except code 1, the default group that deleted groups' students are
	 * moved into. The list is single-choice, and the edit and delete paths read its checked
	 * position.
	 */
	private void muestraGrupos() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.menugrupos, vista, false);
        listagrupos = (ListView) popupView.findViewById(R.id.listagrupos);

		leeGruposBDD();
		adaptadorlistagrupos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, nbgrupos);
		listagrupos.setAdapter(adaptadorlistagrupos);
		listagrupos.setTextFilterEnabled(true);
		listagrupos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
				nombregrupo.setText(nbgrupos[position]);
			}
		});
		listagrupos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				if (codgrupos[position]==1) {
					// grupo por defecto -> no permite eliminarlo
			        muestraMensaje(0, nbgrupos[position], Idioma.msg[Idioma.lengua][77]);
				} else {
					eliminaGrupo(position);
				}
		        return true;
			}
		});


        nombregrupo = (EditText) popupView.findViewById(R.id.nombregrupo);
        editagrupo = (Button) popupView.findViewById(R.id.editagrupo);
        nuevogrupo = (Button) popupView.findViewById(R.id.nuevogrupo);
        
		editagrupo.setText(Idioma.rot[Idioma.lengua][24]);
		nuevogrupo.setText(Idioma.rot[Idioma.lengua][25]);

		// Design sizes for a 200-unit list, a 36-unit text field and 40-unit buttons. The popup
		// height is rebuilt from the scaled parts so that rounding does not leave a gap.
		int altolista = 200;
		int altotxt = 36;
		int anchoboton = 120;
		int altoboton = 40;
		int anchomenu = 400;
		int altomenu = 276+20;

		float f = factorEscalaVista(anchomenu, altomenu, 20, 20, 20, 20);
		
		int d = (int)(altolista*f);
		altotxt = (int)(altotxt*f);
		anchoboton = (int)(anchoboton*f);
		altoboton = (int)(altoboton*f);
		anchomenu = (int)(anchomenu*f);
		altomenu = d+altotxt+altoboton+(int)(20*f);
		ajustaVista(listagrupos, anchomenu, d, f, f);
        ajustaVista(nombregrupo, anchomenu, altotxt, f, f);
        ajustaVista(editagrupo, anchoboton, altoboton, f, f);
        ajustaVista(nuevogrupo, anchoboton, altoboton, f, f);
		
		menugrupos = new PopupWindow(this);
		menugrupos.setContentView(popupView);
		menugrupos.setWidth(anchomenu);
		menugrupos.setHeight(altomenu);
		menugrupos.setFocusable(true);
		menugrupos.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		menugrupos.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla-anchomenu)/2, posicionvista[1]+(altopantalla-altomenu)/2);
   }
    
	/**
	 * Asks before deleting. Only the Yes button calls conformeEliminarGrupo with the position
	 * captured when the dialog was created.
	 */
	private void eliminaGrupo(final int pos) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MisClases.this);
		// Setting Dialog Title
		alertDialog.setTitle(Idioma.msg[Idioma.lengua][39]);
		// Setting Dialog Message
		alertDialog.setMessage(Idioma.msg[Idioma.lengua][29]);
		// Setting Icon to Dialog
		alertDialog.setIcon(R.drawable.elimina);
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// elimina el grupo de la lista y de la base de datos
				conformeEliminarGrupo(pos);
				dialog.cancel();
			}
		});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Removes position pos from both arrays by shifting the later entries left, then rebuilds
	 * nbgrupos with n entries; codgrupos keeps its old length, and only its first n entries are
	 * meaningful. The list adapter is recreated on the shorter array, and the database row is
	 * removed last, by code, or by name when the code is -1.
	 */
	private void conformeEliminarGrupo(int pos) {
		int cod = codgrupos[pos];
		String nombre = nbgrupos[pos];

		int n = nbgrupos.length-1;

		if (pos<n) {
			// elimina de la lista
			for (int i=pos;i<n;i++) {
				codgrupos[i] = codgrupos[i+1];
				nbgrupos[i] = nbgrupos[i+1];
			}
		}

		// copia en temporal y redimensiona la lista de nombres
		String[] nbgrupostmp = new String[n];
		for (int i=0;i<n;i++) {
			nbgrupostmp[i] = nbgrupos[i];
		}
		nbgrupos = new String[n];
		for (int i=0;i<n;i++) {
			nbgrupos[i] = nbgrupostmp[i];
		}

		// actualiza pantalla
		adaptadorlistagrupos = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, nbgrupos);
		listagrupos.setAdapter(adaptadorlistagrupos);

		// actualiza bdd
		if (cod==-1) {
			// codigo perdido
			eliminaGrupoBDD(nombre);
		} else {
			eliminaGrupoBDD(cod);
		}
	}

	/**
	 * Deletes the group row by its code and moves its students to group 1, so no student points to
	 * a missing group.
	 */
	private void eliminaGrupoBDD(int cod) {
		db.execSQL(String.format(Locale.US,"DELETE FROM Grupos WHERE grupo=%d",cod));
		db.execSQL(String.format(Locale.US,"UPDATE Alumnos SET grupo=1 WHERE grupo=%d",cod));
	}
    
    /**
     * Opens the editor for user channel profiles, slots 1 and up. The selector lists only those,
     * so selector position i is slot i + 1. Closing the popup saves the settings and rebuilds the
     * main channel list, so every add, edit and delete reaches preferences when the popup is
     * dismissed.
     */
    private void muestraMenuCanales() {
    	
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.menucanales, vista, false);

        canalsel = (SpinnerExtendido) popupView.findViewById(R.id.canalsel);
        rcanalnb = (TextView) popupView.findViewById(R.id.rcanalnombre);
        canalnb = (EditText) popupView.findViewById(R.id.canalnombre);
        rcanalcl = (TextView) popupView.findViewById(R.id.rcanalclave);
        canalcl = (EditText) popupView.findViewById(R.id.canalclave);
        rcanaldes = (TextView) popupView.findViewById(R.id.rcanaldes);
        canaldes = (EditText) popupView.findViewById(R.id.canaldes);

        rcanalser = (TextView) popupView.findViewById(R.id.rcanalservidor);
        canalser = (EditText) popupView.findViewById(R.id.canalservidor);

        rcanalpto = (TextView) popupView.findViewById(R.id.rcanalpuerto);
        canalpto = (EditText) popupView.findViewById(R.id.canalpuerto);

        rcanalnk = (TextView) popupView.findViewById(R.id.rcanalnick);
        canalnk = (EditText) popupView.findViewById(R.id.canalnick);

        rcanalclnk = (TextView) popupView.findViewById(R.id.rcanalclavenick);
        canalclnk = (EditText) popupView.findViewById(R.id.canalclavenick);

        canallimpia = (Button) popupView.findViewById(R.id.canallimpia);
        canalmenos = (Button) popupView.findViewById(R.id.canalmenos);
        canalmas = (Button) popupView.findViewById(R.id.canalmas);
        canaledita = (Button) popupView.findViewById(R.id.canaledita);

        ncanalesus = nserviciosCanal-1;
        actualizaSelectorCanales();
        canalsel.setSelection(0);

    	canalsel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    		@Override
    		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
    			canalUsSeleccionado(position);
    		}
    		@Override
    		public void onNothingSelected(AdapterView<?> parentView) {
    		}
    	});
    	canalsel.setPrompt(Idioma.rot[Idioma.lengua][17]);
    	
        rcanalnb.setText(Idioma.rot[Idioma.lengua][16]);
        rcanalcl.setText(Idioma.rot[Idioma.lengua][20]);
        rcanaldes.setText(Idioma.rot[Idioma.lengua][17]);
        rcanalser.setText(Idioma.rot[Idioma.lengua][18]);
        rcanalpto.setText(Idioma.rot[Idioma.lengua][19]);
        rcanalnk.setText(Idioma.rot[Idioma.lengua][21]);
        rcanalclnk.setText(Idioma.rot[Idioma.lengua][22]);
        
        canallimpia.setText(Idioma.rot[Idioma.lengua][26]);
        canalmenos.setText(Idioma.rot[Idioma.lengua][23]);
        canaledita.setText(Idioma.rot[Idioma.lengua][24]);	// editar canales (perfiles) existentes
        canalmas.setText(Idioma.rot[Idioma.lengua][25]);	// más canales (perfiles)

        int anchorot = 160;
        int anchotxtlargo = 280;
        int anchotxtcorto = 120;
        int altotxt = 36;
        int anchoboton = 120;
        int altoboton = 40;
        int anchomenu = 720+8;
        int altomenu = 256+8;

		float f = factorEscalaVista(anchomenu, altomenu, 20, 20, 20, 20);

		anchorot = (int) (anchorot*f);
		anchotxtlargo = (int) (anchotxtlargo*f);
		anchotxtcorto = (int) (anchotxtcorto*f);
		altotxt = (int) (altotxt*f);
		anchoboton = (int) (anchoboton*f);
		altoboton = (int) (altoboton*f);
		// The popup width is rebuilt from the scaled row parts: label, long field, label, short
		// field and an 8-unit margin. The height is six text rows plus the buttons.
		anchomenu = anchorot+anchotxtlargo+anchorot+anchotxtcorto+(int) (8*f);
		altomenu = 6*altotxt+altoboton+(int) (8*f);

        ajustaVista(canalsel, anchorot+anchotxtlargo+anchorot+anchotxtcorto, altotxt, f, f);
		ajustaVista(rcanalnb, anchorot, altotxt, f, f);
        ajustaVista(canalnb, anchotxtlargo, altotxt, f, f);

        ajustaVista(rcanalcl, anchorot, altotxt, f, f);
        ajustaVista(canalcl, anchotxtcorto, altotxt, f, f);
        ajustaVista(rcanaldes, anchorot, altotxt, f, f);
        ajustaVista(canaldes, anchotxtlargo+anchorot+anchotxtcorto, altotxt, f, f);
        
        ajustaVista(rcanalser, anchorot, altotxt, f, f);
        ajustaVista(canalser, anchotxtlargo, altotxt, f, f);
        ajustaVista(rcanalpto, anchorot, altotxt, f, f);
        ajustaVista(canalpto, anchotxtcorto, altotxt, f, f);
        
        ajustaVista(rcanalnk, anchorot, altotxt, f, f);
        ajustaVista(canalnk, anchotxtlargo, altotxt, f, f);
        ajustaVista(rcanalclnk, anchorot, altotxt, f, f);
        ajustaVista(canalclnk, anchotxtcorto, altotxt, f, f);
        
        ajustaVista(canallimpia, anchoboton, altoboton, f, f);
        ajustaVista(canalmenos, anchoboton, altoboton, f, f);
        ajustaVista(canaledita, anchoboton, altoboton, f, f);
        ajustaVista(canalmas, anchoboton, altoboton, f, f);

        menucanales = new PopupWindow(this);
		menucanales.setContentView(popupView);
		menucanales.setWidth(anchomenu);
		menucanales.setHeight(altomenu);
		menucanales.setFocusable(true);
        menucanales.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            	salvaConfiguracion();
            	muestraListaCanales();
            }
        });
		menucanales.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		menucanales.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu)/2, posicionvista[1]);
    }
    
	/**
	 * Example: with three slots, ncanalesus is 2 and the selector shows idenCanal[1] and
	 * idenCanal[2]. No profiles give an empty selector whose selected position is -1.
	 */
	private void actualizaSelectorCanales() {
		// rellena el selector con los canales de usuario (a partir del índice 1)
		nombre_canalesus = new String[ncanalesus];
		for (int i=0;i<ncanalesus;i++) {
			nombre_canalesus[i] = idenCanal[1+i];
		}
		ArrayAdapter<String> aacanales = new ArrayAdapter<String>(this, R.layout.listacanales, nombre_canalesus);
		canalsel.setAdapter(aacanales);
	}
	
	/**
	 * A position past the last profile clears the fields, so the form is ready for a new profile.
	 */
	private void canalUsSeleccionado(int i) {
		if (i < ncanalesus) {
			int k = i + 1;
			canaldes.setText(idenCanal[k]);
			canalnb.setText(nombreCanal[k]);
			canalcl.setText(claveCanal[k]);
			canalser.setText(servidorCanal[k]);
			canalpto.setText(Integer.toString(puertoCanal[k]));
			canalnk.setText(nickCanal[k]);
			canalclnk.setText(claveusCanal[k]);
		} else {
			borraCamposCanal();
		}
	}
	
	private void borraCamposCanal() {
		canalnb.setText("");
		canaldes.setText("");
		canalser.setText("");
		canalpto.setText("");
		canalcl.setText("");
		canalnk.setText("");
		canalclnk.setText("");
	}

	/**
	 * Writes the form into slot i + 1 and refreshes the selector. The port is parsed without a
	 * guard, so datosCorrectos must have passed first.
	 */
	private void editaDatosCanal(int i) {
		final int k = i + 1;
		nombreCanal[k] = canalnb.getText().toString().trim(); 
		idenCanal[k] = canaldes.getText().toString().trim();
		servidorCanal[k] = canalser.getText().toString().trim();
		puertoCanal[k] = Integer.parseInt(canalpto.getText().toString().trim());
		claveCanal[k] = canalcl.getText().toString().trim();
		nickCanal[k] = canalnk.getText().toString().trim();
		claveusCanal[k] = canalclnk.getText().toString().trim();
		actualizaSelectorCanales();
	}

	/**
	 * Every field must be non-blank, and the port must be one to five digits, so "5020" passes and
	 * "50 20" or "port" fail.
	 */
	private boolean datosCorrectos() {
		// control de errores
		if (
				canalnb.getText().toString().trim().length()==0
				||
				canalcl.getText().toString().trim().length()==0
				||
				canaldes.getText().toString().trim().length()==0
				||
				canalser.getText().toString().trim().length()==0
				||
				!canalpto.getText().toString().trim().matches("\\d{1,5}")
				||
				canalnk.getText().toString().trim().length()==0
				||
				canalclnk.getText().toString().trim().length()==0
		) return false;
		return true;
	}

	/**
	 * Compares all seven fields with every slot, slot 0 included. A profile that matches one of
	 * them in every field counts as a duplicate; matching only some fields does not.
	 */
	private boolean perfilExiste() {
		// comprueba si algún canal tiene exactamente los mismos datos

		final String s1 = canalnb.getText().toString().trim();
		final String s2 = canalcl.getText().toString().trim();
		final String s3 = canaldes.getText().toString().trim();
		final String s4 = canalser.getText().toString().trim();
		// datosCorrectos has already checked that the port is a number of one to five digits.
		final int s5 = Integer.parseInt(canalpto.getText().toString().trim());
		final String s6 = canalnk.getText().toString().trim();
		final String s7 = canalclnk.getText().toString().trim();
		boolean existe = false;
		for (int i=0;i<nserviciosCanal;i++) {
			if ( nombreCanal[i].equals(s1) && claveCanal[i].equals(s2) && idenCanal[i].equals(s3) && servidorCanal[i].equals(s4) && puertoCanal[i]==s5 && nickCanal[i].equals(s6) && claveusCanal[i].equals(s7) ) {
				existe = true;
				break;
			}
		}
		return existe;
	}

	public void botCanalLimpia(View v) {
		borraCamposCanal();
	}

	public void botCanalMas(View v) {
		ejecutaAltaCanal();
	}

	/**
	 * Inserts the new profile at the selected position, moving that profile and the ones after it
	 * down one slot. With A in slot 1, B in slot 2 and A selected (k 0), B moves to 3, A to 2, and
	 * the form goes into slot 1: new, A, B. With an empty selector k is -1, becomes 0, and the
	 * profile goes into slot 1.
	 */
	private void ejecutaAltaCanal() {
		
		if(!datosCorrectos()) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][35], Idioma.msg[Idioma.lengua][37]);
			return;
		}

		if(perfilExiste()) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][35], Idioma.msg[Idioma.lengua][36]);
			return;
		}

    	String[] nombre_canalestmp = new String[nserviciosCanal];
    	int i;
    	for (i=0;i<nserviciosCanal;i++) {
    		nombre_canalestmp[i] = nombre_canales[i];
    	}
    	nombre_canales = new String[1+nserviciosCanal];
    	for (i=0;i<nserviciosCanal;i++) {
    		nombre_canales[i] = nombre_canalestmp[i];
    	}
    	nombre_canales[nserviciosCanal] = "";
    	
		int k = canalsel.getSelectedItemPosition();
		
		if (k<ncanalesus) {
			// desplaza los canales para dejar hueco tras el seleccionado
			int j;
			int i1;
			i1 = nserviciosCanal;
			if (k==-1) k = 0;
			j = k+1;
			for (i=nserviciosCanal; i>j; i--) {
				i1--;
				nombre_canales[i] = nombre_canales[i1];
				nombreCanal[i] = nombreCanal[i1];
				idenCanal[i] = idenCanal[i1];
				servidorCanal[i] = servidorCanal[i1];
				puertoCanal[i] = puertoCanal[i1];
				claveCanal[i] = claveCanal[i1];
				nickCanal[i] = nickCanal[i1];
				claveusCanal[i] = claveusCanal[i1];
			}
		}
		
		// Both counts grow before editaDatosCanal runs, so the refreshed selector already includes
		// the new slot.
		nserviciosCanal++;
		ncanalesus++;
		
		// guarda los datos en el hueco creado
		editaDatosCanal(k);
	}

	/**
	 * Does nothing when there are no user profiles, so slot 0 can never be deleted from here.
	 */
	public void botCanalMenos(View v) {
    	if (ncanalesus==0) return;
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(MisClases.this);
		alertDialog.setTitle(Idioma.msg[Idioma.lengua][38]);
		alertDialog.setMessage(Idioma.msg[Idioma.lengua][29]);
		alertDialog.setIcon(R.drawable.elimina);
		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				conformeEliminarCanal();
				dialog.cancel();
			}
		});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Removes the selected profile, slot k + 1, by moving each later slot up one. The counts drop
	 * first, so the loop stops before the old last slot. If the last profile was removed, the
	 * selection moves to the new last one. servicioactualCanal is clamped so that it still names
	 * an existing slot.
	 */
	private void conformeEliminarCanal() {
		ncanalesus--;
		nserviciosCanal--;
		int k = 0;
		int i;
		if (ncanalesus != 0) {
			k = canalsel.getSelectedItemPosition();
			int i1 = k+1;
			for (i=k+1; i<nserviciosCanal; i++) {
    			i1++;
    			nombre_canales[i] = nombre_canales[i1];
    			nombreCanal[i] = nombreCanal[i1];
    			idenCanal[i] = idenCanal[i1];
    			servidorCanal[i] = servidorCanal[i1];
    			puertoCanal[i] = puertoCanal[i1];
    			claveCanal[i] = claveCanal[i1];
    			nickCanal[i] = nickCanal[i1];
    			claveusCanal[i] = claveusCanal[i1];
    		}
			if (k==ncanalesus) k--;
		}
    	String[] nombre_canalestmp = new String[nserviciosCanal];
    	for (i=0;i<nserviciosCanal;i++) {
    		nombre_canalestmp[i] = nombre_canales[i];
    	}
    	nombre_canales = new String[nserviciosCanal];
    	for (i=0;i<nserviciosCanal;i++) {
    		nombre_canales[i] = nombre_canalestmp[i];
    	}
    	
		actualizaSelectorCanales();

		// muestra los datos del canal que queda seleccionado
		canalUsSeleccionado(k);
		if (servicioactualCanal>(nserviciosCanal-1)) {
			servicioactualCanal = nserviciosCanal-1;
		}
	}

	/**
	 * With no profiles yet, Edit behaves like Add. Otherwise it overwrites the selected slot after
	 * the same checks. An edit that would make the profile equal to any slot, including its own
	 * unchanged values, is refused as a duplicate.
	 */
	public void botCanalEdita(View v) {
		if (ncanalesus==0) {
			ejecutaAltaCanal();
			return;
		}
		
		if(!datosCorrectos()) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][35], Idioma.msg[Idioma.lengua][37]);
			return;
		}

		if(perfilExiste()) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][35], Idioma.msg[Idioma.lengua][36]);
			return;
		}
		
		final int k = canalsel.getSelectedItemPosition();
		editaDatosCanal(k);
	}
	//Elementos emergentes

  // Borra el grupo y pasa sus alumnos al grupo 1
  private void eliminaGrupoBDD(String nombre) 
  {
  	// Deletes by name and moves the students of the group at the list's checked position. When
  	// nothing is checked, nothing is deleted.
  	int k=listagrupos.getCheckedItemPosition();
  	if (k!=-1)
  	{
  		db.execSQL("DELETE FROM Grupos WHERE nombre=?",new Object[]{nombre});
  		db.execSQL(String.format(Locale.US,"UPDATE Alumnos SET grupo=1 WHERE grupo=%d",codgrupos[k]));
  	}
  }

  /**
   * Renames the checked group in the list and, by its code, in Grupos. The list is not re-sorted
   * now; the next leeGruposBDD sorts by name again.
   */
  public void botEditaGrupo(View view) 
  {
  	int k=listagrupos.getCheckedItemPosition();
  	if (k!=-1)
  	{
  		nbgrupos[k]=nombregrupo.getText().toString().trim();
  		adaptadorlistagrupos.notifyDataSetChanged();
  		editaGrupoBDD(codgrupos[k]);
  		listagrupos.setSelection(k);
  	}
  }

  private void editaGrupoBDD(int cod) 
  {
  	db.execSQL("UPDATE Grupos SET nombre=? WHERE grupo=?",new Object[]{nombregrupo.getText().toString().trim(),cod});
  }

  /**
   * Grows both arrays by one, puts the trimmed name at the end and stores the row id that
   * altaGrupoBDD returns. A blank name is ignored. The adapter is recreated because the array
   * object is new.
   */
  public void botNuevoGrupo(View view) 
  {
  	if (nombregrupo.getText().toString().trim().length()!=0)
  	{
  		int n=nbgrupos.length;
  		int[] codgrupostmp=new int [n];
  		String[] nbgrupostmp=new String [n];
  		for (int i=0;i<n;i++)
  		{
  			codgrupostmp[i]=codgrupos[i];
  			nbgrupostmp[i]=nbgrupos[i];
  		}
  		codgrupos=new int [n+1];
  		nbgrupos=new String [n+1];
  		for (int i=0;i<n;i++)
  		{
  			codgrupos[i]=codgrupostmp[i];
  			nbgrupos[i]=nbgrupostmp[i];
  		}
  		nbgrupos[n]=nombregrupo.getText().toString().trim();
  		codgrupos[n]=altaGrupoBDD();
  		adaptadorlistagrupos=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,nbgrupos);
  		listagrupos.setAdapter(adaptadorlistagrupos);
  		nombregrupo.setText("");
  	}
  }

  // Inserta el grupo y devuelve el código asignado
  private int altaGrupoBDD() 
  {
  	// last_insert_rowid() is tracked per connection, so reading it right after the insert gives
  	// this row's id. The query repeats that value once per row of Grupos, and only the first row
  	// is read.
  	db.execSQL("INSERT INTO Grupos (nombre) VALUES (?)",new Object[]{nombregrupo.getText().toString().trim()});
  	Cursor cursor=db.rawQuery("SELECT last_insert_rowid() FROM Grupos",null);
  	cursor.moveToFirst();
  	int n=cursor.getInt(0);
  	cursor.close();
  	return n;
  }

	public void botAlumnos(View view) 
	{
  	menuprincipal.dismiss();  
  	muestraMenuAlumnos();
	}
	
	/**
	 * Builds the student popup. The active-only box and the group spinner filter the list through
	 * leeAlumnos. The student spinner loads one record into the form, and the notes list shows
	 * that student's notes. The notes adapter wraps the shared notasalumnos list, which is cleared
	 * first so another student's notes are not shown.
	 */
	private void muestraMenuAlumnos() 
	{
  	LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    View layout=inflater.inflate(R.layout.menualumnos,vista,false);

    alumnoestadosel=(CheckBox)layout.findViewById(R.id.alumnoestadosel);
    alumnogruposel=(Spinner)layout.findViewById(R.id.alumnogruposel);
    alumnosel=(SpinnerExtendido)layout.findViewById(R.id.alumnosel);
    alumnofoto=(ImageView)layout.findViewById(R.id.alumnofoto);
    ralumnonestado=(TextView)layout.findViewById(R.id.ralumnoestado);
    alumnonestado=(CheckBox)layout.findViewById(R.id.alumnoestado);
    ralumnoidioma=(TextView)layout.findViewById(R.id.ralumnoidioma);
    alumnoidioma=(Spinner)layout.findViewById(R.id.alumnoidioma);
    ralumnonb=(TextView)layout.findViewById(R.id.ralumnonb);
    alumnonb=(EditText)layout.findViewById(R.id.alumnonb);   
    ralumnoemail=(TextView)layout.findViewById(R.id.ralumnoemail);
    alumnoemail=(EditText)layout.findViewById(R.id.alumnoemail);   
    ralumnoskype=(TextView)layout.findViewById(R.id.ralumnoskype);
    alumnoskype=(EditText)layout.findViewById(R.id.alumnoskype); 
    ralumnogrupo=(TextView)layout.findViewById(R.id.ralumnogrupo);
    alumnogrupo=(Spinner)layout.findViewById(R.id.alumnogrupo);
    ralumnocredenciales=(TextView)layout.findViewById(R.id.ralumnocredenciales);
    alumnousuario=(EditText)layout.findViewById(R.id.alumnousuario);   
    alumnoclave=(EditText)layout.findViewById(R.id.alumnoclave); 
    alumnoaltaserv=(Button)layout.findViewById(R.id.alumnoaltaserv); 
    alumnobajaserv=(Button)layout.findViewById(R.id.alumnobajaserv);
    ralumnofechanota=(TextView)layout.findViewById(R.id.ralumnofechanota);
    alumnofechanota=(EditText)layout.findViewById(R.id.alumnofechanota);   
    alumnonuevanota=(EditText)layout.findViewById(R.id.alumnonuevanota);   
    alumnonotas=(ListView)layout.findViewById(R.id.alumnonotas);
   	notasalumnos.clear(); 
  	fuentenotas=new ArrayAdapter<String>(this,R.layout.listanotas,notasalumnos);
  	alumnonotas.setAdapter(fuentenotas);
    alumnoaltanota=(Button)layout.findViewById(R.id.alumnoaltanota); 
    alumnolimpia=(Button)layout.findViewById(R.id.alumnolimpia); 
    alumnomenos=(Button)layout.findViewById(R.id.alumnomenos);
    alumnomas=(Button)layout.findViewById(R.id.alumnomas);
    alumnoedita=(Button)layout.findViewById(R.id.alumnoedita);
    
    // Groups are loaded before students, because leeAlumnos reads the group filter through
    // codalumnogruposel at the group spinner's position.
    actualizaSelectorGrupo();
    actualizaSelectorAlumnos();
    actualizaSelectorIdioma();
    
    alumnoestadosel.setOnClickListener(new View.OnClickListener()
    {
      @Override
			public void onClick(View view) 
      {
    	  int i;
    	  limpiaCasillasAlumno();
     	  actualizaSelectorAlumnos();
    	  i=0;
     	  alumnosel.setSelection(i);
      }
    });
    
    alumnogruposel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    { 
      @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
      {
        int i;

        limpiaCasillasAlumno();
     	  actualizaSelectorAlumnos();
    	  i=0;
     	  alumnosel.setSelection(i);
      }
      @Override
			public void onNothingSelected(AdapterView<?> parentView) 
      {
      }
    });
    
    alumnosel.setSelection(0);
    alumnosel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) 
      {
		    alumnoSeleccionado(position);
      }
      @Override
			public void onNothingSelected(AdapterView<?> parentView) 
      {
      }
    });
    
    alumnonotas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position,long id) 
      {
    	  eliminaNota(position);
    	  return true;
      }
    });
    
    alumnosel.setPrompt(Idioma.rot[Idioma.lengua][27]);
    alumnoidioma.setPrompt(Idioma.rot[Idioma.lengua][3]);
    alumnogrupo.setPrompt(Idioma.rot[Idioma.lengua][32]);
    ralumnonestado.setText(Idioma.rot[Idioma.lengua][31]);
    ralumnoidioma.setText(Idioma.rot[Idioma.lengua][3]);
    ralumnonb.setText(Idioma.rot[Idioma.lengua][28]);
    ralumnoemail.setText(Idioma.rot[Idioma.lengua][29]);
    ralumnoskype.setText(Idioma.rot[Idioma.lengua][30]);
    ralumnogrupo.setText(Idioma.rot[Idioma.lengua][32]);
    ralumnocredenciales.setText(Idioma.rot[Idioma.lengua][44]);
    alumnoaltaserv.setText(Idioma.rot[Idioma.lengua][42]);
    alumnobajaserv.setText(Idioma.rot[Idioma.lengua][43]);
    ralumnofechanota.setText(Idioma.rot[Idioma.lengua][33]);    
    alumnolimpia.setText(Idioma.rot[Idioma.lengua][26]);
    alumnomenos.setText(Idioma.rot[Idioma.lengua][23]);
    alumnoedita.setText(Idioma.rot[Idioma.lengua][24]);
    alumnomas.setText(Idioma.rot[Idioma.lengua][25]);
  	
    // Design layout: a photo column, a label column and a long field as wide as two short fields
    // plus a label, with seven 34-unit rows, the notes list, the new-note box and the buttons.
    // Every size is then multiplied by one factor that also fits the popup on screen.
    final int MARGEN=2;
    final int ANCHO_SEL_CORTO=50,ANCHO_SEL_LARGO=280;
    int anchofoto=ANCHO_FOTO,altofoto=ALTO_FOTO;
    final int ANCHO_ROT=160,ANCHO_TXT_CORTO=160,ANCHO_TXT_LARGO=ANCHO_TXT_CORTO+ANCHO_ROT+ANCHO_TXT_CORTO;
    final int ALTO_TXT=34,ANCHO_FECHA=190,ALTO_NOTAS=140,ALTO_NUEVANOTA=66,ANCHO_BOTON=120,ALTO_BOTON=40,ANCHO_BOTONOK=60;
    int altotxt,anchofecha,altonuevanota,anchoboton,altoboton,anchobotonok;
    int anchofija=anchofoto+ANCHO_ROT+ANCHO_TXT_LARGO+16;
    int anchomenu=anchofija;
    int altofija=(ALTO_TXT+MARGEN)*7+ALTO_NOTAS+MARGEN+ALTO_NUEVANOTA+MARGEN+ALTO_BOTON+24;
    int altomenu=altofija;
    
    float factor=factorEscalaVista(anchomenu,altomenu,10,10,0,0);
    
    int margen=(int)(MARGEN*factor);
    int anchoselcorto=(int)(ANCHO_SEL_CORTO*factor),anchoselargo=(int)(ANCHO_SEL_LARGO*factor);
    anchofoto=(int)(anchofoto*factor);altofoto=(int)(altofoto*factor); 
    int anchorot=(int)(ANCHO_ROT*factor),anchotxtcorto=(int)(ANCHO_TXT_CORTO*factor),anchotxtlargo=anchotxtcorto+anchorot+anchotxtcorto;
    altotxt=(int)(ALTO_TXT*factor);anchofecha=(int)(ANCHO_FECHA*factor);
    altonuevanota=(int)(ALTO_NUEVANOTA*factor);
    anchoboton=(int)(ANCHO_BOTON*factor);altoboton=(int)(ALTO_BOTON*factor);
    anchobotonok=(int)(ANCHO_BOTONOK*factor);
    
    anchofija=anchofoto+anchorot+anchotxtlargo+(int)(16*factor);  
    altofija=(altotxt+margen)*7+(int)(ALTO_NOTAS*factor)+margen+altonuevanota+margen+altoboton+(int)(24*factor);
    anchomenu=anchofija;
    altomenu=altofija;
    
    ajustaVista(alumnoestadosel,anchoselcorto,altotxt,factor,factor);
    ajustaVista(alumnogruposel,anchoselargo,altotxt,factor,factor);
    ajustaVista(alumnosel,(anchofoto+anchorot+anchotxtlargo)-anchoselcorto-anchoselargo,altotxt,factor,factor);
    
    ajustaVista(alumnofoto,anchofoto,altofoto,factor,factor);
    ajustaVista(ralumnonestado,anchorot,altotxt,factor,factor);
    ajustaVista(alumnonestado,anchotxtcorto,altotxt,factor,factor);
    ajustaVista(ralumnoidioma,anchorot,altotxt,factor,factor);
    ajustaVista(alumnoidioma,anchotxtcorto,altotxt,factor,factor);
    
    ajustaVista(ralumnonb,anchorot,altotxt,factor,factor);
    ajustaVista(alumnonb,anchotxtlargo,altotxt,factor,factor);
    ajustaVista(ralumnoemail,anchorot,altotxt,factor,factor);
    ajustaVista(alumnoemail,anchotxtlargo,altotxt,factor,factor);
    ajustaVista(ralumnoskype,anchorot,altotxt,factor,factor);
    ajustaVista(alumnoskype,anchotxtlargo,altotxt,factor,factor);
    ajustaVista(ralumnogrupo,anchorot,altotxt,factor,factor);
    ajustaVista(alumnogrupo,anchotxtlargo,altotxt,factor,factor);
        
    ajustaVista(ralumnocredenciales,anchofecha,altotxt,factor,factor);
    ajustaVista(alumnousuario,anchotxtcorto,altotxt,factor,factor);
    ajustaVista(alumnoclave,anchotxtcorto,altotxt,factor,factor);
    ajustaVista(alumnoaltaserv,anchoboton,altotxt,factor,factor);
    ajustaVista(alumnobajaserv,anchoboton,altotxt,factor,factor);
                
    ajustaVista(ralumnofechanota,anchofecha,altotxt,factor,factor);
    ajustaVista(alumnofechanota,anchofecha,altotxt,factor,factor);
    ajustaVista(alumnonuevanota,anchofoto+anchorot+anchotxtlargo-anchofecha-anchobotonok,altonuevanota,factor,factor);
    ajustaVista(alumnoaltanota,anchobotonok,altonuevanota,factor,factor);   
    ajustaVista(alumnonotas,anchofoto+anchorot+anchotxtlargo,(int)(ALTO_NOTAS*factor),factor,factor); 
        
    ajustaVista(alumnolimpia,anchoboton,altoboton,factor,factor);
    ajustaVista(alumnomenos,anchoboton,altoboton,factor,factor);
    ajustaVista(alumnoedita,anchoboton,altoboton,factor,factor);
    ajustaVista(alumnomas,anchoboton,altoboton,factor,factor);

    menualumnos=new PopupWindow(this);
    menualumnos.setContentView(layout);
    menualumnos.setWidth(anchomenu);
    menualumnos.setHeight(altomenu);
    menualumnos.setFocusable(true);
    menualumnos.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    menualumnos.showAtLocation(vista,Gravity.NO_GRAVITY,(anchopantalla-anchomenu)/2,posicionvista[1]);
  }
  
  /**
   * Checks the admin credentials, the name, the user id and the password, in that order, and shows
   * the first one missing. Only when all are present does it start the background registration on
   * the server.
   */
  public void botAlumnoAltaServ(View view) 
  {
  	String nombre,email,usuario,clave;
  	
  	if (adminnombre.length()==0||adminclave.length()==0)
  	{ 	 
    	muestraMensaje(0,"Registro","No se han registrado las credenciales de Administrador");
  	}
  	else
  	{
      nombre=alumnonb.getText().toString().trim();
      if (nombre.length()==0)
  			muestraMensaje(0,"Alta","El nombre es indispensable");
      else
      {
      	email=alumnoemail.getText().toString().trim();
      	usuario=alumnousuario.getText().toString().trim();
        if (usuario.length()==0)
    			muestraMensaje(0,"Alta","El identificador de usuario (credenciales) es indispensable");
        else           
        {
        	clave=alumnoclave.getText().toString().trim();
          if (clave.length()==0)
      			muestraMensaje(0,"Alta","La clave de usuario (credenciales) es indispensable");
          else
          {
          	altaAlumnoServidor(usuario,clave,nombre,email);
          }
        }    	
      }    
  	}
  }
  
  /**
   * Needs the admin credentials and a user id, then asks for confirmation before starting the
   * background removal.
   */
  public void botAlumnoBajaServ(View view) 
  {
  	String usuario;
  	
  	if (adminnombre.length()==0||adminclave.length()==0)
  	{ 	 
    	muestraMensaje(0,"Registro","No se han registrado las credenciales de Administrador");
  	}
  	else
  	{
    	usuario=alumnousuario.getText().toString().trim();
      if (usuario.length()==0)
  			muestraMensaje(0,"Alta","El identificador de usuario (credenciales) es indispensable");
      else
      {
      	confirmaBajaAlumno(usuario);
      }
  	} 
  }

  /**
   * Only the Yes button starts bajaAlumnoServidor with the user id captured when the dialog was
   * created.
   */
  private void confirmaBajaAlumno(final String usuario) 
  {
	  AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
	 
	  alertDialog.setTitle(Idioma.msg[Idioma.lengua][60]+usuario);
	  alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);
	  alertDialog.setIcon(R.drawable.elimina);
	 
	  alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30],new DialogInterface.OnClickListener() 
    {
	  	@Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	  	  bajaAlumnoServidor(usuario);
	  	  dialog.cancel();
	    }
	  });
	 
	  alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31],new DialogInterface.OnClickListener() 
	  {
		  @Override
	    public void onClick(DialogInterface dialog, int which) 
	    {
	    	dialog.cancel();
	    }
	  });
	 
	  alertDialog.show();
  }

	/**
	 * Clears the note entry fields, reloads the student list with the current filters and puts the
	 * new adapter on the student spinner.
	 */
	private void actualizaSelectorAlumnos() 
	{
  	alumnofechanota.setText("");
  	alumnonuevanota.setText("");

  	leeAlumnos(alumnoestadosel,alumnogruposel);
  	  	
  	alumnosel.setAdapter(fuentealumnos);
	}

	/**
	 * Builds the WHERE clause from the filters. The box adds estado=0 (active), and any group
	 * other than the 'all' entry at position 0, whose code is -1, adds its code, as in "WHERE
	 * estado=0 AND grupo=4". Names go into nbalumnos and ids into codalumnos at the same index.
	 * fuentealumnos is replaced, and each caller sets it on its own spinner.
	 */
	private void leeAlumnos(CheckBox estado, Spinner grupo) 
	{
		int k;
  	Cursor cursor;
  	String where="";

  	nbalumnos.clear();

  	if (estado.isChecked())
  		where="WHERE estado=0";
 		k=grupo.getSelectedItemPosition();
  	// The else belongs to the inner if: when a group is chosen, it either starts the clause or
  	// extends one that already filters on estado.
  	if (k!=AdapterView.INVALID_POSITION&&codalumnogruposel[k]!=-1)
   	if (where.length()==0)
			where=String.format(Locale.US,"WHERE grupo=%d",codalumnogruposel[k]);
  	else
   	  where+=String.format(Locale.US," AND grupo=%d",codalumnogruposel[k]);
  	cursor=db.rawQuery(String.format(Locale.US,"SELECT alumno,nombre FROM Alumnos %s ORDER BY nombre",where),null);
    nalumnos=cursor.getCount();
    cursor.moveToFirst();
    // Grows codalumnos when the result has as many rows as the array has slots, so every id has a
    // place.
    codalumnos=conSitio(codalumnos,nalumnos);
    for (int i=0;i<nalumnos;i++)
    {
      codalumnos[i]=cursor.getInt(0);
      nbalumnos.add(cursor.getString(1));
      cursor.moveToNext();
    }
    cursor.close();
  	fuentealumnos=new ArrayAdapter<String>(this,R.layout.listaalumnos,nbalumnos); 
	}

	/**
	 * Copies the language names into the shared array and gives the student's language spinner a
	 * new adapter over it. Position is the student's lengua value.
	 */
	private void actualizaSelectorIdioma() 
	{
    switch (Idioma.lengua)
    {
      case 0:
      	System.arraycopy(lista_paises0,0,lista_paises,0,lista_paises0.length);
     	break;
      case 1:
      	System.arraycopy(lista_paises1,0,lista_paises,0,lista_paises1.length);
      	break;
    }
   	ArrayAdapter<String> fuentepaises=new ArrayAdapter<String>(this,R.layout.listapaises,lista_paises); 
  	alumnoidioma.setAdapter(fuentepaises);
	}

	/**
	 * Fills two group lists from the same query: alumnogrupo with the real groups, for editing a
	 * student, and alumnogruposel with an extra leading 'all' entry (code -1), for filtering.
	 * Position p in alumnogruposel is position p - 1 in alumnogrupo.
	 */
	private void actualizaSelectorGrupo() 
	{
  	Cursor cursor;
  	
  	cursor=db.rawQuery(String.format(Locale.US,"SELECT grupo,nombre FROM Grupos ORDER BY nombre"),null);
  	int n=cursor.getCount();
  	codalumnogrupo= new int [n];
  	nbalumnogrupo=new String [n];
    cursor.moveToFirst();
    for (int i=0;i<n;i++)
    {
    	codalumnogrupo[i]=cursor.getInt(0);
    	nbalumnogrupo[i]=cursor.getString(1);
      cursor.moveToNext();
    }
    cursor.close();
   	ArrayAdapter<String> fuentegrupos=new ArrayAdapter<String>(this,R.layout.listaalumnos,nbalumnogrupo); 
    alumnogrupo.setAdapter(fuentegrupos);
    
  	codalumnogruposel= new int [n+1];
  	nbalumnogruposel=new String [n+1];
  	codalumnogruposel[0]=-1; //Todos
  	nbalumnogruposel[0]=Idioma.rot[Idioma.lengua][34];
    for (int i=0,j=1;i<n;i++,j++)
    {
    	codalumnogruposel[j]=codalumnogrupo[i];
    	nbalumnogruposel[j]=nbalumnogrupo[i];
    }
  	ArrayAdapter<String> fuente=new ArrayAdapter<String>(this,R.layout.listaalumnos,nbalumnogruposel);
    alumnogruposel.setAdapter(fuente);
	}


	/**
	 * Loads student i by its row id and fills the form. The name read back must match the list
	 * entry; if it does not, an error is shown and the rest of the form is left as it was. A blank
	 * photo name, a missing folder or a missing file shows the default image, and so does a decode
	 * that runs out of memory.
	 */
	private void alumnoSeleccionado(int i) {
		if( nbalumnos.size() == 0 ) {
			limpiaCasillasAlumno();
		}
		else {
			alumnofoto.setImageBitmap(null);
			System.gc();
			String cmd = String.format(Locale.US, "SELECT lengua,estado,nombre,email,skype,usuario,clave,foto,grupo FROM Alumnos WHERE alumno=%d", codalumnos[i]);
			Cursor cursor = db.rawQuery(cmd,null);
			if( cursor.getCount() != 1 ) {
				// error inesperado 1
				muestraMensaje(0, Idioma.msg[Idioma.lengua][52], nbalumnos.get(i));
				cursor.close();
			}
			else {
				cursor.moveToFirst();		// lengua,estado,nombre,email,skype,usuario,clave,foto,grupo
				alumnoidioma.setSelection(cursor.getInt(0));	// Seleccionar la lengua
				alumnonestado.setChecked(cursor.getInt(1) == 0); // 0-Checked,1-noChecked
				alumnonb.setText(cursor.getString(2));		// Nombre
				// Comprobar que el nombre que está en la lista coincide con el de la base de datos
				if( ! alumnonb.getText().toString().trim().equals(nbalumnos.get(i)) ) {
					// Error inesperado 2
					muestraMensaje(0, Idioma.msg[Idioma.lengua][53], nbalumnos.get(i) + "/" + alumnonb.getText().toString().trim());
					cursor.close();
				}
				else {
					alumnoemail.setText(cursor.getString(3));	// e-mail
					alumnoskype.setText(cursor.getString(4));	// skype
					alumnousuario.setText(cursor.getString(5));	// usuario
					alumnoclave.setText(cursor.getString(6));	// clave
					String s = cursor.getString(7).trim();	// foto
					if( s.length() == 0 ) {
						alumnofoto.setImageResource(R.drawable.capablanca);
					}
					else {
						File dirRaizExterno = Environment.getExternalStorageDirectory();
						File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/fotos");
						if( ! directorioExterno.exists() ) {
							Global.creaDirectorio(directorioExterno);
							alumnofoto.setImageResource(R.drawable.capablanca);
						}
						else {
							File f = new File(directorioExterno, s);
							if( ! f.exists() ) {
								alumnofoto.setImageResource(R.drawable.capablanca);
							}
							else {
								try {
									alumnofoto.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
								}
								catch(OutOfMemoryError e) {
									System.gc();
									alumnofoto.setImageResource(R.drawable.capablanca);
								}
							}
						}
					}
					// Averigua de qué grupo es el alumno
					int j = cursor.getInt(8);
					// Finds the student's group code in alumnogrupo and selects that position. A
					// code not found there leaves n at 0, the same as having no group.
					if( j != -1 ) {
						int n = 0;
						for( int k = 0; k < codalumnogrupo.length; k++ ) {
							if( codalumnogrupo[k] == j ) {
								n = k;
								break;
							}
						}
						alumnogrupo.setSelection(n);
					}
					else {
						alumnogrupo.setSelection(0);	// Sin grupo
					}
					cursor.close();
					// Leer las notas del alumno
					leeNotasAlumno(i);
				}
			}
		}
	}

	/**
	 * Reads the student's notes ordered by date. Dates are stored as epoch milliseconds and shown
	 * as numeric date and time in the device's format. Ids go into codnotasalumnos at the same
	 * positions as the list lines.
	 */
	private void leeNotasAlumno(int k) {
		String cadenafecha = "";
		notasalumnos.clear();
		Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT codigo,fecha,nota FROM Notas WHERE alumno=%d ORDER BY fecha", codalumnos[k]), null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		codnotasalumnos = conSitio(codnotasalumnos, n);
		for(int i = 0; i < n; i++ ) {
			codnotasalumnos[i] = cursor.getInt(0);
			Date fecha = new Date(cursor.getLong(1));
			if( fecha != null ) {
				cadenafecha = DateUtils.formatDateTime(this, fecha.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
			}
			notasalumnos.add(String.format(Locale.US, "%s %s", cadenafecha, cursor.getString(2)));
			cursor.moveToNext();
		}
		cursor.close();
		fuentenotas.notifyDataSetChanged();	// Refrescar la vista de notas
	}

	/**
	 * Fills the date field with the current local time as day/month/year hour:minute without zero
	 * padding. botAlumnoAltaNota parses it with the pattern dd/MM/yyyy HH:mm, which also accepts
	 * one-digit fields.
	 */
	public void botAlumnoFecha(View v) {
		Calendar cal = Calendar.getInstance();
		int dd = cal.get(Calendar.DATE);		// Día del mes
		int MM = cal.get(Calendar.MONTH);		// Mes del año 0-11
		int aa = cal.get(Calendar.YEAR);		// Año
		int hh = cal.get(Calendar.HOUR_OF_DAY);	// Hora, formato de 24 horas
		int mm = cal.get(Calendar.MINUTE);		// Minutos
		// Volcar la hora en el campo editable
		alumnofechanota.setText(String.format("%d/%d/%d %d:%d", dd, MM+1, aa, hh, mm ));
	}

	public void botAlumnoLimpia(View v) {
		limpiaCasillasAlumno();
	}

	/**
	 * Resets the form to a new active student in the first language and group, with no photo and
	 * no notes.
	 */
	private void limpiaCasillasAlumno() {
		alumnofoto.setImageBitmap(null);
		System.gc();
		alumnonestado.setChecked(true);
		alumnoidioma.setSelection(0);
		alumnonb.setText("");
		alumnoemail.setText("");
		alumnoskype.setText("");
		alumnousuario.setText("");
		alumnoclave.setText("");
		alumnogrupo.setSelection(0);
		alumnofechanota.setText("");
		alumnonuevanota.setText("");
		notasalumnos.clear();
		fuentenotas.notifyDataSetChanged();	// Refrescar la vista de notas
	}

	/**
	 * The title names the selected student, or nothing when the spinner is empty. Deletion happens
	 * only on Yes.
	 */
	public void botAlumnoMenos(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(Idioma.msg[Idioma.lengua][40]+(alumnosel.getSelectedItem()==null?"":alumnosel.getSelectedItem().toString()));
		alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);
		alertDialog.setIcon(R.drawable.elimina);
		alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				conformeEliminarAlumno();
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Removes the selected student from the list and deletes its row together with its classes and
	 * notes. It then closes the gap in codalumnos by shifting later ids left, so positions keep
	 * matching nbalumnos. The selection stays at the same position, or moves to the new last one
	 * when the last student was removed.
	 */
	private void conformeEliminarAlumno() {
		int k;
		if( nbalumnos.size() != 0 ) {
			k = alumnosel.getSelectedItemPosition();
			nbalumnos.remove(k);
			fuentealumnos.notifyDataSetChanged();
			// Borrar el registro de la base de datos
			db.execSQL(String.format(Locale.US, "DELETE FROM Alumnos WHERE alumno=%d", codalumnos[k]));
			// Borrar las clases del alumno
			db.execSQL(String.format(Locale.US, "DELETE FROM Clases WHERE alumno=%d", codalumnos[k]));
			// Borrar las notas del alumno
			db.execSQL(String.format(Locale.US, "DELETE FROM Notas WHERE alumno=%d", codalumnos[k]));
			// Eliminar su código en la lista
			for(int i = k; i < nbalumnos.size(); i++ ) {
				codalumnos[i] = codalumnos[i+1];
			}
			// Seleccionar otro alumno
			if( nbalumnos.size() == 0 ) {
				// Se ha quedado sin alumnos
				limpiaCasillasAlumno();
			}
			else {
				if( k == nbalumnos.size() ) {
					k -= 1;
				}
				alumnosel.setSelection(k);
			}
		}
	}

	/**
	 * Adds the form as a new student at the end of the list. The name is listed first, codalumnos
	 * grows if index k is past its end, and the row id from altaAlumnoBDD, or -1 on failure, is
	 * stored at k. The list is re-sorted by name only on its next reload.
	 */
	public void botAlumnoMas(View v) {
		int k = nbalumnos.size();
		nbalumnos.add(alumnonb.getText().toString().trim());
		fuentealumnos.notifyDataSetChanged();
		alumnosel.setSelection(k);
		codalumnos = conSitio(codalumnos, k);
		codalumnos[k] = altaAlumnoBDD();
	}

	/**
	 * estado is 0 when the active box is checked and 1 otherwise. grupo is the code at the group
	 * spinner's position. Returns the new row id cast to int, or -1 after showing the record in an
	 * error dialog.
	 */
	private int altaAlumnoBDD() {
		// Hacer la altaAlumno en la base de datos
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put("lengua", alumnoidioma.getSelectedItemPosition());
		nuevoRegistro.put("estado", (alumnonestado.isChecked() ? 0 : 1) );
		nuevoRegistro.put("nombre", alumnonb.getText().toString().trim());
		nuevoRegistro.put("email", alumnoemail.getText().toString().trim());
		nuevoRegistro.put("skype", alumnoskype.getText().toString().trim());
		nuevoRegistro.put("usuario", alumnousuario.getText().toString().trim());
		nuevoRegistro.put("clave", alumnoclave.getText().toString().trim());
		nuevoRegistro.put("foto", "");
		nuevoRegistro.put("grupo", codalumnogrupo[alumnogrupo.getSelectedItemPosition()]);
		try {
			long res = db.insertOrThrow("Alumnos", null, nuevoRegistro);
			if( res != -1 ) {
				return((int)res);
			}
		}
		catch(Exception e) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][48]+nuevoRegistro.toString(), e.getMessage());
			return(-1);
		}
		// Si llegamos a esta instrucción hay un error fatal
		muestraMensaje(0, Idioma.msg[Idioma.lengua][48], nuevoRegistro.toString());
		return(-1);
	}

	/**
	 * Replaces the selected name in the list and updates every form field except the photo,
	 * matching the row by id. A result other than exactly one updated row shows the values in an
	 * error dialog.
	 */
	public void botAlumnoEdita(View v) {
		int k,n;
		if( nbalumnos.size() != 0 ) {
			k = alumnosel.getSelectedItemPosition();
			nbalumnos.remove(k);
			nbalumnos.add(k,alumnonb.getText().toString().trim());	// Se añade el texto editado en pantalla al nombre del alumno
			fuentealumnos.notifyDataSetChanged();
			// Hacer el update del registro en la base de datos
			ContentValues valores = new ContentValues();
			valores.put("lengua", alumnoidioma.getSelectedItemPosition());
			valores.put("estado", (alumnonestado.isChecked() ? 0 : 1) );
			valores.put("nombre", alumnonb.getText().toString().trim());
			valores.put("email", alumnoemail.getText().toString().trim());
			valores.put("skype", alumnoskype.getText().toString().trim());
			valores.put("usuario", alumnousuario.getText().toString().trim());
			valores.put("clave", alumnoclave.getText().toString().trim());
			valores.put("grupo", codalumnogrupo[alumnogrupo.getSelectedItemPosition()]);
			// Averiguar el código de alumno
			String[] valwhere = { Integer.toString(codalumnos[k]) };
			n = db.update("Alumnos", valores, "alumno=?", valwhere);
			if( n != 1 ) {
				muestraMensaje(0, Idioma.msg[Idioma.lengua][54], valores.toString());
			}
			alumnosel.setSelection(k);	// Sigue el foco en el mismo alumno
		}
	}

	/**
	 * Needs a selected student and a note text. With no date, it asks whether to use the current
	 * time. Otherwise it parses "dd/MM/yyyy HH:mm" and falls back to "HH/mm" after the date; in
	 * that case the last '/' is shown as ':', so "...19/30" is listed as "...19:30". A text
	 * matching neither pattern shows a format error.
	 */
	public void botAlumnoAltaNota(View v) {
		if( nbalumnos.size() != 0 ) {
			String sf;
			java.util.Date fecha;
			if( alumnonuevanota.getText().toString().trim().length() == 0 ) {
				// Falta poner la nota
				muestraMensaje(0, Idioma.msg[Idioma.lengua][44], Idioma.msg[Idioma.lengua][45]);	// Nueva nota
			}
			else if( alumnofechanota.getText().toString().trim().length() == 0 ) {
				// No hay fecha, pedir confirmación para utilizar la fecha de hoy
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(Idioma.msg[Idioma.lengua][42]);
				alertDialog.setMessage(Idioma.msg[Idioma.lengua][43]);
				alertDialog.setIcon(R.drawable.elimina);
				alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on Yes. The chosen time is written into the field first, so
						// the list line shows the same text as the field.
						Date fecha = new Date(System.currentTimeMillis());
						alumnofechanota.setText(DateUtils.formatDateTime(MisClases.this, fecha.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));
						// Hay que llamar a "ejecutaAltaNota" porque "botAlumnoAltaNota" se ha interrumpido para pedir confirmación.
						ejecutaAltaNota(fecha.getTime(), alumnofechanota.getText().toString().trim());
						dialog.cancel();
					}
				});
				alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
			else {
				// Transformar la fecha y la hora de formato "día/mes/año" a formato m_secs desde el 1-1-1970
				sf = alumnofechanota.getText().toString().trim();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					fecha = sdf.parse(sf);
				}
				catch(ParseException e2) {	// Formato alternativo con '/' entre la hora y los minutos
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH/mm");
						fecha = sdf.parse(sf);
						int i = sf.lastIndexOf('/');
						if( i != -1 ) {
							sf = sf.substring(0,i) + ":" + sf.substring(i+1);
						}
					}
					catch(ParseException e3) {
						muestraMensaje(0, alumnofechanota.getText().toString().trim(), Idioma.msg[Idioma.lengua][58]);	// Error de formato en la fecha
						return;
					}
				}
				ejecutaAltaNota(fecha.getTime(), sf);
			}
		}
	}

	/**
	 * On success, the note id is stored at the index that the new list line is about to take,
	 * keeping codnotasalumnos aligned with notasalumnos. On failure nothing is added and the note
	 * text stays for another try.
	 */
	private void ejecutaAltaNota(long fecha, String sf) {
		int i = altaNota(fecha);	// Hacer un "insert" de la nota en la base de datos
		if( i != -1 ) {
			codnotasalumnos = conSitio(codnotasalumnos, notasalumnos.size());
			codnotasalumnos[notasalumnos.size()] = i;	// El código de la nota se añade al final
			// Escribir la fecha y la nota en la lista visible
			notasalumnos.add(String.format(Locale.US, "%s %s", sf, alumnonuevanota.getText().toString().trim()));
			fuentenotas.notifyDataSetChanged();
			alumnonuevanota.setText("");	// Limpiar el campo de nueva nota
		}
	}

	/**
	 * The note belongs to the student selected in the spinner at the moment of saving. Returns the
	 * new row id or -1 after an error dialog.
	 */
	private int altaNota(long fecha) {
		int k = alumnosel.getSelectedItemPosition();
		// Hacer la altaNota en la base de datos
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put("alumno", codalumnos[k]);
		nuevoRegistro.put("fecha", fecha);
		nuevoRegistro.put("nota", alumnonuevanota.getText().toString().trim());
		try {
			long res = db.insertOrThrow("Notas", null, nuevoRegistro);
			if( res != -1 ) {
				return((int)res);
			}
		}
		catch(Exception e) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][49]+nuevoRegistro.toString(), e.getMessage());
			return(-1);
		}
		// Si llegamos a esta instrucción hay un error fatal
		muestraMensaje(0, Idioma.msg[Idioma.lengua][49], nuevoRegistro.toString());
		return(-1);
	}

	/**
	 * Only Yes deletes the note at position k, captured when the long press happened.
	 */
	private void eliminaNota(final int k) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(Idioma.msg[Idioma.lengua][41]);
		alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);
		alertDialog.setIcon(R.drawable.elimina);
		alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				conformeEliminarNota(k);
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	/**
	 * Removes line k, deletes its row by id and shifts the later ids left so they stay aligned
	 * with the remaining lines.
	 */
	private void conformeEliminarNota(int k) {
		if( notasalumnos.size() != 0 ) {
			notasalumnos.remove(k);
			fuentenotas.notifyDataSetChanged();
			// Borrar el registro nota de la base de datos
			db.execSQL(String.format(Locale.US, "DELETE FROM Notas WHERE codigo=%d", codnotasalumnos[k]));
			// Eliminar su código en la lista
			for(int i = k; i < notasalumnos.size(); i++ ) {
				codnotasalumnos[i] = codnotasalumnos[i+1];
			}
		}
	}

	/**
	 * Remembers the student, then opens a file picker with request code 1. onActivityResult sends
	 * code 1 results to leeFoto. A picker that cannot be started shows an error.
	 */
	public void botAlumnoFoto(View v) {
		if( alumnosel.getSelectedItemPosition() == -1 ) {
			// No hay ningún alumno seleccionado
			muestraMensaje(0, Idioma.msg[Idioma.lengua][55], Idioma.msg[Idioma.lengua][80]);
		}
		else {
			ultimoalumnovisto = alumnosel.getSelectedItemPosition();	// Recordar el alumno para cuando llegue el resultado
			final Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("file/*");
			try {
				startActivityForResult(intent,1);	// El código 1 indica Seleccionar Fichero
			}
			catch(Exception e) {
				muestraMensaje(0, Idioma.msg[Idioma.lengua][55], Idioma.msg[Idioma.lengua][78]);	// Error al seleccionar la foto
			}
		}
	}

	/**
	 * Decodes only the image bounds first, then sets inSampleSize to the larger of the two ratios
	 * to the scaled photo box. A 2400 x 3600 image with factor 1 gives ratios 20 and 20, so it is
	 * decoded at sample size 20. A file that does not decode as an image is reported and not
	 * stored. The bitmap is saved as PNG under the same name in the photos folder, and that name
	 * is written to the remembered student.
	 */
	private void leeFoto(final File fichero) {
		String sendaynombre = fichero.getAbsolutePath();	// Ruta y nombre del fichero
		// Leer solo las dimensiones del bitmap
		final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(sendaynombre, bmpFactoryOptions);
		// Determinar el factor de escala del bitmap
		final float f = factorEscalaVista(ANCHO_FOTO, ALTO_FOTO, 0, 0, 0, 0);
		int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)(ALTO_FOTO*f));
		int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)(ANCHO_FOTO*f));
		if (heightRatio > 1 || widthRatio > 1)	{
			if (heightRatio > widthRatio)	{
				bmpFactoryOptions.inSampleSize = heightRatio;
			}
			else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		// Cargar el bitmap en memoria
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(sendaynombre, bmpFactoryOptions);
		if (bmp == null) {	// no es una imagen: ni se guarda ni se anota
			muestraMensaje(0, Idioma.msg[Idioma.lengua][55], String.format(Idioma.msg[Idioma.lengua][22], fichero.getName()));
			return;
		}
		// The photo is copied into the app's photos folder, so the database keeps only a file name
		// and alumnoSeleccionado looks for it there.
		File dirRaizExterno = Environment.getExternalStorageDirectory();
		File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/fotos");
		if( ! directorioExterno.exists() ) {
			Global.creaDirectorio(directorioExterno);
		}
		// Guardar la imagen con compresión
		File fisal = new File(directorioExterno, fichero.getName());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fisal.getAbsolutePath());
		    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		try {
		       if (out != null){
		         out.close();
		       }
		     } catch(Throwable ignore) {}
		// Guardar el nombre del fichero en la base de datos
		try {
			int k = ultimoalumnovisto;
			ContentValues valores = new ContentValues();
			valores.put("foto", fisal.getName());
			// Averiguar el código de alumno
			String[] valwhere = { Integer.toString(codalumnos[k]) };
			int n = db.update("Alumnos", valores, "alumno=?", valwhere);
			if( n != 1 ) {
				muestraMensaje(0, Idioma.msg[Idioma.lengua][55], valores.toString());
			}
			alumnosel.setSelection(k);	// Sigue el foco en el mismo alumno
		} catch (Exception e) {
			muestraMensaje(0, String.format(Idioma.msg[Idioma.lengua][22], fichero.getName()), e.getMessage());	// Error de lectura, indica el nombre del fichero
		}
	}

	public void botAgenda(View v) {
		menuprincipal.dismiss();
		muestraMenuAgenda();
	}

    // Para la funcion Agenda

    // Para seleccionar piezas

private void muestraMenuAgenda() {
	// Builds the agenda popup: a calendar, a scope choice (day, upcoming or all), the class list,
	// and student filters and fields to add a class. Picking a day reloads the list and fills the
	// date field as day/month+1/year, since the calendar numbers months from 0. A long press on a
	// class asks to delete it.
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.menuagenda, vista, false);

        // Subventana
	calendario = (CalendarView) layout.findViewById(R.id.calendario);
	calendario.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
		public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
		      {
		      leeCitas(dayOfMonth, month, year);
		      agendafecha.setText(String.format("%d/%d/%d", dayOfMonth, month+1, year));
		      }
		} );
        agendaalcance = (RadioGroup) layout.findViewById(R.id.agendaalcance);
        agendadia = (RadioButton) layout.findViewById(R.id.agendadia);
        agendaproximas = (RadioButton) layout.findViewById(R.id.agendaproximas);
        agendatodas = (RadioButton) layout.findViewById(R.id.agendatodas);
	// Changing the scope reloads the list for the day the calendar currently shows.
	agendaalcance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
				{
				Calendar calendar = Calendar.getInstance();
				calendar.setTime (new Date(calendario.getDate()));
      			leeCitas(calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.MONTH),calendar.get(Calendar.YEAR));
				}
			} );

        agendacitas = (ListView) layout.findViewById(R.id.agendacitas);
        citas.clear();
	fuentecitas = new ArrayAdapter<>(this, R.layout.listanotas, citas);
	agendacitas.setAdapter(fuentecitas);
	agendacitas.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
		    {
		    eliminaCita(position);
		    return true;
		    }
		} );

        agendaalumnoestadosel = (CheckBox) layout.findViewById(R.id.agendaalumnoestadosel);
        agendaalumnogruposel = (Spinner) layout.findViewById(R.id.agendaalumnogruposel);
        agendaalumnosel = (SpinnerExtendido) layout.findViewById(R.id.agendaalumnosel);
	agendaalumnoestadosel.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
			agendaActualizaSelectorAlumnos();
			agendaalumnosel.setSelection(0);
		    	}
		} );
	agendaalumnogruposel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			agendaActualizaSelectorAlumnos();
			agendaalumnosel.setSelection(0);
        		}
        	public void onNothingSelected(AdapterView<?> parentView) {
        		}
		} );

        ragendafecha = (TextView) layout.findViewById(R.id.ragendafecha);
        agendafecha = (EditText) layout.findViewById(R.id.agendafecha);
        ragendahora = (TextView) layout.findViewById(R.id.ragendahora);
        agendahora = (EditText) layout.findViewById(R.id.agendahora);
        agendaasunto = (EditText) layout.findViewById(R.id.agendaasunto);
        agendalimpia = (Button) layout.findViewById(R.id.agendalimpia);
        agendamas = (Button) layout.findViewById(R.id.agendamas);

	// Students are loaded before the group spinner has an adapter, so the group position is
	// invalid and leeAlumnos lists all students. The group spinner is then filled, which replaces
	// codalumnogruposel.
	agendaActualizaSelectorAlumnos();
        AgendaActualizaSelectorGrupo();

	agendaalumnogruposel.setPrompt(Idioma.rot[Idioma.lengua][32]);
	agendaalumnosel.setPrompt(Idioma.rot[Idioma.lengua][27]);
        agendadia.setText(Idioma.rot[Idioma.lengua][37]);
        agendaproximas.setText(Idioma.rot[Idioma.lengua][38]);
        agendatodas.setText(Idioma.rot[Idioma.lengua][39]);
        ragendafecha.setText(Idioma.rot[Idioma.lengua][40]);
        ragendahora.setText(Idioma.rot[Idioma.lengua][36]);
        agendalimpia.setText(Idioma.rot[Idioma.lengua][26]);
        agendamas.setText(Idioma.rot[Idioma.lengua][25]);

	// Density is used only for the 4-dp gap in the subject field's width. All other sizes use the
	// fit factor f.
	float d = getResources().getDisplayMetrics().density;
	int altocalendario=340, anchocalendario=340;
	int anchoestado=50, anchogrupo=290;
	int anchofecha=100, anchohora=94;
	int altorot=36;
	int anchotxt=120, altotxt=36;
	int altosel=36;
	int anchoboton=120, altoboton=40;
	int anchocitas=400;
	int anchomenu = anchocalendario+16+anchocitas;
	int altomenu = altocalendario+24+altosel+altotxt+altoboton;
	float f = factorEscalaVista(anchomenu,altomenu,10,10,0,0);
	altocalendario=(int)(altocalendario*f);
	anchocalendario=(int)(anchocalendario*f);
	anchoestado=(int)(anchoestado*f);
	anchogrupo=(int)(anchogrupo*f);
	anchofecha=(int)(anchofecha*f);
	anchohora=(int)(anchohora*f);
	altorot=(int)(altorot*f);
	anchotxt=(int)(anchotxt*f);
	altotxt=(int)(altotxt*f);
	altosel=(int)(altosel*f);
	anchoboton=(int)(anchoboton*f);
	altoboton=(int)(altoboton*f);
	anchocitas=(int)(anchocitas*f);
	anchomenu = anchocalendario+anchocitas;
	anchomenu = anchomenu+(int)(16*f);
	altomenu = altocalendario+altosel+altotxt+altoboton;
	altomenu = altomenu+(int)(24*f);
	ajustaVista(calendario,anchocalendario,altocalendario,f,f);
	ajustaVista(agendadia,anchocitas/3,altoboton,f,f);
	ajustaVista(agendaproximas,anchocitas/3,altoboton,f,f);
	ajustaVista(agendatodas,anchocitas/3,altoboton,f,f);
	ajustaVista(agendacitas,anchocitas,altocalendario-altoboton,f,f);
	ajustaVista(agendaalumnoestadosel,anchoestado,altosel,f,f);
	ajustaVista(agendaalumnogruposel,anchogrupo,altosel,f,f);
	ajustaVista(agendaalumnosel,anchocalendario+anchocitas-anchoestado-anchogrupo,altosel,f,f);
	ajustaVista(ragendafecha,anchofecha,altorot,f,f);
	ajustaVista(agendafecha,anchotxt,altotxt,f,f);
	ajustaVista(ragendahora,anchohora,altorot,f,f);
	ajustaVista(agendahora,anchotxt,altotxt,f,f);
	// The subject field takes the row width left after the date and hour labels and both text
	// fields.
	ajustaVista(agendaasunto,anchocalendario+anchocitas-anchofecha-anchohora-2*anchotxt-(int)(4*d),altotxt,f,f);
	ajustaVista(agendalimpia,anchoboton,altoboton,f,f);
	ajustaVista(agendamas,anchoboton,altoboton,f,f);

	// Loads the classes for the calendar's current date, so the list is filled before the popup
	// first shows.
	Calendar calendar = Calendar.getInstance();
	calendar.setTime (new Date(calendario.getDate()));
	int dd=calendar.get(Calendar.DAY_OF_MONTH);
	int mm=calendar.get(Calendar.MONTH);
	int aa=calendar.get(Calendar.YEAR);
	leeCitas(dd,mm,aa);
	agendafecha.setText(String.format("%d/%d/%d", dd, mm+1, aa));

	menuagenda = new PopupWindow(this);
	menuagenda.setContentView(layout);
	menuagenda.setWidth(anchomenu);
	menuagenda.setHeight(altomenu);
	menuagenda.setFocusable(true);
	menuagenda.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        menuagenda.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2,
            posicionvista[1]);
	}

/**
 * Shares leeAlumnos with the student popup, so nbalumnos and codalumnos now describe the agenda's
 * student list. altaCita reads codalumnos at the agenda spinner's position.
 */
private void agendaActualizaSelectorAlumnos() {
        leeAlumnos(agendaalumnoestadosel, agendaalumnogruposel);
        agendaalumnosel.setAdapter(fuentealumnos);
        }

/**
 * Rebuilds codalumnogruposel with 'all' (code -1) at position 0. This is the same array leeAlumnos
 * reads for filtering, shared with the student popup.
 */
private void AgendaActualizaSelectorGrupo() {
	/* Establece los spinners de la subventana segun la tabla actual */
	/* Spinner grupo: */
	Cursor cursor = db.rawQuery("SELECT grupo,nombre FROM Grupos ORDER BY nombre", null);
	int n = cursor.getCount();
	codalumnogruposel = new int[n+1];
	nbalumnogruposel = new String[n+1];
	codalumnogruposel[0]=-1;
	nbalumnogruposel[0]=Idioma.rot[Idioma.lengua][34];
	cursor.moveToFirst();
	int j=1;
	for(int i=0;i<n;i++)
	    {
	    codalumnogruposel[j]=cursor.getInt(0);
	    nbalumnogruposel[j]=cursor.getString(1);
	    j++;
	    cursor.moveToNext();
	    }
	cursor.close();
	ArrayAdapter<String> fuente =
	    new ArrayAdapter<>(this, R.layout.listaalumnos, nbalumnogruposel);
	agendaalumnogruposel.setAdapter(fuente);
	}

/**
 * Loads classes for the chosen scope: all of them, one local day from midnight to the next
 * midnight, or everything from that day's midnight on. Each line shows the formatted time, the
 * student's name (or the id when the student is not found) and the subject. codcitas receives the
 * row ids at the same positions.
 */
private void leeCitas(int dd, int mm, int aa) {
  citas.clear();
	String cmd;
	if (agendatodas.isChecked())
		cmd=String.format(Locale.US, "SELECT codigo,alumno,fecha,asunto FROM Clases ORDER BY fecha");
	else {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(aa,mm,dd,0,0);
		long desde=c.getTimeInMillis();
		if (agendadia.isChecked()) {
			// The next local midnight, a calendar day on, ends the day; a class at that time
			// belongs to the next day.
			c.add(Calendar.DATE,1);
			long hasta=c.getTimeInMillis();
			cmd=String.format(Locale.US, "SELECT codigo,alumno,fecha,asunto FROM Clases WHERE fecha>=%d AND fecha<%d ORDER BY fecha",desde,hasta);
			}
		else cmd=String.format(Locale.US, "SELECT codigo,alumno,fecha,asunto FROM Clases WHERE fecha>=%d ORDER BY fecha",desde);
		}
	Cursor cursor = db.rawQuery(cmd, null);
	int n = cursor.getCount();
	cursor.moveToFirst();
	java.util.Date fecha;
	String cadenafecha="";
	codcitas=conSitio(codcitas,n);
	for (int i = 0; i < n; i++)
		{
		codcitas[i]=cursor.getInt(0);
		fecha=new Date(cursor.getLong(2));
		if (fecha!=null) cadenafecha=DateUtils.formatDateTime(this,fecha.getTime(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_NUMERIC_DATE|DateUtils.FORMAT_SHOW_YEAR);
		citas.add(String.format(Locale.US, "%s %s %s", cadenafecha, nombreAlumno(cursor.getInt(1)), cursor.getString(3)));
		cursor.moveToNext();
		}
	cursor.close();
	fuentecitas.notifyDataSetChanged();
	}

/**
 * Returns the student's name, or the id as text when exactly one row is not found, so a class
 * whose student was deleted still shows.
 */
private String nombreAlumno(int i) {
	Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT nombre FROM Alumnos WHERE alumno=%d",i), null);
	int n = cursor.getCount();
	String nombre;
	if (n==1)
		{
		cursor.moveToFirst();
		nombre=cursor.getString(0);
		}
	else nombre=Integer.toString(i);
	cursor.close();
	return(nombre);
	}

/** Gives a, or a longer copy of it when index n is past its end. */
private static int[] conSitio(int[] a, int n) {
	// Example: with 1024 slots, n 1023 returns the same array, while n 1024 returns a copy with
	// 2048 slots.
	return n < a.length ? a : java.util.Arrays.copyOf(a, n + 1024);
	}

public void botAgendaLimpia(View v) {
	agendafecha.setText("");
	agendahora.setText("");
	agendaasunto.setText("");
	}

/**
 * A class needs a selected student, a date and an hour. In the hour, ' ' or '/' between hour and
 * minute becomes ':', so "18 30" becomes "18:30". Date and hour are then parsed together as
 * dd/MM/yyyy HH:mm.
 */
public void botAgendaMas(View v) {
	if (nbalumnos.size()==0 || agendaalumnosel.getSelectedItemPosition()==-1)
		muestraMensaje(0, Idioma.msg[Idioma.lengua][51], Idioma.msg[Idioma.lengua][59]);
	else {
		if (agendafecha.getText().toString().trim().length() == 0)
			muestraMensaje(0, Idioma.msg[Idioma.lengua][51], Idioma.msg[Idioma.lengua][56]);
		else if (agendahora.getText().toString().trim().length() == 0)
			muestraMensaje(0, Idioma.msg[Idioma.lengua][51], Idioma.msg[Idioma.lengua][57]);
		else {
			String sf=agendahora.getText().toString().trim().replace(' ',':').replace('/',':');
			String s=agendafecha.getText().toString().trim()+" "+sf;
			java.util.Date date;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				date = sdf.parse(s);
				}
			catch (ParseException e) {
				muestraMensaje(0, s, Idioma.msg[Idioma.lengua][58]);
				return;
				}
			ejecutaAltaCita(date.getTime());
			}
		}
	}

/**
 * The new line shows the typed date and hour and is appended at the end. The list is sorted by
 * time again on its next load.
 */
private void ejecutaAltaCita(long fecha) {
	int i = altaCita(fecha);
	if (i!=-1)
		{
		codcitas=conSitio(codcitas,citas.size());
		codcitas[citas.size()]=i;
		String sf=agendahora.getText().toString().trim().replace(' ',':').replace('/',':');
		citas.add(String.format(Locale.US, "%s %s %s %s", agendafecha.getText().toString().trim(), sf, agendaalumnosel.getSelectedItem().toString().trim(), agendaasunto.getText().toString().trim()));
		fuentecitas.notifyDataSetChanged();
		}
	}

/**
 * Stores the class for the student at the agenda spinner's position with a fixed 60-minute
 * duration. Returns the row id, or -1 after an error dialog.
 */
private int altaCita(long fecha) {
	int i=-1;
	int k=agendaalumnosel.getSelectedItemPosition();
	ContentValues nuevoRegistro = new ContentValues();
	nuevoRegistro.put("alumno",codalumnos[k]);
	nuevoRegistro.put("fecha",fecha);
	nuevoRegistro.put("asunto",agendaasunto.getText().toString().trim());
	nuevoRegistro.put("duracion",60);
	try {
		long res = db.insertOrThrow("Clases",null,nuevoRegistro);
		if (res != -1)
			i=(int)res;
		else
			muestraMensaje(0,Idioma.msg[Idioma.lengua][50], nuevoRegistro.toString());
		}
	catch (Exception e)
		{
		muestraMensaje(0, Idioma.msg[Idioma.lengua][50]+nuevoRegistro.toString(), e.getMessage());
		}
	return i;
	}

private void eliminaCita(final int k)
	{
	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
   	alertDialog.setTitle(Idioma.msg[Idioma.lengua][46]);
   	alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);
   	alertDialog.setIcon(R.drawable.elimina);
	alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30],new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int which)
			{conformeEliminarClase(k); dialog.cancel();}
		});
   	alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31],new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog,int which)
			{dialog.cancel();}
		});
	alertDialog.show();
	}

/**
 * Removes line k, deletes its row by id and shifts the later ids left to stay aligned with the
 * list.
 */
private void conformeEliminarClase(int k) {
	if (citas.size()!=0)
		{
		citas.remove(k);
		fuentecitas.notifyDataSetChanged();
		db.execSQL(String.format(Locale.US, "DELETE FROM Clases WHERE codigo=%d",codcitas[k]));
		for(int i=k;i<citas.size();i++)
			codcitas[i]=codcitas[i+1];
		}
	}

/**
 * Opens a web page in an external browser through a VIEW intent.
 */
public void botProfesores(View v) {
	menuprincipal.dismiss();
	Intent launchBrowser = new Intent("android.intent.action.VIEW",Uri.parse("http://www.tablero.example/misclases/profesores.html"));
	startActivity(launchBrowser);
	}

/**
 * Sets the start position on the board: sends code 150 when connected, or passes the same frame to
 * mensaje150 directly.
 */
public void botHerraInicial(View v) {
	String s = "150:"+AjBdT();
	if (conexion==null || conectado == false)
		{
		String sc = completaMensaje(s);
		mensaje150(sc.length(),completaMensaje(s));
		}
	else enviaTCP(s);
	}

public void botHerraPieza(View v) {
        muestraMenuPiezas();
	}

/**
 * Fourteen 64-unit buttons in two rows of seven: the six white pieces and a remove button, then
 * the same for black.
 */
private void muestraMenuPiezas() {
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.menupiezas, vista, false);

        // Subventana
	ImageButton selreyb = (ImageButton) layout.findViewById(R.id.selreyb);
	ImageButton seldamab = (ImageButton) layout.findViewById(R.id.seldamab);
	ImageButton seltorreb = (ImageButton) layout.findViewById(R.id.seltorreb);
	ImageButton selalfilb = (ImageButton) layout.findViewById(R.id.selalfilb);
	ImageButton selcaballob = (ImageButton) layout.findViewById(R.id.selcaballob);
	ImageButton selpeonb = (ImageButton) layout.findViewById(R.id.selpeonb);
	ImageButton selquitab = (ImageButton) layout.findViewById(R.id.selquitab);
	ImageButton selreyn = (ImageButton) layout.findViewById(R.id.selreyn);
	ImageButton seldaman = (ImageButton) layout.findViewById(R.id.seldaman);
	ImageButton seltorren = (ImageButton) layout.findViewById(R.id.seltorren);
	ImageButton selalfiln = (ImageButton) layout.findViewById(R.id.selalfiln);
	ImageButton selcaballon = (ImageButton) layout.findViewById(R.id.selcaballon);
	ImageButton selpeonn = (ImageButton) layout.findViewById(R.id.selpeonn);
	ImageButton selquitan = (ImageButton) layout.findViewById(R.id.selquitan);

	int lado=64;
	int anchomenu = 7*lado+12;
	int altomenu = 2*lado+12;
	float f = factorEscalaVista(anchomenu,altomenu,20,20,20,20);
	lado=(int)(lado*f);
	anchomenu = 7*lado+(int)(12*f);
	altomenu = 2*lado+(int)(12*f);
	ajustaVista(selreyb,lado,lado,f,f);
	ajustaVista(seldamab,lado,lado,f,f);
	ajustaVista(seltorreb,lado,lado,f,f);
	ajustaVista(selalfilb,lado,lado,f,f);
	ajustaVista(selcaballob,lado,lado,f,f);
	ajustaVista(selpeonb,lado,lado,f,f);
	ajustaVista(selquitab,lado,lado,f,f);
	ajustaVista(selreyn,lado,lado,f,f);
	ajustaVista(seldaman,lado,lado,f,f);
	ajustaVista(seltorren,lado,lado,f,f);
	ajustaVista(selalfiln,lado,lado,f,f);
	ajustaVista(selcaballon,lado,lado,f,f);
	ajustaVista(selpeonn,lado,lado,f,f);
	ajustaVista(selquitan,lado,lado,f,f);

	menupiezas = new PopupWindow(this);
	menupiezas.setContentView(layout);
	menupiezas.setWidth(anchomenu);
	menupiezas.setHeight(altomenu);
	menupiezas.setFocusable(true);
        menupiezas.showAtLocation(vista,Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2,
	    posicionvista[1] + (altopantalla - altomenu) / 2);
	}

/**
 * Code 151 clears all pieces and adornments, sent or applied locally like the other board
 * messages.
 */
public void botSelQuitaTodas(View v) {
	String s = "151:"+AjBdT();
	if (conexion==null || conectado == false)
		{
		String sc = completaMensaje(s);
		mensaje151(sc.length(),completaMensaje(s));
		}
	else enviaTCP(s);
	}

/**
 * Selects tool 2, which removes pieces. The tool image is set after retiraSelHerra, which would
 * otherwise reset it.
 */
public void botSelQuita(View v) {
	retiraSelHerra();
	herramienta=2; herramientapieza=0;
	herrapieza.setImageResource(R.drawable.borrapieza);
	herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
	menupiezas.dismiss();
	}
	// Fin de la clase MisClases

    // posicion de la vista en pantalla

    public void botSelReyb(View v) {
        // Each piece button selects tool 1 with the code of the piece to place: white positive and
        // black negative, with 8 king, 6 queen, 5 rook, 3 bishop, 2 knight and 1 pawn. The tool
        // image shows the chosen piece.
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 8;
        herrapieza.setImageResource(R.drawable.reyb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelDamab(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 6;
        herrapieza.setImageResource(R.drawable.damab);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelTorreb(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 5;
        herrapieza.setImageResource(R.drawable.torreb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelAlfilb(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 3;
        herrapieza.setImageResource(R.drawable.alfilb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelCaballob(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 2;
        herrapieza.setImageResource(R.drawable.caballob);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelPeonb(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 1;
        herrapieza.setImageResource(R.drawable.peonb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelReyn(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -8;
        herrapieza.setImageResource(R.drawable.reyn);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelDaman(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -6;
        herrapieza.setImageResource(R.drawable.daman);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelTorren(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -5;
        herrapieza.setImageResource(R.drawable.torren);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelAlfiln(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -3;
        herrapieza.setImageResource(R.drawable.alfiln);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelCaballon(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -2;
        herrapieza.setImageResource(R.drawable.caballon);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelPeonn(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -1;
        herrapieza.setImageResource(R.drawable.peonn);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }



    public void botHerraBorraAdornos(View v) {
        // Code 131 removes every adornment: marks, lines, fills and the last-move mark.
        String s = "131:" + AjBdT();
        if (conexion != null && conectado) {
            enviaTCP(s);
        } else {
            mensaje131(completaMensaje(s).length(), completaMensaje(s));
        }
    }



    public void botHerraColor(View v) {
        muestraMenuColor();
    }


    /**
     * Three 64-unit color buttons in one row, with 20-unit margins for the fit factor.
     */
    private void muestraMenuColor() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menucolor, vista, false);

        ImageButton rojo = (ImageButton) layout.findViewById(R.id.selrojo);
        ImageButton verde = (ImageButton) layout.findViewById(R.id.selverde);
        ImageButton azul = (ImageButton) layout.findViewById(R.id.selazul);

        int lado = 64;
        int anchomenu = 3 * lado + 12;
        int altomenu = lado + 12;

        final int mizq = 20, mcha = 20, msup = 20, minf = 20;  // margenes

        float f = factorEscalaVista(anchomenu, altomenu, mizq, mcha, msup, minf);
        lado *= f;
        anchomenu = 3 * lado + (int) (12 * f);
        altomenu = lado + (int) (12 * f);

        ajustaVista(rojo, lado, lado, f, f);
        ajustaVista(verde, lado, lado, f, f);
        ajustaVista(azul, lado, lado, f, f);

        menucolor = new PopupWindow(this);
        menucolor.setContentView(layout);
        menucolor.setWidth(anchomenu);
        menucolor.setHeight(altomenu);
        menucolor.setFocusable(true);
        menucolor.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2,
                posicionvista[1] + (altopantalla - altomenu) / 2);
    }



    /**
     * The color number goes into every later mark, fill and arrow message. The three tool images
     * switch to that color, but the active tool does not change.
     */
    public void botSelRojo(View v) {
        herramientacolor = 1;
        herraflecha.setImageResource(R.drawable.flecharoja);
        herrafondo.setImageResource(R.drawable.fondorojo);
        herramarco.setImageResource(R.drawable.marcorojo);
        menucolor.dismiss();
    }


    public void botSelVerde(View v) {
        herramientacolor = 2;
        herraflecha.setImageResource(R.drawable.flechaverde);
        herrafondo.setImageResource(R.drawable.fondoverde);
        herramarco.setImageResource(R.drawable.marcoverde);
        menucolor.dismiss();
    }


    public void botSelAzul(View v) {
        herramientacolor = 0;
        herraflecha.setImageResource(R.drawable.flechaazul);
        herrafondo.setImageResource(R.drawable.fondoazul);
        herramarco.setImageResource(R.drawable.marcoazul);
        menucolor.dismiss();
    }


    /**
     * Selects the arrow tool. The color comes from herramientacolor at the moment each arrow is
     * drawn.
     */
    public void botHerraFlecha(View v) {
        retiraSelHerra();
        herramienta = 4;
        herraflecha.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraFondo(View v) {
        retiraSelHerra();
        herramienta = 7;
        herrafondo.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraMarco(View v) {
        retiraSelHerra();
        herramienta = 3;
        herramarco.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraPuntero(View v) {
        retiraSelHerra();
        herramienta = 6;
        herrapuntero.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraMover(View v) {
        // Moving is tool 0, the default that onCreate also highlights.
        herramienta = 0;
        retiraSelHerra();
        herramover.setBackgroundResource(R.drawable.fondoherrasel);
    }


    /**
     * Clears the highlight of the selectable tools and resets the piece tool image to the chooser
     * icon. Callers set their own highlight and image after this call, because it overwrites them.
     */
    private void retiraSelHerra() {

        herrapieza.setBackgroundColor(0x00000000);
        herraflecha.setBackgroundColor(0x00000000);
        herrafondo.setBackgroundColor(0x00000000);
        herramarco.setBackgroundColor(0x00000000);
        herrapuntero.setBackgroundColor(0x00000000);
        herramover.setBackgroundColor(0x00000000);
        herrapieza.setImageResource(R.drawable.selpieza);
    }


    /**
     * Flips the board view, except while a game page is loading.
     */
    public void botGira(View v) {
        if(!cargandoelemento) {
            mesa.invTablero();
            mesa.refrescamesa();
        }
    }



    /**
     * Asks before clearing the page and the parsed game. It does nothing when no game is shown.
     */
    public void botBorraPartida(View v) {
        if (partidaactual != -1) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle(Idioma.msg[Idioma.lengua][33]);

            // Setting Dialog Message
            alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);

            // Setting Icon to Dialog
            alertDialog.setIcon(R.drawable.elimina);

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    borraWB("");
                    if (pgn != null) {
                        pgn.inicia();
                    }
                    dialog.cancel();
                }
            });

            // Setting Negative "NO" Button
            alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
    }



    public void botMensaje(View v) {
        animaScroll();
        bmensaje.setVisibility(View.INVISIBLE);
    }



     /**
      * Opens the save popup only when a game text has been loaded.
      */
     public void botSalvaPartida(View v) {
         if(pgn.textoOriginal.length() > 0) {
             muestraMenuSalvaPartida();
         }
    }


    private void muestraMenuSalvaPartida() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.salvapartida, vista, false);

        rnombrefichero = (TextView) layout.findViewById(R.id.rnombrefichero);
        nombrefichero = (EditText) layout.findViewById(R.id.nombrefichero);
        salvapartidaok = (Button) layout.findViewById(R.id.salvapartidaok);

        int anchorot = 120, altorot = 48;
        int anchotxt = 400, altotxt = 48;
        int anchoboton = 60, altoboton = 48;
        int anchomenu = anchorot + anchotxt + anchoboton + 24;
        int altomenu = altotxt + 18;

        final int mizq = 20, mcha = 20, msup = 20, minf = 20;  // margenes

        float f = factorEscalaVista(anchomenu, altomenu, mizq, mcha, msup, minf);
        anchorot *= f;
        altorot *= f;
        anchotxt *= f;
        altotxt *= f;
        anchoboton *= f;
        altoboton *= f;
        anchomenu = anchorot + anchotxt + anchoboton + (int) (24 * f);
        altomenu = altotxt + (int) (18 * f);

        ajustaVista(rnombrefichero, anchorot, altorot, f, f);
        ajustaVista(nombrefichero, anchotxt, altotxt, f, f);
        ajustaVista(salvapartidaok, anchoboton, altoboton, f, f);

        menusalvapartida = new PopupWindow(this);
        menusalvapartida.setContentView(layout);
        menusalvapartida.setWidth(anchomenu);
        menusalvapartida.setHeight(altomenu);
        menusalvapartida.setFocusable(true);
        // The popup is placed 140 scaled units from the top instead of centred, so the keyboard
        // does not hide the name field.
        menusalvapartida.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2, (int) (140 * f));
    }


    /**
     * Saves the loaded game text under the typed name in the games folder, creating the folder
     * first if needed. A failure shows errmsg.
     */
    public void botSalvaPartidaOK(View v) {

        String nombre = nombrefichero.getText().toString().trim();
        menusalvapartida.dismiss();

        File dirRaizExterno = Environment.getExternalStorageDirectory();

        File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");

        if (!directorioExterno.exists()) {
            Global.creaDirectorio(directorioExterno);
        }

        if (!escribeFichero(directorioExterno, nombre, pgn.textoOriginal))
            muestraMensaje(0, Idioma.msg[Idioma.lengua][2], errmsg);
    }


    /**
     * Writes texto to dir/nbe.pgn in windows-1252, replacing any existing file. Returns true once
     * the write call succeeds. On failure, errmsg holds the exception text for the caller's
     * dialog. An empty name gives the file ".pgn".
     */
    private boolean escribeFichero(File dir, String nbe, String texto) {
        boolean resultado = false;
        OutputStreamWriter salida = null;
        File f = new File(dir, nbe + ".pgn");
        if(f.exists()) {
            f.delete();
        }
        try {
            salida = new OutputStreamWriter(new FileOutputStream(f), "windows-1252");
            salida.write(texto);
            resultado = true;
        } catch (FileNotFoundException fnfe) {
            errmsg = fnfe.getMessage();
        } catch (IOException ioe) {
            errmsg = ioe.getMessage();
        } finally {
            if (salida != null) {
                try {
                    salida.close();
                } catch (IOException ignorado) {
                }
            }
        }
        return resultado;
    }


    /**
     * Sends the whole game as code 421: the game number padded to 5, the flag 1 and then the text.
     * eseco is set first, so the copy the server sends back is not loaded again.
     */
    public void botEnviaPartida(View v) {
        if(partidaactual != -1 && conexion != null && conectado) {

            eseco = true;
            String s = "421:" + AjBd(Integer.toString(partidaactual), 5) + ":1:" + pgn.textoOriginal;
            enviaTCP(s);
        }
    }



    public void botLeePartida(View v) {
        muestraFicheros();
    }

    /**
     * Lists .pgn and .txt files, in any letter case, in the games folder. nbficheros always has at
     * least one entry: the placeholder message 23 when no file matches. The return value is the
     * real number of files.
     */
    private int  relacionFicheros() {

        int n = 0;
        nbficheros = new String[1];
        nbficheros[0] = Idioma.msg[Idioma.lengua][23];

        File dirRaizExterno = Environment.getExternalStorageDirectory();

        File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");

        if (!directorioExterno.exists()) {
            Global.creaDirectorio(directorioExterno);
        } else {
            File[] lf = directorioExterno.listFiles();

            if (lf != null && lf.length > 0) {
                String[] listatmp = new String[lf.length];
                for (int i = 0; i < lf.length; i++) {
                    if (!lf[i].isDirectory()) {
                        String nombre = lf[i].getName();
                        if (nombre.toLowerCase(Locale.US).endsWith(".pgn") || nombre.toLowerCase(Locale.US).endsWith(".txt")) {
                            // Directories are skipped, so n can end below lf.length and only the
                            // first n entries of listatmp are copied.
                            listatmp[n++] = nombre;
                        }
                    }
                }

                if (n > 0) {
                    nbficheros = new String[n];
                    for (int i = 0; i < n; i++) {
                        nbficheros[i] = listatmp[i];
                    }
                }
            }
        }
        return n;
    }



    /**
     * Shows the game files. A tap loads the file, and a long press asks to delete it; both ignore
     * the placeholder entry. The list adapter wraps nbficheros as it is at this moment.
     */
    private void muestraFicheros() {

        relacionFicheros();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ficheros, vista, false);
        listaficheros = (ListView) layout.findViewById(R.id.listaficheros);
        ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, R.layout.listaficheros, nbficheros);
        listaficheros.setAdapter(adaptador);
        listaficheros.setTextFilterEnabled(true);

        listaficheros.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                if (!nbficheros[position].equalsIgnoreCase(Idioma.msg[Idioma.lengua][23])) {
                    menuficheros.dismiss();

                    File dirRaizExterno = Environment.getExternalStorageDirectory();

                    File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");

                    if (directorioExterno.exists()) {

                        File fichero = new File(directorioExterno, nbficheros[position]);

                        if (fichero.exists()) {
                            // The folder becomes the page's base URL, so relative links and images
                            // in the game page resolve next to the file.
                            baseweb = String.format(Locale.US, "file://%s/", directorioExterno);
                            leeFichero(fichero);
                        }
                    }
                }
            }
        });

        listaficheros.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                eliminaFichero(position);

                return true;
            }
        });

        ImageButton explorador = (ImageButton) layout.findViewById(R.id.explorador);

        int ancholista = 600, altolista = 300;
        int dimboton = 40;
        int anchomenu = ancholista + 16;
        int altomenu = altolista + dimboton + 20;

        final int mizq = 20, mcha = 20, msup = 20, minf = 20;  // margenes

        float f = factorEscalaVista(anchomenu, altomenu, mizq, mcha, msup, minf);

        ancholista *= f;
        altolista *= f;
        dimboton *= f;
        anchomenu = ancholista + (int)(16 * f);
        altomenu = altolista + dimboton + (int)(20 * f);
        ajustaVista(listaficheros, ancholista, altolista, f, f);
        ajustaVista(explorador, dimboton, dimboton, f, f);

        menuficheros = new PopupWindow(this);
        menuficheros.setContentView(layout);
        menuficheros.setWidth(anchomenu);
        menuficheros.setHeight(altomenu);
        menuficheros.setFocusable(true);
        menuficheros.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        menuficheros.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2,
                posicionvista[1] + (altopantalla - altomenu) / 2);
    }



    /**
     * Opens a file picker with request code 0. onActivityResult sends code 0 results to
     * leeFichero.
     */
    public void botExploradorFicheros(View v) {
        menuficheros.dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        try {
            startActivityForResult(intent, 0);
        } catch(Exception e) {
            muestraMensaje(0, Idioma.msg[Idioma.lengua][79], Idioma.msg[Idioma.lengua][78]);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                 // The result code is not checked. A cancelled picker returns no data and is
                 // skipped by these null checks. ficheroElegido turns the link into a file.
                 if ((data != null) && (data.getData() != null) && (data.getData().getPath().length() != 0)) {
                    File fichero = ficheroElegido(data.getData());
                    leeFoto(fichero);
                }
                break;
            case 0:
                 if ((data != null) && (data.getData() != null) && (data.getData().getPath().length() != 0)) {
                    File fichero = ficheroElegido(data.getData());
                    leeFichero(fichero);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The picked file: a file link's own path, or a copy in the cache folder of what a content link
     * holds. A copy that fails gives the link's path, whose reading then reports the error.
     */
    private File ficheroElegido(Uri enlace) {
        // A content link's copy keeps the link's last path segment as its name, so two picks with
        // the same name replace each other in the cache.
        File fichero = new File(enlace.getPath());
        if (!"content".equals(enlace.getScheme())) return fichero;
        File copia = new File(getCacheDir(), fichero.getName());
        try (InputStream entrada = getContentResolver().openInputStream(enlace)) {
            java.nio.file.Files.copy(entrada, copia.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return copia;
        } catch (Exception e) {
            return fichero;
        }
    }


    /**
     * Reads the whole file, decodes it as UTF-8 when it starts with the three-byte UTF-8 mark and
     * as windows-1252 otherwise, and passes the text to visualizaPartida. After a successful load,
     * cargandoelemento stays true until the page finishes loading; every failure clears it. A file
     * shorter than three bytes fails at the mark check and is reported by the outer catch.
     */
    private void leeFichero(File fichero) {
        String codificacion;

        cargandoelemento = true;

        try {
            byte[] bufi = new byte[(int) fichero.length()];
            FileInputStream fentrada = new FileInputStream(fichero);
            //noinspection ResultOfMethodCallIgnored
            fentrada.read(bufi);
            fentrada.close();

            // marca BOM de UTF-8
            if (bufi[0] == (byte) 0xEF && bufi[1] == (byte) 0xBB && bufi[2] == (byte) 0xBF) {
                codificacion = "UTF-8";
            } else {
                codificacion = "windows-1252";
            }
            String texto;
            try {
                texto = new String(bufi, codificacion);
            } catch (Exception e) {
                cargandoelemento = false;
                return;
            }
            if (texto.length() > 0) {
                int res = visualizaPartida(texto);
                if (res != 0) {
                    cargandoelemento = false;
                }
            }
        } catch (Exception e) {
            cargandoelemento = false;
            muestraMensaje(0, String.format(Idioma.msg[Idioma.lengua][22], fichero.getName()), e.getMessage());
        }

    }
	// 0=parado 1=en marcha

    /** Indica si hay conexión activa */
	// conexión


    private void eliminaFichero(final int i) {

        // The placeholder shown when there are no files cannot be deleted.
        if (nbficheros[i].equalsIgnoreCase(Idioma.msg[Idioma.lengua][23])) return;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(Idioma.msg[Idioma.lengua][28]);

        // Setting Dialog Message
        alertDialog.setMessage(Idioma.msg[Idioma.lengua][29]);

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.elimina);

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    conformeEliminarFichero(i);
                    dialog.cancel();
                }
            });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Deletes the file if it still exists, then rebuilds the list and its adapter, so the
     * positions used by later clicks match the new list.
     */
    private void conformeEliminarFichero(int i) {
        File dirRaizExterno, directorioExterno, fichero;

        dirRaizExterno = Environment.getExternalStorageDirectory();
        directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");
        if (directorioExterno.exists()) {
            fichero = new File(directorioExterno, nbficheros[i]);
            if (fichero.exists()) {
                fichero.delete();
                relacionFicheros();
                ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, R.layout.listaficheros, nbficheros);
                listaficheros.setAdapter(adaptador);
            }
        }
    }


    private int visualizaPartida(String pgntxt) {
        String pagina, paginaadaptada;
        int err;

        err = pgn.interpretaPGN(pgntxt, 1, 1, 1, 0, 0, Idioma.lengua);
        if (err < 0) {
            pagina = String.format(Locale.US,"<p align='center'>Error %d al interpretar la partida</p>", err);
            borraWB(pagina);
            notificacion(String.format("Error %d %s", pgn.errnum, pgn.errmsg));
            return -1;
        }

        if (pgn.movPartida.length() == 0) {
            pagina = "<p align='center'>No hay movimientos</p>";
            borraWB(pagina);
            notificacion("No hay movimientos");
            return -1;
        }

        // The start position is copied out of pgn, so it stays the same while the board is edited.
        for (int f=0; f<8; f++) for (int c=0; c<8; c++) tableroinicial[c][f] = pgn.tableroinicial[c][f];     // guarda el tablero inicial
        try {
            pagina = conviertePgnAHtml(pgn.movPartida);
            if (pagina.length() == 0) {
                pagina = "<p align='center'>Error al convertir la p\u00e1gina</p>";
                borraWB(pagina);
                return -1;
            }
            paginaadaptada = new PaginaVisor(this, pgn).adaptaEmbebidas(figenjug != 0, pagina, " href=\"http://"+"J"+"%d\">");    // adapta contenido embebidos para su uso en el visor
            wb.loadDataWithBaseURL(baseweb, paginaadaptada, "text/html", "UTF-8", "about:blank");

            partidaactual = 1;

            return 0;
        }
        catch (Exception e) {return -1;}
    }


    private void borraWB(String pagina) {
        // Replaces the page body through JavaScript. The text sits inside a double-quoted
        // JavaScript string, which is why callers write their attributes in single quotes.
        // partidaactual drops to -1, which disables sending the game and the pointer.
        wb.loadUrl("javascript:document.body.innerHTML=\""+pagina+"\";");
        partidaactual = -1;
    }


    public void botPrimero(View view) {
        // Returns to the start position and announces it on the channel. Nothing happens while
        // loading or when no moves were parsed.
        if (cargandoelemento || pgn.registro == -1) return;
        escenaInicial(true);
    }


    public void botAtras(View view) {
        jugAtras();
    }
    
    
    private void jugAtras() {
        // Steps to the previous record. At the start, where regactual is 0 or there is no previous
        // record, it plays the error sound instead.
        if (cargandoelemento || pgn.registro == -1) return;
        if (regactual > 0 && pgn.movant[regactual] != -1) situaMV(pgn.movant[regactual]);
        else suena(SONIDO_ERROR);
    }


    public void botAdelante(View view) {
        jugAdelante();
    }


    
    private void jugAdelante() {
        // Follows the variation chosen by varact for the current record. At the end of the line it
        // plays the error sound.
        if (cargandoelemento || pgn.registro == -1) return;
        if (pgn.movpos[regactual][pgn.varact[regactual]] != -1) situaMV(pgn.movpos[regactual][pgn.varact[regactual]]);
        else suena(SONIDO_ERROR);
    }



    public void botUltimo(View view) {
        // Jumps to the last main-line record. The error sound plays when the display is already
        // there, except for a game whose last main-line record is 0.
        if (cargandoelemento || pgn.registro == -1) return;
        if (pgn.ultreglp != -1 && regactual != pgn.ultreglp) situaMV(pgn.ultreglp);
        else if (pgn.ultreglp != -1 && pgn.ultreglp != 0) suena(SONIDO_ERROR);
    }


    /**
     * Toggles autoplay. Starting it disables every control except the autoplay button itself,
     * which stays active so it can stop playback. Stopping only clears reproauto; the thread ends
     * after its current wait and finAutomatico restores the controls.
     */
    public void botAuto(View view) {
        if (cargandoelemento || pgn.registro == -1 || pgn.ultreglp == -1) return;
        if (reproauto) {
            reproauto = false;
            bauto.setImageResource(R.drawable.selpartida_automatico);
        }
        else {
            habilita(false);
            bauto.setEnabled(true);
            reproauto = true;
            bauto.setImageResource(R.drawable.selpartida_parar);
            HiloAuto hiloauto = new HiloAuto();
            hiloauto.start();       // Inicio del hilo que pasa automáticamente las jugadas
        }
    }



    /**
     * Links the board to this activity, loads the board and piece images and sizes the board to
     * 616 x wn pixels. The floating drag image takes the piece size Mesa computes.
     */
    public void creaMesa(float wn) {
        mesa.padre = this;
        mesa.vercoordenadas = vercoordenadas;
        mesa.juegotabl = juegotabl;
        mesa.leeImgTablero();

        mesa.juegopzas = juegopzas;
        mesa.leeImgPiezas();

        int dm = (int)(ladomesastd * wn);
        ajustaVista(mesa, dm, dm, wn, wn);
        mesa.escalaComponentesMesa(ladomesastd, ladomesastd, wn);
        imgvolante.getLayoutParams().width = mesa.dim_pieza;
        imgvolante.getLayoutParams().height = mesa.dim_pieza;
    }



    /**
     * Resets the board to an empty game: no records, no marks, arrows or fills for record 0, no
     * last-move mark and the classic start position with white at the bottom.
     */
    public void iniciaMesa() {
        int[] fdoc;
        int[] m;
        pgn.ultreglp = pgn.registro = -1;
        regactual = -1;
        fdoc = pgn.fdocas[0][0];
        m = pgn.marcos[0][0];
        pgn.dardos[0][0][0] = m[0] = fdoc[0] = 0;
        defineFondos(mesa, 0);
        defineMarcos(mesa, 0);
        defineFlechas(mesa, 0);
        lddesde = -1;
        // por defecto clasica
        posicionInicialClasica();
        mesa.posicionDePartida();
        mesa.tabinvertido = false;
        mesa.refrescamesa();
    }


    /** Muestra la lista de los canales de servicio */
    private void muestraListaCanales() {
        // Shows the slot names from idenCanal. The selection sets servicioactualCanal, which
        // chooses the profile that botConectarCanal connects with.
        int i;
        nombre_canales = new String[nserviciosCanal];
        for (i=0; i<nserviciosCanal; i++) nombre_canales[i] = idenCanal[i];
        ArrayAdapter<String> aacanales = new ArrayAdapter<>(this, R.layout.listacanales, nombre_canales);
        listacanales.setAdapter(aacanales);
        listacanales.setSelection(servicioactualCanal);

        listacanales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> a, View view, int i, long id) {
                canalSeleccionado(i);
            }
            public void onNothingSelected(AdapterView<?> a) {
            }
        });
    }


    /** El usuario seleccionó un elemento de la lista de canales */
    private void canalSeleccionado(int i) {
        // Only records the slot. The connection already open, if any, is not changed until the
        // next connect.
        servicioactualCanal = i;
    }


    /**
     * Copies record reg's background fills onto the board: fdocas[reg][0][0] is the count, and
     * entry i+1 holds the color in [0] and the square (row*8+column) in [1]. The grid is cleared
     * only when the count is positive.
     */
    private void defineFondos(Mesa m, int reg) {
        m.nfc = pgn.fdocas[reg][0][0];
        if (m.nfc > 0) {
            for (int f = 0; f < 8; f++) for (int c = 0; c < 8; c++) m.fc[c][f] = 0;
            for (int i = 0; i < m.nfc; i++) {
                int j = pgn.fdocas[reg][i + 1][1];
                int f = FilaCasilla(j), c = ColumnaCasilla(j);
                m.fc[c][f] = pgn.fdocas[reg][i + 1][0];
            }
        }
    }


    /**
     * Same layout as defineFondos, for the square frames stored in pgn.marcos and Mesa's at grid.
     */
    private void defineMarcos(Mesa m, int reg) {
        m.nat = pgn.marcos[reg][0][0];
        if (m.nat > 0) {
            for (int f = 0; f < 8; f++) for (int c = 0; c < 8; c++) m.at[c][f] = 0;
            for (int i = 0; i < m.nat; i++) {
                int j = pgn.marcos[reg][i + 1][1];
                int f = FilaCasilla(j), c = ColumnaCasilla(j);
                m.at[c][f] = pgn.marcos[reg][i + 1][0];
            }
        }
    }


    /**
     * Arrows are stored under their origin square: ld[c][f][0][0] counts them, and entry n holds
     * the target square (row*8+column) and the color. An arrow from square 12 to 28 adds to
     * ld[4][1] with target 28.
     */
    private void defineFlechas(Mesa m, int reg) {
        m.nld = pgn.dardos[reg][0][0];
        if (m.nld > 0) {
            for (int f = 0; f < 8; f++) for (int c = 0; c < 8; c++) m.ld[c][f][0][0] = 0;
            for (int i = 0; i < m.nld; i++) {
                int j = pgn.dardos[reg][i + 1][1];
                int fo = FilaCasilla(j), co = ColumnaCasilla(j);
                j = pgn.dardos[reg][i + 1][2];
                int fd = FilaCasilla(j), cd = ColumnaCasilla(j);
                int n = m.ld[co][fo][0][0]; n++; m.ld[co][fo][0][0] = n;
                m.ld[co][fo][n][0] = fd*8+cd;
                m.ld[co][fo][n][1] = pgn.dardos[reg][i + 1][0];
            }
        }
    }


    /**
     * Appends a line to the notifications on the main thread, then scrolls so the last line is
     * visible. The scroll amount is the top of the line after the last one minus the view height.
     * It is applied again after the next layout, when the new text has been measured.
     */
    private void notificacion(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notificaciones != null) {
                    notificaciones.append(s);
                    notificaciones.append("\n");
                    final int scrollAmount = notificaciones.getLayout().getLineTop(notificaciones.getLineCount()) - notificaciones.getHeight();
                    // Si hay una línea no visible, desplázala
                    if (scrollAmount > 0) notificaciones.scrollTo(0, scrollAmount);
                    notificaciones.post(new Runnable() {
                        public void run() {
                            if (scrollAmount > 0) notificaciones.scrollTo(0, scrollAmount);
                        }
                    });
                }
            }
        });
    }


    /**
     * Icon -1 shows none, 0 the warning icon and any other value the error icon. The dialog cannot
     * be cancelled without OK, and it is shown on the main thread so background tasks can call
     * this.
     */
    private void muestraMensaje(final int icono, final String titulomsg, final String msg) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(titulomsg);
        alertDialog.setMessage(msg);
        switch (icono) {
            case -1: break;
            case 0: alertDialog.setIcon(R.drawable.aviso); break;
            default: alertDialog.setIcon(R.drawable.erroricono); break;
        }
        alertDialog.setPositiveButton(Idioma.rot[Idioma.lengua][13], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }


    private int FilaCasilla(int n) {
        // Squares are numbered row by row from 0, so square 12 is row 1, column 4.
        return n / 8;
    }


    private int ColumnaCasilla(int n) {
        return n % 8;
    }


    /** Devuelve una hora en formato "mm:ss" */
    private String fFecha(long segundos) {
        // Example: 150 gives "02:30", and 3600 gives "60:00", since minutes are not wrapped into
        // hours.
        int mn = (int)(segundos/60);
        int sg = (int)(segundos%60);
        return String.format(Locale.US, "%02d:%02d", mn, sg);
    }


    public int ponColor(int c) {
        // Maps the color numbers 1 to 15 used by the CSS settings and by ConvierteColorSj; 0 and
        // unknown values give black.
        if (c == 1) return Color.rgb(0, 0, 0);         // negro
        else if (c == 2) return Color.rgb(0, 0, 255);         // azul
        else if (c == 3) return Color.rgb(0, 255, 255);         // cian
        else if (c == 4) return Color.rgb(68, 68, 68);       // gris oscuro
        else if (c == 5) return Color.rgb(136, 136, 136);       // gris
        else if (c == 6) return Color.rgb(0, 128, 0);         // verde
        else if (c == 7) return Color.rgb(204, 204, 204);       // gris claro
        else if (c == 8) return Color.rgb(255, 0, 255);       // morado
        else if (c == 9) return Color.rgb(255, 165, 0);      // naranja
        else if (c == 10) return Color.rgb(255, 192, 203);    // rosa
        else if (c == 11) return Color.rgb(255, 48, 48);      // rojo
        else if (c == 12) return Color.rgb(255, 255, 255);       // blanco
        else if (c == 13) return Color.rgb(255, 255, 0);       // amarillo
        else if (c == 14) return Color.rgb(0, 255, 0);        // verde claro
        else if (c == 15) return Color.rgb(128, 0, 0);     // rojo oscuro
        else return Color.rgb(0, 0, 0);
    }


    private int ConvierteColorSj(int cs) {
        // Maps wire colors 0, 1 and 2 to ponColor numbers 2, 11 and 6, which are blue, red and
        // green in that table. Other values pass through unchanged. ConvierteColorSjInv maps them
        // back.
        if (cs==0) cs=2;
        else if (cs==1) cs=11;
        else if (cs==2) cs=6;
        return cs;
    }


    public int ConvierteColorSjInv(int cs) {
        if (cs==2) cs=0;
        else if (cs==11) cs=1;
        else if (cs==6) cs=2;
        return cs;
    }


    public void botRelojMenos(View v) {
        // Takes 10 seconds off the budget, never below 0. While the clock runs, the shown time is
        // recomputed from the start time: 180 started 30 s ago and cut to 170 shows 02:20.
        tpousuario = tpousuario - 10;
        if (tpousuario < 0) tpousuario = 0;
        if (estadoreloj == 1) trestante = tpousuario + relojini - (new java.util.Date().getTime() / 1000);
        else trestante = tpousuario;
        relojtxt.setText(fFecha(trestante));
    }


    public void botRelojRunStop(View v) {
        // When stopped, an empty budget is reset to 3 minutes without starting, and any other
        // budget starts the clock. When running, the clock stops and the time left becomes the new
        // budget.
        if (estadoreloj == 0) {
            if (tpousuario == 0) {
                tpousuario = 180;
                trestante = 180;
                relojtxt.setText(fFecha(trestante));

            }
            else {
                ArrancarRelojUs();
            }
        }
        else {
            PararRelojUs();
        }
    }


    public void botRelojMas(View v) {
        tpousuario = tpousuario + 10;
        if (estadoreloj == 1) trestante = tpousuario + relojini - (new java.util.Date().getTime() / 1000);
        else trestante = tpousuario;
        relojtxt.setText(fFecha(trestante));

    }


    /**
     * A new thread replaces the old one in reloj before starting, so an older thread that wakes
     * sees reloj != this and ends. The start time is taken in whole seconds, which is the same
     * unit HiloReloj uses.
     */
    private void ArrancarRelojUs() {
        relojtxt.setTextColor(Color.WHITE);
        finreloj = false;
        reloj = new HiloReloj();
        reloj.setDaemon(true);
        relojini = new java.util.Date().getTime() / 1000;
        estadoreloj = 1;
        trestante = tpousuario;
        reloj.start();
    }


    private void PararRelojUs() {
        // Keeps the time left as the new budget, or 0 when it has run out, so the next start
        // continues from there.
        relojtxt.setTextColor(Color.argb(255, 0, 153, 204));
        finreloj = true;
        estadoreloj = 0;
        tpousuario = trestante >= 0 ? trestante : 0;
    }


    private void finReloj() {
        // Called from the clock thread. The stop, red text and sound run on the main thread,
        // because they touch views.
        runOnUiThread(new Runnable() {
            public void run() {
                PararRelojUs();
                relojtxt.setTextColor(Color.RED);
                suena(SONIDO_ATENCION);
            }
        });
    }


    private void posicionInicialClasica() {
        int c, f;
        // Rows 2 to 5 are emptied. Row 0 gets the white back rank with rook, knight, bishop,
        // queen, king, bishop, knight and rook; row 1 white pawns; row 6 black pawns; and row 7
        // the negated back rank.
        for (f=2; f<6; f++) for (c=0; c<8; c++) tableroinicial[c][f] = 0;
        tableroinicial[0][0] = 5;
        tableroinicial[1][0] = 2;
        tableroinicial[2][0] = 3;
        tableroinicial[3][0] = 6;
        tableroinicial[4][0] = 8;
        tableroinicial[5][0] = 3;
        tableroinicial[6][0] = 2;
        tableroinicial[7][0] = 5;
        for (c=0; c<8; c++) {
            tableroinicial[c][1] = 1;
            tableroinicial[c][6] = -1;
            tableroinicial[c][7] = -tableroinicial[c][0];
        }
    }


    /** Borra el cursor */
    private void quitaCursorWeb() {
        // Clears the background of the element J<cursorwebult> on the main thread. Errors inside
        // the page are caught by the script's try, so a missing element is harmless.
        final String s;
        if (wb == null || cursorwebult == -1) return;
        s = "javascript:try{document.getElementById(\""+"J"+cursorwebult+"\").style.background=\"\";}catch(e){};";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wb.loadUrl(s);
                cursorwebult = -1;
            }
        });
    }


    /** Coloca el cursor de jugada en el registro indicado con el color indicado
     * @param reg    - registro de jugada donde se coloca el cursor */
    private void ponCursorWeb(int reg, String c) {
        // Scrolls the page so that element J<reg> is visible, using AjustaScroll from the
        // generated page, then paints its background. cursorwebult remembers it for
        // quitaCursorWeb.
        final String s;
        final String ana;
        if (wb == null || reg == -1) return;
        ana = "J"+reg;
        wb.loadUrl("javascript:AjustaScroll('" + ana + "');");
        s = "javascript:try{document.getElementById(\""+ana+"\").style.background=\""+c+"\";}catch(e){};";
        wb.loadUrl(s);
        cursorwebult = reg;
    }


    /**
     * Returns the display to the start: removes the highlight, scrolls the page to the top,
     * rebuilds the start position with record 0's adornments and asks for a redraw. It optionally
     * announces the board and pointer 0 on the channel, and finally resets the main line's
     * variation choices.
     */
    private void escenaInicial(boolean enviaAlCanal) {
        quitaCursorWeb();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    wb.loadUrl("javascript:window.scrollTo(0,0);");
                }
                catch (Exception e) {}
            }
        });
        regactual = 0;
        mesa.posicionDePartida();
        defineFondos(mesa, 0);
        defineMarcos(mesa, 0);
        defineFlechas(mesa, 0);
        lddesde = -1;
        refrescaMesa.sendEmptyMessage(0);
        if (enviaAlCanal) {
            EnviaTableroPCaPC();
            PunteroPartidaPCaPC(0);
        }
        SecuenciaPrincipal(0);
    }


    // Sitúa en la línea principal todos los registros que siguen a reg
    private void SecuenciaPrincipal(int reg) {
        // Follows movpos[ra][0], the first continuation, from reg until -1, setting varact to 0 at
        // each step, so forward steps take the main line. Games with no main-line moves are left
        // as they are.
        int ra;
        if (pgn.ultreglp < 1) return;
        ra = reg;
        pgn.varact[ra] = 0;
        while (true) {
            ra = pgn.movpos[ra][0];
            if (ra == -1) return;
            pgn.varact[ra] = 0;
        }
    }


    /** Situa la mesa en el registro solicitado con la animación de ese movimiento */
    public void situaMV(int reg) {
        // Moves the display to record reg. Going back one step rebuilds the position after the
        // current move and animates it backwards. Any other target rebuilds the position before
        // reg and animates reg forward. Then the record's frames, arrows and fills are shown, and
        // the page cursor is placed in the variation color for records past the main line's last.
        if (reg == 0) {      // Regreso a la posición inicial
            escenaInicial(true);
            return;
        }
        final int rnueva, ra;
        int cap;
        rnueva = regactual;
        quitaCursorWeb();
        regactual = reg;
        if (regactual == pgn.movant[rnueva]) {
            RegistraPCaPCsincronizado(rnueva);
            mesa.refrescamesa();
            ra = rnueva;
            // Detects undoing an en passant capture: a white pawn landing on row 5 (squares 40 to
            // 47) right after a black pawn landed on the square just below it. cap is then that
            // square, where the black pawn is put back. The next test mirrors this for black on
            // row 2. Example: black pawn to 35, then white 36 to 43, gives cap 35.
            if (pgn.movpieza[ra] == 1 && pgn.movpieza[regactual] == -1 && pgn.movhasta[ra] >= 40 && pgn.movhasta[ra] <= 47 && pgn.movhasta[regactual] == pgn.movhasta[ra] - 8) cap = pgn.movhasta[ra] - 8;
            else if (pgn.movpieza[ra] == -1 && pgn.movpieza[regactual] == 1 && pgn.movhasta[ra] >= 16 && pgn.movhasta[ra] <= 23 && pgn.movhasta[regactual] == pgn.movhasta[ra] + 8) cap = pgn.movhasta[ra] + 8;
            else cap = 0;
            RegistraPCaPCsincronizado(rnueva);
            mueve(ra, true, animamov, cap);
        }
        else {
            RegistraPCaPCsincronizado(pgn.movant[regactual]);
            mueve(regactual, false, animamov, 0);
        }
        defineMarcos(mesa, regactual);
        defineFlechas(mesa, regactual);
        defineFondos(mesa, regactual);
        if (conexion!=null && conectado) EnviaAdornosPCaPC();
        ponCursorWeb(regactual, regactual > pgn.ultreglp ? cursorwebvarcolfdo : cursorwebjugcolfdo);
    }


    /**
     * Rebuilds position reg on Mesa, then sends it as a whole board and sends the pointer at
     * regactual, so other clients show the same record.
     */
    private void RegistraPCaPCsincronizado(int reg) {
        situaPosicion(reg);
        EnviaTableroPCaPC();
        PunteroPartidaPCaPC(regactual);
    }


    /** Codifica el tablero de la partida y lo envía al cliente. */
    private void EnviaTableroPCaPC() {
        // Code 110 carries the board as encoded by Mesa. Offline the same frame is applied by
        // mensaje110, which also clears the adornments.
        String snd = "";
        snd = "110"+ ":" +AjBdT() + ":" + mesa.CodificaTableroPCaPC();
        if (conexion != null && conectado) enviaTCP(snd);
        else {
            String sc = completaMensaje(snd);
            mensaje110(sc.length(), completaMensaje(snd));
        }
    }
	public void PunteroPartidaPCaPC(int reg){
		// Code 132 carries the game number and the record, each padded to 5. It is sent only while
		// a game page is shown, so clients without a game receive no pointer.
		if(partidaactual == -1) return;
		String mensaje="132:"+AjBdT()+":"+AjBd(Integer.toString(reg),5);
	mensaje="132:"+AjBd(Integer.toString(partidaactual),5)+":"+AjBd(Integer.toString(reg),5);
	if(conexion!=null && conectado)
		enviaTCP(mensaje);
	else{
		String completo=completaMensaje(mensaje);
		mensaje132(completo.length(),completaMensaje(mensaje));}
	}
	/**
	 * Plays one record forward or back. Connected, the steps go out as piece messages (113, 111
	 * and 112), and incoming 113 messages animate the pieces. Offline, Mesa's own methods move the
	 * pieces and the move sound plays. The boolean named yenroqueacorto receives animamov from
	 * situaMV.
	 */
	private void mueve(int reg, boolean retrocediendo, boolean yenroqueacorto, int cap) {
		if(!retrocediendo){
			if(conexion!=null && conectado)
    			paseaMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto);
    		else{
    			mesa.paseaMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto);
    		suena(SONIDO_MOV);
    		}
    	}else{
    		if(conexion!=null && conectado)
    			retraeMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto,cap);
    		else{
    			mesa.retraeMovimiento(pgn.movpieza[reg],pgn.movdesde[reg],pgn.movhasta[reg],pgn.movcaptu[reg],yenroqueacorto,cap);
    		suena(SONIDO_MOV);
    		}
    	}
	}
	public void paseaMovimiento(int pieza, int desde, int hasta, int captura, boolean yenroqueacorto){
		   	// Sends one move as piece messages. desde 64 marks castling: hasta 0 moves the white
		   	// king 4 to 6 and rook 7 to 5, 1 moves king 4 to 2 and rook 0 to 3, and 2 and 3 do the
		   	// same for black. A pawn target above 55 for white, or below 8 or above 87 for black,
		   	// encodes a promotion.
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
					// White promotion codes: above 79 is a knight on target minus 24, above 71 a
					// bishop on target minus 16, above 63 a rook on target minus 8, and 56 to 63 a
					// queen on the target itself. So 84 means a knight on 60.
					if (indlleg>55){	//promociones
						if (indlleg>79){
							llega=2;indlleg=indlleg-24;}
						else if (indlleg>71){
							llega=3;indlleg=indlleg-16;}
						else if (indlleg>63){
							llega=5;indlleg=indlleg-8;}
						else llega=6;
					}else {	//passant
						// A white pawn leaving row 4 for another column and landing on an empty
						// square captures en passant. The pawn one row below the target is removed
						// from Mesa and the removal is sent first.
						if(indpar/8==4 && indpar%8!=indlleg%8 && mesa.tablero[indlleg%8][indlleg/8]==0){
							mesa.tablero[indlleg%8][indlleg/8-1]=0;
							QuitaPiezaPCaPC(indlleg-8);
						}
					}
					
				}

				if (pieza==-1){
					// Black promotion codes: below 8 a queen on the target, above 103 a knight on
					// target minus 104, above 95 a bishop on target minus 96, and otherwise a rook
					// on target minus 88. So 100 means a bishop on 4.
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
 		   // After the pawn is moved to its real square, a promoted piece is placed over it with a
 		   // separate message.
 		   if(llega!=pieza) PonPiezaPCaPC(llega, indlleg);
	       }
	   }
	/**
	 * Reverses a move. The piece goes back from its real target square, found with the same
	 * promotion offsets as paseaMovimiento. Then either the en passant pawn at cap, passed by
	 * situaMV, or the captured piece recorded in captura is put back on the board.
	 */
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
	       if(cap != 0)
	    	 PonPiezaPCaPC(-pieza,cap);
	       else
	    	 if (captura!=0){
    			PonPiezaPCaPC(captura,indlleg);
	       }
				
		}
		
	}
	/**
	 * Code 113: the piece as pz+73 and the squares as square+64, one character each. The white
	 * king (8) moving from 4 to 6 is "Q:D:F". Offline the piece is written straight onto the
	 * target square and the board is redrawn.
	 */
	public void TrasladaPiezaPCaPC(int pz, int dd, int hh) {
		// pieza y casillas codificadas como caracteres
		char[] vchar={(char)(pz+73),':',(char)(dd+64),':',(char)(hh+64)};
		String mensaje="113:"+AjBdT()+":"+new String(vchar);
		if(conexion!=null && conectado)
			enviaTCP(mensaje);
		else{
			mesa.tablero[hh % 8][hh / 8]=pz;
			mesa.refrescamesa();
		}
	}
	/**
	 * Code 130 carries all adornments as encoded by Mesa. Offline mensaje130 applies it, and it
	 * does nothing when the text matches what the board already shows.
	 */
	private void EnviaAdornosPCaPC() {
		String mensaje="130:"+AjBdT()+":"+mesa.CodificaAdornosPCaPC();
		if(conexion!=null && conectado)
			enviaTCP(mensaje);
		else{
			String completo=completaMensaje(mensaje);
			mensaje130(completo.length(),completaMensaje(mensaje));
		}
	}
	/**
	 * Rebuilds the position after record reg by walking movant back to record 0, at most 512
	 * steps, then replaying forward from the start position. Example: a chain 5, 3, 0 is stored as
	 * [5, 3, 0]; the walk must end at 0, n drops to 1, and records 3 then 5 are applied. Returns
	 * -1 when the chain does not reach 0 or is too long.
	 */
	private int situaPosicion(int reg) {
		if(reg==0){
			mesa.posicionDePartida();
			return(0);
		}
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
		if(secuencia[n]!=0) return(-1);
		n--;
		mesa.posicionDePartida();
		for(int i=n;i>=0;i--)
			avanzaMovimiento(secuencia[i]);
		return(0);
	}

	/**
	 * Checks a dragged move against the moves AjMov generates for the piece on the given board.
	 * The piece must belong to the side to move (turnoarrastre 0 for white, 1 for black). Squares
	 * are row*8+column, and a generated entry with origin [1] and target [2] equal to the move
	 * accepts it. Piece 4 is handled as a rook and 7 as a king with castling; any other unknown
	 * piece is refused.
	 */
	public boolean MovimientoValido(int turnoarrastre, int enroquesarrastre, int ccaparrastre, int[][] tablero,
			int piezaseleccionada, int colinimov, int filinimov, int colfinmov, int filfinmov, boolean mensajes){
		// la pieza tiene que ser del bando que mueve
		if((piezaseleccionada<0 && turnoarrastre==0) || (piezaseleccionada>0 && turnoarrastre==1)) return false;
		int desde=filinimov*8+colinimov;
		int hasta=filfinmov*8+colfinmov;
		int nummovposibles=0;
		int[][] movposibles=new int[64][3];
		switch(Math.abs(piezaseleccionada)){
		case 1:nummovposibles=AjMov.Mov_Peon(turnoarrastre,ccaparrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 2:nummovposibles=AjMov.Mov_Caballo(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 3:nummovposibles=AjMov.Mov_Alfil(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 4:
		case 5:nummovposibles=AjMov.Mov_Torre(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 6:nummovposibles=AjMov.Mov_Dama(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		case 7:
		case 8:nummovposibles=AjMov.Mov_Enroques(turnoarrastre,tablero,movposibles,nummovposibles,enroquesarrastre);
			nummovposibles=AjMov.Mov_Rey(turnoarrastre,tablero,movposibles,nummovposibles,filinimov,colinimov);
			break;
		default:
			return false;
		}
		for(int i=0;i<nummovposibles;i++)
			if(movposibles[i][1]==desde && movposibles[i][2]==hasta) return true;
		// The toast appears only when messages are asked for and no generated move matches. A
		// wrong side or an unknown piece returns false silently.
		if (mensajes) Toast.makeText(this,"Movimiento incorrecto",Toast.LENGTH_SHORT).show();
		return false;
	}
	   
	   	/**
	   	 * Applies record reg to Mesa's grid without animation or messages; situaPosicion replays
	   	 * with it. A record of all zeros is skipped. It uses the same castling and promotion codes
	   	 * as paseaMovimiento and clears an en passant victim before moving the pawn.
	   	 */
	   	private void avanzaMovimiento(int reg){
	   		int indpar,indlleg,llega,pieza,desde,hasta;
	   		pieza=pgn.movpieza[reg];desde=pgn.movdesde[reg];hasta=pgn.movhasta[reg];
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
	   	
	   	/**
	   	 * Empties the origin square and puts the arriving piece, possibly promoted, on the target
	   	 * square.
	   	 */
	   	private void avanzaPieza(int llega,int indpar, int indlleg){
			   mesa.tablero[ColumnaCasilla(indpar)][FilaCasilla(indpar)] = 0;
			   mesa.tablero[ColumnaCasilla(indlleg)][FilaCasilla(indlleg)] = llega;
		}
			
	   	/**
	   	 * Shows four promotion buttons in a dialog that cannot be dismissed without a choice. Each
	   	 * button passes the letter q, r, b or n, with the move's squares, to piezaCoronada and
	   	 * closes the dialog. Black piece images are used when turnonotas is 1. The window size is
	   	 * applied after show.
	   	 */
	   	public void selCoronacion(final int mpiezaseleccionada,final int mcolinimov,final int mfilinimov,final int mcolfinmov,final int mfilfinmov) {
	   		final int piezaseleccionada=mpiezaseleccionada,  colinimov=mcolinimov,  filinimov=mfilinimov,  colfinmov=mcolfinmov,  filfinmov=mfilfinmov;
	      	  
	      	  final Dialog dialog=new Dialog(this);
	     	   dialog.setContentView(R.layout.coronacion);
	     	   dialog.setTitle("Coronar");
	     	  final ImageButton coronadama=(ImageButton)dialog.findViewById(R.id.coronadama);
	     	  coronadama.setOnClickListener(new View.OnClickListener() {
					 public void onClick(View v) {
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
	     	  if(turnonotas==1){
	     		coronadama.setImageResource(R.drawable.daman);coronatorre.setImageResource(R.drawable.torren);
	     		coronaalfil.setImageResource(R.drawable.alfiln);coronacaballo.setImageResource(R.drawable.caballon);
	     	  }
	     	dialog.setCancelable(false);
	     	WindowManager.LayoutParams p = new WindowManager.LayoutParams();
	     	p.copyFrom(dialog.getWindow().getAttributes());
	     	p.width=296;
	     	p.height=160;
	     	dialog.show();
	     	dialog.getWindow().setAttributes(p);
	   	  }
	   	
	   	private void piezaCoronada(int piezaseleccionada, int colinimov, int filinimov, int colfinmov, int filfinmov, int pc) {
	   	  }

	private void herramientas(boolean que){
		
	}

	
	/**
	 * When no socket is open, copies the selected profile into the connection fields and starts
	 * EscuchaIRC at top priority; that thread connects, reads and reports through procesaMensaje.
	 * The status image shows the connecting state until then. When already connected, it asks
	 * before closing.
	 */
	public void botConectarCanal(View v){
		if (conexion==null || !conexion.isConnected() || conexion.isClosed()){	
			conectados.setText("");
			conectarcanal.setImageResource(R.drawable.conectando);
			bconectarcanal.setText("");
			
			host=servidorCanal[servicioactualCanal];
      		puerto=puertoCanal[servicioactualCanal];
      		canalnombre=nombreCanal[servicioactualCanal];
      		canalclave=claveCanal[servicioactualCanal];
      		canalnickname=nickCanal[servicioactualCanal];
      		canalclavenick=claveusCanal[servicioactualCanal];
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
	/**
	 * Sends 999 and waits up to a second for that writer. It then resets the controls and the user
	 * list, marks the link down, waits up to 5 seconds for a reader blocked in a wait, and closes
	 * the socket. conectado is cleared before the close, so the reader's resulting I/O error is
	 * not shown.
	 */
	private void cierraTCP(){
		if(conexion!=null && conectado){
			enviaTCP("999");
			try { emite.join(1000); } catch (InterruptedException e) {}
			notificacion(Idioma.msg[Idioma.lengua][5]);
			animaScroll();
		}
		conectarcanal.setImageResource(R.drawable.desconectado);
		bconectarcanal.setText(Idioma.rot[Idioma.lengua][1]);
		conectado=false;
		canalescuchafin=true;
		conectados.setText("");
		iniciaListaUsuarios();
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

	/**
	 * Puts a single placeholder entry, message 5, into the users list. Any later 908 message
	 * replaces it with the real list.
	 */
	private void iniciaListaUsuarios() {
		listausuarios=new String[1];
		listausuarios[0]=Idioma.msg[Idioma.lengua][5];

		adusuarios = new ArrayAdapter<String>(this,R.layout.listasimple, listausuarios);
		lvlistausuarios.setAdapter(adusuarios);
	}
	
	// rellena con espacios por la derecha hasta Tam caracteres
	private String AjBd (String canal,int Tam) {
	    	// Example: AjBd("7", 5) gives "7" followed by four spaces, null gives five spaces, and
	    	// a value longer than Tam is returned trimmed but not cut.
	    	if (canal !=null){
		 	canal = canal.trim();   
		   	while (canal.length()<Tam)  canal=canal+b32.substring(0,Tam-canal.length());
	    	} else canal=b32.substring(0,Tam);
   	  	return canal;
	}
	private String AjBdT(){
		// tablactual 0 gives "0" plus four spaces, the 5-character table field that every board
		// frame carries after its code.
		String s=Integer.toString(tablactual);
		s=s.trim();   
	   	while (s.length()<L_NTAB) s=s+b32.substring(0,L_NTAB-s.length());
	   	return s;
	}
	public String AjBdC(){
		// The 8-character client name field used in chat frames.
		String s="Android";
		while (s.length()<8) s=s+b32.substring(0,8-s.length());
	  	return s;
	}
	/**
	 * Version field padded to 5 for message 910.
	 */
	private String AjVersion(){
		String s=Global.VERSIONCANALES;
		s=s.trim();
		while (s.length()<5) s=s+b32.substring(0,5-s.length());
	  	return s;
	}
	private String AjBdCanal(){
		// The four fields of message 910 are padded to 32, 8, 12 and 8 characters, so the server
		// can read them at fixed positions.
		String s=canalnombre;
		s=s.trim();   
	   	while (s.length()<L_CANAL) s=s+b32.substring(0,L_CANAL-s.length());
	   	return s;
	}
	private String AjBdClaveCanal(){
		String s=canalclave;
		s=s.trim();   
	   	while (s.length()<L_CLAVE) s=s+b32.substring(0,L_CLAVE-s.length());
	   	return s;
	}
	private String AjBdNickCanal(){
		String s=canalnickname;
		s=s.trim();   
	   	while (s.length()<L_ALIAS) s=s+b32.substring(0,L_ALIAS-s.length());
	   	return s;
	}
	private String AjBdClaveNickCanal(){
		String s=canalclavenick;
		s=s.trim();   
	   	while (s.length()<L_CLAVE) s=s+b32.substring(0,L_CLAVE-s.length());
	   	return s;
	}
	// extrae el siguiente campo de i caracteres (0 = hasta el final) y salta el separador
	private String Corta(String mensaje, int i){
	    	// Reads from dpzm and moves dpzm past the field and one separator. Example: dpzm 10
	    	// and i 5 return characters 10 to 14 and leave dpzm at 16. When fewer characters are
	    	// left than asked for, or i is 0, it returns the rest and leaves dpzm at the end, so
	    	// later calls return empty strings.
	    	String res;
	    	if (i==0 || dpzm+i > mensaje.length()){
	    		res=mensaje.substring(dpzm,mensaje.length());
	    		dpzm=mensaje.length();
	    	}else{
	    		res=mensaje.substring(dpzm,dpzm+i);
	    		dpzm=dpzm+i+1;
	    	 }
	    	 return res;
	   }

	/**
	 * Code 111 places piece jpieza, encoded as jpieza+73, on square idd, encoded as idd+64. The
	 * last-move mark is cleared because the board no longer follows a single move.
	 */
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

	/**
	 * Code 112 empties square idd, encoded as idd+64.
	 */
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

	/**
	 * Code 120 puts a frame of the current tool color on square idd, with color and square each
	 * sent as value+64.
	 */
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

	/**
	 * Code 121 removes the frame from square idd.
	 */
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

	/**
	 * Code 126 fills square idd with the current tool color.
	 */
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

	/**
	 * Code 127 removes the fill from square idd.
	 */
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

	/**
	 * Code 117 moves the pointer from Mesa's prohasta square to idd, both encoded as square+64.
	 */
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

	/**
	 * Code 118 hides the pointer; it carries only the table field.
	 */
	public void QuitaPunteroPCaPC() {
 		String msgaenviar = "118:" + AjBdT();
		if (conexion != null && conectado)
			enviaTCP(msgaenviar);
		else {
			String completo = completaMensaje(msgaenviar);
			mensaje118(completo.length(), completaMensaje(msgaenviar));
		}
 	}

 	/**
 	 * Toggles an arrow from column xa, row ya to square idd. If that arrow already exists it is
 	 * removed, otherwise it is added in the current color, so drawing the same arrow twice erases
 	 * it.
 	 */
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
	
	/**
	 * Code 122 adds an arrow: color, origin and target, each sent as value+64.
	 */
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

	/**
	 * Code 123 removes the arrow with that origin and target.
	 */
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

	/**
	 * Code 109 sends the full board with all adornments, as encoded by Mesa. It answers message
	 * 106 and is handled by mensaje109.
	 */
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
		// Frames a message exactly as EmiteIRC does, so local calls to mensajeNNN see the same
		// field positions as frames from the server.
		if (msgaenviar.length()==3) 
			msgaenviar = INITRANS + msgaenviar + ":0:" + FINTRANS;
		else 
			msgaenviar = INITRANS + msgaenviar.substring(0, 4) + "0:"
				+ msgaenviar.substring(4) + FINTRANS;
		return (msgaenviar);
	}

	/**
	 * Chat frame 003: our alias padded to 12, the client name padded to 8, the table field and
	 * then the text.
	 */
	private void EnviaPrivado(String tex) {
		enviaTCP("003:" + AjBd(yoCanal, L_ALIAS) + ":" + AjBdC() + ":" + AjBdT() + ":" + tex);
	}

	
	private void enviaTCP(String aenviar) {
		// Starts a writer thread for each message, and emite keeps the last one for cierraTCP to
		// join. When not connected it shows a dialog and sends nothing.
		if (conexion != null && conectado) {
			if (aenviar!=null && aenviar.length()>0) {
				emite = new EmiteIRC(aenviar);
				emite.start();
			}
		} else
			muestraMensaje(0, Idioma.msg[Idioma.lengua][24],
					Idioma.msg[Idioma.lengua][24]);
	}

	/**
	 * Splits a received block into frames. Example: ";>>#901:0:<<;;>>#999:0:<<;" first loses its
	 * carriage returns. The ';' at 12 is not followed by ">>#", but the one at 13 is, so
	 * characters 0 to 9, ";>>#901:0:", form one frame. The rest from 13, minus its last three
	 * characters, gives ";>>#999:0:". Each frame reaches interpretaRec without its "<<;".
	 */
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
		// The search starts at 1, so the frame at the start of the block is not split off empty. A
		// ';' closer than 7 characters to the end cannot start a frame with a code.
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

	/**
	 * Reads the three-digit code at characters 4 to 6 and calls its handler. Code 900 is answered
	 * at once with 901. Unknown codes are written to the notifications, and text that is not
	 * framed or has a code that does not parse is shown as an error.
	 */
	private void interpretaRec(String lineax) {

		int cod, lonre = lineax.length();
		
		if (lineax.startsWith(INITRANS) && lonre >= L_CET) {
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

	/**
	 * Skips the 8-character client field, then shows the text only when the table matches ours.
	 * Trailing CR and LF are cut, and a text made only of them is ignored. The new-message button
	 * appears when the chat half of the panel is mostly out of view.
	 */
	private void mensaje003(int lonre, String cadena2) {
		// "003:" + AjBd(yoCanal, L_ALIAS) + ":" + AjBdC() + ":" + AjBdT()
		if (lonre > 38) {
			dpzm = L_CETM3;
			String paralias = Corta(cadena2, L_ALIAS).trim();
			Corta(cadena2, 8);
			String partab = Corta(cadena2, L_NTAB).trim();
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

	/**
	 * Another client asks for our board; the whole board is sent back as message 109.
	 */
	private void mensaje106(int lonre, String cadena2) {
		if (lonre > L_CETM3) {
			dpzm = L_CETM3;
			String partab = Corta(cadena2, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				EnviaMesaPCaPC();
			}
		} else
			muestraMensaje(0, "106 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	/**
	 * Answers a board request with 108, echoing the table and the 5-character client field, with
	 * mode "0" and the full board.
	 */
	private void mensaje108(int lonre, String cadena2){

		if (lonre > L_NCM3TM1) {
			dpzm = L_CETM3;
			String partab = Corta(cadena2, L_NTAB);
			String parclte = Corta(cadena2, 5);
			String parmodo = "0";
			if (tablactual == Integer.parseInt(partab.trim()))
				enviaTCP("108:" + partab + ":" + parclte + ":" + parmodo + ":"
						+ mesa.CodificaMesaPCaPC());
		}
		
		
	}
	
	/**
	 * Replaces the whole board: 64 piece characters, then seven 2-character counts (frames, lines,
	 * labels, fills, shadows, lights, pointer) and the adornment data. Every square and every list
	 * is rewritten, so stale adornments cannot survive.
	 */
	private void mensaje109(int lonre, String cadena2) {
		if (lonre > L_109) {
			dpzm = L_CETM3;
			String partab = Corta(cadena2, L_NTAB).trim();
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
				// Counts are checked before anything is written. The rest must hold 2 characters
				// per frame, 3 per line, 9 per label (three codes and six of text), 2 per fill and
				// 1 per shadow and per light; for example 1 frame and 2 lines need 8. Label,
				// shadow and light counts must also fit Mesa's arrays. The long arithmetic keeps
				// large counts from wrapping around.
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
				// Squares are read row by row with the column inside. Each character minus 73 is
				// the piece code, so 'I' is an empty square.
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
						// A line beyond the room left in ld for its origin square is skipped
						// rather than written.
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
				
				// Fills arrive under the niconos count; they are stored as nfc and niconos is set
				// back to 0.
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
				suena(SONIDO_OK);
			}
		} else {
			muestraMensaje(0, "109 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
		}
	}

	/**
	 * Replaces the pieces and clears the adornments and the last-move mark. The OK sound plays
	 * only when some square changed, so receiving the board already shown is silent.
	 */
	private void mensaje110(int lonre, String cadena2) {
		if (lonre > L_110) {
			dpzm = L_CETM3;
			String partab = Corta(cadena2, L_NTAB).trim();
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
					suena(SONIDO_OK);
			}
		} else
			muestraMensaje(0, "110 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	/**
	 * Places one piece: the piece character minus 73 and the square character minus 64. A square
	 * off the board is ignored.
	 */
	private void mensaje111(int lonre, String cadena2) {
		
		if (lonre > L_NCM3TM3) {
			dpzm = L_CETM3;
			String partab = Corta(cadena2, L_NTAB).trim();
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
		if (lonre > L_NCM3TM1) {
			dpzm = L_CETM3;
			String partab = Corta(cadena2, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int hasta = ((byte) Corta(cadena2, 1).charAt(0)) - 64;
				if (!enTablero(hasta))
					return;
				mesa.tablero[ColumnaCasilla(hasta)][FilaCasilla(hasta)] = 0;
				mesa.refrescamesa();
				suena(SONIDO_OK);
			}
		} else
			muestraMensaje(0, "112 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	/**
	 * Animates a piece only when the stated piece actually stands on the origin square, so a frame
	 * that no longer matches the board is ignored. With marcarultmov on, origin and target become
	 * the last-move mark.
	 */
	private void mensaje113(int lonre, String cadena2) {
		if (lonre > L_NCM3TM5) {
			dpzm = L_CETM3;
			String partab = Corta(cadena2, L_NTAB).trim();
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
					suena(SONIDO_MOV);
				}
			}			
		} else
			muestraMensaje(0, "113 lon", Idioma.msg[Idioma.lengua][1]
					+ cadena2);
	}

	/**
	 * Negative squares give a negative row or column through / and %, so they fail too; square 64
	 * and above fail on the row.
	 */
	private boolean enTablero(int casilla) {
		int col = ColumnaCasilla(casilla);
		int fil = FilaCasilla(casilla);
		return col >= 0 && col < 8 && fil >= 0 && fil < 8;
	}

// Handlers that process incoming server messages for the board, the move lists,
// the labels, the user list and the game text.

	private static boolean enRango(Object tabla, int columna, int fila) {
		// Checks the indices against the real lengths of any two-dimensional array through
		// reflection, so one test serves the at, fc and ld grids.
		return columna >= 0 && columna < Array.getLength(tabla)
				&& fila >= 0 && fila < Array.getLength(Array.get(tabla, columna));
	}

	/**
	 * Moves the pointer between the two squares in the frame; the animation follows animamov.
	 */
	private void mensaje117(int slong, String sparmetro) {
		if (slong > L_NCM3TM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				mesa.paseaPuntero((byte)Corta(sparmetro, 1).charAt(0) - 64, 
				(byte)Corta(sparmetro, 1).charAt(0) - 64, animamov);
				suena(SONIDO_MOV);
			}
		} else {
			muestraMensaje(0, "117 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Hides the pointer by setting both of its squares to -1.
	 */
	private void mensaje118(int slong, String sparmetro) {
		if (slong > L_CETM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				mesa.prodesde = -1;
				mesa.prohasta = -1;
				mesa.refrescamesa();
				suena(SONIDO_OK);
			}
		} else {
			muestraMensaje(0, "118 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Frames square nfd in the received color. nat is increased for every valid frame received,
	 * even when the square already had one.
	 */
	private void mensaje120(int slong, String sparmetro) { 
		if (slong > L_NCM3TM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int j = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				if (enRango(mesa.at, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
					mesa.nat++;
					mesa.at[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = ConvierteColorSj(j);
					mesa.refrescamesa();
					suena(SONIDO_OK);
				}
			}
		} else {
			muestraMensaje(0, "120 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Removes the frame on square nfd when any frames are counted, decreasing nat.
	 */
	private void mensaje121(int slong, String sparmetro) {
		if (slong > L_NCM3TM1) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				if (mesa.nat > 0) {
					int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					if (enRango(mesa.at, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
						mesa.at[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = 0;
						mesa.nat--;
						mesa.refrescamesa();
						suena(SONIDO_OK);
					}
				}
			}
		} else {
			muestraMensaje(0, "121 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Adds an arrow under its origin square when the square has room for one more entry, and
	 * counts it in nld.
	 */
	private void mensaje122(int slong, String sparmetro) {
		if (slong > L_NCM3TM5) { 
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int j =  (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nfi =(byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nff = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int columna = ColumnaCasilla(nfi);
				int fila = FilaCasilla(nfi);
				if (enRango(mesa.ld, columna, fila)
						&& mesa.ld[columna][fila][0][0] + 1 < mesa.ld[columna][fila].length) {
					mesa.ld[columna][fila][0][0]++;
					int nfd = mesa.ld[columna][fila][0][0];
					mesa.ld[columna][fila][nfd][0] = nff;
					mesa.ld[columna][fila][nfd][1] = ConvierteColorSj(j);
					mesa.nld++;
					mesa.refrescamesa();
					suena(SONIDO_OK);
				}
			}
		} else {
			muestraMensaje(0, "122 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Removes the first arrow from the origin square whose target matches, moving the later arrows
	 * down. The board is redrawn even when no arrow matched.
	 */
	private void mensaje123(int slong, String sparmetro) {
		if (slong > L_NCM3TM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				if (mesa.nld > 0) {
					int nfi = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					int nff = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					int columna = ColumnaCasilla(nfi);
					int fila = FilaCasilla(nfi);
					int nlineas = enRango(mesa.ld, columna, fila) ? mesa.ld[columna][fila][0][0] : 0;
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
					suena(SONIDO_OK);
				}
			}
		} else {
			muestraMensaje(0, "123 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Adds a label when there is room. The second value follows the first without a separator, so
	 * dpzm-- undoes the skip that Corta made. The third value follows, and the text runs to the
	 * end of the frame.
	 */
	private void mensaje124(int slong, String sparmetro) {
		if (slong > L_NCM3TM5) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				if (mesa.netiquetas < mesa.etiqueta.length && mesa.netiquetas < mesa.tetiqueta.length) {
					mesa.etiqueta[mesa.netiquetas][0] = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					dpzm--;
					mesa.etiqueta[mesa.netiquetas][1] = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					mesa.etiqueta[mesa.netiquetas][2] = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					mesa.tetiqueta[mesa.netiquetas] = Corta(sparmetro, 0);
					mesa.netiquetas++;
					mesa.refrescamesa();
					suena(SONIDO_OK);
				}
			}
		} else {     
			muestraMensaje(0, "124 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Removes the first label whose third value equals the received one, moving the later labels
	 * down one place.
	 */
	private void mensaje125(int slong, String sparmetro) {
		if (slong > L_NCM3TM1) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				if (mesa.netiquetas > 0) {
					int nf = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					int i = 0;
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
					suena(SONIDO_OK);
				}
			}
		} else {
			muestraMensaje(0, "125 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Fills square nfd in the received color and counts it in nfc.
	 */
	private void mensaje126(int slong, String sparmetro) {
		if (slong > L_NCM3TM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				int j = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
				if (enRango(mesa.fc, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
					mesa.nfc++;
					mesa.fc[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = ConvierteColorSj(j);
					mesa.refrescamesa();
					suena(SONIDO_OK);
				}
			}
		} else { 
			muestraMensaje(0, "126 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Clears the fill on square nfd when any fills are counted.
	 */
	private void mensaje127(int slong, String sparmetro) {
		if (slong > L_NCM3TM1) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				if (mesa.nfc > 0) {
					int nfd = (byte)Corta(sparmetro, 1).charAt(0) - 64;
					if (enRango(mesa.fc, ColumnaCasilla(nfd), FilaCasilla(nfd))) {
						mesa.fc[ColumnaCasilla(nfd)][FilaCasilla(nfd)] = 0;
						mesa.nfc--;
						mesa.refrescamesa();
						suena(SONIDO_OK);
					}
				}
			}
		} else {
			muestraMensaje(0, "127 lon", Idioma.msg[Idioma.lengua][1] + sparmetro);
		}
	}

	/**
	 * Skips the update when the incoming adornment text equals what Mesa would encode now. That
	 * text starts at 16: the 10-character header plus the 5-character table field and its
	 * separator. Otherwise frames, lines, labels, fills, shadows and lights are replaced as in
	 * mensaje109, and the pieces are not touched.
	 */
	private void mensaje130(int slong, String sparmetro) {
		String sa = mesa.CodificaAdornosPCaPC();
		String sr = sparmetro.length() > 16 ? sparmetro.substring(16) : "";
		if (!sa.equals(sr)) {
			if (slong > L_130) {
				dpzm = L_CETM3;
				String partab = Corta(sparmetro, L_NTAB).trim();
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
					nfn = 0;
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

	/**
	 * Clears every adornment and the last-move mark on our table.
	 */
	private void mensaje131(int slong, String sparmetro) {
		if (slong > L_CETM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				lddesde = -1;
				mesa.quitaAdornos();
				mesa.refrescamesa();
				suena(SONIDO_OK);
			}
		}
	}

	/**
	 * Follows another client's move pointer. Record 0 returns to the start without echoing to the
	 * channel, a positive record only moves the page cursor, and a negative one removes it.
	 * Nothing happens when the game has no main-line moves or the record is past the last one.
	 */
	private void mensaje132(int slong, String sparmetro) {
		if (pgn.ultreglp >= 1) {
			if (slong > L_CETM3) {
				dpzm = L_CETM3;
				// Skip the table field
				Corta(sparmetro, 5);
				int reg = Integer.parseInt(Corta(sparmetro, 5).trim());
				if (reg <= pgn.registro) {
					if (reg == 0) {
						escenaInicial(false);
					} else if (reg > 0) {
						quitaCursorWeb();
						regactual = reg;
						ponCursorWeb(regactual,regactual > pgn.ultreglp ? cursorwebvarcolfdo : cursorwebjugcolfdo);
					} else {
						quitaCursorWeb();
					}
				}
			}	
		}
	}

	/**
	 * Sets Mesa to the classic start position and clears the last-move mark.
	 */
	private void mensaje150(int slong, String sparmetro) {
		if (slong > L_CETM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				lddesde = -1;
				mesa.posicionInicialClasica();
				mesa.refrescamesa();
				suena(SONIDO_OK);
			}
		}
	}

	/**
	 * Clears all adornments and every piece from the board.
	 */
	private void mensaje151(int slong, String sparmetro) {
		if (slong > L_CETM3) {
			dpzm = L_CETM3;
			String partab = Corta(sparmetro, L_NTAB).trim();
			if (tablactual == Integer.parseInt(partab)) {
				lddesde = -1;
				mesa.quitaAdornos();
				mesa.borraTablero();
				mesa.refrescamesa();
				suena(SONIDO_OK);
			}
		}
	}

	/**
	 * The game arrives in one frame: channel field, a one-character flag and the text. The entity
	 * &#13; stands for line breaks. A flag of 1 also plays the attention sound. The eseco
	 * parameter is the field's value at dispatch; the field itself is cleared on the echo.
	 */
	private void mensaje421(Boolean eseco, int slong, String sparmetro) {
		Boolean bseco;
		int j;

		if (eseco) {
			this.eseco = false;
		} else {
			if (slong > L_CETM3) {
				dpzm = L_CETM3;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				String texto = Corta(sparmetro, 0).trim();
				// The "&#13;" entities received are turned into Global.AL.
				texto = texto.replace("&#13;", Global.AL);
				cargandoelemento = true;
				int com = visualizaPartida(texto);
				if (com != 0) {
					cargandoelemento = false;
				}
				if (j == 1) {
					suena(SONIDO_ATENCION);
				}
			}
		}
	}
	
	/**
	 * Starts a game that arrives in parts: contenido425 is replaced with this frame's text, and
	 * 426 and 427 append to it.
	 */
	private void mensaje425(Boolean eseco, int slong, String sparmetro) {
		int j;
		Boolean bseco;
		
		if (eseco) {
			this.eseco = false;
		} else {
			if (slong > L_CETM3) {
				dpzm = L_CETM3;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				contenido425 = new StringBuilder(Corta(sparmetro, 0).replace("&#13;", Global.AL));
				if (j == 1) {
					suena(SONIDO_ATENCION);
				}
			}
		}
	}

	/**
	 * Appends a middle part of a game in several frames. It needs a 425 to have arrived first,
	 * which created contenido425.
	 */
	private void mensaje426(Boolean eseco, int slong, String sparmetro) {
		Boolean bseco;
		int j;
		
		if (eseco) {
			this.eseco = false;
		} else {
			if (slong > L_CETM3) {
				dpzm = L_CETM3;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				contenido425.append(Corta(sparmetro, 0).replace("&#13;", Global.AL));
				if (j == 1) {
					suena(SONIDO_ATENCION);
				}
			}
		}
	}

	/**
	 * Appends the last part and shows the assembled game like a single 421 frame.
	 */
	private void mensaje427(Boolean eseco, int slong, String sparmetro) {
		Boolean bseco;
		int j;
		
		if (eseco) {
			this.eseco = false;
		} else {
			if (slong > L_CETM3) {
				dpzm = L_CETM3;
				// Skip the channel field
				Corta(sparmetro, 5);
				j = Integer.parseInt(Corta(sparmetro, 1).trim());
				contenido425.append(Corta(sparmetro, 0).replace("&#13;", Global.AL));
				String texto = contenido425.toString();
				cargandoelemento = true;
				int com = visualizaPartida(texto);
				if (com != 0) {
					cargandoelemento = false;
				}
				if (j == 1) {
					suena(SONIDO_ATENCION);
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

	/**
	 * A user joined a table. For our table it shows the alias and the new count, and adds the
	 * alias at the end of the list only when the count is exactly one more than the list length.
	 * Otherwise it reports that the list is out of step and leaves it as it is. Parse errors show
	 * the frame.
	 */
	private void mensaje903(int slong, String sparmetro) {
		String paralias, parcuantos, partab;
		String[] st;

		if (slong > 27) {
			dpzm = L_CETM3;
			paralias = Corta(sparmetro, L_ALIAS).trim();
			partab = Corta(sparmetro, L_NTAB).trim();
			parcuantos = Corta(sparmetro, 0).trim();
			try {
				if (canalactual == Integer.parseInt(partab)) {
					notificacion (new StringBuilder(String.valueOf(Idioma.msg[Idioma.lengua][13])).append(paralias).toString());
					conectados.setText(parcuantos);
					int cuantos = Integer.parseInt(parcuantos);
					int nant = listausuarios.length ;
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

	/**
	 * A user left. For our table the list is rebuilt without every entry equal to the alias,
	 * ignoring case, when the new count is exactly one less than the list length. Otherwise it
	 * reports the mismatch.
	 */
	private void mensaje904(int slong, String sparmetro) {
		String paralias, partab, parcuantos;
		String st[];
		int sl;

		if (slong > 27) {
			dpzm = L_CETM3;
			paralias = Corta(sparmetro, L_ALIAS).trim();
			partab = Corta(sparmetro, L_NTAB).trim();
			parcuantos = Corta(sparmetro, 0).trim();
			try {
				if (canalactual == Integer.parseInt(partab)) {
					notificacion ( new StringBuilder(String.valueOf(Idioma.msg[Idioma.lengua][14])).append(paralias).toString());
					conectados.setText(parcuantos);
					int cuantos = Integer.parseInt(parcuantos);
					int nant = listausuarios.length;
					if (cuantos == nant - 1) {
						st = new String[cuantos];
						sl = 0;
						for (int k = 0; k < nant; k++) {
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




    // *** Otros
	// Lista de usuarios conectados al canal
	// Partida que se muestra en el objeto
    // WebView actual
	// Alias con el que nos hemos conectado
    // al canal
	// Tamaño en pixeles independientes del dispositivo



    private void mensaje908(int li, String s) // NICKS DE USUARIOS CONECTADOS A UN CANAL
    {
        int cuantos;
        String partab, parcuantos;

        if (li >= 19)
        {
            // Gives the full alias list for a table. For our table it replaces the user list and
            // the count. For another table the names are only written to the notifications, with a
            // different heading when nobody is there.
            dpzm=L_CETM3;
            // The fields are taken from s in sequence, so these calls must stay in this order:
            // channel, count, then one Corta(s,L_ALIAS) per user.
            partab=Corta(s,L_NTAB).trim();
            parcuantos=Corta(s,5).trim();

            try {
                cuantos= Integer.parseInt(parcuantos);

                if(canalactual == Integer.parseInt(partab))
                {
                    conectados.setText(parcuantos);
                    listausuarios = new String[cuantos];

                    for(int k=0; k <cuantos; k++){
                        listausuarios[k] = Corta(s,L_ALIAS).trim();
                    }

                    adusuarios = new ArrayAdapter<String>(this, R.layout.listasimple , listausuarios);
                    lvlistausuarios.setAdapter(adusuarios);
                }
                else {
                    if(cuantos == 0)
                        notificacion(String.format(Idioma.msg[Idioma.lengua][17],partab.trim()));
                    else{
                        notificacion(String.format(Idioma.msg[Idioma.lengua][18],partab.trim()));
                        for(int ii = 0; ii < cuantos; ii++)
                            notificacion(Corta(s,L_ALIAS).trim());
                    }
                }
            }
            catch(Exception e)
            {
                muestraMensaje(0, "908",Idioma.msg[Idioma.lengua][1] + s);
            }
        }
    }

    private void mensaje909(int li, String s)  // NICKS QUE SALEN DE UN CANAL
    {
        String partab,parcuantos;

        if (li >=18)
        {
            // Reports in the notifications that users left a table, with the table and count
            // fields.
            dpzm=L_CETM3;
            partab=Corta(s,L_NTAB);
            parcuantos=Corta(s,5);
            notificacion(String.format(Idioma.msg[Idioma.lengua][15], partab.trim(), parcuantos.trim()));
        }
        else
            muestraMensaje(0, "909 lon", Idioma.msg[Idioma.lengua][1] + s);
    }

    private void mensaje990(int li,String s)  // INFORMACION DEL SERVIDOR
    {
        String s1;

        if (li>L_CETM3)
        {
            // Server information: the rest of the frame is written to the notifications.
            dpzm=L_CETM3;
            s1=Corta(s,0);
            notificacion(s1);
        }
        else
            muestraMensaje(0,Idioma.msg[Idioma.lengua][6],Idioma.msg[Idioma.lengua][1]+ s);
    }

    private void mensaje994(int li, String s) // IP ORIGEN DE LA CONEXION
    {
    }

    private void mensaje995(int li, String s) // CONEXION CERRADA X EL SERVIDOR
    {
        // The server closed the connection, so the user is told and the link is closed on this
        // side too.
        muestraMensaje(0, Idioma.msg[Idioma.lengua][8], Idioma.msg[Idioma.lengua][5]);

        cierraTCP();

    }

    private void mensaje996(int li, String s) // YA ESTOY CONECTADO
    {
        String partab,paralias;

        if (li > L_CETM3)
        {
            // Login accepted: records our table in canalactual and our alias in yoCanal, which the
            // chat and user-list messages depend on.
            dpzm=L_CETM3;
            partab=Corta(s,L_NTAB);
            paralias=Corta(s,0);

            canalactual = Integer.parseInt(partab.trim());
            yoCanal= paralias;
            herramientas(true);
            notificacion(String.format(Idioma.msg[Idioma.lengua][9], yoCanal));
        }
    }

    private void mensaje997() // A-X CERRADA POR EL SERVIDOR (SIN CONEXION)
    {
        // The server refused the connection; the user is told and the link is closed.
        muestraMensaje(0, Idioma.msg[Idioma.lengua][10], Idioma.msg[Idioma.lengua][5]);
        cierraTCP();

    }

    private void mensaje998(int li,String s) // SOLICITA ALIAS ANTES DE CONECTARME
    {
        // The server asks us to identify. The reply, 910, carries the channel name (32), channel
        // key (8), alias (12), alias key (8) and version (5), each padded with spaces. A frame
        // that is too short is reported and the connection is closed.
        if (li > L_CETM3){
            dpzm=L_CETM3;
            String parip=Corta(s,0).trim();
            notificacion(String.format(Idioma.msg[Idioma.lengua][12], parip)); // Solicita alias
            enviaTCP("910:" + AjBdCanal() + ":" + AjBdClaveCanal() + ":" + AjBdNickCanal() + ":" + AjBdClaveNickCanal() + ":" + AjVersion());
        }
        else {
            muestraMensaje(0, Idioma.msg[Idioma.lengua][11], Idioma.msg[Idioma.lengua][1] + s);
            cierraTCP();
        }
    }

    private void mensaje353()
    {
    }

    private void mensaje802()
    {
    }

    private void animaScroll(){ //Animación al cerrar panel
        // Animates the right panel's horizontal scroll from 0 to anchoweb over one second, and
        // hides the new-message button since the message area is being brought into view.
        bmensaje.setVisibility(View.INVISIBLE);
        ObjectAnimator animation = ObjectAnimator.ofInt(scrollderecha, "scrollX", new int[] { 0, anchoweb }).setDuration(1000);
        animation.start();
    }

    private void desconectado(){

        // Resets the connect controls and the user list after the reader reports the link down,
        // and scrolls the panel with the same animation.
        animaScroll();
        conectarcanal.setImageResource(R.drawable.desconectado);
        bconectarcanal.setText(Idioma.rot[Idioma.lengua][1]);
        iniciaListaUsuarios();
    }


    /**
     * Inicia sonidos.
     */
    private void iniciaSonidos()
    {
        // A pool of one stream on the notification volume. The four sounds load in the background
        // and are stored under their SONIDO_ keys.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        if (mSoundPool != null)
        {
            mapasonidos = new SparseIntArray();
            mapasonidos.append(SONIDO_ERROR, mSoundPool.load(this, R.raw.sonidoerrorcv, 1));
            mapasonidos.append(SONIDO_OK, mSoundPool.load(this, R.raw.sonidookcv, 1));
            mapasonidos.append(SONIDO_MOV, mSoundPool.load(this, R.raw.sonidomovcv, 1));
            mapasonidos.append(SONIDO_ATENCION, mSoundPool.load(this, R.raw.sonidopremiocv, 1));
            mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        }
    }

    /**
     * Suena.
     *
     * @param sonido el sonido
     */
    public static void suena(int sonido)
    {
        // Plays at the notification stream's current level as a fraction of its maximum, so level
        // 5 of 7 plays at about 0.71. Errors while playing are printed and do not stop the caller.
        if (sonidoactivo && mSoundPool != null)
        {
            float volumensonido=(float)mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)/
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            try{
                mSoundPool.play(mapasonidos.get(sonido), volumensonido, volumensonido, 1, 0, 1.0f);
            }catch(Exception e) {
                System.out.println("x-x " + sonido+ ", " + e.getMessage());
                System.out.println("x-x " + mapasonidos.keyAt(sonido));
                e.printStackTrace();
            }
        }
    }

    // Crea código HTML del elemento WebView a partir de una partida en formato PGN.

    private String conviertePgnAHtml(String smov)
    {
        // Builds the game page. The head holds the font, CSS from the color and font settings, and
        // the scroll and zoom scripts. The body has a header from the PGN tags, then the move text
        // copied character by character. Spans open and close at the positions listed in pgn.pcr
        // with the kinds in pgn.tcr. CR is dropped, LF becomes a break, and other text is
        // HTML-escaped.
        int i,j,salta;
        int lp;
        boolean fintagspan;
        int finvariante;
        StringBuilder s=new StringBuilder();

        s.append(EtqHTML.HTMLCL);
        s.append(EtqHTML.HEADCL);
        s.append(EtqHTML.TITLE);
        s.append("Partida");
        s.append(EtqHTML.FTITLE);

        s.append(String.format(EtqHTML.METACT, htmltype));
        s.append(String.format(EtqHTML.METACLES, htmllang));
        s.append(EtqHTML.METAGEN);

        s.append(incluyeFuente());

        s.append(EtqHTML.STYLETCL);
        s.append(String.format(EtqHTML.CSSdeffgjug, "\"chessmeridaregular\"; line-height:100%;"));
        s.append(String.format(EtqHTML.CSSdeffgdia, "\"chessmeridaregular\"; line-height:100%;"));
        s.append(String.format(EtqHTML.CSStj, ftehtml,tamftehtml,cadHex(ponColor(lzojlpcolor)),lzojlpneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSStv,ftehtml, tamftehtml,cadHex(ponColor(lzojvarcolor)),lzojvarneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSnj,ftehtml, tamftehtml,cadHex(ponColor(lzonumcolor)),lzonumneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSnv,ftehtml, tamftehtml,cadHex(ponColor(lzonumcolorv)),lzonumnegv == 1? EtqHTML.CSSneg:""));

        s.append(String.format(EtqHTML.CSSfun,tamftehtml + 2));
        s.append(String.format(EtqHTML.CSSfuntxt,tamftehtml + 2));

        s.append(String.format(EtqHTML.CSSj,ftehtml,tamftehtml,cadHex(ponColor(lzojlpcolor)),lzojlpneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSv,ftehtml, tamftehtml,cadHex(ponColor(lzojvarcolor)),lzojvarneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSnr,ftehtml, tamftehtml,cadHex(ponColor(11))));
        s.append(String.format(EtqHTML.CSStc,ftehtml, tamftehtml));
        s.append(String.format(EtqHTML.CSSbody,ftehtml, tamftehtml));
        s.append(String.format(EtqHTML.CSStable,ftehtml, tamftehtml));

        s.append(EtqHTML.FSTYLECL);

        s.append(EtqHTML.SCRIPTJCL);

        s.append(incluyeScrollElemento());
        s.append(incluyeZoom());

        s.append(EtqHTML.FSCRIPTCL);

        // Encabezado
        s.append(EtqHTML.FHEADCL);
        s.append(EtqHTML.BODYCL);
        s.append(EtqHTML.PCL);

        // The players' line appears when either name is known: white, optional rating in brackets,
        // a dash, black, optional rating.
        if(!pgn.white.equals("?") || !pgn.black.equals("?")){
            s.append(EtqHTML.B);
            s.append(textoHtml(pgn.white));

            if(pgn.whiteelo.length() >0 && ! pgn.whiteelo.equals("?"))
                s.append(String.format(" (%s)",textoHtml(pgn.whiteelo)));

            s.append(String.format(" - %s",textoHtml(pgn.black)));

            if(pgn.blackelo.length() >0 && ! pgn.blackelo.equals("?"))
                s.append(String.format(" (%s)",textoHtml(pgn.blackelo)));

            s.append(EtqHTML.FB);
            s.append(EtqHTML.BRCL);
        }

        // One line combines date, event and round when a round is known, falling back to date with
        // event, then event alone, then date alone.
        if(pgn.round.length() >0 && !pgn.round.equals("?")){
            if(pgn.date.length() >0 && !pgn.date.equals("?"))
                s.append(String.format("%s %s r: %s",textoHtml(pgn.date),textoHtml(pgn.event),textoHtml(pgn.round)));
            else
                s.append(String.format("%s r: %s",textoHtml(pgn.event),textoHtml(pgn.round)));

            s.append(EtqHTML.BRCL);
        }
        else if(pgn.event.length() >0 && !pgn.event.equals("?")){
            if(pgn.date.length() >0 && !pgn.date.equals("?")){
                s.append(String.format("%s %s",textoHtml(pgn.date),textoHtml(pgn.event)));
                s.append(EtqHTML.BRCL);
            }
            else if (pgn.event.length() >0 && !pgn.event.equals("?")) {
                s.append(String.format("%s", textoHtml(pgn.event)));
                s.append(EtqHTML.BRCL);
            }
        }
        else if(pgn.date.length() >0 && !pgn.date.startsWith("?")){
            s.append(textoHtml(pgn.date));
            s.append(EtqHTML.BRCL);
        }

        if(pgn.site.length() > 0 && !pgn.site.equals("?")){
            s.append(String.format("%s %s ", textoHtml(pgn.eco), textoHtml(pgn.site)));
            s.append(EtqHTML.BRCL);
        }
        else if(pgn.eco.length() > 0 && !pgn.eco.equals("?")){
            s.append(textoHtml(pgn.eco));
            s.append(EtqHTML.BRCL);
        }

        if(pgn.annotator.length() >0 && !pgn.annotator.equals("?")){
            s.append("Comentada por ");
            s.append(textoHtml(pgn.annotator));
            s.append(EtqHTML.BRCL);
        }

        s.append(EtqHTML.FPCL);

        s.append(EtqHTML.HTMLESP[6]);
        s.append("\n");
        s.append(EtqHTML.HRCL);
        s.append(EtqHTML.PALEFT);
        s.append("\n");

        lp=smov.length();

        j=0;
        salta=0;
        finvariante=-1;
        fintagspan=false;

        for(i=0;i<lp;i++) {

            if (i==finvariante){
                finvariante=-1;
                s.append(EtqHTML.FSPAN);
            }

            // pcr lists positions in smov where markup starts and tcr gives its kind. Several
            // entries can share a position, so the while loop handles them all before the
            // character itself is copied.
            while (i == pgn.pcr[j]) {
                switch (pgn.tcr[j]) {
                    case 0:  // Número de jugada de jugador blanco
                        if(fintagspan)
                            s.append(EtqHTML.FSPAN);
                        s.append(EtqHTML.SPANnj);
                        fintagspan=true;
                        break;
                    case 2:  // Número de jugada de jugador negro
                        if(fintagspan)
                            s.append(EtqHTML.FSPAN);
                        s.append(EtqHTML.SPANnv);
                        fintagspan=true;
                        break;
                    case 1:	// Texto de un tag PGN
                    case 3:	// Movimiento
                        if (fintagspan) {
                            s.append(EtqHTML.FSPAN);
                            fintagspan = false;
                        }
                        break;
                    case 12:
                    case 14:
                        s.append(EtqHTML.HTMLESP[8]);
                        break;
                    case 13:
                    case 15:
                        s.append(EtqHTML.HTMLESP[9]);
                        break;
                    case 16:
                        if(fintagspan) {
                            s.append(EtqHTML.FSPAN);
                            fintagspan=false;
                        }
                        s.append(EtqHTML.SPANvte);
                        break;
                    case 17:
                        // Cierra la variante en el primer carácter que no sea salto de línea
                        for (finvariante=i+1; finvariante<lp && (smov.charAt(finvariante)=='\r' || smov.charAt(finvariante)=='\n'); finvariante++) {}
                        break;
                }
                j++;
            }
            if(smov.charAt(i)!=13){	// Ignora los retornos de carro
                if(smov.charAt(i)==10)
                    s.append(EtqHTML.BRCL);
                else
                    if(smov.charAt(i)=='|' && i<lp-2 && smov.charAt(i+2)=='|'){
                        String cs=reemplazaLetraPorFigurinUnicode(smov.charAt(i+1));
                        if(cs.length()!=0)
                            s.append(String.format(EtqHTML.SPANfunjugtxt,cs));
                        else
                            s.append(textoHtml(String.valueOf(smov.charAt(i+1))));
                        i+=2;
                    }
                    else
                        if (salta==0)
                            s.append(textoHtml(String.valueOf(smov.charAt(i))));
                        else
                            salta=0;
            }
        }

        if(fintagspan) {
            s.append(EtqHTML.FSPAN);
        }

        s.append("\n");
        s.append(EtqHTML.FPCL);

        s.append(EtqHTML.HTMLESP[7]);
        s.append("\n");
        s.append(EtqHTML.HRCL);

        s.append(EtqHTML.FBODYCL);
        s.append(EtqHTML.FHTMLCL);

        return s.toString();
    }

    // Codifica un texto plano para insertarlo en el documento HTML
    private static String textoHtml(String texto)
    {
        // Escapes <, >, &, and quotes so that tag values cannot break the page markup; null gives
        // an empty string.
        return texto == null ? "" : TextUtils.htmlEncode(texto);
    }

    /**
     * Incluye fuente.
     *
     * @return the string
     */
    public String incluyeFuente()
    {
        StringBuilder s=new StringBuilder();
        s.append("<style type=\"text/css\" media=\"screen\">\n");
        s.append("@font-face {\n");
        s.append("font-family: \"chessmeridaregular\";\n");
        s.append("src: url(\"file:///android_asset/merifont.ttf\") format(\"truetype\");\n");
        s.append("font-style:normal;\n");
        s.append("font-weight:normal;\n");
        s.append("}\n");
        s.append("</style>\n");
        return s.toString();
    }

    /**
     * Incluye zoom del documento.
     *
     * @return the string
     */
    private String incluyeZoom()
    {
        // Zoom is set through the body's style, so PonTamFuente can change the text size of a page
        // that is already loaded without rebuilding it.
        StringBuilder s=new StringBuilder();
        s.append("function PonZoomDocumento(factor){document.body.style.zoom=factor;}\n");
        s.append("function DameZoomDocumento(){return document.body.style.zoom;}\n");
        return s.toString();
    }

    /**
     * Incluye scroll elemento.
     *
     * @return String Código Javascript
     */
    public String incluyeScrollElemento(){
        // AjustaScroll(id) adds up the element's offsetTop chain. When the page has an element
        // VsIntAjAbajo, only that box is scrolled to keep the move visible. Otherwise the window
        // scrolls, with the positions multiplied by the current zoom and a margin of three device
        // pixels. ponCursorWeb calls it for each new cursor.
        StringBuilder sb=new StringBuilder();
        //Funcion que detecta el alto o altura de la ventana del navegador
        sb.append("function AltoWeb(){\n");
        sb.append("var myHeight = 0;\n");
        sb.append("if( typeof( window.innerHeight ) == 'number' )\n");
        sb.append("{myHeight = window.innerHeight;}\n");
        sb.append("else if(document.documentElement && (document.documentElement.clientWidth || document.documentElement.clientHeight))\n");
        sb.append("{myHeight = document.documentElement.clientHeight;}\n");
        sb.append("else if(document.body && (document.body.clientWidth || document.body.clientHeight))\n");
        sb.append("{myHeight = document.body.clientHeight;}\n");
        sb.append("return myHeight;}\n");
        //Funcion que detecta el scrollY aplicado
        sb.append("function ScrollY(){\n");
        sb.append("var scrOfY = 0;\n");
        sb.append("if(typeof(window.pageYOffset) == 'number')\n");
        sb.append("{scrOfY = window.pageYOffset;}\n");
        sb.append("else if(document.body && (document.body.scrollLeft || document.body.scrollTop))\n");
        sb.append("{scrOfY = document.body.scrollTop;}\n");
        sb.append("else if(document.documentElement && (document.documentElement.scrollLeft || document.documentElement.scrollTop))\n");
        sb.append("{scrOfY = document.documentElement.scrollTop;}\n");
        sb.append("return scrOfY;}\n");
        //Funcion que ajusta el scroll del elemento con id='id'
        sb.append("function AjustaScroll(id){\n");
        sb.append("var elem=document.getElementById(id);\n");
        sb.append("if(elem==null)return;\n");
        sb.append("var altoel;\n");
        sb.append("if (elem.offsetHeight){altoel=parseInt(elem.offsetHeight);}\n");
        sb.append("else if(elem.style.pixelHeight){altoel=parseInt(elem.style.pixelHeight);}\n");
        sb.append("var y=0;\n");
        sb.append("while(elem!=null){\n");
        sb.append("y+=elem.offsetTop;\n");
        sb.append("elem=elem.offsetParent;}\n");
        sb.append("var abajo=document.getElementById('VsIntAjAbajo');\n");
        sb.append("if(abajo!=null){\n");
        sb.append("y-=abajo.offsetTop;\n");
        sb.append("if(y<abajo.scrollTop){\n");
        sb.append("des=y-abajo.offsetHeight+altoel;\n");
        sb.append("if(des<0)des=0;\n");
        sb.append("abajo.scrollTop=des;}\n");
        sb.append("else if(y+altoel>abajo.scrollTop+abajo.offsetHeight){\n");
        sb.append("abajo.scrollTop=y;}}\n");
        sb.append("else{\n");//abajo==null
        sb.append("altoweb=AltoWeb();\n");
        sb.append("des=ScrollY();\n");
        sb.append("y=y*document.body.style.zoom;\n");
        sb.append("altoel=altoel*document.body.style.zoom;\n");
        sb.append("if(y<0)y=0;\n");
        sb.append("var pr=window.devicePixelRatio;\n");
        sb.append("var mc=3*pr;\n");
        sb.append("if(y<des){try{window.scrollTo(0,(y+altoel-altoweb)+mc);}catch(e){}}\n");
        sb.append("else if(y+altoel>altoweb+des){try{window.scrollTo(0,y-mc);}catch(e){}}\n");
        sb.append("}\n");
        sb.append("}\n");
        return sb.toString();
    }



    // Cambia el tamaño de la fuente y el del elemento HTML
    /**
     * Cambia tam fuente.
     *
     * @param tam the tamaño
     */
    private void CambiaTamFuente(int tam)
    {
        // Stores the size step, derives the zoom from it and applies the zoom to the loaded page.
        // salvaConfiguracion keeps the step.
        vartamfuente=tam;
        zoom=ZoomDocumento();
        PonTamFuente();
    }

    // Coloca el tamaño de la fuente del elemento HTML
    private void PonTamFuente()
    {
        // The zoom is passed as a quoted number with six decimals, such as '1.500000'. Formatting
        // with Locale.US keeps the decimal point a dot.
        if (wb != null){
            final String s1="javascript:PonZoomDocumento("+ (String.format(Locale.US,"'%f'",zoom).replace(',','.')) + ");";
            runOnUiThread(new Runnable() {
                public void run() {
                    wb.loadUrl(s1);
                }
            });
        }
    }

    // Devuelve el factor de zoom
    private float ZoomDocumento()
    {
        // Steps above 0 add a tenth each and steps below 0 take off a twentieth: step 5 gives 1.5,
        // step 9 gives 1.9, and step -5 gives 0.75.
        return(vartamfuente > 0?((float)vartamfuente)/10+1:((float)vartamfuente)/20+1);
    }

    // Pasa el valor RGB a formato hexadecimal
    /**
     * Cad hex.
     *
     * @param colorx el color
     * @return the string
     */
    public String cadHex(int colorx)
    {
        // Example: ponColor(6) is rgb(0, 128, 0), which gives "008000"; each channel is padded to
        // two hex digits by formato2.
        String sc="";
        sc=formato2(Integer.toHexString(Color.red(colorx)));
        sc+=formato2(Integer.toHexString(Color.green(colorx)));
        sc+=formato2(Integer.toHexString(Color.blue(colorx)));

        return(sc);
    }

    /**
     * Formato2.
     *
     * @param s la cadena
     * @return la cadena con formato a 2 dígitos
     */
    public static String formato2(String s)
    {
        // Pads a one-character hex value with a leading zero, so "8" becomes "08" and "80" stays
        // as it is.
        return(s.length()==1?"0"+s:s);
    }

    /**
     * Reemplaza letra por figurin unicode.
     *
     * @param c the c
     * @return the string
     */
    public String reemplazaLetraPorFigurinUnicode(char c)
    {
        String s="";

        // The letters depend on the language the PGN was read in. English uses K Q R B N P and
        // Spanish uses R D T A C P. Other letters give an empty string, which the caller copies as
        // plain text.
        if (pgn.idiomaPGN==0)
        // Inglés
            switch(c)
            {
                case 'K' :
                    s=figurinunicode[0];
                    break;
                case 'Q' :
                    s=figurinunicode[1];
                    break;
                case 'R' :
                    s=figurinunicode[2];
                    break;
                case 'B' :
                    s=figurinunicode[3];
                    break;
                case 'N' :
                    s=figurinunicode[4];
                    break;
                case 'P' :
                    s=figurinunicode[5];
                    break;
            }
        else
        // Español
            switch(c)
            {
                case 'R' :
                    s=figurinunicode[0];
                    break;
                case 'D' :
                    s=figurinunicode[1];
                    break;
                case 'T' :
                    s=figurinunicode[2];
                    break;
                case 'A' :
                    s=figurinunicode[3];
                    break;
                case 'C' :
                    s=figurinunicode[4];
                    break;
                case 'P' :
                    s=figurinunicode[5];
                    break;
            }
        return(s);
    }
	// registro actual en la partida
	// factor de tiempo por unidad de desplazamiento de la pieza
	
// conexion
	
// mensajes al usuario
	
// recepcion de mensajes del canal
	
// avance automatico de movimientos
	
// fin de automatico
	
// gestion del reloj
	// en segundos
	
	public char reemplazaLetraPorFigurinTTF(char lcapt) {
	    // Same letter sets as reemplazaLetraPorFigurinUnicode, but it returns a font character; an
	    // unknown letter gives char 0.
	    char ptrfigurin = (char) 0;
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
		// Runs when the page has finished loading: clears the loading flag, applies the zoom to
		// the new page and shows the start position.
		cargandoelemento = false;
		PonTamFuente();
		escenaInicial(true);
	}
	
	private boolean interceptaEnlaces(String dirURL) {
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
			// Castling is timed by the rook's path, the longer of the two moves. Promotion targets
			// are reduced to the real square, as in paseaMovimiento, before the distance is
			// measured.
			switch(mhasta) {
				case 2:  return calculaTiempoDesplazamiento(63,61); // torre negra
				case 1:  return calculaTiempoDesplazamiento( 0, 3); // torre blanca
				case 0:  return calculaTiempoDesplazamiento( 7, 5); // torre blanca
				default: return calculaTiempoDesplazamiento(56,59); // torre negra				
			}
		}  else if (mpieza == 1) {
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
		// Time is proportional to the straight-line distance between the squares' positions on the
		// board: 300 pixels at tiempopp 5 gives 750 ms.
		float dx = mesa.izq(indlleg) - mesa.izq(indpar);
		float dy = mesa.arrb(indlleg) - mesa.arrb(indpar);
		double hip = Math.sqrt(dx*dx + dy*dy);

		return (int)(hip * tiempopp / 2.0);
	}
	
	private void habilita(boolean que) {
		// Enables or disables every control that could start another action during autoplay. The
		// board flip also gets an image that shows its state.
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
		if (que)
			bgira.setImageResource(R.drawable.selpartida_girar);
		else
			bgira.setImageResource(R.drawable.partida_inhabil);
		wb.setEnabled(que);
	}
	
	private class HiloAuto extends Thread {
		/**
		 * Plays records forward while reproauto is set and stops when the current variation has no
		 * next record. Each step posts to mueveAutomatico and then waits the move's animation
		 * time, when animation is on, plus frecavanaut. It always ends by posting finAutomatico.
		 */
		public void run() {
			while(reproauto) {
				int reg = pgn.movpos[regactual][pgn.varact[regactual]];
				if (reg != -1) {
					mueveAutomatico.sendEmptyMessage(0);
					if (animamov) {
						tiempoMovimiento(pgn.movpieza[reg], pgn.movdesde[reg], pgn.movhasta[reg]);
						try {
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
			finAutomatico.sendEmptyMessage(0);
		}
	}

	/**
	 * The task runs in the background and shows its own progress and result dialogs. The last task
	 * started is kept so cierra can cancel it.
	 */
	private void altaAlumnoServidor (String usuario, String clave, String nombre, String email) {
	    ejecutaAltaAlumno tarea = new ejecutaAltaAlumno();
	    tarea.usuario = usuario;	// el diálogo de espera lo muestra antes de doInBackground
	    tareaasincrona = tarea.execute(new String[] {usuario, clave, nombre, email});
	}

	private void bajaAlumnoServidor(String usuario) {
	    ejecutaBajaAlumno tarea = new ejecutaBajaAlumno();
	    tarea.usuario = usuario;	// el diálogo de espera lo muestra antes de doInBackground
	    tareaasincrona = tarea.execute(new String[] {usuario});
	}
	
	/**
	 * Opens a JDBC connection to the accounts database. The host comes from the system property
	 * misclases.servidorbdd, with a default, and the port is 3306. Returns null after showing the
	 * error when the driver cannot be loaded or the connection fails; callers turn null into
	 * result -2.
	 */
	private Connection conectaBDDMySQL() {
		// URL de conexi?n que se va a usar: nombreMaquina:puerto, nombreBD               
	    String urlConexionMySQL = String.format(Locale.US, "jdbc:mysql://%s:%d/%s", System.getProperty("misclases.servidorbdd", "db.example"), 3306, "canalesvisor");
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
			// Connects with a 30-second timeout, marks the link up and reports it, then reads
			// until the stream ends or conectado drops. Complete frames are handed to
			// procesaRecibido, decoded as ISO-8859-1 so each byte becomes one character. However
			// the loop ends, it closes the streams and socket and reports the disconnected text.
			final int DIM_BUFER = 32000;
			byte[] blectura = new byte[DIM_BUFER];
			try {
				SocketAddress sockaddr = new InetSocketAddress(host, puerto);
				conexion = new Socket();
				conexion.connect(sockaddr, 30000);
				entradask = conexion.getInputStream();
				// The writer encodes in windows-1252 with autoflush on; EmiteIRC threads write
				// through it.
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
						lectura = entradask.read(blectura, atrapados, atrapar);  // se queda bloqueado aqui
						if (lectura < 0) break;	// el servidor cerró la conexión
						if (lectura > 0) {
							atrapados += lectura;
							while (atrapados > 0 && (blectura[atrapados-1] == 10 || blectura[atrapados-1] == 13))  atrapados--; // quita ENTER y RETORNO por la cola
							// A frame ends with the bytes "<<;" (60, 60, 59). Only then is the
							// buffered text handed to procesaRecibido and the buffer reset.
							// Otherwise reading continues after the bytes already held; a full
							// buffer with no frame end is dropped, so the next read has room.
							if (atrapados > 3 && blectura[atrapados-3] == 60
									&& blectura[atrapados-2] == 60 && blectura[atrapados-1] == 59) {  // acaba con <<;
								proRec(new String(blectura,0,atrapados,"ISO-8859-1"));
								atrapados = 0;
								atrapar = DIM_BUFER;
							} else {
								if (atrapados == DIM_BUFER) atrapados = 0;
								atrapar = DIM_BUFER - atrapados;
							}
						}
					}
				} catch (IOException e) {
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


    //---------------------------------------------------------

    // Asignar tratamiento alumnos -------------------------------------------

    // Clase privada que se encarga de añadir o actualizar a un usuario a la base de datos
    private class ejecutaAltaAlumno extends                         // Tread temporal
            AsyncTask<String, Object, Integer> {
        /**
         * usuario is set before execute so the waiting dialog can show it. The remaining fields
         * are filled in doInBackground from the parameters.
         */
        String usuario, clave, email, nombre;
        String msg = "";                                            // Mensaje devuelto desde la clase

        // Prepara la ejecución
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                esperaInterna = new ProgressDialog(MisClases.this);
                esperaInterna.setTitle(Idioma.msg[Idioma.lengua][61]);
                esperaInterna.setMessage(usuario);
                esperaInterna.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                esperaInterna.setCancelable(false);
                esperaInterna.setIndeterminate(false);
                esperaInterna.setProgress(0);
                esperaInterna.setMax(100);
                esperaInterna.show();
            } catch (Exception e) { }
        }

        // Ejecuta el código en segundo plano de ejecución
        @Override
        protected Integer doInBackground(String... parametros) {
            // A task cancelled before it starts returns -1 with a cancelled message instead of
            // contacting the server.
            if (isCancelled()) {
                msg = Idioma.msg[Idioma.lengua][62];                // Accion cancelada por el usuario
                return -1;
            }
            msg = "";
            usuario = parametros[0];
            clave = parametros[1];
            nombre = parametros[2];
            email = parametros[3];
            return tramitaAltaAlumno(usuario, clave, nombre, email);
        }

        // Actualiza la información sobre el proceso de ejecución en curso
        @Override
        protected void onProgressUpdate(Object... progreso) {
            esperaInterna.setMessage(progreso[0].toString());                // Mensaje
            esperaInterna.setProgress(Integer.parseInt(progreso[1].toString()));   // Progreso
        }

        // Cierra y comprueba el resultado de la ejecución
        @Override
        protected void onPostExecute(Integer resultado) {
            // Results 0 (added) and 1 (password updated) get the warning icon and any other result
            // the error icon. msg always holds the text shown to the user.
            try {
                esperaInterna.dismiss();
            } catch (Exception e) { }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MisClases.this);
            alertDialog.setTitle(Idioma.msg[Idioma.lengua][64]);
            alertDialog.setMessage(msg);
            switch (resultado) {
                case 0:
                case 1:
                    alertDialog.setIcon(R.drawable.aviso);
                    break;
                default:
                    alertDialog.setIcon(R.drawable.erroricono);
                    break;
            }
            alertDialog.setPositiveButton(Idioma.rot[Idioma.lengua][13],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }

        // Funcion que almacena o actualiza a un usuario
        private int tramitaAltaAlumno(String usuario, String clave, String nombre,
                                      String email) {
            // First checks that the admin alias and password match exactly one operator with a
            // level of 1 or less. Then it looks the user up: a new alias is inserted with estado 1
            // and this admin recorded; an existing one gets its password changed unless it is
            // already the same (-12). Every failure returns its own negative code with msg set.
            Connection conmysql = conectaBDDMySQL();
            if (conmysql == null)
                return -2;
            PreparedStatement st = null;
            ResultSet rs = null;
            String SQLEjecutar;
            int afectados;

            // Valida al administrador
            SQLEjecutar = "SELECT nivel FROM operadores WHERE alias=? && clave=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                st.setString(1, adminnombre);
                st.setString(2, adminclave);
                rs = st.executeQuery();
                if (rs == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][65];
                    return -3;
                }
                // On a scroll-insensitive result, moving to the last row and reading its number
                // gives the row count, so exactly one operator must match.
                rs.last();
                if (rs.getRow() != 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][66];
                    return -4;
                }
                if (rs.getObject(1) == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][67];
                    return -5;
                }
                else if (rs.getInt(1) > 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][68];
                    return -6;
                }
                try {                                               // Todo ok
                    if (st != null) st.close();
                } catch (SQLException e) { e.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException e) { e.printStackTrace(); }
            } catch (Exception e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -7;
            }                                                       // Administrador

            // Comprobar para añadir o actualizar
            SQLEjecutar = "SELECT clave FROM usuarios WHERE alias=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                st.setString(1, usuario);
                rs = st.executeQuery();
                if (rs == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][67];
                    return -8;
                }
                rs.last();
                if (rs.getRow() == 0) {                             // Añade
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }

                    // New users are inserted with estado 1 and blank postal, country and
                    // last-connection fields, and they record this admin's alias and password as
                    // the ones who created them.
                    String estado = "1";
                    SQLEjecutar = "INSERT INTO usuarios (alias,clave,estado,nombre,email,postal," +
                            "pais,ulconex,administrador,claveop) VALUES (?,?," + estado + ",?,?,'','','',?,?)";

                    try {
                        st = conmysql.prepareStatement(SQLEjecutar);
                        st.setString(1, usuario);
                        st.setString(2, clave);
                        st.setString(3, nombre);
                        st.setString(4, email);
                        st.setString(5, adminnombre);
                        st.setString(6, adminclave);
                        afectados = st.executeUpdate();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        if (afectados != 1) {
                            msg = Idioma.msg[Idioma.lengua][69];
                            return -9;
                        }
                        msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][70], usuario);
                        return 0;                                   // Usuario añadido a la base de datos
                    } catch (SQLException e) {
                        msg = e.getMessage();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException m) { m.printStackTrace(); }
                        return -10;
                    }                                               // Añade

                } else {                                            // Actualiza
                    if (rs.getObject(1) == null) {
                        try {
                            if (st != null) st.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        try {
                            if (rs != null) rs.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        msg = Idioma.msg[Idioma.lengua][67];
                        return -11;
                    }
                    String claveregistrada = rs.getString(1);
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    // The same password counts as 'already exists' and nothing is written.
                    if (claveregistrada.equals(clave)) {
                        msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][71], usuario);
                        return -12;                                 // Ese usuario ya existe con la misma clave
                    }
                    SQLEjecutar = "UPDATE usuarios SET clave=? WHERE alias=?";
                    try {
                        st = conmysql.prepareStatement(SQLEjecutar);
                        st.setString(1, clave);
                        st.setString(2, usuario);
                        afectados = st.executeUpdate();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        if (afectados != 1) {
                            msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][72], usuario);
                            return -13;                             // No se ha actualizado la clave del usuario
                        }
                        msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][73], usuario);
                        return 1;                                   // Clave de usuario actualizada
                    } catch (SQLException e) {
                        msg = e.getMessage();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException m) { m.printStackTrace(); }
                        return -14;                                 // Error de base de datos al actualizar usuario
                    }
                }                                                   // Actualiza

            } catch (Exception e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -15;                                         // Error interno al añadir usuario a la base de datos
            }                                                       // Comprobar para añadir/actualizar
        }
    }

    // Clase privada que se encarga de borrar un usuario de la base de datos
    private class ejecutaBajaAlumno extends                         // Tread temporal
            AsyncTask<String, Object, Integer> {
        /**
         * usuario is set before execute so that the waiting dialog shows it.
         */
        String usuario;
        String msg = "";                                            // Mensaje devuelto desde la clase

        // Prepara la ejecución
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                esperaInterna = new ProgressDialog(MisClases.this);
                esperaInterna.setTitle(Idioma.msg[Idioma.lengua][61]);
                esperaInterna.setMessage(usuario);
                esperaInterna.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                esperaInterna.setCancelable(false);
                esperaInterna.setIndeterminate(false);
                esperaInterna.setProgress(0);
                esperaInterna.setMax(100);
                esperaInterna.show();
            } catch (Exception e) { }
        }

        // Ejecuta el código en segundo plano de ejecución
        @Override
        protected Integer doInBackground(String... parametros) {
            if (isCancelled()) {
                msg = Idioma.msg[Idioma.lengua][62];                // Accion cancelada por el usuario
                return -1;
            }
            msg = "";
            usuario = parametros[0];
            return tramitaBajaAlumno(usuario);
        }

        // Actualiza la información sobre el proceso de ejecución en curso
        @Override
        protected void onProgressUpdate(Object... progreso) {
            esperaInterna.setMessage(progreso[0].toString());                // Mensaje
            esperaInterna.setProgress(Integer.parseInt(progreso[1].toString()));   // Progreso
        }

        // Cierra y comprueba el resultado de la ejecución
        @Override
        protected void onPostExecute(Integer resultado) {
            try {
                esperaInterna.dismiss();
            } catch (Exception e) { }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MisClases.this);
            alertDialog.setTitle(Idioma.msg[Idioma.lengua][63]);
            alertDialog.setMessage(msg);
            switch (resultado) {
                case 0:
                case 1:
                    alertDialog.setIcon(R.drawable.aviso);
                    break;
                default:
                    alertDialog.setIcon(R.drawable.erroricono);
                    break;
            }
            alertDialog.setPositiveButton(Idioma.rot[Idioma.lengua][13],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }

        // Funcion que borra al usuario
        private int tramitaBajaAlumno(String usuario) {
            // Checks the admin exactly as tramitaAltaAlumno does, then deletes the user. Result 0
            // means deleted, and -8 means no row matched; any other negative code is a connection,
            // check or database failure.
            Connection conmysql = conectaBDDMySQL();
            if (conmysql == null)
                return -2;
            PreparedStatement st = null;
            ResultSet rs = null;
            String SQLEjecutar;
            int afectados;

            // Validar al administrador
            SQLEjecutar = "SELECT nivel FROM operadores WHERE alias=? && clave=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                st.setString(1, adminnombre);
                st.setString(2, adminclave);
                rs = st.executeQuery();
                if (rs == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][65];
                    return -3;
                }
                rs.last();
                if (rs.getRow() != 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][66];
                    return -4;
                }
                if (rs.getObject(1) == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][67];
                    return -5;
                }
                else if (rs.getInt(1) > 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][68];
                    return -6;
                }
                try {                                               // Todo ok
                    if (st != null) st.close();
                } catch (SQLException e) { e.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException e) { e.printStackTrace(); }
            } catch (Exception e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -7;
            }                                                       // Administrador

            // Only a user created by this same admin is deleted, since the administrador and
            // claveop fields must match the admin's alias and password.
            SQLEjecutar = "DELETE FROM usuarios WHERE alias=? && " +
                    "administrador=? && claveop=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar);
                st.setString(1, usuario);
                st.setString(2, adminnombre);
                st.setString(3, adminclave);
                afectados = st.executeUpdate();
                try {
                    if (st != null) st.close();
                } catch (SQLException e) { e.printStackTrace(); }
                if (afectados != 1) {
                    msg = String.format(Locale.US,Idioma.msg[Idioma.lengua][74], usuario);
                    return -8;
                }
                msg = String.format(Locale.US,Idioma.msg[Idioma.lengua][75], usuario);
                return 0;                                           // Usuario eliminado

            } catch (SQLException e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -9;                                          // Error de base de datos al eliminar usuario
            }
        }
    }
	//-------- Fin de declaracion de la clase para llamadas desde js -----------

}

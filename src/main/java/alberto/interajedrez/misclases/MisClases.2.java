package alberto.interajedrez.misclases;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Locale;

public class MisClases extends Activity {


	private static SQLiteDatabase db;
	private static MisClasesBDD gestordb;
	private boolean primeravez;

	private final char[] figurinttf;
	private String []secfigjug;
	private String skypeus;
	private String adminnombre;
	private String adminclave;
	public int juegotabl;
	public int juegopzas;
	public boolean animamov;
	public int tiempopp;
	private int frecavanaut;
	public boolean vercoordenadas;
	public boolean marcarultmov;
	private static boolean sonidoactivo;
	public int vartamfuente;
	private float zoom;

	private int nserviciosCanal;
	private int servicioactualCanal;
	private String[] idenCanal;
	private String[] servidorCanal;
	private int[] puertoCanal;
	private String[] nombreCanal;
	private String[] claveCanal;
	private String[] nickCanal;
	private String[] claveusCanal;

	private static ViewGroup vista;
	private int[] posicionvista = new int[2];
	private static int anchopantalla;
	private static int altopantalla;
	public static int dimmenuprincipal;
	public static int anchoherra;
	public static int desmesax;
	public static int desmesay;
	private static int ladomesa;
	private int anchoweb;
	private static ImageButton menu;
	private static Spinner listacanales;
	private static TextView conectados;
	private static Button bconectarcanal;
	private static ImageButton conectarcanal;
	private static ImageButton brelojmenos;
	private TextView relojtxt;
	private static ImageButton brelojmas;
	private static ImageView herrainicio;
	private static ImageView herraflecha;
	private static ImageView herrapieza;
	private static ImageView herracolor;
	private static ImageView herrafondo;
	private static ImageView herraborraadornos;
	private static ImageView herramarco;
	private static ImageView herrapuntero;
	private static ImageView herramover;
	private static Mesa mesa;
	public static ImageView imgvolante;
	private static RelativeLayout cabeceraweb;
	private static ImageButton bmensaje;
	private static ImageButton bborrapartida;
	private static ImageButton benviapartida;
	private static ImageButton bsalvapartida;
	private static ImageButton bleerpartida;
	private static WebView wb;
	private HorizontalScrollView scrollderecha;
	private static LinearLayout cursores;
	private static ImageButton bgira;
	private static ImageButton bprimero;
	private static ImageButton batras;
	private static ImageButton badelante;
	private static ImageButton bultimo;
	private static ImageButton bauto;
	private static EditText escritura;
	private static TextView notificaciones;
	private static ListView lvlistausuarios;

	private void inicializa(){
		int n;
		// Language files load before the configuration because the default channel below takes its
		// name from Idioma.msg. A return other than -1 is only logged and startup goes on.
		n=Idioma.LeeIdiomas(getResources().openRawResource(R.raw.idioma_interfaz),0);
		if (n!=-1) System.out.println("x-x Error leyendo r\u00f3tulos "+n);
		n=Idioma.LeeIdiomas(getResources().openRawResource(R.raw.idioma_mensajes), 1);
		if (n!=-1) System.out.println("x-x Error leyendo mensajes "+n);
		leeConfiguracion();
		// leeConfiguracion leaves lengua at -1 when no "Lengua" key is stored, so this is the
		// first-run test. It must run before the locale default below overwrites -1.
		primeravez = Idioma.lengua == -1;
		if (Idioma.lengua == -1){
			if(Locale.getDefault().getISO3Language().toLowerCase(Locale.US).equals("spa")) Idioma.lengua = 1;
			else Idioma.lengua = 0;
		}

		// terminar de construir textos
		iniciaSonidos();
		// secfigjug needs at least 24 slots and figurinttf at least 6. Each format fills its own
		// block of six: 0–5, 6–11, 12–17, 18–23.
		for (int i = 0; i < 6; i++) {
			secfigjug[i] = String.format(EtqHTML.SPANfgjug, figurinttf[i]);
			secfigjug[i+6] = String.format(EtqHTML.SPANfgjugs, figurinttf[i]);
			secfigjug[i+12] = String.format(EtqHTML.SPANfgjugn, figurinttf[i]);
			secfigjug[i+18] = String.format(EtqHTML.SPANfgjugi, figurinttf[i]);
		}
		// On first run one default channel is stored and saved right away. Saving writes "Lengua",
		// so later starts skip this block. Idioma.lengua must already be 0 or 1, since it indexes
		// msg.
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

	private void abreBDD(){
		// gestordb is static and shared by every instance of the activity, so the old helper is
		// closed before it is replaced.
		if (gestordb!=null) gestordb.close();
		gestordb = new MisClasesBDD(this,"DBAlumnos",null,
				1);
		db = gestordb.getWritableDatabase();
	}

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
		// Derived from the animation speed. The default 5 gives 1000, 10 gives 1750, and 0 gives
		// 250. Values below about -1.67 make it negative.
		frecavanaut = 1000 + ((tiempopp-5)*150);
		vercoordenadas = cfg.getBoolean("verCoordenadas", false);
		marcarultmov = cfg.getBoolean("MarcarUltMov", true);
		sonidoactivo = cfg.getBoolean("sonidoActivo", true);
		vartamfuente = cfg.getInt("varTamFuente", 0);
		zoom = ZoomDocumento();
		nserviciosCanal = cfg.getInt("numeroCanales",0);
		for (int i = 0; i < nserviciosCanal; i++){
			// The key suffix is the index in octal, so index 8 is stored as "nombreCanal10".
			// salvaConfiguracion must build keys the same way or saved channels will not be found.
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
		// This falls back to channel 0 when the stored index is out of range. With no channels
		// stored, nserviciosCanal-1 is -1, so any stored value is reset to 0.
		if (servicioactualCanal > nserviciosCanal-1) servicioactualCanal = 0;
	}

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
		// commit() writes synchronously on the calling thread and returns whether the write
		// succeeded. The result is ignored here.
		editor.commit();
	}

	/**
	 * Sizes arrive in dp and are converted to pixels with the screen density. If the total goes
	 * past the screen, the density factor is shrunk to fit. Example: density 2 with 400 wide plus
	 * 20+20 margins gives 880 px. On an 800 px screen, factx is about 0.909 and the result is
	 * about 1.82. It needs anchopantalla and altopantalla, which escalaDisposicion sets.
	 */
	private float factorEscalaVista(int ancho, int alto, int mizq, int mdcha, int msup, int minf) {
		float factor = getResources().getDisplayMetrics().density;
		ancho *= factor;
		alto *= factor;
		mizq *= factor;
		mdcha *= factor;
		msup *= factor;
		minf *= factor;
		if (mizq + ancho + mdcha >= anchopantalla || msup + alto + minf >= altopantalla) {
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
		scrollderecha.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent e) {
				// The message button is hidden once the panel has scrolled past a third of the web
				// width. Nothing in this listener shows it again.
				if (view.getScrollX() > (anchoweb/3)) bmensaje.setVisibility(View.INVISIBLE);
				switch (e.getAction()) {
					case MotionEvent.ACTION_UP:
						// performClick is called for accessibility. Returning false still lets the
						// scroll view handle the touch.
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
		// Page JavaScript can reach this object as the global "MisClases". Only its
		// @JavascriptInterface methods are exposed.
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
		escritura.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means a soft-keyboard action, where only Done or Next send. A
				// non-null event with IME_NULL is a hardware Enter. It sends on ACTION_DOWN only
				// and consumes the matching up event, so one press sends once.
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

		// Widths and heights are 0 until the first layout pass. The listener removes itself so
		// escalaDisposicion runs once, with real sizes. Before SDK 16 the removal method had the
		// older name.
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

	public class receptorLlamadasDesdeJavascript{
		MisClases parentActivity;

		public receptorLlamadasDesdeJavascript(MisClases c){
			parentActivity = c;
		}
		@JavascriptInterface
		public void resVisOcul(int val){
			parentActivity.fun1(val);
		}
		@JavascriptInterface
		public void resDiasPermiso(String val){
			parentActivity.fun2(val);
		}
	}
	
	public void fun1(int val){
	}

	public void fun2(String val){
	}

	private void escalaDisposicion() {
		float factor = getResources().getDisplayMetrics().density;
		anchopantalla = vista.getWidth();
		altopantalla = vista.getHeight();
		vista.getLocationOnScreen(posicionvista);

		// Sizes are designed for a 1280x800 screen, scaled by the larger ratio. On 1920x1080, fx
		// is 1.5 and fy is 1.35, so f is 1.5 and the menu bar is 96 px.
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
		// The channel list takes the width left after the menu, the clock, three square buttons,
		// the connect button and the counter. At f=1 on 1280 that is 1280-64-130-156-200-70 = 660.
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
		// The board is square, with its side equal to the screen height minus the menu bar.
		ladomesa = y;

		// The right-hand panel gets what is left after the tool column and the board. The web
		// width subtracts 10 dp using raw density, not f.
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
		// The copy constructor takes only width and height from the existing params, so margins
		// start at 0. It must come after ajustaVista so the new size is kept.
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

		// The web view fills the board height minus the header and cursor rows.
		ajustaVista(wb, anchoweb, y-altocabecera-altocursores, f, f);

		int y1 = (int)(100*f);
		int y2 = (int)(50*f);
		ajustaVista(lvlistausuarios, anchoweb, y1, f, f);
		// Notifications take the height left after the user list and the input line.
		ajustaVista(notificaciones, anchoweb, y-y1-y2, f, f);
		ajustaVista(escritura, anchoweb, y2, f, f);

		// The board scale is relative to a 616 px side. For example, a 736 px side gives about
		// 1.195.
		float fmesa = ((float)ladomesa)/616F;
		creaMesa(fmesa);
		iniciaMesa();

		muestraListaCanales();
	}

	private class miClienteWeb extends WebViewClient {
		@Override
		public void onPageStarted(WebView vista, String url, Bitmap favicon) {
			super.onPageStarted(vista, url, favicon);
		}

		@Override
		public void onPageFinished(WebView vista, String url) {
			super.onPageFinished(vista, url);
			paginaHTMLCargada();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView vista, String url) {
			// Returning true stops the WebView from loading the URL itself.
			return interceptaEnlaces(url);
		}

		@Override
		public void onReceivedError (WebView vista, int errorCode, String description, String failingUrl) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][47],
					String.format(Locale.US, "Error:", errorCode, description, failingUrl));
			super.onReceivedError(vista, errorCode, description, failingUrl);
		}
	}
}

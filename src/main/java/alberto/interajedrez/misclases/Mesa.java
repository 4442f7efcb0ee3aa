/*
 * A custom Android View that draws an 8x8 chess board with its pieces, its coordinates and its
 * annotations: square marks, square backgrounds, coloured arrows, a last-move arrow and a pointer.
 * It also turns touches into edits that it reports to padre. Piece codes live in
 * tablero[column][row], with row 0 at the bottom, and squares are passed around as row*8+column;
 * the annotation grids at, fc and ld use the same layout. leeImgTablero and leeImgPiezas must load
 * the artwork before escalaComponentesMesa can build scaled copies sized from the view and the
 * scale factor, and drawing reads only those scaled copies and scaled margins. Moves can be
 * applied at once or animated through the shared MisClases.imgvolante view, whose end callback
 * writes the arriving piece into tablero, while the Codifica methods serialize the board and
 * annotations into character strings offset from 0x49 and 0x40.
 */
package alberto.interajedrez.misclases;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.Locale;

public class Mesa extends View {

	/**
	 * Unscaled arrow-head width and height, and the half-thicknesses of the arrow shaft.
	 * escalaComponentesMesa copies them into anchoflecha, altoflecha, flecha5 and flecha2,
	 * multiplied by the scale when the scale is not 1.
	 */
	private static final int anchoflechaorig  = 24;
	private static final int altoflechaorig   = 26;
	private static final int flecha5orig      =  5;
	private static final int flecha2orig      =  2;

	/**
	 * Alpha applied to arrow heads, arrow shafts and most square colours; 128 of 255 makes them
	 * roughly half transparent, so the pieces under them stay visible.
	 */
	private static final int opacidadflechas  = 128;

	private int anchoflecha, altoflecha, flecha5, flecha2;

	private Paint lapizblanco, lapizcolor;

	private Paint lapizmesa, lapizfondos, lapizmarcos;
	private Paint letramesa;

	/**
	 * Counts of square marks (at), square backgrounds (fc) and lines (ld). The encoders size their
	 * buffers from these counts, so each must equal the number of nonzero cells in its grid; for
	 * nld, it must equal the sum of the per-square line counts.
	 */
	public int nat, nfc, nld;

	/**
	 * Scale factor last passed to escalaComponentesMesa; recomponMesa reuses it together with the
	 * remembered base size.
	 */
	public float escala = 1;
	private int anchomesaorig=0, altomesaorig=0;
	/**
	 * Scaled view size and text height. altoletra is the font descent rounded to whole pixels and
	 * is used to place the file letters and rank digits.
	 */
	private int anchomesa = 0, altomesa = 0, altoletra;
	/**
	 * Side of one board square and of a piece image inside it, in pixels; the initial 32 values
	 * only hold until escalaComponentesMesa recomputes them from the view size.
	 */
	public int dim_escaque = 32;
	public int dim_pieza = 32, dim_media_pieza = dim_pieza / 2;

	/**
	 * Side of the whole 8x8 grid and half a square; both derive from dim_escaque and are
	 * recomputed with it.
	 */
	private int dim_tab = dim_escaque * 8;
	private int medio_escaque = dim_escaque / 2;
	/**
	 * Arrow-head bitmaps indexed by colour code 0 to 15. puntaflechaorg holds the half-transparent
	 * originals and puntaflecha holds the copies scaled to the current arrow size.
	 */
	private Bitmap[] puntaflecha = new Bitmap[16];
	private Bitmap[] puntaflechaorg = new Bitmap[16];
	/**
	 * Destination square and arriving piece of the flight started last by trazaMovimiento, kept so
	 * that a newer flight can place that piece if the older flight never began.
	 */
	private int pzallegainiciado, indllegainiciado;

	/**
	 * Fifteen arrow-head drawables; the entry at position k-1 becomes the head for colour code k.
	 */
	private int imgflecha[] = {
		R.drawable.puntaflecha1,
		R.drawable.puntaflecha2,
		R.drawable.puntaflecha3,
		R.drawable.puntaflecha4,
		R.drawable.puntaflecha5,
		R.drawable.puntaflecha6,
		R.drawable.puntaflecha7,
		R.drawable.puntaflecha8,
		R.drawable.puntaflecha9,
		R.drawable.puntaflecha10,
		R.drawable.puntaflecha11,
		R.drawable.puntaflecha12,
		R.drawable.puntaflecha13,
		R.drawable.puntaflecha14,
		R.drawable.puntaflecha15};


	private Context mContext;
	private Bitmap imgPuntero;  // Imagen del puntero

	/**
	 * Selectors for the board artwork (0 to 2) and the piece set (0 or 1), read by leeImgTablero
	 * and leeImgPiezas.
	 */
	public int juegotabl = 0;
	public int juegopzas = 0;

	public boolean vercoordenadas = true;

	/**
	 * Images as decoded from resources. They are kept so that every rescale starts from the
	 * full-resolution source instead of compounding earlier scaling.
	 */
	private Bitmap tableroImgIni = null;
	private Bitmap  reybImgIni = null;
	private Bitmap  damabImgIni = null;
	private Bitmap  torrebImgIni = null;
	private Bitmap  alfilbImgIni = null;
	private Bitmap  caballobImgIni = null;
	private Bitmap  peonbImgIni = null;
	private Bitmap  reynImgIni = null;
	private Bitmap  damanImgIni = null;
	private Bitmap  torrenImgIni = null;
	private Bitmap  alfilnImgIni = null;
	private Bitmap  caballonImgIni = null;
	private Bitmap  peonnImgIni = null;

	/**
	 * tableroImg and the piece images below are the scaled copies actually drawn; recicla frees
	 * them before each rescale.
	 */
	private Bitmap tableroImg = null;
	private Bitmap pzerrImg = null;
	/**
	 * Margins for the unscaled artwork, marked by the suffix i. margen is the border inside the
	 * board image around the grid, marco is the gap between the view edge and the board image, and
	 * margen_pz is the inset of a piece inside its square. The unsuffixed copies below hold the
	 * same values multiplied by escala.
	 */
	public int margen_izqi = 0;
	public int margen_dchai = 0;
	public int margen_supi = 0;
	public int margen_infi = 0;
	public int marco_izqi = 0;
	public int marco_dchai = 0;
	public int marco_supi = 0;
	public int marco_infi = 0;
	public int margen_pzi = 0;
	private int margen_izq = 0;
	private int margen_dcha = 0;
	private int margen_sup = 0;
	private int margen_inf = 0;
	private int marco_izq = 0;
	private int marco_dcha = 0;
	private int marco_sup = 0;
	private int marco_inf = 0;
	private int margen_pz = 0;
	private Bitmap  reybImg = null;
	private Bitmap  damabImg = null;
	private Bitmap  torrebImg = null;
	private Bitmap  alfilbImg = null;
	private Bitmap  caballobImg = null;
	private Bitmap  peonbImg = null;
	private Bitmap  reynImg = null;
	private Bitmap  damanImg = null;
	private Bitmap  torrenImg = null;
	private Bitmap  alfilnImg = null;
	private Bitmap  caballonImg = null;
	private Bitmap  peonnImg = null;
	private Bitmap imgInicioFlechaAzul,imgInicioFlechaRoja,imgInicioFlechaVerde;

	/**
	 * When true, the board is drawn from the other side: column c and row r appear at screen
	 * column 7-c and screen row 7-r, while tablero itself is left unchanged.
	 */
	public boolean tabinvertido = false;

	/**
	 * Board contents and annotations, all indexed [column][row] with row 0 at the bottom. tablero
	 * holds piece codes (positive on row 0's side, negative on row 7's side, 0 for empty), fc
	 * holds background colour codes and at holds mark colour codes. ld[c][r][0][0] is how many
	 * lines start at that square, and entries 1 up to that count hold {destination square, colour
	 * code}.
	 */
	public int[][] tablero = new int[8][8], fc = new int[8][8], at = new int[8][8];
	public int[][][][] ld = new int[8][8][50][2];
	/**
	 * Snapshot written by salvaTablero and read back by recuperaTablero.
	 */
	public int[][] tabcopia = new int[8][8];

	/**
	 * Label, icon, shade and highlight data; this class only resets their counts and writes them
	 * into the encoded header.
	 */
	public int netiquetas=0;
	public int[][] etiqueta=new int[64][3];
	public String[] tetiqueta=new String[64];

	public int niconos;

	public int nsombras;
	public int[] sombra=new int[64];

	public int nluces;
	public int[] ilumina=new int[64];

	/**
	 * Pointer squares as row*8+column, with -1 when no pointer is shown; only prohasta is drawn.
	 */
	public int prodesde=-1, prohasta=-1;  // Puntero

	/**
	 * When false, onTouchEvent consumes every touch without acting on it.
	 */
	public boolean modoarrastrar = true;

	/**
	 * Drag state. A touch down with the move tool or the line tool sets it, and it holds the
	 * lifted piece and its origin square until finArrastre or finArrastreSoloImagen resets them to
	 * 0 and -1.
	 */
	public boolean arrastrando = false;
	private int piezaseleccionada = 0;
	private int colinimov=-1;
	private int filinimov=-1;
	public MisClases padre;

	/**
	 * trazando is 1 while an animation on MisClases.imgvolante is in flight and 0 otherwise;
	 * animacioniniciada tells whether the current animation has reached onAnimationStart.
	 */
	public int trazando=0;
	private boolean animacioniniciada = false;


	public Mesa(Context context,AttributeSet attrs) {
		super(context,attrs);

		mContext = context;

		// Two-pixel side gaps and no top or bottom gap around the board image. Both the base and
		// the current copies are set, so drawing works before the first rescale.
		marco_izqi = 2;
		marco_izq = 2;
		marco_dchai = 2;
		marco_dcha = 2;

		marco_supi = 0;
		marco_sup = 0;
		marco_infi = 0;
		marco_inf = 0;

/* Inicializa los distintos lapices con los que se hacen los dibujos. */
		lapizmesa = new Paint();
		lapizmesa.setStyle(Paint.Style.FILL);
		lapizmesa.setColor(Color.BLACK);

		letramesa = new Paint();
		letramesa.setColor(Color.WHITE);
		letramesa.setAntiAlias(true);
		letramesa.setFakeBoldText(true);
		// 28 is the base text size; escalaComponentesMesa later sets it to 28 times the scale
		// factor.
		letramesa.setTextSize(28);

		Paint.FontMetrics fmmesa = letramesa.getFontMetrics();
		altoletra = (int)(fmmesa.descent + 0.5f);

		lapizfondos = new Paint();
		lapizfondos.setStyle(Paint.Style.FILL);

		lapizmarcos = new Paint();
		lapizmarcos.setStyle(Paint.Style.STROKE);
		// Marks are drawn as unfilled square outlines 4 pixels thick.
		lapizmarcos.setStrokeWidth( 4 );

		// Arrow heads are prepared only once, here, because escalaComponentesMesa rescales them
		// from puntaflechaorg on every resize.
		leeImgFlechas();
		setFocusable(true);
	}


	private void leeImgFlechas() {
		int x,y,cc;
		Bitmap punta;

		lapizblanco = new Paint();
		lapizblanco.setStyle(Paint.Style.FILL);
		lapizblanco.setColor(Color.argb(opacidadflechas,255,255,255));
		lapizblanco.setAntiAlias(true);

		lapizcolor = new Paint();
		lapizcolor.setStyle(Paint.Style.FILL);
		lapizcolor.setAntiAlias(true);

		Resources res = mContext.getResources();

		// Copies each head pixel by pixel. Fully transparent pixels are kept as they are, and
		// every other pixel keeps its colour but gets alpha opacidadflechas, so the heads match
		// the translucent shafts drawn by pintaFlecha.
		for ( int i = 1; i < 16; i++) {
			punta = BitmapFactory.decodeResource(res,imgflecha[i-1]);
			puntaflechaorg[i] = Bitmap.createBitmap(punta.getWidth(),punta.getHeight(), Bitmap.Config.ARGB_8888);
			for ( x = 0;x < puntaflechaorg[i].getWidth();x++) {
				for ( y = 0;y < puntaflechaorg[i].getHeight();y++) {
					cc = punta.getPixel(x, y);
					if (Color.alpha(cc) == 0)
						puntaflechaorg[i].setPixel(x, y, cc);
					else
						puntaflechaorg[i].setPixel(x, y, Color.argb(opacidadflechas,Color.red(cc),Color.green(cc),Color.blue(cc)));
				}
			}
		}
		// Colour code 0 has no drawable of its own and shares the very same bitmap object as code
		// 1.
		puntaflechaorg[0] = puntaflechaorg[1];


	/* Libera memoria */
		System.gc();
	}

	/* Lee la imagen del tablero de los recursos        */
	/* y los datos que definen los margenes del tablero */
	public void leeImgTablero() {
		Resources res = mContext.getResources();
		// Frees the previous board image before replacing it. Any juegotabl value other than 0 to
		// 2 leaves tableroImgIni null, and escalaComponentesMesa then returns without building
		// anything.
		if ( tableroImgIni != null) {
			tableroImgIni.recycle();
			tableroImgIni= null;
			System.gc();
		}
		switch ( juegotabl) {
			case 0 :
				tableroImgIni = BitmapFactory.decodeResource(res,R.drawable.tablero0);
				// Artwork 0 and 1 have a 48-pixel border around the grid, while artwork 2 has a
				// 4-pixel one; these become the base margins.
				margenesTablero( 48, 48, 48, 48);	
			break;
			case 1 :
				tableroImgIni = BitmapFactory.decodeResource(res,R.drawable.tablero1);
				margenesTablero( 48, 48, 48, 48);
			break;
			case 2 :
				tableroImgIni = BitmapFactory.decodeResource(res,R.drawable.tablero2);
				margenesTablero( 4, 4, 4, 4);
			break;
		}
	}



	/* Establece los margenes del tablero */
	private void margenesTablero( int m_iz, int m_d, int m_s, int m_in) {

		// Sets both the base and the current copies, so the new margins apply even before
		// escalaComponentesMesa rescales them.
		margen_izqi = m_iz;
		margen_izq = m_iz;
		margen_dchai = m_d;
		margen_dcha = m_d;
		margen_supi = m_s;
		margen_sup = m_s;
		margen_infi = m_in;
		margen_inf = m_in;
	}



	/* Lee todas las piezas de los recursos y los datos que definen los margenes del escaque */
	public void leeImgPiezas() {

		Resources res = mContext.getResources();
		// Piece set 0 insets pieces 3 pixels from the square edge and set 1 insets them 2 pixels.
		// With any other juegopzas nothing is decoded, and the piece fields keep their previous
		// images.
		switch ( juegopzas) {
			case 0 :

				reybImgIni = BitmapFactory.decodeResource(res,R.drawable.reyb);
				damabImgIni  = BitmapFactory.decodeResource(res,R.drawable.damab);
				torrebImgIni = BitmapFactory.decodeResource(res,R.drawable.torreb);
				alfilbImgIni = BitmapFactory.decodeResource(res,R.drawable.alfilb);
				caballobImgIni = BitmapFactory.decodeResource(res,R.drawable.caballob);
				peonbImgIni = BitmapFactory.decodeResource(res,R.drawable.peonb);
				reynImgIni = BitmapFactory.decodeResource(res,R.drawable.reyn);
				damanImgIni = BitmapFactory.decodeResource(res,R.drawable.daman);
				torrenImgIni = BitmapFactory.decodeResource(res,R.drawable.torren);
				alfilnImgIni = BitmapFactory.decodeResource(res,R.drawable.alfiln);
				caballonImgIni = BitmapFactory.decodeResource(res,R.drawable.caballon);
				peonnImgIni  = BitmapFactory.decodeResource(res,R.drawable.peonn);

				margen_pzi = 3;
				margen_pz = 3;

				break;
			case 1 :
				reybImgIni = BitmapFactory.decodeResource(res,R.drawable.reyb1);
				damabImgIni  = BitmapFactory.decodeResource(res,R.drawable.damab1);
				torrebImgIni = BitmapFactory.decodeResource(res,R.drawable.torreb1);
				alfilbImgIni = BitmapFactory.decodeResource(res,R.drawable.alfilb1);
				caballobImgIni = BitmapFactory.decodeResource(res,R.drawable.caballob1);
				peonbImgIni = BitmapFactory.decodeResource(res,R.drawable.peonb1);
				reynImgIni = BitmapFactory.decodeResource(res,R.drawable.reyn1);
				damanImgIni = BitmapFactory.decodeResource(res,R.drawable.daman1);
				torrenImgIni = BitmapFactory.decodeResource(res,R.drawable.torren1);
				alfilnImgIni = BitmapFactory.decodeResource(res,R.drawable.alfiln1);
				caballonImgIni = BitmapFactory.decodeResource(res,R.drawable.caballon1);
				peonnImgIni  = BitmapFactory.decodeResource(res,R.drawable.peonn1);

				margen_pzi = 2;
				margen_pz = 2;

				break;
		}


	/* Libera memoria */
		System.gc();
	}

	/**
	 * Only flips the viewing side and does not invalidate the view, so the change shows on the
	 * next redraw.
	 */
	public void invTablero(){
		tabinvertido = !tabinvertido;
	}

	/**
	 * Rebuilds all scaled images from the size and scale remembered by the last
	 * escalaComponentesMesa call, for example after leeImgTablero or leeImgPiezas has changed the
	 * artwork.
	 */
	public void recomponMesa(){
		escalaComponentesMesa(anchomesaorig, altomesaorig, escala);
	}

	/**
	 * Frees the scaled images first and then the originals. The originals are checked only through
	 * tableroImgIni, so the twelve piece originals and the arrow-head originals are expected to be
	 * loaded whenever the board original is.
	 */
	public void granRecicla() {

		recicla();

		if ( tableroImgIni != null) {
			tableroImgIni.recycle();
			reybImgIni.recycle();
			damabImgIni.recycle();
			torrebImgIni.recycle();
			alfilbImgIni.recycle();
			caballobImgIni.recycle();
			peonbImgIni.recycle();
			reynImgIni.recycle();
			damanImgIni.recycle();
			torrenImgIni.recycle();
			alfilnImgIni.recycle();
			caballonImgIni.recycle();
			peonnImgIni.recycle();
			for (int i = 0; i < 16; i++) puntaflechaorg[i].recycle();

			tableroImgIni = null;
			reybImgIni = null;
			damabImgIni = null;
			torrebImgIni = null;
			alfilbImgIni = null;
			caballobImgIni = null;
			peonbImgIni = null;
			reynImgIni = null;
			damanImgIni = null;
			torrenImgIni = null;
			alfilnImgIni = null;
			caballonImgIni = null;
			peonnImgIni = null;
			for (int i = 0; i < 16; i++) puntaflechaorg[i] = null;

		}
	}

	/**
	 * Frees every scaled bitmap plus the line-origin and pointer images. A non-null tableroImg
	 * stands for all of them, because escalaComponentesMesa creates them together.
	 */
	private void recicla() {
		if ( tableroImg != null) {
			tableroImg.recycle();
			reybImg.recycle();
			damabImg.recycle();
			torrebImg.recycle();
			alfilbImg.recycle();
			caballobImg.recycle();
			peonbImg.recycle();
			reynImg.recycle();
			damanImg.recycle();
			torrenImg.recycle();
			alfilnImg.recycle();
			caballonImg.recycle();
			peonnImg.recycle();
			for (int i = 0; i < 16; i++) puntaflecha[i].recycle();

			tableroImg = null;
			reybImg = null;
			damabImg = null;
			torrebImg = null;
			alfilbImg = null;
			caballobImg = null;
			peonbImg = null;
			reynImg = null;
			damanImg = null;
			torrenImg = null;
			alfilnImg = null;
			caballonImg = null;
			peonnImg = null;
			for (int i = 0; i < 16; i++) puntaflecha[i] = null;

			imgInicioFlechaAzul.recycle();
			imgInicioFlechaRoja.recycle();
			imgInicioFlechaVerde.recycle();
			imgPuntero.recycle();

			imgInicioFlechaAzul = null;
			imgInicioFlechaRoja = null;
			imgInicioFlechaVerde = null;
			imgPuntero = null;

		}
	}


	/**
	 * Recomputes all sizes for a view of anchoid by altoid scaled by factor, and rebuilds every
	 * drawn bitmap from the originals; it does nothing until both board and piece originals are
	 * loaded. Example at factor 1 with a 480 by 520 view and artwork 0 (48 margins, side gaps of
	 * 2): square = min((480-96-4)/8, (520-96)/8) = min(47, 53) = 47, grid = 376, board image 472
	 * by 472, piece side = 47-3-3 = 41.
	 */
	public void escalaComponentesMesa(int anchoid, int altoid, float factor) {
		if (( tableroImgIni == null) || ( reybImgIni == null)) return;

		recicla();

		anchomesaorig = anchoid;
		altomesaorig = altoid;
		escala = factor;

		// A factor within 0.001 of 1 counts as exactly 1. The base margins are then used
		// unrounded, and images whose size already matches are copied rather than resampled.
		if (( factor > 0.999f) && ( factor < 1.001f)) {

			letramesa.setTextSize(28);
			Paint.FontMetrics fmmesa = letramesa.getFontMetrics();
			altoletra = (int)(fmmesa.descent + 0.5f);

			anchomesa = anchomesaorig;
			altomesa = altomesaorig;

			margen_izq = margen_izqi;
			margen_dcha = margen_dchai;
			margen_sup = margen_supi;
			margen_inf = margen_infi;

			marco_izq = marco_izqi;
			marco_dcha = marco_dchai;
			marco_sup = marco_supi;
			marco_inf = marco_infi;

			margen_pz = margen_pzi;

			// The square must fit in both directions, so the smaller of the width-based and
			// height-based sizes wins; integer division drops any leftover pixels.
			dim_escaque = (anchomesa- margen_izq - margen_dcha- marco_izq- marco_dcha) / 8;

			int f = (altomesa- margen_sup - margen_inf- marco_sup- marco_inf) / 8;

			if (f < dim_escaque)
				dim_escaque = f;
			medio_escaque = dim_escaque / 2;

			dim_tab = dim_escaque * 8;

			int ancho = margen_izq + dim_tab + margen_dcha;
			int alto = margen_sup + dim_tab + margen_inf;

			if (( ancho == tableroImgIni.getWidth()) && ( alto == tableroImgIni.getHeight()))
				tableroImg = Bitmap.createBitmap(tableroImgIni);
			else
				tableroImg = Bitmap.createScaledBitmap(tableroImgIni, ancho, alto, true);
			dim_pieza = dim_escaque - margen_pz - margen_pz;
			dim_media_pieza = dim_pieza / 2;

			if (( dim_pieza == reybImgIni.getWidth()) && ( dim_pieza == reybImgIni.getHeight())) {
				reybImg = Bitmap.createBitmap(reybImgIni);
				damabImg = Bitmap.createBitmap(damabImgIni);
				torrebImg = Bitmap.createBitmap(torrebImgIni);
				alfilbImg = Bitmap.createBitmap(alfilbImgIni);
				caballobImg = Bitmap.createBitmap(caballobImgIni);
				peonbImg = Bitmap.createBitmap(peonbImgIni);

				reynImg = Bitmap.createBitmap(reynImgIni);
				damanImg = Bitmap.createBitmap(damanImgIni);
				torrenImg = Bitmap.createBitmap(torrenImgIni);
				alfilnImg = Bitmap.createBitmap(alfilnImgIni);
				caballonImg = Bitmap.createBitmap(caballonImgIni);
				peonnImg = Bitmap.createBitmap(peonnImgIni);
			}
			else {
				reybImg = Bitmap.createScaledBitmap(reybImgIni, dim_pieza, dim_pieza, true);
				damabImg  = Bitmap.createScaledBitmap(damabImgIni, dim_pieza, dim_pieza, true);
				torrebImg = Bitmap.createScaledBitmap(torrebImgIni, dim_pieza, dim_pieza, true);
				alfilbImg = Bitmap.createScaledBitmap(alfilbImgIni, dim_pieza, dim_pieza, true);
				caballobImg = Bitmap.createScaledBitmap(caballobImgIni, dim_pieza, dim_pieza, true);
				peonbImg = Bitmap.createScaledBitmap(peonbImgIni, dim_pieza, dim_pieza, true);

				reynImg = Bitmap.createScaledBitmap(reynImgIni, dim_pieza, dim_pieza, true);
				damanImg = Bitmap.createScaledBitmap(damanImgIni, dim_pieza, dim_pieza, true);
				torrenImg = Bitmap.createScaledBitmap(torrenImgIni, dim_pieza, dim_pieza, true);
				alfilnImg = Bitmap.createScaledBitmap(alfilnImgIni, dim_pieza, dim_pieza, true);
				caballonImg = Bitmap.createScaledBitmap(caballonImgIni, dim_pieza, dim_pieza, true);
				peonnImg = Bitmap.createScaledBitmap(peonnImgIni, dim_pieza, dim_pieza, true);
			}


			anchoflecha =  anchoflechaorig;
			altoflecha =  altoflechaorig;
			flecha5 = flecha5orig;
			flecha2 = flecha2orig;
		}
		else {
			int f;
			// Every scaled dimension is truncated toward zero. At factor 0.5, for example, the 48
			// margins become 24, the 2-pixel side gaps become 1 and a piece inset of 3 becomes 1.
			letramesa.setTextSize(((int)(28*factor)));
			Paint.FontMetrics fmmesa = letramesa.getFontMetrics();
			altoletra = (int)(fmmesa.descent + 0.5f);

			anchomesa = (int)((float)anchomesaorig * factor);
			altomesa = (int)((float)altomesaorig * factor);

			margen_izq = (int)((float)margen_izqi * factor);
			margen_dcha = (int)((float)margen_dchai * factor);
			margen_sup = (int)((float)margen_supi * factor);
			margen_inf = (int)((float)margen_infi * factor);

			marco_izq = (int)((float)marco_izqi * factor);
			marco_dcha = (int)((float)marco_dchai * factor);
			marco_sup = (int)((float)marco_supi * factor);
			marco_inf = (int)((float)marco_infi * factor);

			margen_pz = (int)((float)margen_pzi * factor);

			dim_escaque = (anchomesa- margen_izq - margen_dcha- marco_izq- marco_dcha) / 8;

			f = (altomesa- margen_sup - margen_inf- marco_sup- marco_inf) / 8;

			if (f < dim_escaque)
				dim_escaque = f;
			medio_escaque = dim_escaque / 2;

			dim_tab = dim_escaque * 8;

			int ancho = margen_izq + dim_tab + margen_dcha;
			int alto = margen_sup + dim_tab + margen_inf;

			// In this branch the board is always resampled, even if its size happens to match.
			tableroImg = Bitmap.createScaledBitmap(tableroImgIni, ancho, alto, true);
			dim_pieza = dim_escaque - margen_pz - margen_pz;
			dim_media_pieza = dim_pieza / 2;

			reybImg = Bitmap.createScaledBitmap(reybImgIni, dim_pieza, dim_pieza, true);
			damabImg  = Bitmap.createScaledBitmap(damabImgIni, dim_pieza, dim_pieza, true);
			torrebImg = Bitmap.createScaledBitmap(torrebImgIni, dim_pieza, dim_pieza, true);
			alfilbImg = Bitmap.createScaledBitmap(alfilbImgIni, dim_pieza, dim_pieza, true);
			caballobImg = Bitmap.createScaledBitmap(caballobImgIni, dim_pieza, dim_pieza, true);
			peonbImg = Bitmap.createScaledBitmap(peonbImgIni, dim_pieza, dim_pieza, true);

			reynImg = Bitmap.createScaledBitmap(reynImgIni, dim_pieza, dim_pieza, true);
			damanImg = Bitmap.createScaledBitmap(damanImgIni, dim_pieza, dim_pieza, true);
			torrenImg = Bitmap.createScaledBitmap(torrenImgIni, dim_pieza, dim_pieza, true);
			alfilnImg = Bitmap.createScaledBitmap(alfilnImgIni, dim_pieza, dim_pieza, true);
			caballonImg = Bitmap.createScaledBitmap(caballonImgIni, dim_pieza, dim_pieza, true);
			peonnImg = Bitmap.createScaledBitmap(peonnImgIni, dim_pieza, dim_pieza, true);


			anchoflecha = (int)((float)anchoflechaorig * factor);
			altoflecha = (int)((float)altoflechaorig * factor);
			flecha5 = (int)((float)flecha5orig * factor);
			flecha2 = (int)((float)flecha2orig * factor);
		}	  

		// All 16 arrow heads are scaled to the current arrow size, including the code 0 head,
		// which shares its original with code 1.
		for (int i = 0; i < 16; i++) {
			puntaflecha[i] = Bitmap.createScaledBitmap(puntaflechaorg[i], anchoflecha, altoflecha, true);
		}

	/* Lee las imagenes de origen de linea y la del puntero */
		Resources res = mContext.getResources();
		// The line-origin images and the pointer are decoded fresh and scaled to the piece size,
		// so they fill a square the way a piece does.
		imgInicioFlechaAzul = BitmapFactory.decodeResource(res,R.drawable.origenlineaazul);

		imgInicioFlechaAzul = Bitmap.createScaledBitmap(imgInicioFlechaAzul, dim_pieza, dim_pieza, true);

		imgInicioFlechaRoja = BitmapFactory.decodeResource(res,R.drawable.origenlinearoja);

		imgInicioFlechaRoja = Bitmap.createScaledBitmap(imgInicioFlechaRoja, dim_pieza, dim_pieza, true);

		imgInicioFlechaVerde = BitmapFactory.decodeResource(res,R.drawable.origenlineaverde);

		imgInicioFlechaVerde = Bitmap.createScaledBitmap(imgInicioFlechaVerde, dim_pieza, dim_pieza, true);

		imgPuntero = BitmapFactory.decodeResource(res,R.drawable.puntero);

		imgPuntero = Bitmap.createScaledBitmap(imgPuntero, dim_pieza, dim_pieza, true);

		// Requests a redraw with the new sizes.
		refrescamesa();

	/* Libera memoria */
		System.gc();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	// No se hace nada al cambiar el foco
	}

	/**
	 * Copies the board into tabcopia so that recuperaTablero can restore it later; annotations are
	 * not saved.
	 */
	public void salvaTablero() {

		for ( int j = 0;j < 8;j++) {
			for ( int i = 0;i < 8;i++) {
				tabcopia[i][j] = tablero[i][j];
			}
		}
	}

	public void recuperaTablero() {

		for ( int j = 0;j < 8;j++) {
			for ( int i = 0;i < 8;i++) {
				tablero[i][j] = tabcopia[i][j];
			}
		}
	}

	/**
	 * Empties every square and leaves the annotations untouched; quitaAdornos clears those.
	 */
	public void borraTablero() {

		for ( int j = 0;j < 8;j++) {
			for ( int i = 0;i < 8;i++) {
				tablero[i][j] = 0;
			}
		}
	}

	/**
	 * Clears all annotations and the pointer. For ld only the per-square counts are zeroed,
	 * because every reader loops only up to that count and ignores older entries.
	 */
	public void quitaAdornos() {
		nld = 0;
		nat = 0;
		nfc = 0;

		for ( int j = 0;j < 8;j++) {
			int[] fc_aux = fc[j];
			int[] at_aux = at[j];
			for ( int i = 0; i < 8; i++) {
				ld[j][i][0][0] = 0;
				at_aux[i] = 0;
				fc_aux[i] = 0;
			}
		}
		prohasta = -1;
		prodesde = -1;
		nluces = 0;
		nsombras = 0;
		niconos = 0;
		netiquetas = 0;
	}


	/* Codifica el contenido del tablero en una cadena de caracteres */
	/* Cada caracter es igual a 49h mas el codigo de la pieza        */
	public String CodificaTableroPCaPC() {

		char aux[] = new char[64];
		int i, j, indae;

	/* Establece el contenido del tablero */
		indae = 0;
		// Squares are written row by row starting at row 0, columns 0 to 7 within each row, so
		// character n is square n. An empty square gives 0x49 ('I'), code 8 gives 0x51 and code -8
		// gives 0x41.
		for ( i = 0; i < 8; i++) {
			for ( j = 0; j < 8; j++) {
				aux[indae] = (char) (0x049 + tablero[j][i]);
				indae++;
			}
		}
		return new String(aux);
	}


	/* Codifica los adornos del tablero y los almacena en una cadena de caracteres */
	/* Cada caracter es igual a 40h mas el codigo a almacenar */
	public String CodificaAdornosPCaPC() {
		String texto;
		char aux[];
		int i, j, k, indae;

	/* Establece las cabeceras de los adornos */
		niconos = nfc;
		// The icon count is set to the background count first. The header is six two-digit counts
		// (marks, lines, labels, icons, shades, highlights) followed by the pointer square or -1,
		// each ending with a colon, for example "02:01:00:00:00:00:-1:"; a count above 99 widens
		// its field.
		if ( prohasta == -1) {
			texto = String.format(Locale.US,"%02d:%02d:%02d:%02d:%02d:%02d:-1:", nat, nld, netiquetas, niconos, nsombras, nluces);
		}
		else {
			texto = String.format(Locale.US,"%02d:%02d:%02d:%02d:%02d:%02d:%02d:", nat, nld, netiquetas, niconos, nsombras, nluces, prohasta);
		}

	/* Establece los marcos */
		if ( nat > 0) {
			// Two characters per mark: 0x40 plus the colour code converted by
			// padre.ConvierteColorSjInv, then 0x40 plus the square. The buffer holds exactly nat
			// pairs, so nat must match the number of nonzero at cells.
			aux = new char[nat+nat];
			indae = 0;
			for ( i = 0; i < 8; i++) {
				for ( j = 0; j < 8; j++) {
					if ( at[j][i] != 0) {
						aux[indae] = (char)(0x040 + padre.ConvierteColorSjInv(at[j][i]));
						indae++;
						aux[indae] = (char)(0x040 + ( i * 8 + j));
						indae++;
					}
				}
			}
			texto = texto + new String(aux);
		}				

	/* Establece las lineas y flechas */
		if ( nld > 0) {
			// Three characters per line, each plus 0x40: the converted colour, the origin square
			// and the destination square. Lines from one origin keep the order in which they are
			// stored in ld.
			aux = new char[nld*3];
			indae = 0;
			for ( i = 0; i < 8; i++) {
				for ( j = 0; j < 8; j++) {
					if ( ld[j][i][0][0] > 0) {
						for ( k = 1; k <= ld[j][i][0][0]; k++) {
							aux[indae] = (char)(0x040 + padre.ConvierteColorSjInv(ld[j][i][k][1]));
							indae++;
							aux[indae] = (char)(0x040 + ( i * 8 + j));
							indae++;
							aux[indae] = (char)(0x040 + ld[j][i][k][0]);
							indae++;
						}
					}	
				}
			}
			texto = texto + new String(aux);
		}

	/* Establece los fondos de los escaques */	
		if ( nfc > 0) {
			// Backgrounds use the same two-character form as marks.
			aux = new char[nfc+nfc];
			indae = 0;
			for ( i = 0; i < 8; i++) {
				for ( j = 0; j < 8; j++) {
					if ( fc[j][i] != 0) {
						aux[indae] = (char)(0x040 + padre.ConvierteColorSjInv(fc[j][i]));
						indae++;
						aux[indae] = (char)(0x040 + ( i * 8 + j));
						indae++;
					}
				}
			}
			texto = texto + new String(aux);
		}
		return texto;
	}





	/* Codifica los datos de la mesa y los almacena en una cadena de caracteres */
	/* Las piezas se codifican como 49h mas su codigo y los adornos como 40h mas el codigo */
	public String CodificaMesaPCaPC() {
		String texto;
		char aux[];
		int i, j, k, ae;

	/* Establece los contenidos del tablero */
		aux = new char[64];
		ae = 0;
		for ( i = 0; i < 8; i++) {
			for ( j = 0; j < 8; j++) {
				aux[ae] = (char) (0x049 + tablero[j][i]);
				ae++;
			}
		}
		// The result is the 64 board characters of CodificaTableroPCaPC, then a ':' and then
		// exactly what CodificaAdornosPCaPC produces.
		texto = new String(aux);

	/* Establece las cabeceras de los adornos */
		niconos = nfc; 
		if ( prohasta == -1) {
			texto += String.format(Locale.US, ":%02d:%02d:%02d:%02d:%02d:%02d:-1:", nat, nld, netiquetas, niconos, nsombras, nluces);
		}
		else {
			texto += String.format(Locale.US, ":%02d:%02d:%02d:%02d:%02d:%02d:%02d:", nat, nld, netiquetas, niconos, nsombras, nluces, prohasta);
		}

	/* Establece los marcos */
		if ( nat > 0) {
			aux = new char[nat+nat];
			ae = 0;
			k = 0;
			for ( i = 0; i < 8; i++) {
				for ( j = 0; j < 8; j++) {
					if ( at[j][i] != 0) {
						aux[ae] = (char)(0x040 + padre.ConvierteColorSjInv(at[j][i]));
						ae++;
						aux[ae] = (char)(0x040 + ( i * 8 + j));
						ae++;
						k++;
					}
				}
			}
			texto += new String(aux);
		}				

	/* Establece las lineas y flechas */
		if ( nld > 0) {
			aux = new char[nld*3];
			ae = 0;
			k = 0;
			for ( i = 0; i < 8; i++) {
				for ( j = 0; j < 8; j++) {
					if ( ld[j][i][0][0] > 0) {
						for ( int l = 1; l <= ld[j][i][0][0]; l++) {
							aux[ae] = (char)(0x040 + padre.ConvierteColorSjInv(ld[j][i][l][1]));
							ae++;
							aux[ae] = (char)(0x040 + ( i * 8 + j));
							ae++;
							aux[ae] = (char)(0x040 + ld[j][i][l][0]);
							ae++;
							k++;
						}
					}	
				}
			}
			texto +=  new String(aux);
		}

	/* Establece los fondos de los escaques */	
		if ( nfc > 0) {
			aux = new char[nfc+nfc];
			ae = 0;
			k = 0;
			for ( i = 0; i < 8; i++) {
				for ( j = 0; j < 8; j++) {
					if ( fc[j][i] != 0) {
						aux[ae] = (char)(0x040 + padre.ConvierteColorSjInv(fc[j][i]));
						ae++;
						aux[ae] = (char)(0x040 + ( i * 8 + j));
						ae++;
						k++;
					}
				}
			}
			texto += new String(aux);
		}
		return texto;
	}


	/**
	 * Writes the standard starting setup. Rows 2 to 5 become empty, row 0 holds codes
	 * 5,2,3,6,8,3,2,5 from column 0, row 1 is all 1, row 6 is all -1 and row 7 is the negated copy
	 * of row 0. Every square is written, so earlier contents do not matter, and annotations are
	 * left alone.
	 */
	public void posicionInicialClasica() {
		int i, j;

		/* Rellena de vacio todas las casillas menos las piezas claras */
		for ( i = 2; i < 6; i++)
			for ( j = 0; j < 8; j++)
				tablero[j][i] = 0;

		/* Situa las piezas claras del reverso */
		tablero[0][0] = 5;
		tablero[1][0] = 2;
		tablero[2][0] = 3;
		tablero[3][0] = 6;
		tablero[4][0] = 8;
		tablero[5][0] = 3;
		tablero[6][0] = 2;
		tablero[7][0] = 5;

		/* Pone los peones de las piezas claras y oscuras y las piezas oscuras del reverso */
		for ( i = 0; i < 8; i++) {
			tablero[i][1] = 1;		
			tablero[i][6] = -1;		
			// Row 0 is already filled at this point, so row 7 can mirror it.
			tablero[i][7] = -tablero[i][0];
		}

	}


	/**
	 * Copies padre.tableroinicial, which uses the same [column][row] layout.
	 */
	public void posicionDePartida() {
		int i, j;
		/* Copia la posicion inicial de la partida */
		for ( i = 0; i < 8; i++) {
			for ( j = 0; j < 8; j++) {
				tablero[j][i] = padre.tableroinicial[j][i];
			}
		}
	}

	/**
	 * Only invalidates the view; the actual drawing happens later, in onDraw.
	 */
	public void refrescamesa() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		repintaMesa(canvas);
	}


	/**
	 * Paints in layers, each over the one before: dark background, board image, square
	 * backgrounds, pieces, coordinates, mark outlines, arrows, last-move arrow and finally the
	 * pointer.
	 */
	private void repintaMesa(Canvas canvas) {	

		if ( canvas == null) return;

		int i,j,ipz,fil,col,x,y;

		canvas.drawRect(new Rect(0, 0, anchomesa, altomesa), lapizmesa);
		if ( tableroImg != null) canvas.drawBitmap(tableroImg, marco_izq, marco_sup, null);

		visualizaFondos(canvas);

		// Starts at the bottom edge of the grid and moves up one square per row, so row i = 0 is
		// painted lowest; inversion only changes which tablero cell each screen square reads.
		y = marco_sup + margen_sup + dim_tab;
		for ( i = 0;i < 8;i++) {
			x = marco_izq + margen_izq;
			y = y - dim_escaque;
			for ( j = 0;j < 8;j++) {
				if ( tabinvertido == false) {
					col = j;
					fil = i;
				} else {
					col = 7 - j;
					fil = 7 - i;
				}

				ipz = tablero[col][fil];

				if ( ipz != 0) {
					// Unknown codes map to pzerrImg, which is never assigned here, so the null
					// check skips them. Any drawing exception is ignored, so one bad piece does
					// not stop the rest of the frame.
					try {	
						if ( piezaImg(ipz) != null) {
							canvas.drawBitmap(piezaImg(ipz),x + margen_pz,y + margen_pz,null);
						}
					} catch (Exception e){
					}
				}
				x += dim_escaque;
			}
		}

		// Coords  a-h / 1-8
		if ( vercoordenadas) {
			int k;
			String s1, s2;
			if ( tabinvertido == false) {
				s1 = "abcdefgh";
				s2 = "87654321";
			} else {
				s1 = "hgfedcba";
				s2 = "12345678";
			}
			// Letters are centred under each column in the bottom margin, lifted by the text
			// descent plus 2 pixels. Digits run down the left side 8 pixels in from the board
			// image edge, starting with the top row, which is 8 on a normal board and 1 on an
			// inverted one.
			x = marco_izq + margen_izq + medio_escaque;
			y = marco_sup + margen_sup + dim_tab + margen_inf - altoletra - 2;
			for ( k = 0; k < 8; k++) {
				canvas.drawText(s1.substring(k,k+1), x - (letramesa.measureText(s1.substring(k,k+1)) / 2), y, letramesa);
				x += dim_escaque;
			}
			y = marco_sup + margen_sup + ( dim_escaque + altoletra) / 2;
			x = marco_izq + 8;
			for ( k = 0; k < 8; k++) {
				canvas.drawText(s2.substring(k,k+1), x, y, letramesa);
				y += dim_escaque;
			}
		}

		visualizaMarcos(canvas);
		visualizaFlechas(canvas);
		VisualizaUltimaJugada(canvas);

		visualizaPuntero(canvas); // Puntero
	}

	/**
	 * Draws the pointer image at the top-left corner of square prohasta, mirroring row and column
	 * on an inverted board. On a normal board, square 12 is row 1, column 4, so the pointer goes 6
	 * squares down and 4 across from the grid corner.
	 */
	private void visualizaPuntero(Canvas g) {
		int fila, columna,posx, posy;

		if ( prohasta != -1) {
			fila = prohasta/8;
			columna = prohasta%8;
			if ( tabinvertido == false) {
				posy = marco_sup + margen_sup + (7 - fila) * dim_escaque;
				posx = marco_izq + margen_izq + dim_escaque * columna;
			} else {
				posy = marco_sup + margen_sup + dim_escaque * fila;
				posx = marco_izq + margen_izq + (7 - columna) * dim_escaque;
			}
			g.drawBitmap(imgPuntero, posx, posy, null);
		}

	}

	/**
	 * Fills each square whose fc code is nonzero with the translucent colour from ponColorFdo; the
	 * nfc test only skips the scan when there are no backgrounds.
	 */
	private void visualizaFondos(Canvas g) {
		int i,j,posx, posy;
		if ( nfc > 0) {
			for ( i = 0;i < 8;i++) {
				for ( j = 0;j < 8;j++) {
					if ( fc[j][i] != 0) {
						if (tabinvertido == false) {
							posy = marco_sup + margen_sup + (7 - i) * dim_escaque;
							posx = marco_izq + margen_izq + dim_escaque * (j);
						} else {
							posy = marco_sup + margen_sup + dim_escaque * i;
							posx = marco_izq + margen_izq + (7 - j) * dim_escaque;
						}
						lapizfondos.setColor(ponColorFdo(fc[j][i]));
						g.drawRect(new Rect(posx, posy, posx + dim_escaque, posy + dim_escaque), lapizfondos);
					}
				}
			}
		}	
	}


	/**
	 * Uses the same placement as visualizaFondos, but draws a stroked outline in the mark colour.
	 */
	private void visualizaMarcos(Canvas g) {
		int i,j,posx, posy;
		if ( nat > 0) {
			for ( i = 0;i < 8;i++) {
				for ( j = 0;j < 8;j++) {
					if ( at[j][i] != 0) {
						if ( tabinvertido == false) {
							posy = marco_sup + margen_sup + (7 - i) * dim_escaque;
							posx = marco_izq + margen_izq + dim_escaque * j;
						} else {
							posy = marco_sup + margen_sup + dim_escaque * i;
							posx = marco_izq + margen_izq + (7 - j) * dim_escaque;
						}
						lapizmarcos.setColor(ponColorFdo(at[j][i]));
						g.drawRect(posx, posy, posx + dim_escaque, posy + dim_escaque, lapizmarcos);
					}
				}
			}
		}	
	}

	/**
	 * Walks each square's line list and passes origin and destination as screen squares. On an
	 * inverted board both are mirrored here, because pintaFlecha always uses normal orientation;
	 * the colour code also serves as the arrow-head index.
	 */
	private void visualizaFlechas(Canvas g) {
		int i,j,fila_ini,fila_fin,col_ini,col_fin;
		if ( nld > 0) {
			for ( i = 0;i < 8;i++) {
				for ( j = 0;j < 8;j++) {
					if ( ld[j][i][0][0] > 0) {
						for ( int l = 1; l <= ld[j][i][0][0]; l++) {
							if ( tabinvertido == false) {
								fila_ini = i;
								col_ini = j;
								fila_fin = ld[j][i][l][0]/8;
								col_fin = ld[j][i][l][0]%8;
							} else {
								fila_ini = 7 - i;
								col_ini = 7 - j;
								fila_fin = 7 - ld[j][i][l][0]/8;
								col_fin = 7 - ld[j][i][l][0]%8;
							}
							pintaFlecha(g, fila_ini * 8 + col_ini, fila_fin * 8 + col_fin, ld[j][i][l][1]);
						}
					}
				}
			}
		}
	}


	private void VisualizaUltimaJugada(Canvas g) {

		// Draws the last move as an arrow when padre asks for it and has a move recorded (lddesde
		// is not -1), using padre's squares and colour.
		if (padre.marcarultmov && padre.lddesde != -1) {
			int fila_ini, col_ini, fila_fin, col_fin;
			fila_ini = padre.lddesde/8;
			col_ini = padre.lddesde%8;
			fila_fin = padre.ldhasta/8;
			col_fin = padre.ldhasta%8;

			if ( tabinvertido == true) {
				fila_ini = 7 - fila_ini;
				col_ini = 7 - col_ini;
				fila_fin = 7 - fila_fin;
				col_fin = 7 - col_fin;
			}

			pintaFlecha(g, fila_ini * 8 + col_ini, fila_fin * 8 + col_fin, padre.ldcolor);
		}
	}

	/* Pinta una flecha de color desde el escaque con casilla desde, hasta el escaque con casilla hasta */
	private void pintaFlecha(Canvas g, int desde, int hasta, int indcol) {

		// Returns without drawing when no scaled head exists for the colour, as before the first
		// rescale. The shaft colour is padre's colour for the code, with its alpha forced to
		// opacidadflechas.
		if (puntaflecha[indcol] == null) return;

		int fila, columna, desdex, desdey, hastax, hastay, cc;
		float x0, y0, x1, y1, atan;
	/* Selecciona el color segun el color elegido */

		cc = padre.ponColor(indcol);
		lapizcolor.setColor(Color.argb(opacidadflechas,Color.red(cc),Color.green(cc),Color.blue(cc)));

		fila = desde/8;
		columna = desde%8;
		desdex = marco_izq + margen_izq + dim_escaque * columna;
		desdey = marco_sup + margen_sup + (7 - fila) * dim_escaque;

		fila = hasta/8;
		columna = hasta%8;
		hastax = marco_izq + margen_izq + dim_escaque * columna;
		hastay = marco_sup + margen_sup + (7 - fila) * dim_escaque;

		// x0,y0 is the centre of the origin square, and x1,y1 is the offset from it to the centre
		// of the destination square.
		x0 = medio_escaque + desdex;		
		y0 = medio_escaque + desdey;
		x1 = medio_escaque + hastax - x0;		
		y1 = medio_escaque + hastay - y0;

	/* Calcula el angulo que forma la flecha */
		g.save();
		// The canvas is moved to the origin centre and rotated by the arrow's angle in degrees, so
		// the arrow can be drawn along the positive x axis; restore at the end undoes both.
		g.translate(x0,y0);
		atan = (float) (180 * Math.atan2(y1,x1) / Math.PI);
		g.rotate ( atan);

		g.drawRect(new Rect(0,-flecha5, flecha2, flecha5), lapizcolor);

		// Shaft length is the centre-to-centre distance minus the head width. For example,
		// neighbouring squares 47 pixels apart with a 24-pixel head give a shaft ending at 23,
		// with the head covering 23 to 47. A distance below 25 leaves no shaft, and the head then
		// starts at the origin centre.
		int x = (int)Math.sqrt((double)(x1*x1+y1*y1)) - anchoflecha;

		if ( x < ( 1)) x = 0; else {
			// The shaft is three strips: coloured bands from flecha2 to flecha5 on each side and a
			// translucent white core of half-width flecha2, placed after the short coloured stub
			// drawn at the start.
			g.drawRect(new Rect(flecha2, -flecha5, x, -flecha2), lapizcolor);
			g.drawRect(new Rect(flecha2 , -flecha2, x, flecha2), lapizblanco);
			g.drawRect(new Rect(flecha2, flecha2, x, flecha5), lapizcolor);
		}
		// The head is centred vertically on the shaft line.
		g.drawBitmap(puntaflecha[indcol], x, -(altoflecha/2), null);
		g.restore();
	}

	/**
	 * Maps a piece code to its current scaled image for 1, 2, 3, 5, 6, 8 and their negatives; any
	 * other code gets pzerrImg.
	 */
	public Bitmap piezaImg(int codigo) {
		Bitmap imagen;
		switch (codigo) {
			case 8  : imagen = reybImg; break;
			case 6  : imagen = damabImg; break;
			case 5  : imagen = torrebImg; break;
			case 3  : imagen = alfilbImg; break;
			case 2  : imagen = caballobImg; break;
			case 1  : imagen = peonbImg; break;
			case -8 : imagen = reynImg; break;
			case -6 : imagen = damanImg; break;
			case -5 : imagen = torrenImg; break;
			case -3 : imagen = alfilnImg; break;
			case -2 : imagen = caballonImg; break;
			case -1 : imagen = peonnImg; break;
			default : imagen = pzerrImg; break;
		}
		return imagen;
	}


	/**
	 * Applies one move to tablero, animated when volante is true. indpar 64 marks castling, with
	 * indlleg 0 to 3 choosing which pair of code 8 and code 5 moves to make; only the second of
	 * the pair follows volante, and the first is placed at once. Otherwise special destination
	 * encodings are resolved before the single piece moves.
	 */
	public void paseaMovimiento(int pieza, int indpar, int indlleg, int llega,boolean volante) {
		if ( indpar == 64) {
			switch (indlleg) {
				case 0 : 
					paseaPieza(  8, 4, 6, 8, false);
					paseaPieza(  5, 7, 5, 5, volante);
					break;
				case 1 : 
					paseaPieza(  8, 4, 2, 8, false);
					paseaPieza(  5, 0, 3, 5, volante);
					break;
				case 2 : 
					paseaPieza( -8, 60, 62, -8, false);
					paseaPieza( -5, 63, 61, -5, volante);
					break;
				case 3 :
					paseaPieza( -8, 60, 58, -8, false);
					paseaPieza( -5, 56, 59, -5, volante);
					break;
			}
		} else {
			int indae = indpar;
			int indsa = indlleg;
			int ipzll = pieza;
			// For code 1, destinations above 55 encode promotion: 56 to 63 gives piece 6, while 64
			// to 71 minus 8 gives 5, 72 to 79 minus 16 gives 3 and 80 to 87 minus 24 gives 2, all
			// landing on row 7. For example, 82 becomes square 58 holding code 2.
			if ( pieza == 1) {
				if ( indsa > 55) {
					if ( indsa > 79) {
						indsa -= 24;
						ipzll = 2;
					} else if ( indsa > 71) {
						indsa -= 16;
						ipzll = 3;
					} else if ( indsa > 63) {
						indsa -= 8;
						ipzll = 5;
					} else {
						ipzll = 6;
					}
				} else if ((( indae/8) == 4) &&(( indae%8) != ( indsa%8)) && ( tablero[indsa%8][indsa/8] == 0)) {
					// A code 1 leaving row 4 for another column onto an empty square is the en
					// passant case, so the square one row below the destination is cleared.
					tablero[indsa%8][indsa/8 - 1] = 0;
				}
			} else if ( pieza == -1) {
				// Code -1 mirrors this toward row 0. A destination below 8 promotes to -6
				// directly, while 88 to 95, 96 to 103 and 104 to 111 give -5, -3 and -2 after
				// subtracting 88, 96 or 104; for example, 100 becomes square 4 holding -3. Leaving
				// row 3 diagonally onto an empty square clears the square one row above the
				// destination.
				if (( indsa > 87) | ( indsa < 8)) {
					if ( indsa < 8) {
						ipzll = -6 ;
					} else if ( indsa > 103) {
						indsa -= 104;
						ipzll = -2;
					} else if ( indsa > 95) {
						indsa -= 96;
						ipzll = -3;
					} else {
						indsa -= 88;
						ipzll = -5;
					}
				} else if (((( indae/8) == 3) &&(( indae%8) != ( indsa%8))) && ( tablero[indsa%8][indsa/8] == 0)) {
					tablero[indsa%8][indsa/8 + 1] = 0;
				}
			}
			// pieza is the image that flies and ipzll is what is left on the destination, so a
			// promoting pawn is shown moving and the new piece appears when it arrives.
			paseaPieza( pieza, indae, indsa, ipzll, volante);
		}
	}




	/**
	 * Undoes a move made by paseaMovimiento. The same castling pairs are moved back, and promotion
	 * encodings are reduced to real squares before retraePieza restores the leaving piece, what
	 * stood on the destination (pieza) and, when casilla is nonzero, a pawn taken en passant.
	 */
	public void retraeMovimiento(int piezasale, int indpar, int indlleg, int pieza, boolean volante, int casilla) {
		if ( indpar == 64) {
			switch (indlleg) {
				case 0 :
					retraePieza(  8, 4, 6, 0, false, 0);
					retraePieza(  5, 7, 5, 0, volante, 0);
					break;
				case 1 : 
					retraePieza(  8, 4, 2, 0, false, 0);
					retraePieza(  5, 0, 3, 0, volante, 0);
					break;
				case 2 : 
					retraePieza( -8, 60, 62, 0, false, 0);
					retraePieza( -5, 63, 61, 0, volante, 0);
					break;
				case 3 :
					retraePieza( -8, 60, 58, 0, false, 0);
					retraePieza( -5, 56, 59, 0, volante, 0);
					break;
			}
		} else {
			int indae = indpar;
			int indsa = indlleg;
			// The range tests run one after another. For example, 82 drops to 58 at the first
			// subtraction and no later test matches; for code -1, 100 becomes 4 and 90 becomes 2.
			if ( piezasale == 1 && indsa > 55) {
				if ( indsa > 79) indsa -= 24;
				if ( indsa > 71) indsa -= 16;
				if ( indsa > 63) indsa -= 8;
			}
			if ( piezasale == -1 && (( indsa < 8) | ( indsa > 87))) {
				if ( indsa > 103) indsa -= 104;
				if ( indsa > 95) indsa -= 96;
				if ( indsa > 87) indsa -= 88;
			}
			retraePieza(piezasale, indae, indsa, pieza, volante, casilla);
		}
	}

	/**
	 * Empties the source square at once. With volante, the destination receives llega only when
	 * the animation ends; otherwise it receives it immediately. Code 0 does nothing.
	 */
	public void paseaPieza(int pieza, int indpar, int indlleg, int llega, boolean volante) {
		if ( pieza != 0) {
			tablero[indpar%8][indpar/8] = 0;
			if ( volante)
				trazaMovimiento( pieza, indpar, indlleg, llega);
			else {
				tablero[indlleg%8][indlleg/8] = llega;
				refrescamesa();
			}
		}
	}


	/**
	 * Restores the board for a move from indpar to indlleg. With cap nonzero, the destination is
	 * emptied and a pawn of the opposite side (-1 for code 1, otherwise 1) returns to cap;
	 * otherwise the destination gets captura. The piece then goes back to indpar, either
	 * immediately or by animating from indlleg.
	 */
	private void retraePieza(int pieza, int indpar, int indlleg, int captura, boolean volante, int cap) {

		if ( cap != 0) {
			tablero[indlleg%8][indlleg/8] = 0;
			tablero[cap%8][cap/8] = (pieza == 1) ? -1 : 1;
		} else {
			tablero[indlleg%8][indlleg/8] = captura;
		}
		if ( volante)
			trazaMovimiento(pieza, indlleg, indpar, pieza);
		else {
			tablero[indpar%8][indpar/8] = pieza;
			refrescamesa();
		}
	}



// La imagen volante se usa como puntero animado

	public void paseaPuntero(int indpar, int indlleg, boolean volante) {

		// Stops any animation still running on the shared image before starting a new flight or
		// placing the pointer directly.
		if ( trazando == 1) MisClases.imgvolante.clearAnimation();
		// Without animation, or when there is no origin square, the pointer simply jumps to its
		// destination.
		if ( volante == false || indpar == -1) {
			prodesde = indpar;
			prohasta = indlleg;
			refrescamesa();
		}
		else {
			float x1 = MisClases.desmesax + izq(indpar);
			float y1 = MisClases.desmesay + arrb(indpar);
			float x2 = MisClases.desmesax + izq(indlleg);
			float y2 = MisClases.desmesay + arrb(indlleg);
			// Screen positions are the square corners from izq and arrb, offset by
			// MisClases.desmesax and desmesay. Duration is the distance times tiempopp/2
			// milliseconds, so 94 pixels with tiempopp 4 lasts 188 ms.
			Animation anim = new TranslateAnimation(x1,x2,y1,y2);
			anim.setZAdjustment(Animation.ZORDER_TOP);
			x2 = x2 - x1;
			y2 = y2 - y1;
			anim.setDuration((long)(Math.sqrt(x2*x2+y2*y2)*((float)padre.tiempopp/2.0)));
			anim.setAnimationListener(new Animation.AnimationListener() {
				// The squares are captured in the listener, so the end callback sets the pointer
				// for the flight it belongs to.
				int pdesde = indpar;
				int phasta = indlleg;
				@Override
				public void onAnimationStart(Animation animacion) {
					// The static pointer is hidden while the animated copy flies, and the end
					// callback shows it again at the destination.
					prodesde = -1;
					prohasta = -1;
					refrescamesa();
					trazando = 1;
					MisClases.imgvolante.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animacion) {
				}
				@Override
				public void onAnimationEnd(Animation animacion) {
					MisClases.imgvolante.setVisibility(View.INVISIBLE);
					prodesde = pdesde;
					prohasta = phasta;
					refrescamesa();
					trazando = 0;
				}
			});
			MisClases.imgvolante.setImageBitmap(imgPuntero);
			MisClases.imgvolante.startAnimation(anim);
		}
	}




	/**
	 * Maps codes 1 to 15 to colours with alpha opacidadflechas, except code 15, which is opaque;
	 * unknown codes fall back to the code 1 colour.
	 */
	public int ponColorFdo(int codigo) {
		int cc;
		switch (codigo) {
			case 1  : cc = Color.argb(opacidadflechas,0,0,0); break;
			case 2  : cc = Color.argb(opacidadflechas,0,0,255); break;
			case 3  : cc = Color.argb(opacidadflechas,0,255,255); break;
			case 4  : cc = Color.argb(opacidadflechas,68,68,68); break;
			case 5  : cc = Color.argb(opacidadflechas,136,136,136); break;
			case 6  : cc = Color.argb(opacidadflechas,0,255,64); break;
			case 7  : cc = Color.argb(opacidadflechas,204,204,204); break;
			case 8  : cc = Color.argb(opacidadflechas,255,0,255); break;
			case 9  : cc = Color.argb(opacidadflechas,255,165,0); break;
			case 10 : cc = Color.argb(opacidadflechas,255,192,203); break;
			case 11 : cc = Color.argb(opacidadflechas,255,48,48); break;
			case 12 : cc = Color.argb(opacidadflechas,255,255,255); break;
			case 13 : cc = Color.argb(opacidadflechas,255,255,0); break;
			case 14 : cc = Color.argb(opacidadflechas,0,255,0); break;
			case 15 : cc = Color.argb(255,128,0,0); break;
			default : cc = Color.argb(opacidadflechas,0,0,0); break;
		}
		return cc;
	}

	/**
	 * Pixel x of the left edge of a piece image in square indice (row*8+column), including the
	 * piece inset; arrb gives the matching top edge. On a normal board with side gap 2, margin 48,
	 * square 47 and inset 3, square 12 gives x = 2+48+4*47+3 = 241 and y = 0+48+6*47+3 = 333.
	 */
	public int izq(int indice) {
		return (( tabinvertido == false) ? ( marco_izq + margen_izq +(( indice)%8) * dim_escaque + margen_pz)
				:( marco_izq + margen_izq +(( 7 - ( indice)%8) * dim_escaque) + margen_pz));
	}

	public int arrb(int indice) {
		return ( (( tabinvertido == false) ? ( marco_sup + margen_sup +(( 7 - ( indice)/8) * dim_escaque) + margen_pz )
				:( marco_sup + margen_sup +( indice/8) * dim_escaque + margen_pz)) );      
	}

	/**
	 * Flies the image of piezasale from indpar to indlleg and writes piezallega to indlleg when it
	 * lands. Only one flight can use the shared image, so a newer call first ends the older one.
	 */
	private void trazaMovimiento(int piezasale, int indpar, int indlleg, int piezallega) {

		if ( trazando == 1) {
			// If the older animation has not reached onAnimationStart, the image is hidden and its
			// pending piece is written to its destination here, so that piece is not lost.
			if (animacioniniciada)
				MisClases.imgvolante.clearAnimation();
			else {
				MisClases.imgvolante.setVisibility(View.INVISIBLE);
				tablero[indllegainiciado%8][indllegainiciado/8] = pzallegainiciado;
			}
		}
		synchronized (this)	{	
			trazando = 1;
			// Remembered so that the next call can complete this move if this animation never
			// starts.
			indllegainiciado = indlleg;
			pzallegainiciado = piezallega;

			float x1 = MisClases.desmesax + izq(indpar);
			float y1 = MisClases.desmesay + arrb(indpar);
			float x2 = MisClases.desmesax + izq(indlleg);
			float y2 = MisClases.desmesay + arrb(indlleg);
			Animation anim = new TranslateAnimation(x1,x2,y1,y2);
			anim.setZAdjustment(Animation.ZORDER_TOP);

			x2 = x2 - x1;
			y2 = y2 - y1;
			anim.setDuration((long)(Math.sqrt(x2*x2+y2*y2)*((float)padre.tiempopp/2.0)));
			anim.setAnimationListener(new Animation.AnimationListener() {
				int illega = indlleg;
				int pzallega = piezallega;
				@Override
				public void onAnimationStart(Animation animacion) {
					trazando = 1;
					animacioniniciada = true;
					refrescamesa();
					MisClases.imgvolante.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animacion) {
				}
				@Override
				public void onAnimationEnd(Animation animacion) {
					animacioniniciada = false;
					MisClases.imgvolante.setVisibility(View.INVISIBLE);
					tablero[illega%8][illega/8] = pzallega;
					refrescamesa();
					trazando = 0;
				}
			});
			MisClases.imgvolante.setImageBitmap(piezaImg(piezasale));
			MisClases.imgvolante.startAnimation(anim);
		}
	}

	/**
	 * Every event is consumed. A touch down inside the 8x8 grid goes to RatonPulsado with both
	 * view and grid-relative coordinates, and touches on the margins are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!modoarrastrar) return true;

		int x, y;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = (int) event.getX() - marco_izq - margen_izq;
			if (( x < 0) || ( x >= dim_tab)) {
				return true;
			}
			y = (int) event.getY() - marco_sup - margen_sup;
			if (( y < 0) || ( y >= dim_tab)) {
				return true;
			}

			RatonPulsado((int) event.getX(),(int) event.getY(), x, y);
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Only the move tool drags a visible piece; offsetting by half a square centres the
			// image under the finger.
			if (( padre.herramienta == 0) && arrastrando) {
				RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) MisClases.imgvolante.getLayoutParams();
				par.leftMargin = MisClases.desmesax + (int)event.getX() - medio_escaque;
				par.topMargin = MisClases.desmesay + (int)event.getY() - medio_escaque;
				MisClases.imgvolante.setLayoutParams(par);
				return true;
			}
			return true;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (arrastrando) {
				// Dropping outside the grid cancels the drag, and finArrastre puts a lifted piece
				// back on its origin square.
				x = (int) event.getX() - marco_izq - margen_izq;
				if (( x < 0) || ( x >= dim_tab)) {
					finArrastre();
					return true;
				}
				y = (int) event.getY() - marco_sup - margen_sup;
				if (( y < 0) || ( y >= dim_tab)) {
					finArrastre();
					return true;
				}
				RatonSoltado(x,y);
				// After a drop inside the grid, an active connection makes finArrastre put a
				// still-held piece back on its origin square. Without one, only the image and drag
				// state are reset, so the origin square stays as padre left it.
				if ( padre.conexion != null && padre.conectado)
					finArrastre();
				else
					finArrastreSoloImagen();
				return true;
			}
		}
		return true;
	}



	private void inicioPiezaVolante(int xabsoluta, int yabsoluta) {
/* Genera la pieza volante con la pieza seleccionada y la hace visible, */
/* situandola primero en su posicion inicial. */

		MisClases.imgvolante.setImageBitmap(piezaImg(piezaseleccionada));
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) MisClases.imgvolante.getLayoutParams();
		par.leftMargin = MisClases.desmesax + xabsoluta - medio_escaque;
		par.topMargin = MisClases.desmesay + yabsoluta - medio_escaque;
		MisClases.imgvolante.setLayoutParams(par);
		// The view is refreshed before the image is shown, so the vacated square is redrawn empty.
		refrescamesa();
		MisClases.imgvolante.setVisibility(View.VISIBLE);
	}



	/**
	 * Shows the line-origin image for padre.herramientacolor 0, 1 or 2 on the touched square, and
	 * nothing for other colours. The square comes from the screen position alone, so the image
	 * snaps to the square under the finger whether or not the board is inverted.
	 */
	public void inicioLinea(int xinterior, int yinterior, int herramientacolor) {

		int fila,columna;

		switch (padre.herramientacolor) {
			case 0 :
				MisClases.imgvolante.setImageResource(R.drawable.origenlineaazul);
				break;
			case 1 :
				MisClases.imgvolante.setImageResource(R.drawable.origenlinearoja);
				break;
			case 2 :
				MisClases.imgvolante.setImageResource(R.drawable.origenlineaverde);
				break;
			default:
				return;
		}
		columna = (xinterior / dim_escaque);
		fila = (7- yinterior / dim_escaque);
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) MisClases.imgvolante.getLayoutParams();
		par.leftMargin = MisClases.desmesax + marco_izq + margen_izq + dim_escaque * columna;
		par.topMargin = MisClases.desmesay + marco_sup + margen_sup + dim_tab - (fila + 1) * dim_escaque;
		MisClases.imgvolante.setLayoutParams(par);
		MisClases.imgvolante.setVisibility(View.VISIBLE);
	}

	private void ocultaImagenVolante() {
		MisClases.imgvolante.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) MisClases.imgvolante.getLayoutParams();
		par.leftMargin = 0;
		par.topMargin = 0;
		MisClases.imgvolante.setLayoutParams(par);
	}


	/**
	 * Ends a drag. With the move tool and a lifted piece still recorded, that piece is written
	 * back to its origin square; calling this again after a reset only hides the image.
	 */
	public void finArrastre() {
		ocultaImagenVolante();
		if (padre.herramienta == 0 && colinimov != -1 && filinimov != -1
				&& piezaseleccionada != 0) {
			tablero[colinimov][filinimov] = piezaseleccionada;
			refrescamesa();
		}
		colinimov = -1;
		filinimov = -1;
		piezaseleccionada = 0;
		arrastrando = false;
	}

	/**
	 * Ends a drag without changing tablero.
	 */
	public void finArrastreSoloImagen() {
		ocultaImagenVolante();
		colinimov = -1;
		filinimov = -1;
		piezaseleccionada = 0;
		arrastrando = false;
	}


	/**
	 * Converts grid coordinates to a square and acts according to padre.herramienta: 0 lifts a
	 * piece, 1 places padre.herramientapieza, 2 removes, 3 and 7 toggle a mark or a background, 4
	 * starts a line and 6 toggles the pointer. On a normal board with 47-pixel squares, point
	 * (100, 30) gives column 2, row 7, square 58; inverted, it gives column 5, row 0, square 5.
	 * Returns the tool number (0 for the line tool), or -1 when nothing happened.
	 */
	private int RatonPulsado(int xabsoluta, int yabsoluta, int xinterior, int yinterior) {
		int fila, columna, color = -1;

		int ipz = 0;
		if ( tabinvertido == false) {
			columna = (xinterior / dim_escaque);
			fila = (7- yinterior / dim_escaque);
		}
		else {
			columna = (7-xinterior / dim_escaque);
			fila = (yinterior / dim_escaque);
		}
		switch (padre.herramienta) {
			case 0 : /* Tenemos la herramienta mover */
				// The piece is removed from tablero while it is carried, so the board draws its
				// square empty.
				ipz = tablero[columna][fila];
				if ( ipz != 0) {
					/* Hay una pieza en el escaque, se arranca */
					colinimov = columna;
					filinimov = fila;
					piezaseleccionada = tablero[colinimov][filinimov];
					tablero[colinimov][filinimov] = 0;		
					inicioPiezaVolante(xabsoluta, yabsoluta);
					color = 0;
					arrastrando = true;
				}
				break;
			case 1 : 
				padre.PonPiezaPCaPC(padre.herramientapieza, fila*8+columna);
				color = 1; break;
			case 2 : 
				padre.QuitaPiezaPCaPC(fila*8+columna);
				color = 2; break;
			case 3 : if (at[columna][fila] == 0) {
						 padre.PonMarcaPCaPC(fila*8+columna);
					 } else {
						 padre.QuitaMarcaPCaPC(fila*8+columna);
					 }
					 color = 3; break;
			case 4 : /* Tenemos la herramienta linea */
					 arrastrando = true;
					 colinimov = columna;
					 filinimov = fila;
					 /* Genera la imagen volante con la imagen origen de linea apropiada y la hace visible, */
					 /* situandola primero en su posicion inicial. */
					 inicioLinea(xinterior, yinterior, padre.herramientacolor);
					 color = 0; break;
			case 6 : if ( fila*8+columna == prohasta) {
						 padre.QuitaPunteroPCaPC();
					 } else {
						 padre.PonPunteroPCaPC(fila*8+columna);
					 }
					 color = 6; break;

			case 7 : if (fc[columna][fila] == 0) {
						 padre.PonFondoPCaPC(fila*8+columna);
					 } else {
						 padre.QuitaFondoPCaPC(fila*8+columna);
					 }
					 color = 7; break;

		}
		return color;
	}

	/**
	 * Maps the drop point with the same formulas as RatonPulsado and reports the move or line to
	 * padre.
	 */
	private void RatonSoltado(int xinterior, int yinterior) {

		int fila, columna;

		if (!arrastrando) return;

		arrastrando = false;

		if ( tabinvertido == false) {
			columna = (xinterior / dim_escaque);
			fila = (7- yinterior / dim_escaque);
		}
		else { 
			columna = (7- xinterior / dim_escaque);
			fila = (yinterior / dim_escaque);
		}
		// Dropping on the starting square sends nothing to padre and puts a lifted piece back.
		if ( columna == colinimov && fila == filinimov) { finArrastre(); return; }

		// TrasladaPiezaPCaPC receives the lifted code and both squares as row*8+column, while
		// LineaPCaPC receives the origin as a separate column and row.
		if (padre.herramienta == 0)
			padre.TrasladaPiezaPCaPC(piezaseleccionada, filinimov*8+colinimov, fila*8+columna);

		if (padre.herramienta == 4)
			padre.LineaPCaPC(colinimov, filinimov, fila*8+columna);

	}
}

package alberto.interajedrez.misclases;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * This class builds the main menu and the configuration panel as pop-up windows scaled to the
 * screen, and keeps the settings those windows edit.
 */
public class MisClases extends Activity {
	// Datos sobre la pantalla
	private static int altopantalla; // dimensiones de la pantalla
	private static int anchopantalla; // dimensiones de la pantalla
	private static Button bconectarcanal;
	public static ImageView imgvolante;
	private static Spinner  listacanales; 
	private static Mesa mesa;
	private static boolean sonidoactivo;
	private static ViewGroup vista;
	private static PopupWindow menuprincipal = null;
	private static PopupWindow configuracion = null;

	/**
	 * These arrays are handed to the adapters, and their sizes must match the per-language arrays
	 * that get copied into them.
	 */
	private static final String [] cfgtableros=new String[3];
	private static final String [] cfgtablerosidioma0={"Mahogany","Pine","Max"};
	private static final String [] cfgtablerosidioma1={"Caoba","Pino","Max"};
	private static final String [] cfgpiezas=new String[2];
	private static final String [] cfgpiezasidioma0={"Merida","Condal"};
	private static final String [] cfgpiezasidioma1={"Merida","Condal"};
	private static final String [] lista_paises=new String[2];
	private static final String [] lista_paises0={"English","Spanish"};
	private static final String [] lista_paises1={"Inglés","Español"};
	private String adminclave;
	private String adminnombre;
	private ArrayAdapter<String> adpaises;
	private ArrayAdapter<String> adpiezas;
	private ArrayAdapter<String> adtableros;
	public boolean animamov; //indica si se debe animar ó no los movimientos
	private EditText cfgadminclave;
	private EditText cfgadminnombre;
	private CheckBox cfganimamov;
	private CheckBox cfgcoordenadas;
	private Button	 cfgcreditos;
	private Spinner  cfgidioma; 
	private ListView cfglistapiezas;
	private ListView cfglistatableros;
	private CheckBox cfgmarcarultjug;
	private Button	 cfgok;
	private TextView cfgrcredenciales;
	private TextView cfgrotidioma;
	private TextView cfgrotpiezas;
	private TextView cfgrotskype;
	private TextView cfgrottableros;
	private TextView cfgrottamfuente;
	private TextView cfgrotvelocidad;
	private EditText cfgskype;
	private CheckBox cfgsonido;
	private SeekBar  cfgtamfuente;
	private SeekBar  cfgvelocidad;
	public boolean conectado;
	private int frecavanaut;
	public int juegopzas; //numero del juego piezas elegido para jugar
	public int juegotabl; //numero del tablero elegido para jugar
	public boolean marcarultmov; //indica si se debe marcar ó no el último movimiento en el tablero
	private String skypeus;
	public boolean vercoordenadas; //indica si se deben ver ó no las coordenadas del tablero
	private int [] posicionvista= new int[2];
	private String [] idenCanal;
	public int tiempopp;
	public int vartamfuente;

	private void escalaVista(final View imgview, final int ancho1, final int alto1, final float factorx, final float factory){
		// Redimensiona cualquier view
		final ViewGroup.LayoutParams params = imgview.getLayoutParams();
		// The size comes from the base values passed in, but the padding is scaled from the view's
		// current padding. Calling this twice on one view scales the padding twice.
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
		// MATCH_PARENT is used as a flag to keep the layout's own size on that side. Padding is
		// still scaled from its current value.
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

	/**
	 * This takes a View so it can be bound as a click handler from the layout. The same applies to
	 * the other bot methods.
	 */
	public void botMenu(final View v){
		muestraMenuPrincipal();
	}

	private void muestraMenuPrincipal(){
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.menuprincipal,vista,false);

		final int lado=72; //lado de los botones
		// 432 is six buttons of side 72 in a row, and 4 is added for the margin.
		int anchomenu=432+4; //seis botones más el margen
		int altomenu=lado+4;
		final float factor=factorEscalaVista(anchomenu, altomenu, 4, 4, 4, 4);
		// The button side and the menu size share one factor, so the six buttons still fill the
		// scaled menu.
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

		// This centres the menu across the screen. It is centred vertically too, offset by the top
		// of the main view.
		menuprincipal.showAtLocation(vista,Gravity.NO_GRAVITY,(anchopantalla-anchomenu)/2,
				posicionvista[1]+(altopantalla-altomenu)/2); // Muestro el menú en pantalla
	}

	public void botConfiguracion(final View v){
		menuprincipal.dismiss();
		muestraCFG();
	}

	private void muestraCFG(){
		// A new panel and new adapters are created every time the panel opens, so the widget
		// fields always point at the panel currently shown.
		creaInterfazCFG();
		System.gc();
		// The panel width is only known once creaInterfazCFG has run escalaCFG, so the panel is
		// built first and then placed flush against the right edge.
		final int vx = anchopantalla-configuracion.getWidth();
		final int vy = posicionvista[1];

		//****inicializar los datos del panel cfg con las variables con que trabaja el progran
		cfgidioma.setSelection(Idioma.lengua);
		cfgskype.setText(skypeus);
		cfgadminnombre.setText(adminnombre);
		cfgadminclave.setText(adminclave);
		if(vartamfuente<-5) vartamfuente=-5;
		if(vartamfuente>9) vartamfuente=9;
		// The bar runs from 0 to 14 and the stored value from -5 to 9, so the value is clamped
		// first and then shifted by 5. For example, vartamfuente -2 puts the bar at 3.
		cfgtamfuente.setProgress(vartamfuente+5);
		// The bar is the inverse of tiempopp, so a higher bar means less time. For example,
		// tiempopp 3 puts the bar at 7.
		cfgvelocidad.setProgress(10-tiempopp);
		cfgsonido.setChecked(sonidoactivo);
		cfganimamov.setChecked(animamov);
		cfgmarcarultjug.setChecked(marcarultmov);
		cfgcoordenadas.setChecked(vercoordenadas);
		// setItemChecked marks the current choice in the list. setSelection only scrolls to it.
		cfglistatableros.setSelection(juegotabl);
		cfglistatableros.setItemChecked(juegotabl,true);
		cfglistapiezas.setSelection(juegopzas);
		cfglistapiezas.setItemChecked(juegopzas,true);
		// This relabels everything in the chosen language once the controls hold their current
		// values.
		cambioIdiomaCfg();

		// 48 is the value of SOFT_INPUT_ADJUST_NOTHING.
		configuracion.setSoftInputMode(48); //el panel no se ajusta al aparecer el teclado
		configuracion.showAtLocation(vista, Gravity.NO_GRAVITY,vx ,vy);
	}

	private void cambioIdiomaCfg(){
		switch(Idioma.lengua){
			case 0:
				// The arrays are overwritten in place, not replaced, because each ArrayAdapter
				// wraps the very array it was given. notifyDataSetChanged then redraws the new
				// labels. The targets must be at least as long as the sources.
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
		// Label 2 is shown while connected and label 1 otherwise.
		bconectarcanal.setText(Idioma.rot[Idioma.lengua][conectado?2:1]);
		// idenCanal needs at least two slots. Both entries are rewritten on every language change
		// so the channel list uses the new language.
		idenCanal[0]=Idioma.msg[Idioma.lengua][26];
		idenCanal[1]=Idioma.msg[Idioma.lengua][27];
		muestraListaCanales();
	}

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
				// This changes the language for the whole program, not just this panel, and
				// relabels the panel at once.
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
			// This starts from the value at the time the panel is built, so releasing the bar
			// without moving it reapplies the same size. The 5 offset is removed again when the
			// size is applied.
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
			// Same seeding as the font bar, so releasing the bar untouched keeps tiempopp
			// unchanged.
			int progressChanged=10-tiempopp; 
			@Override 
			public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser){
				progressChanged=progress;
			} 
			@Override public void onStartTrackingTouch(final SeekBar seekBar){ 
			} 
			@Override public void onStopTrackingTouch(final SeekBar seekBar){ 
				tiempopp=10-progressChanged;
				// The interval grows 150 per step around 1000 at tiempopp 5. For example, tiempopp
				// 2 gives 550 and tiempopp 10 gives 1750.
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
				// The board keeps its own copy of the flag, so the copy is updated before
				// redrawing.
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
				// The activity and the board keep the same index. The image is reloaded before the
				// board is recomposed, and the dragged-piece view takes dim_pieza only after the
				// board is recomposed.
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
				// Same order as for boards: store the index, reload the pieces, recompose, then
				// size the dragged-piece view.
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

	private void escalaCFG(){
		final int pad=4;
		// 506 by 524 is the base panel size. The panel size set at the end uses the same numbers,
		// so the panel and its controls scale together.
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
}

package alberto.interajedrez.misclases;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.util.Locale;

public class MisClases extends Activity {

	private static int altopantalla;
	private static int anchopantalla;
	private static SQLiteDatabase db;
	private static ViewGroup vista;
	private static PopupWindow menuprincipal = null;

	public void botGrupos(View v) {
		menuprincipal.dismiss();
		muestraGrupos();
	}

	private static ArrayAdapter<String> adaptadorlistagrupos;
	private static int[] codgrupos;
	private static String[] nbgrupos;

	private EditText nombregrupo;
	private Button editagrupo;
	private Button nuevogrupo;

	private void leeGruposBDD() {
		// Rows are ordered by name and codgrupos and nbgrupos stay parallel. An empty table gives
		// two zero-length arrays.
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
				// nombregrupo is assigned further down, but the listener reads the field only at
				// click time, after it has been set.
				nombregrupo.setText(nbgrupos[position]);
			}
		});
		listagrupos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Group code 1 is the default group and cannot be deleted.
				if (codgrupos[position]==1) {
					// grupo por defecto -> no permite eliminarlo
			        muestraMensaje(0, nbgrupos[position], Idioma.msg[Idioma.lengua][77]);
				} else {
					eliminaGrupo(position);
				}
		        // Returning true consumes the long click so it does not also act as a normal
		        // click.
		        return true;
			}
		});


        nombregrupo = (EditText) popupView.findViewById(R.id.nombregrupo);
        editagrupo = (Button) popupView.findViewById(R.id.editagrupo);
        nuevogrupo = (Button) popupView.findViewById(R.id.nuevogrupo);
        
		editagrupo.setText(Idioma.rot[Idioma.lengua][24]);
		nuevogrupo.setText(Idioma.rot[Idioma.lengua][25]);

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
		// The height is summed from the scaled parts so rounding cannot leave it short. At f=1 it
		// is 200+36+40+20 = 296, and at f=1.5 it is 300+54+60+30 = 444.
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
		// The popup is centred horizontally, and vertically with posicionvista[1] added to the
		// centred offset.
		menugrupos.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla-anchomenu)/2, posicionvista[1]+(altopantalla-altomenu)/2);
   }
    
	private void eliminaGrupo(final int pos) {
		// The group is removed only after the user confirms.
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

	private void conformeEliminarGrupo(int pos) {
		int cod = codgrupos[pos];
		String nombre = nbgrupos[pos];

		// n is the new length. Both arrays shift left from pos, but only nbgrupos is shortened.
		// codgrupos keeps its old length with a leftover last entry, which no position in the new
		// list reaches.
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

	private void eliminaGrupoBDD(int cod) {
		db.execSQL(String.format(Locale.US,"DELETE FROM Grupos WHERE grupo=%d",cod));
		// Students of the deleted group move to group 1, the default one. Locale.US keeps the
		// number in ASCII digits.
		db.execSQL(String.format(Locale.US,"UPDATE Alumnos SET grupo=1 WHERE grupo=%d",cod));
	}

    private static PopupWindow menugrupos = null;
    private static ListView listagrupos = null;

    private String[] idenCanal;
    private String[] servidorCanal;
    private int[] puertoCanal;
    private String[] nombreCanal;
    private String[] claveCanal;
    private String[] nickCanal;
    private String[] claveusCanal;
    
    private int ncanalesus;
    private static String[] nombre_canalesus;

    private int nserviciosCanal;
    private int servicioactualCanal;

	private String canalnombre;
	private String canalclave;
	private String canalclavenick;

    private EditText canalnb;
    private EditText canalcl;
    private EditText canaldes;
    private EditText canalser;
    private EditText canalpto;
    private EditText canalnk;
    private EditText canalclnk;

    private SpinnerExtendido canalsel;

    private Button canallimpia;
    private Button canalmas;
    private Button canalmenos;
    private Button canaledita;
    
    private TextView rcanalnb, rcanalcl, rcanalpto, rcanalnk, rcanalclnk, rcanaldes, rcanalser;
    
    private int[] posicionvista = new int[2];
    
    private static PopupWindow menucanales = null;
    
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

        // Every entry except index 0 counts as a user channel.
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
		// The menu size is rebuilt from the scaled parts so it matches the controls after
		// rounding. At f=1 this gives 160+280+160+120+8 = 728 wide and 6*36+40+8 = 264 high, the
		// starting values.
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
            	// Closing this menu is what saves the channel changes and refreshes the channel
            	// list.
            	salvaConfiguracion();
            	muestraListaCanales();
            }
        });
		menucanales.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		menucanales.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu)/2, posicionvista[1]);
    }
    
    private static String[] nombre_canales;
    
	private void actualizaSelectorCanales() {
		// rellena el selector con los canales de usuario (a partir del índice 1)
		nombre_canalesus = new String[ncanalesus];
		for (int i=0;i<ncanalesus;i++) {
			nombre_canalesus[i] = idenCanal[1+i];
		}
		ArrayAdapter<String> aacanales = new ArrayAdapter<String>(this, R.layout.listacanales, nombre_canalesus);
		canalsel.setAdapter(aacanales);
	}
	
	private void canalUsSeleccionado(int i) {
		// Positions past the user channels leave the form empty.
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

	private void editaDatosCanal(int i) {
		// Selector position i is stored at array index i+1, and every text field is trimmed.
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
				canalpto.getText().toString().trim().length()==0
				||
				canalnk.getText().toString().trim().length()==0
				||
				canalclnk.getText().toString().trim().length()==0
		) return false;
		return true;
	}

	private boolean perfilExiste() {
		// comprueba si algún canal tiene exactamente los mismos datos

		final String s1 = canalnb.getText().toString().trim();
		final String s2 = canalcl.getText().toString().trim();
		final String s3 = canaldes.getText().toString().trim();
		final String s4 = canalser.getText().toString().trim();
		// Earlier checks only test that the port is not empty, so non-numeric port text throws
		// NumberFormatException here.
		final int s5 = Integer.parseInt(canalpto.getText().toString().trim());
		final String s6 = canalnk.getText().toString().trim();
		final String s7 = canalclnk.getText().toString().trim();
		boolean existe = false;
		// Starts at index 0, so the entry that is not shown in the selector is compared too.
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
		
		// The new entry takes array slot k+1, which is the selected selector position, and every
		// entry from that slot onward moves down one place. For example, with nserviciosCanal 4
		// and position 1 selected, slot 3 moves to 4, slot 2 moves to 3, and the new data is then
		// written to slot 2.
		if (k<ncanalesus) {
			// desplaza los canales para dejar hueco tras el seleccionado
			int j;
			int i1;
			i1 = nserviciosCanal;
			// No selection gives -1, which is always below ncanalesus, so it reaches this block
			// and is treated as position 0.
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
		
		// Both counters must grow before editaDatosCanal, because the selector it rebuilds is
		// sized from ncanalesus.
		nserviciosCanal++;
		ncanalesus++;
		
		// guarda los datos en el hueco creado
		editaDatosCanal(k);
	}

	public void botCanalMenos(View v) {
    	// With no user channels there is nothing to delete.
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

	private void conformeEliminarCanal() {
		// The counters drop first so the loop below runs only up to the new count. Each slot from
		// k+1 onward takes the one after it, which removes array slot k+1. For example, with 4
		// services and position 1 selected, slot 3 moves to 2 and the count becomes 3.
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
			// When the removed channel was the last one in the selector, the selection moves back
			// to the one before it.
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
		// Keeps the current service index within the shortened list.
		if (servicioactualCanal>(nserviciosCanal-1)) {
			servicioactualCanal = nserviciosCanal-1;
		}
	}

	public void botCanalEdita(View v) {
		// With no user channels there is nothing to edit, so the data is added as a new channel.
		if (ncanalesus==0) {
			ejecutaAltaCanal();
			return;
		}
		
		if(!datosCorrectos()) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][35], Idioma.msg[Idioma.lengua][37]);
			return;
		}

		// An edit that changes no field matches its own stored entry and is rejected as already
		// existing.
		if(perfilExiste()) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][35], Idioma.msg[Idioma.lengua][36]);
			return;
		}
		
		final int k = canalsel.getSelectedItemPosition();
		editaDatosCanal(k);
	}
    
}

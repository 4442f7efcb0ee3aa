package alberto.interajedrez.misclases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import java.net.Socket;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MisClases extends Activity
    {
    private static SQLiteDatabase db;

    private static ViewGroup vista;
    private static int anchopantalla,altopantalla;

    // Para la funcion Agenda
    private static PopupWindow menuagenda=null;
    private static CalendarView calendario;
    private static List<String> citas = new ArrayList<>();
    /**
     * Position i holds the Clases codigo of the entry shown at position i of citas, with room for
     * 1024 entries.
     */
    private static int[] codcitas = new int[1024];
    private RadioGroup agendaalcance;
    private RadioButton agendadia;
    private RadioButton agendaproximas;
    private RadioButton agendatodas;
    private TextView ragendafecha;
    private EditText agendafecha;
    private TextView ragendahora;
    private EditText agendahora;
    private EditText agendaasunto;
    private Button agendalimpia;
    private Button agendamas;
    private ListView agendacitas;
    private ArrayAdapter<String> fuentecitas;
    private CheckBox agendaalumnoestadosel;
    private Spinner agendaalumnogruposel;
    private SpinnerExtendido agendaalumnosel;

    // Para seleccionar piezas
    private static PopupWindow menupiezas=null;

    private static String[] nbalumnogruposel;
    private static int[] codalumnogruposel;
    private static List<String> nbalumnos = new ArrayList<>();
    private static int[] codalumnos = new int[1024];
    public int herramienta, herramientapieza;
    public boolean conectado;
    public Socket conexion;
    private static ImageView herrapieza;
    private static PopupWindow menuprincipal=null;
    private ArrayAdapter<String> fuentealumnos;
    private int posicionvista[] = new int[2];

private void muestraMenuAgenda() {
	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout = inflater.inflate(R.layout.menuagenda, vista, false);

        // Subventana
	calendario = (CalendarView) layout.findViewById(R.id.calendario);
	calendario.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
		public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth)
		      {
		      leeCitas(dayOfMonth, month, year);
		      // CalendarView months are zero-based. The text shows month+1, while leeCitas gets
		      // the raw value.
		      agendafecha.setText(String.format("%d/%d/%d", dayOfMonth, month+1, year));
		      }
		} );
        agendaalcance = (RadioGroup) layout.findViewById(R.id.agendaalcance);
        agendadia = (RadioButton) layout.findViewById(R.id.agendadia);
        agendaproximas = (RadioButton) layout.findViewById(R.id.agendaproximas);
        agendatodas = (RadioButton) layout.findViewById(R.id.agendatodas);
	agendaalcance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
				{
				Calendar calendar = Calendar.getInstance();
				// Rereads the calendar's selected day, so changing the scope refilters that same
				// day.
				calendar.setTime (new Date(calendario.getDate()));
      			leeCitas(calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.MONTH),calendar.get(Calendar.YEAR));
				}
			} );

        agendacitas = (ListView) layout.findViewById(R.id.agendacitas);
        // citas is static and reused on every opening, so it is emptied before the new adapter
        // wraps it.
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
			// The student adapter was just rebuilt, so selection goes back to the first entry.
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

	float d = getResources().getDisplayMetrics().density;
	int altocalendario=340, anchocalendario=340;
	int anchoestado=50, anchogrupo=290;
	int anchofecha=100, anchohora=94;
	int altorot=36;
	int anchotxt=120, altotxt=36;
	int altosel=36;
	int anchoboton=120, altoboton=40;
	int anchocitas=400;
	// Design sizes: the calendar, a 16 gap and the list across; the calendar, selector, text and
	// button rows down, plus 24 of margins.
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
	// Totals are rebuilt from the truncated scaled parts so the popup matches its children. With
	// f=0.5 the width is 170+200+8=378.
	anchomenu = anchocalendario+anchocitas;
	anchomenu = anchomenu+(int)(16*f);
	altomenu = altocalendario+altosel+altotxt+altoboton;
	altomenu = altomenu+(int)(24*f);
	ajustaVista(calendario,anchocalendario,altocalendario,f,f);
	ajustaVista(agendadia,anchocitas/3,altoboton,f,f);
	ajustaVista(agendaproximas,anchocitas/3,altoboton,f,f);
	ajustaVista(agendatodas,anchocitas/3,altoboton,f,f);
	// The list is shorter than the calendar by altoboton, the height given to the scope buttons.
	ajustaVista(agendacitas,anchocitas,altocalendario-altoboton,f,f);
	ajustaVista(agendaalumnoestadosel,anchoestado,altosel,f,f);
	ajustaVista(agendaalumnogruposel,anchogrupo,altosel,f,f);
	// The student selector fills the rest of the row after the checkbox and the group selector.
	ajustaVista(agendaalumnosel,anchocalendario+anchocitas-anchoestado-anchogrupo,altosel,f,f);
	ajustaVista(ragendafecha,anchofecha,altorot,f,f);
	ajustaVista(agendafecha,anchotxt,altotxt,f,f);
	ajustaVista(ragendahora,anchohora,altorot,f,f);
	ajustaVista(agendahora,anchotxt,altotxt,f,f);
	// The subject field takes what is left of the row after the labels, the two text fields and a
	// 4 dp gap. Only this gap uses density instead of f.
	ajustaVista(agendaasunto,anchocalendario+anchocitas-anchofecha-anchohora-2*anchotxt-(int)(4*d),altotxt,f,f);
	ajustaVista(agendalimpia,anchoboton,altoboton,f,f);
	ajustaVista(agendamas,anchoboton,altoboton,f,f);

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
	// Focusable so the text fields accept input. ADJUST_NOTHING keeps the keyboard from resizing
	// or moving the popup.
	menuagenda.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Centred across the screen, with its top at posicionvista[1].
        menuagenda.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2,
            posicionvista[1]);
	}

private void agendaActualizaSelectorAlumnos() {
        leeAlumnos(agendaalumnoestadosel, agendaalumnogruposel);
        agendaalumnosel.setAdapter(fuentealumnos);
        }

private void AgendaActualizaSelectorGrupo() {
	/* Establece los spinners de la subventana segun la tabla actual */
	/* Spinner grupo: */
	Cursor cursor = db.rawQuery("SELECT grupo,nombre FROM Grupos ORDER BY nombre", null);
	int n = cursor.getCount();
	codalumnogruposel = new int[n+1];
	nbalumnogruposel = new String[n+1];
	// Slot 0 is an extra first entry with code -1. Real groups start at slot 1, so both arrays
	// have n+1 slots.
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

private void leeCitas(int dd, int mm, int aa) {
  citas.clear();
	String cmd;
	if (agendatodas.isChecked())
		cmd=String.format(Locale.US, "SELECT codigo,alumno,fecha,asunto FROM Clases ORDER BY fecha");
	else {
		Calendar c = Calendar.getInstance();
		// Clearing drops the current seconds and milliseconds, so desde is exactly local midnight
		// of the chosen day. mm is zero-based, as Calendar expects.
		c.clear();
		c.set(aa,mm,dd,0,0);
		long desde=c.getTimeInMillis();
		if (agendadia.isChecked()) {
			// 86400000 ms is 24 hours. Both bounds are inclusive, so a class at exactly the next
			// midnight is also listed for this day.
			long hasta=desde+86400000;
			cmd=String.format(Locale.US, "SELECT codigo,alumno,fecha,asunto FROM Clases WHERE fecha>=%d AND fecha<=%d ORDER BY fecha",desde,hasta);
			}
		else cmd=String.format(Locale.US, "SELECT codigo,alumno,fecha,asunto FROM Clases WHERE fecha>=%d ORDER BY fecha",desde);
		}
	Cursor cursor = db.rawQuery(cmd, null);
	int n = cursor.getCount();
	cursor.moveToFirst();
	java.util.Date fecha;
	String cadenafecha="";
	for (int i = 0; i < n; i++)
		{
		codcitas[i]=cursor.getInt(0);
		fecha=new Date(cursor.getLong(2));
		if (fecha!=null) cadenafecha=DateUtils.formatDateTime(this,fecha.getTime(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_NUMERIC_DATE|DateUtils.FORMAT_SHOW_YEAR);
		// Runs one name query for each listed class.
		citas.add(String.format(Locale.US, "%s %s %s", cadenafecha, nombreAlumno(cursor.getInt(1)), cursor.getString(3)));
		cursor.moveToNext();
		}
	cursor.close();
	fuentecitas.notifyDataSetChanged();
	}

/**
 * Returns the name only when exactly one row matches; otherwise it returns the numeric code as
 * text.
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

public void botAgendaLimpia(View v) {
	agendafecha.setText("");
	agendahora.setText("");
	agendaasunto.setText("");
	}

public void botAgendaMas(View v) {
	// Position -1 means no student is selected.
	if (nbalumnos.size()==0 || agendaalumnosel.getSelectedItemPosition()==-1)
		muestraMensaje(0, Idioma.msg[Idioma.lengua][51], Idioma.msg[Idioma.lengua][59]);
	else {
		if (agendafecha.getText().toString().trim().length() == 0)
			muestraMensaje(0, Idioma.msg[Idioma.lengua][51], Idioma.msg[Idioma.lengua][56]);
		else if (agendahora.getText().toString().trim().length() == 0)
			muestraMensaje(0, Idioma.msg[Idioma.lengua][51], Idioma.msg[Idioma.lengua][57]);
		else {
			// A space or slash in the hour is taken as the separator, so "18 30" becomes "18:30".
			String sf=agendahora.getText().toString().trim().replace(' ',':').replace('/',':');
			String s=agendafecha.getText().toString().trim()+" "+sf;
			java.util.Date date;
			try {
				// Parses in the default time zone, the same one leeCitas uses for its day bounds,
				// so stored milliseconds and filters agree. The date field is filled as d/M/yyyy
				// without leading zeros, and this pattern still parses that.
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

private void ejecutaAltaCita(long fecha) {
	int i = altaCita(fecha);
	if (i!=-1)
		{
		// The code is stored at the index the new entry is about to take, so codcitas and citas
		// stay aligned. The entry always goes at the end, whatever its date or the current scope.
		codcitas[citas.size()]=i;
		String sf=agendahora.getText().toString().trim().replace(' ',':').replace('/',':');
		// Shows the date and hour as typed, not in the DateUtils form that leeCitas uses, until
		// the list is read again.
		citas.add(String.format(Locale.US, "%s %s %s %s", agendafecha.getText().toString().trim(), sf, agendaalumnosel.getSelectedItem().toString().trim(), agendaasunto.getText().toString().trim()));
		fuentecitas.notifyDataSetChanged();
		}
	}

private int altaCita(long fecha) {
	int i=-1;
	int k=agendaalumnosel.getSelectedItemPosition();
	ContentValues nuevoRegistro = new ContentValues();
	nuevoRegistro.put("alumno",codalumnos[k]);
	nuevoRegistro.put("fecha",fecha);
	nuevoRegistro.put("asunto",agendaasunto.getText().toString().trim());
	// Every new class gets a duration of 60.
	nuevoRegistro.put("duracion",60);
	try {
		// The returned row ID becomes the entry's code in codcitas. A value of -1 means no row was
		// inserted.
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
 * Removes entry k from the list, deletes its row using codcitas[k], then shifts the later codes
 * down one place so codcitas keeps matching citas by position. The delete must come before the
 * shift, because the shift overwrites codcitas[k].
 */
private void conformeEliminarClase(int k) {
	// With an empty list there is nothing to delete, so the position is ignored.
	if (citas.size()!=0)
		{
		citas.remove(k);
		fuentecitas.notifyDataSetChanged();
		db.execSQL(String.format(Locale.US, "DELETE FROM Clases WHERE codigo=%d",codcitas[k]));
		for(int i=k;i<citas.size();i++)
			codcitas[i]=codcitas[i+1];
		}
	}

public void botProfesores(View v) {
	menuprincipal.dismiss();
	Intent launchBrowser = new Intent("android.intent.action.VIEW",Uri.parse("http://www.tablero.example/misclases/profesores.html"));
	startActivity(launchBrowser);
	}

public void botHerraInicial(View v) {
	String s = "150:"+AjBdT();
	// Without a live connection, the completed message is handled locally; otherwise the raw
	// message is sent over TCP.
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
	// Seven buttons per row, two rows, plus 12 of margin. With f=1.5, lado becomes 96 and the
	// width 7*96+18=690.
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

public void botSelQuitaTodas(View v) {
	String s = "151:"+AjBdT();
	// Same split as the initial-position button: handled locally when there is no connection,
	// otherwise sent over TCP.
	if (conexion==null || conectado == false)
		{
		String sc = completaMensaje(s);
		mensaje151(sc.length(),completaMensaje(s));
		}
	else enviaTCP(s);
	}

public void botSelQuita(View v) {
	retiraSelHerra();
	herramienta=2; herramientapieza=0;
	herrapieza.setImageResource(R.drawable.borrapieza);
	herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
	menupiezas.dismiss();
	}
    } // Fin de la clase MisClases

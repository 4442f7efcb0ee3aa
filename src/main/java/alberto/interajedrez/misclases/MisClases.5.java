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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MisClases extends Activity 
{
	private static SQLiteDatabase db;
	private static ViewGroup vista;
	
	private static int anchopantalla; 
	private int[] posicionvista=new int [2];
  
  private int ANCHO_FOTO=120;
  private int ALTO_FOTO=180;
	
	private static PopupWindow menuprincipal=null,menualumnos=null;  //Elementos emergentes
	private static String[] nbgrupos,nbalumnogrupo,nbalumnogruposel;
	private static int[] codgrupos,codalumnogrupo,codalumnogruposel;
	private static final String[] lista_paises=new String[2],lista_paises0={"English","Spanish"},lista_paises1={"Inglés","Español"};

	private EditText alumnonb,alumnoemail,alumnoskype,alumnofechanota,alumnonuevanota,alumnousuario,alumnoclave;
	private Spinner alumnogruposel,alumnogrupo,alumnoidioma;
	private SpinnerExtendido alumnosel;
	private static ListView listagrupos=null;
	private ListView alumnonotas;
	private static ArrayAdapter<String> adaptadorlistagrupos;
	private ImageView alumnofoto;
	private CheckBox alumnoestadosel,alumnonestado;
	private TextView ralumnonestado,ralumnoidioma,ralumnonb,ralumnoemail,ralumnoskype,ralumnogrupo,ralumnocredenciales,ralumnofechanota;
	 private EditText nombregrupo;

	private Button alumnomenos,alumnoedita,alumnomas,alumnoaltanota,alumnolimpia;
	private Button alumnoaltaserv,alumnobajaserv;

	private ArrayAdapter<String> fuentealumnos;
  private static List<String> nbalumnos=new ArrayList<String>();
  /**
   * Parallel to nbalumnos: entry i is the code of the student at position i; only the first
   * nalumnos entries belong to the current list.
   */
  private static int[] codalumnos=new int [1024];	                    
  private int nalumnos;
  private static List<String> notasalumnos=new ArrayList<String>();
  private ArrayAdapter<String> fuentenotas;
  private String adminnombre,adminclave;                     

  // Borra el grupo y pasa sus alumnos al grupo 1
  private void eliminaGrupoBDD(String nombre) 
  {
  	// Students are moved using the code at the checked row, while the group row is deleted by
  	// name, so the name passed must be the checked row's name. Nothing happens when no row is
  	// checked.
  	int k=listagrupos.getCheckedItemPosition();
  	if (k!=-1)
  	{
  		db.execSQL("DELETE FROM Grupos WHERE nombre=?",new Object[]{nombre});
  		// Locale.US keeps the number in ASCII digits whatever the device language is.
  		db.execSQL(String.format(Locale.US,"UPDATE Alumnos SET grupo=1 WHERE grupo=%d",codgrupos[k]));
  	}
  }

  public void botEditaGrupo(View view) 
  {
  	int k=listagrupos.getCheckedItemPosition();
  	if (k!=-1)
  	{
  		// The array entry is changed in place, so notifying the existing adapter is enough to
  		// refresh the list.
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

  public void botNuevoGrupo(View view) 
  {
  	// Blank or whitespace-only names are ignored.
  	if (nombregrupo.getText().toString().trim().length()!=0)
  	{
  		// Grows both arrays by one while keeping order: with 3 groups the new name and code land
  		// at index 3.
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
  		// The name is stored before altaGrupoBDD runs, and the field is cleared only afterwards,
  		// because altaGrupoBDD reads the same text field.
  		nbgrupos[n]=nombregrupo.getText().toString().trim();
  		codgrupos[n]=altaGrupoBDD();
  		// The previous adapter still wraps the old array, so a new adapter is built over the
  		// enlarged one.
  		adaptadorlistagrupos=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice,nbgrupos);
  		listagrupos.setAdapter(adaptadorlistagrupos);
  		nombregrupo.setText("");
  	}
  }

  // Inserta el grupo y devuelve el código asignado
  private int altaGrupoBDD() 
  {
  	db.execSQL("INSERT INTO Grupos (nombre) VALUES (?)",new Object[]{nombregrupo.getText().toString().trim()});
  	// last_insert_rowid() gives the rowid of the insert just made on this connection. Selecting it
  	// FROM Grupos repeats that value once per row, so only the first row is read.
  	Cursor cursor=db.rawQuery("SELECT last_insert_rowid() FROM Grupos",null);
  	cursor.moveToFirst();
  	int n=cursor.getInt(0);
  	cursor.close();
  	return n;
  }

	public void botAlumnos(View view) 
	{
  	// The main menu is dismissed before the student menu is shown.
  	menuprincipal.dismiss();  
  	muestraMenuAlumnos();
	}
	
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
   	// The shared notes list is emptied and rebound each time the menu opens.
   	notasalumnos.clear(); 
  	fuentenotas=new ArrayAdapter<String>(this,R.layout.listanotas,notasalumnos);
  	alumnonotas.setAdapter(fuentenotas);
    alumnoaltanota=(Button)layout.findViewById(R.id.alumnoaltanota); 
    alumnolimpia=(Button)layout.findViewById(R.id.alumnolimpia); 
    alumnomenos=(Button)layout.findViewById(R.id.alumnomenos);
    alumnomas=(Button)layout.findViewById(R.id.alumnomas);
    alumnoedita=(Button)layout.findViewById(R.id.alumnoedita);
    
    // leeAlumnos indexes codalumnogruposel with the group spinner position, so the group selectors
    // must be filled before the student selector.
    actualizaSelectorGrupo();
    actualizaSelectorAlumnos();
    actualizaSelectorIdioma();
    
    alumnoestadosel.setOnClickListener(new View.OnClickListener()
    {
      @Override
			public void onClick(View view) 
      {
    	  int i;
    	  // Any filter change clears the form, rereads the students and selects the first one.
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
    
    // Selection is set before the listener is attached.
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
    	  // Returning true consumes the long press, so no normal click follows the deletion of the
    	  // note.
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
  	
    // Sizes in unscaled units. The long text field spans short+label+short = 480, so the menu is
    // 120+160+480+16 = 776 wide and (34+2)*7+140+2+66+2+40+24 = 526 high.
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
    
    // Recomputed from the truncated scaled sizes so the popup matches the sum of its children. At
    // factor 1.5 the width is 180+240+720+24 = 1164.
    anchofija=anchofoto+anchorot+anchotxtlargo+(int)(16*factor);  
    altofija=(altotxt+margen)*7+(int)(ALTO_NOTAS*factor)+margen+altonuevanota+margen+altoboton+(int)(24*factor);
    anchomenu=anchofija;
    altomenu=altofija;
    
    ajustaVista(alumnoestadosel,anchoselcorto,altotxt,factor,factor);
    ajustaVista(alumnogruposel,anchoselargo,altotxt,factor,factor);
    // The student spinner takes what is left of the row after the other two selectors: 760-50-280
    // = 430 at factor 1.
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
    // The note field fills the row after the date and OK button: 760-190-60 = 510 at factor 1.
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
    // The soft keyboard neither resizes nor pans the popup.
    menualumnos.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    // Centred horizontally; the top is taken from posicionvista[1].
    menualumnos.showAtLocation(vista,Gravity.NO_GRAVITY,(anchopantalla-anchomenu)/2,posicionvista[1]);
  }
  
  public void botAlumnoAltaServ(View view) 
  {
  	String nombre,email,usuario,clave;
  	
  	// Checks run in order: admin credentials, then name, user and password; email may be empty.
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
	  	  // Only the positive button removes the user from the server; both buttons close the
	  	  // dialog.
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

	private void actualizaSelectorAlumnos() 
	{
  	alumnofechanota.setText("");
  	alumnonuevanota.setText("");

  	leeAlumnos(alumnoestadosel,alumnogruposel);
  	  	
  	alumnosel.setAdapter(fuentealumnos);
	}

	/**
	 * Builds the student query from the two filters. A checked box keeps only rows with estado=0.
	 * A group spinner position selects that group unless its code is -1, the "all" entry. With
	 * both set and group code 5, where becomes "WHERE estado=0 AND grupo=5"; with neither, every
	 * student is read.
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
  	if (k!=AdapterView.INVALID_POSITION&&codalumnogruposel[k]!=-1)
   	if (where.length()==0)
			where=String.format(Locale.US,"WHERE grupo=%d",codalumnogruposel[k]);
  	else
   	  where+=String.format(Locale.US," AND grupo=%d",codalumnogruposel[k]);
  	cursor=db.rawQuery(String.format(Locale.US,"SELECT alumno,nombre FROM Alumnos %s ORDER BY nombre",where),null);
    nalumnos=cursor.getCount();
    cursor.moveToFirst();
    // Fills codalumnos and nbalumnos in step, so index i of the student spinner maps to
    // codalumnos[i]. With no rows the loop does not run and both stay empty.
    for (int i=0;i<nalumnos;i++)
    {
      codalumnos[i]=cursor.getInt(0);
      nbalumnos.add(cursor.getString(1));
      cursor.moveToNext();
    }
    cursor.close();
  	fuentealumnos=new ArrayAdapter<String>(this,R.layout.listaalumnos,nbalumnos); 
	}

	private void actualizaSelectorIdioma() 
	{
    // Only values 0 and 1 refill lista_paises; any other value leaves its previous contents.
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

	private void actualizaSelectorGrupo() 
	{
  	Cursor cursor;
  	
  	// Fills two group lists. codalumnogrupo/nbalumnogrupo hold only real groups for the student's
  	// own group. The "sel" arrays add index 0 with code -1 for all groups, so sel[j] equals entry
  	// j-1 (3 groups give 4 entries).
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

}

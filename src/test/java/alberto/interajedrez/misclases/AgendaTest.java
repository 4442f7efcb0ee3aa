/*
 * Drives the agenda screen of MisClases under Robolectric. Each test builds the activity, writes
 * students and classes straight into the DBAlumnos database, and opens the agenda from the main
 * menu. It then works the popup's views through Pantalla.popup and checks either the listed
 * appointments or the Clases table. idle() follows each press or selection so that its effects are
 * in place before anything is asserted.
 */
package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.consulta;
import static alberto.interajedrez.misclases.Pantalla.idle;
import static alberto.interajedrez.misclases.Pantalla.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import java.text.SimpleDateFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The agenda: the calendar day, the scopes, the student selector, adding and deleting classes. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
	/**
	 * Parses the test's dates; clase() stores the getTime() milliseconds in fecha, and the add
	 * test compares the stored fecha with the same parse.
	 */
	private final SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	private ActivityController<MisClases> control;
	private MisClases app;
	private SQLiteDatabase db;
	private long ana, beto;

	/** Ana (active, "Sin clasificar") and Beto (not active, "Antiguos alumnos"), then the agenda opened. */
	@Before
	public void abreAgenda() {
		control = Robolectric.buildActivity(MisClases.class).setup();
		app = control.get();
		// Opens the database under the name DBAlumnos, version 1; the rows inserted through it are
		// the ones the agenda then lists.
		db = new MisClasesBDD(app, "DBAlumnos", null, 1).getWritableDatabase();
		// Ana gets estado 0 and grupo 1, Beto estado 1 and grupo 2; the selector tests rely on
		// these values.
		ana = alumno("Ana", 0, 1);
		beto = alumno("Beto", 1, 2);
		app.findViewById(R.id.menu).performClick();
		pulsa(R.id.mpagenda);
	}

	@After
	public void cierra() {
		db.close();
		control.pause().stop().destroy();
	}

	private long alumno(String nombre, int estado, int grupo) {
		db.execSQL("INSERT INTO Alumnos (lengua,estado,nombre,email,skype,usuario,clave,foto,grupo) VALUES (0,?,?,'','','','','',?)",
				new Object[] {estado, nombre, grupo});
		// Reads the new id back by name, so each test name must be unique in Alumnos.
		return Long.parseLong(consulta(db, "SELECT alumno FROM Alumnos WHERE nombre=?", nombre));
	}

	private void clase(long alumno, String fecha, String asunto) throws Exception {
		db.execSQL("INSERT INTO Clases (alumno,fecha,asunto,duracion) VALUES (?,?,?,60)",
				new Object[] {alumno, formato.parse(fecha).getTime(), asunto});
	}

	private void pulsa(int id) {
		// Clicks a view found in the open popup, then calls idle() so the caller sees the result.
		popup(app, id).performClick();
		idle();
	}

	private void escribe(int id, String texto) {
		((EditText) popup(app, id)).setText(texto);
	}

	/**
	 * Returns each row's toString, for example "5/3/2030 18:30 Beto finales".
	 */
	private String[] citas() {
		ListView l = popup(app, R.id.agendacitas);
		String[] s = new String[l.getCount()];
		for (int i = 0; i < s.length; i++) s[i] = l.getItemAtPosition(i).toString();
		return s;
	}

	private String[] alumnos() {
		Spinner s = popup(app, R.id.agendaalumnosel);
		String[] n = new String[s.getCount()];
		for (int i = 0; i < n.length; i++) n[i] = s.getItemAtPosition(i).toString();
		return n;
	}

	private void selecciona(int id, int posicion) {
		((Spinner) popup(app, id)).setSelection(posicion);
		idle();
	}

	@Test
	public void unDiaDelCalendarioYLosTresAlcances() throws Exception {
		// Two classes fall on consecutive days of 2030 and one in 2020. The day scope on 5/3/2030
		// shows one row, upcoming shows the two 2030 rows, and all shows three with the 2020 row
		// first.
		clase(ana, "05/03/2030 10:00", "aperturas");
		clase(beto, "06/03/2030 09:00", "finales");
		clase(ana, "01/01/2020 10:00", "antigua");
		((CalendarView) popup(app, R.id.calendario)).setDate(formato.parse("05/03/2030 12:00").getTime());
		idle();
		// The date field has no leading zeros: "5/3/2030".
		assertEquals("5/3/2030", ((EditText) popup(app, R.id.agendafecha)).getText().toString());
		assertEquals(1, citas().length);
		assertTrue(citas()[0].endsWith(" Ana aperturas"));
		pulsa(R.id.agendaproximas);
		assertEquals(2, citas().length);
		assertTrue(citas()[1].endsWith(" Beto finales"));
		pulsa(R.id.agendatodas);
		assertEquals(3, citas().length);
		assertTrue(citas()[0].endsWith(" antigua"));
		pulsa(R.id.agendadia);
		assertEquals(1, citas().length);
	}

	@Test
	public void masDeMilClasesSeListanTodas() throws Exception {
		// One transaction commits all 1025 rows at once; more than a thousand rows must all appear
		// under the all scope.
		db.beginTransaction();
		for (int i = 0; i < 1025; i++) clase(ana, "05/03/2030 10:00", "clase" + i);
		db.setTransactionSuccessful();
		db.endTransaction();
		pulsa(R.id.agendatodas);
		assertEquals(1025, citas().length);
	}

	@Test
	public void elSelectorDeAlumnosSigueSusFiltros() {
		assertEquals("Ana,Beto", String.join(",", alumnos()));
		// The first press keeps only Ana, who has estado 0. The second press lifts that filter
		// again, since Beto, who is not active, is listed afterwards.
		pulsa(R.id.agendaalumnoestadosel);
		assertEquals("Ana", String.join(",", alumnos()));
		pulsa(R.id.agendaalumnoestadosel);
		// "all" first, then the groups by name: "Antiguos alumnos", "Sin clasificar".
		selecciona(R.id.agendaalumnogruposel, 1);
		assertEquals("Beto", String.join(",", alumnos()));
	}

	@Test
	public void unaClaseSeAnadeYSeBorraConUnaPulsacionLarga() throws Exception {
		// Position 1 is Beto, because the list reads Ana, Beto. The hour "18 30", written with a
		// space, is stored as 18:30.
		selecciona(R.id.agendaalumnosel, 1);
		escribe(R.id.agendafecha, "5/3/2030");
		escribe(R.id.agendahora, "18 30");
		escribe(R.id.agendaasunto, "finales");
		int antes = citas().length;
		pulsa(R.id.agendamas);
		assertEquals(String.valueOf(formato.parse("05/03/2030 18:30").getTime()),
				consulta(db, "SELECT fecha FROM Clases WHERE alumno=? AND asunto='finales'", String.valueOf(beto)));
		assertEquals("5/3/2030 18:30 Beto finales", citas()[antes]);

		ListView l = popup(app, R.id.agendacitas);
		// Calls the long-click listener directly on the new row, then confirms with the dialog's
		// positive button.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(antes), antes, antes);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(antes, citas().length);
		assertEquals("0", consulta(db, "SELECT COUNT(*) FROM Clases"));
	}

	private String aviso() {
		// Presses add and returns the message of the dialog it opens, after checking that the
		// dialog is new and showing.
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		pulsa(R.id.agendamas);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != antes && d.isShowing());
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void faltanAlumnoFechaUHoraOLaFechaEsMala() {
		escribe(R.id.agendahora, "10:00");
		escribe(R.id.agendaasunto, "x");
		// With hour and subject filled in, a malformed date gives message 58 and an empty date
		// gives 56. A blank hour gives 57. Filtering to active students in group 1 leaves the
		// selector empty, which gives 59. Nothing is stored.
		escribe(R.id.agendafecha, "5-3-2030");
		assertEquals(Idioma.msg[Idioma.lengua][58], aviso());
		escribe(R.id.agendafecha, "");
		assertEquals(Idioma.msg[Idioma.lengua][56], aviso());
		escribe(R.id.agendafecha, "5/3/2030");
		escribe(R.id.agendahora, " ");
		assertEquals(Idioma.msg[Idioma.lengua][57], aviso());
		escribe(R.id.agendahora, "10:00");
		pulsa(R.id.agendaalumnoestadosel);
		selecciona(R.id.agendaalumnogruposel, 1);
		assertEquals(0, alumnos().length);
		assertEquals(Idioma.msg[Idioma.lengua][59], aviso());
		assertEquals("0", consulta(db, "SELECT COUNT(*) FROM Clases"));
	}
}

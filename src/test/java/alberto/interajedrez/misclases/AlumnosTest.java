/*
 * Robolectric tests drive the student menu of MisClases through its popup widgets and check each
 * result both on screen and in the SQLite database "DBAlumnos". Every test starts from a fresh
 * activity with the student menu already open (abreMenuAlumnos). The helpers wrap popup lookups,
 * text entry, clicks and spinner selections. Clicks and selections idle the main looper afterwards
 * so that work posted by the app runs before anything is asserted. The tests cover adding,
 * editing, clearing and deleting students, the active and group filters, dated notes, warning
 * dialogs and picking a photo.
 */
package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.confirma;
import static alberto.interajedrez.misclases.Pantalla.consulta;
import static alberto.interajedrez.misclases.Pantalla.idle;
import static alberto.interajedrez.misclases.Pantalla.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The student menu: students, their notes and their photo. */
@RunWith(RobolectricTestRunner.class)
public class AlumnosTest {
	/**
	 * Kept so that cierra can take the activity through pause, stop and destroy.
	 */
	private ActivityController<MisClases> control;
	private MisClases app;
	private SQLiteDatabase db;

	@Before
	public void abreMenuAlumnos() {
		control = Robolectric.buildActivity(MisClases.class).setup();
		app = control.get();
		// A second connection to the database name the app uses, at version 1, so tests can read
		// and seed the rows the menu works on; cierra closes it before the activity is destroyed.
		db = new MisClasesBDD(app, "DBAlumnos", null, 1).getWritableDatabase();
		// Opens the main menu and then the student entry; pulsa idles, so the student popup is
		// built before any test looks up its views.
		app.findViewById(R.id.menu).performClick();
		pulsa(R.id.mpalumnos);
	}

	@After
	public void cierra() {
		db.close();
		control.pause().stop().destroy();
	}

	/**
	 * Only sets the text and does not idle, so nothing the app posts runs until the next click or
	 * selection.
	 */
	private void escribe(int id, String texto) {
		((EditText) popup(app, id)).setText(texto);
	}

	/**
	 * The click's posted work, such as list refreshes and dialogs, only runs when the looper is
	 * drained, so reads made right after this see the updated state.
	 */
	private void pulsa(int id) {
		popup(app, id).performClick();
		idle();
	}

	private String texto(int id) {
		return ((TextView) popup(app, id)).getText().toString();
	}

	/**
	 * A Spinner delivers its selection callback through the looper, so without idle the form would
	 * not yet be refilled for the chosen entry.
	 */
	private void selecciona(int id, int posicion) {
		((Spinner) popup(app, id)).setSelection(posicion);
		idle();
	}

	/** The message of the last dialog, which must be a new one. */
	private static String aviso(AlertDialog antes) {
		// A dialog that is not the one passed in and is showing proves that the action opened a
		// new one.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d != antes && d.isShowing());
		return shadowOf(d).getMessage().toString();
	}

	private void alta(String nombre, boolean activo, int grupo) {
		pulsa(R.id.alumnolimpia);
		escribe(R.id.alumnonb, nombre);
		escribe(R.id.alumnoemail, nombre + "@correo.es");
		((CheckBox) popup(app, R.id.alumnoestado)).setChecked(activo);
		selecciona(R.id.alumnogrupo, grupo);
		pulsa(R.id.alumnomas);
	}

	/**
	 * Counts the entries in the selector spinner, that is, the students the current filters let
	 * through.
	 */
	private int nombres() {
		return ((Spinner) popup(app, R.id.alumnosel)).getCount();
	}

	@Test
	public void altaEdicionLimpiezaYBajaConSusClasesYNotas() {
		// With no student, delete still asks, and the confirmation removes nothing.
		pulsa(R.id.alumnomenos);
		AlertDialog vacio = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Idioma.msg[Idioma.lengua][40], shadowOf(vacio).getTitle().toString());
		// Confirming with no student leaves the list at zero entries.
		confirma();
		assertEquals(0, nombres());
		alta("Ana", true, 0);
		alta("Beto", true, 0);
		assertEquals(vacio, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Beto@correo.es", consulta(db, "SELECT email FROM Alumnos WHERE nombre='Beto'"));
		// Ana's key, read as text, is used later as a bound argument in the queries.
		String ana = consulta(db, "SELECT alumno FROM Alumnos WHERE nombre='Ana'");
		// Position 0 holds Ana here, and selecting it loads her data into the form.
		selecciona(R.id.alumnosel, 0);
		assertEquals("Ana@correo.es", texto(R.id.alumnoemail));

		// The form is read back after the edit, so the stored (trimmed) value shows.
		escribe(R.id.alumnonb, "Anabel");
		escribe(R.id.alumnoskype, " anabel.sk ");
		pulsa(R.id.alumnoedita);
		assertEquals("anabel.sk", consulta(db, "SELECT skype FROM Alumnos WHERE alumno=?", ana));
		assertEquals("Anabel", ((Spinner) popup(app, R.id.alumnosel)).getSelectedItem());
		assertEquals("anabel.sk", texto(R.id.alumnoskype));

		// Clearing empties the form without touching the stored student.
		pulsa(R.id.alumnolimpia);
		assertEquals("", texto(R.id.alumnonb));

		// A class and a note are seeded straight into the database so the delete can be checked to
		// remove them along with the student.
		db.execSQL("INSERT INTO Clases (alumno,fecha,asunto,duracion) VALUES (?,0,'x',60)", new Object[] {ana});
		db.execSQL("INSERT INTO Notas (alumno,fecha,nota) VALUES (?,0,'x')", new Object[] {ana});
		// Ana is reselected after the clear so that the delete targets her.
		selecciona(R.id.alumnosel, 0);
		pulsa(R.id.alumnomenos);
		confirma();
		// All three tables must hold nothing for Ana's key after the confirmed delete.
		assertEquals("0", consulta(db, "SELECT COUNT(*) FROM Alumnos WHERE alumno=?", ana));
		assertEquals("0", consulta(db, "SELECT COUNT(*) FROM Clases WHERE alumno=?", ana));
		assertEquals("0", consulta(db, "SELECT COUNT(*) FROM Notas WHERE alumno=?", ana));
		// Beto is left as the only entry and is loaded into the form.
		assertEquals(1, nombres());
		assertEquals("Beto", texto(R.id.alumnonb));

		// A student added after a delete, typed with a keyboard's trailing space, is stored and shown as itself.
		AlertDialog borrado = ShadowAlertDialog.getLatestAlertDialog();
		alta("Carla ", true, 0);
		// The row with the highest key is the newest one, and its name is stored without the
		// trailing space.
		assertEquals("Carla", consulta(db, "SELECT nombre FROM Alumnos ORDER BY alumno DESC LIMIT 1"));
		assertEquals("Carla", ((Spinner) popup(app, R.id.alumnosel)).getSelectedItem());
		assertEquals("Carla", texto(R.id.alumnonb));
		assertEquals(borrado, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * Test of the active-only and group filters on the student selector.
	 */
	@Test
	public void losFiltrosDeActivosYDeGrupo() {
		// Groups are listed by name: "Antiguos alumnos" (code 2), "Sin clasificar" (code 1); the group filter puts "all" first.
		alta("Ana", true, 1);
		alta("Beto", false, 1);
		alta("Carla", true, 0);
		assertEquals(3, nombres());
		// The active toggle hides Beto, so the count drops from 3 to 2 and Ana is loaded first.
		pulsa(R.id.alumnoestadosel);
		assertEquals(2, nombres());
		assertEquals("Ana", texto(R.id.alumnonb));
		assertEquals(1, ((Spinner) popup(app, R.id.alumnogrupo)).getSelectedItemPosition());
		// Filter position 1 is the first group after "all", the group Carla was put in, so she is
		// the only entry left.
		selecciona(R.id.alumnogruposel, 1);
		assertEquals(1, nombres());
		assertEquals("Carla", texto(R.id.alumnonb));
		// Toggling the active filter again brings back inactive students, so filter position 2
		// lists Ana and Beto, with Beto second.
		pulsa(R.id.alumnoestadosel);
		selecciona(R.id.alumnogruposel, 2);
		assertEquals(2, nombres());
		assertEquals("Beto", ((Spinner) popup(app, R.id.alumnosel)).getItemAtPosition(1));
	}

	/**
	 * Each row of the note list as text, in the order the list shows it.
	 */
	private String[] notas() {
		ListView l = popup(app, R.id.alumnonotas);
		String[] s = new String[l.getCount()];
		for (int i = 0; i < s.length; i++) s[i] = l.getItemAtPosition(i).toString();
		return s;
	}

	@Test
	public void notasConFechaEscritaSinFechaYConElBotonDeFechaYSuBorrado() throws Exception {
		alta("Ana", true, 0);
		String ana = consulta(db, "SELECT alumno FROM Alumnos WHERE nombre='Ana'");
		// The date format the rows show and the date field accepts.
		SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		escribe(R.id.alumnofechanota, "02/03/2024 10:30");
		escribe(R.id.alumnonuevanota, "apertura");
		pulsa(R.id.alumnoaltanota);
		escribe(R.id.alumnofechanota, "01/03/2024 09/15");
		escribe(R.id.alumnonuevanota, "finales");
		pulsa(R.id.alumnoaltanota);
		// After a successful add, the new-note field is emptied.
		assertEquals("", texto(R.id.alumnonuevanota));
		assertEquals(String.valueOf(f.parse("01/03/2024 09:15").getTime()), consulta(db, "SELECT fecha FROM Notas WHERE nota='finales'"));
		assertEquals("01/03/2024 09:15 finales", notas()[1]);

		// With an empty date field the add asks for confirmation first, and once confirmed it
		// stores the current time, which must lie between the two clock readings.
		escribe(R.id.alumnofechanota, "");
		escribe(R.id.alumnonuevanota, "hoy");
		long antes = System.currentTimeMillis();
		pulsa(R.id.alumnoaltanota);
		confirma();
		long hoy = Long.parseLong(consulta(db, "SELECT fecha FROM Notas WHERE nota='hoy'"));
		assertTrue(hoy >= antes && hoy <= System.currentTimeMillis());

		// The date button fills the date field with the current time; the strict parse fails on
		// malformed text, and the value must be within 120_000 ms (two minutes) of now.
		pulsa(R.id.ralumnofechanota);
		f.setLenient(false);
		long boton = f.parse(texto(R.id.alumnofechanota)).getTime();
		assertTrue(Math.abs(boton - System.currentTimeMillis()) < 120_000);

		// Reselecting reads them back ordered by date; a long press deletes the first.
		selecciona(R.id.alumnosel, 0);
		assertEquals(3, notas().length);
		assertTrue(notas()[0].endsWith(" finales"));
		ListView l = popup(app, R.id.alumnonotas);
		// Calls the long-press listener directly with position 0 and id 0, just as the list would.
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(0), 0, 0);
		confirma();
		assertEquals(2, notas().length);
		// Only the "finales" note is gone, and the other two remain for Ana.
		assertEquals("0", consulta(db, "SELECT COUNT(*) FROM Notas WHERE nota='finales'"));
		assertEquals("2", consulta(db, "SELECT COUNT(*) FROM Notas WHERE alumno=?", ana));
	}

	@Test
	public void sinAlumnoNoHayFotoYUnaFechaMalaOUnaNotaVaciaSeAvisan() {
		// Without any student, the photo button shows message 80 and starts no activity.
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		pulsa(R.id.alumnofoto);
		assertEquals(Idioma.msg[Idioma.lengua][80], aviso(antes));
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		alta("Ana", true, 0);
		// A date written with dashes is refused with message 58.
		escribe(R.id.alumnofechanota, "31-12-2024 10:00");
		escribe(R.id.alumnonuevanota, "apertura");
		antes = ShadowAlertDialog.getLatestAlertDialog();
		pulsa(R.id.alumnoaltanota);
		assertEquals(Idioma.msg[Idioma.lengua][58], aviso(antes));
		// A note of only a space is refused with message 45, and no note is stored by either
		// attempt.
		escribe(R.id.alumnonuevanota, " ");
		antes = ShadowAlertDialog.getLatestAlertDialog();
		pulsa(R.id.alumnoaltanota);
		assertEquals(Idioma.msg[Idioma.lengua][45], aviso(antes));
		assertEquals("0", consulta(db, "SELECT COUNT(*) FROM Notas"));
		assertEquals(0, notas().length);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void laFotoElegidaSeReduceSeGuardaYSeMuestra() throws Exception {
		alta("Ana", true, 0);
		pulsa(R.id.alumnofoto);
		// The photo button must have started a content picker for a result.
		ShadowActivity.IntentForResult pedida = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pedida.intent.getAction());
		File origen = new File(app.getCacheDir(), "ana.png");
		// A 1200×1800 PNG in the cache dir stands as the picked image, delivered to the activity
		// as a file Uri.
		try (FileOutputStream out = new FileOutputStream(origen)) {
			Bitmap.createBitmap(1200, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		shadowOf(app).receiveResult(pedida.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(origen)));
		idle();
		// The picked image is copied to misclasesdeajedrez/fotos on external storage as ana.png,
		// and that name is stored in the student's row.
		File guardada = new File(Environment.getExternalStorageDirectory(), "misclasesdeajedrez/fotos/ana.png");
		assertTrue(guardada.exists());
		assertEquals("ana.png", consulta(db, "SELECT foto FROM Alumnos WHERE nombre='Ana'"));
		Bitmap mostrada = ((BitmapDrawable) ((ImageView) popup(app, R.id.alumnofoto)).getDrawable()).getBitmap();
		// A shown height under 1800 means the image was reduced, and the equal heights mean the
		// saved file is that reduced image.
		assertTrue(mostrada.getHeight() < 1800);
		assertEquals(mostrada.getHeight(), BitmapFactory.decodeFile(guardada.getPath()).getHeight());
		assertEquals("Ana", texto(R.id.alumnonb));
	}
}

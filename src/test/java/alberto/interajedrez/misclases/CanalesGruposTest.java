/*
 * Robolectric tests drive the channel-profile and group menus of MisClases through their popups,
 * and check the database, the preferences and the main channel list. Each test starts a fresh
 * activity and opens the app's database file directly, read-write. pulsa returns the message of
 * any dialog a click opened, so null means the action went through without complaint. Deleting a
 * profile or a group needs a confirmation, and the default group cannot be deleted.
 */
package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.confirma;
import static alberto.interajedrez.misclases.Pantalla.consulta;
import static alberto.interajedrez.misclases.Pantalla.idle;
import static alberto.interajedrez.misclases.Pantalla.popup;
import static alberto.interajedrez.misclases.Pantalla.ventana;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Channel profiles and groups, driven through their menus. */
@RunWith(RobolectricTestRunner.class)
public class CanalesGruposTest {
	/**
	 * The order of the profile fields, which the values passed to perfil must follow.
	 */
	private static final int[] CAMPOS = { R.id.canaldes, R.id.canalnombre, R.id.canalclave, R.id.canalservidor,
			R.id.canalpuerto, R.id.canalnick, R.id.canalclavenick };
	private ActivityController<MisClases> control;
	private MisClases app;
	private SQLiteDatabase bdd;

	@Before
	public void arranca() {
		control = Robolectric.buildActivity(MisClases.class).setup();
		app = control.get();
		// Opened only after setup, so that the app has already created the database file.
		bdd = SQLiteDatabase.openDatabase(app.getDatabasePath("DBAlumnos").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	@After
	public void cierra() {
		bdd.close();
		control.pause().stop().destroy();
	}

	private void menu(int boton) {
		app.findViewById(R.id.menu).performClick();
		popup(app, boton).performClick();
		idle();
	}

	private String texto(int id) {
		return ((EditText) popup(app, id)).getText().toString();
	}

	private void perfil(String... valores) {
		for (int i = 0; i < CAMPOS.length; i++)
			((EditText) popup(app, CAMPOS[i])).setText(valores[i]);
	}

	/** Clicks a button and gives the message of the dialog it shows, or null when none shows. */
	private String pulsa(int boton) {
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		popup(app, boton).performClick();
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == antes ? null : shadowOf(d).getMessage().toString();
	}

	/** A long press on a row, as the list hands it to its listener. */
	private static void pulsaLargo(ListView lista, int pos) {
		// Passes a null view and uses the position as the id; the listener is called directly, so
		// no row has to be laid out.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, pos, pos);
		idle();
	}

	@Test
	public void losPerfilesSeAnadenEditanBorranYElElegidoQuedaParaConectar() {
		menu(R.id.mpcanales);
		Spinner perfiles = (Spinner) popup(app, R.id.canalsel);
		// Two valid profiles are added, and the null results show that neither add opened a
		// dialog.
		perfil("Club", "Torneo", "c1", "127.0.0.1", "5020", "profe", "p1");
		assertNull(pulsa(R.id.canalmas));
		perfil("Casa", "Casa", "c2", "127.0.0.1", "5021", "profe", "p2");
		assertNull(pulsa(R.id.canalmas));
		// After the adds the selector holds 2 profiles and the form shows the last one added,
		// "Casa".
		assertEquals(2, perfiles.getCount());
		idle();
		assertEquals("Casa", texto(R.id.canaldes));
		((EditText) popup(app, R.id.canalpuerto)).setText("6000");
		assertNull(pulsa(R.id.canaledita));
		popup(app, R.id.canallimpia).performClick();
		assertEquals("", texto(R.id.canalnombre));
		// Position 1 now holds "Club", and the delete below removes it, leaving one profile.
		perfiles.setSelection(1);
		idle();
		assertEquals("Club", texto(R.id.canaldes));
		pulsa(R.id.canalmenos);
		confirma();
		assertEquals(1, perfiles.getCount());
		// Closes the channel popup before the settings menu is opened and closed.
		ventana(app).dismiss();
		// The settings panel relabels only the app's own channel, not the user's first profile.
		menu(R.id.mpconfiguracion);
		ventana(app).dismiss();

		SharedPreferences cfg = app.getSharedPreferences("Configuracion", 0);
		// The count of 2 includes the app's own channel at index 0, so "Casa" is saved as channel
		// 1 with the edited port.
		assertEquals(2, cfg.getInt("numeroCanales", 0));
		assertEquals("Casa", cfg.getString("idenCanal1", null));
		assertEquals(6000, cfg.getInt("puertoCanal1", 0));
		Spinner lista = app.findViewById(R.id.listacanales);
		assertEquals(2, lista.getCount());
		assertEquals("Casa", lista.getItemAtPosition(1));
		// Picking index 1 in the main list and then pausing must leave 1 saved as the current
		// channel.
		lista.setSelection(1);
		idle();
		control.pause();
		assertEquals(1, cfg.getInt("servicioactualCanal", 0));
		control.resume();
	}

	@Test
	public void unPerfilConUnCampoVacioOYaExistenteSeRechaza() {
		menu(R.id.mpcanales);
		Spinner perfiles = (Spinner) popup(app, R.id.canalsel);
		// An empty field is refused with message 37.
		perfil("Club", "Torneo", "c1", "127.0.0.1", "5020", "profe", "");
		assertEquals(Idioma.msg[Idioma.lengua][37], pulsa(R.id.canalmas));
		// a port that is not a number is refused, not a crash
		perfil("Club", "Torneo", "c1", "127.0.0.1", "50x0", "profe", "p1");
		assertEquals(Idioma.msg[Idioma.lengua][37], pulsa(R.id.canalmas));
		perfil("Club", "Torneo", "c1", "127.0.0.1", "5020", "profe", "p1");
		assertNull(pulsa(R.id.canalmas));
		// Adding the same profile a second time, or editing a profile into it, gets message 36,
		// and only one profile stays.
		assertEquals(Idioma.msg[Idioma.lengua][36], pulsa(R.id.canalmas));
		assertEquals(Idioma.msg[Idioma.lengua][36], pulsa(R.id.canaledita));
		assertEquals(1, perfiles.getCount());
	}

	@Test
	public void losGruposSeCreanRenombranYAlBorrarUnoSusAlumnosPasanAlGrupo1() {
		menu(R.id.mpgrupos);
		ListView grupos = (ListView) popup(app, R.id.listagrupos);
		// Two groups exist at the start.
		assertEquals(2, grupos.getCount());
		((EditText) popup(app, R.id.nombregrupo)).setText("Torneo");
		popup(app, R.id.nuevogrupo).performClick();
		assertEquals(3, grupos.getCount());
		// The new group's code is read back by name, to check the rename and the delete against
		// it.
		String cod = consulta(bdd, "SELECT grupo FROM Grupos WHERE nombre=?", "Torneo");
		// A click on row 2 loads that group's name into the name field.
		grupos.performItemClick(null, 2, 2);
		assertEquals("Torneo", texto(R.id.nombregrupo));
		((EditText) popup(app, R.id.nombregrupo)).setText("Infantil");
		popup(app, R.id.editagrupo).performClick();
		assertEquals("Infantil", consulta(bdd, "SELECT nombre FROM Grupos WHERE grupo=?", cod));
		assertEquals("Infantil", grupos.getItemAtPosition(2));
		// A student is put straight into the new group to check what happens to it when the group
		// goes.
		bdd.execSQL("INSERT INTO Alumnos (lengua,estado,nombre,grupo) VALUES (0,1,'Ana',?)", new Object[] { cod });

		// The long press asks for confirmation; once confirmed, the group row is gone and the
		// student has moved to group 1.
		pulsaLargo(grupos, 2);
		confirma();
		assertEquals(2, grupos.getCount());
		assertNull(consulta(bdd, "SELECT nombre FROM Grupos WHERE grupo=?", cod));
		assertEquals("1", consulta(bdd, "SELECT grupo FROM Alumnos WHERE nombre=?", "Ana"));
	}

	@Test
	public void elGrupoPorDefectoNoSeBorra() {
		menu(R.id.mpgrupos);
		ListView grupos = (ListView) popup(app, R.id.listagrupos);
		// Row 1 of the list is group 1, "Sin clasificar".
		assertEquals("Sin clasificar", grupos.getItemAtPosition(1));
		// A long press on it shows message 77 at once, and the group stays in the database.
		pulsaLargo(grupos, 1);
		assertEquals(Idioma.msg[Idioma.lengua][77], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Sin clasificar", consulta(bdd, "SELECT nombre FROM Grupos WHERE grupo=1"));
	}
}

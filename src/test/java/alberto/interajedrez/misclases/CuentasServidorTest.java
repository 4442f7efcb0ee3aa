package alberto.interajedrez.misclases;

import static alberto.interajedrez.misclases.Pantalla.idle;
import static alberto.interajedrez.misclases.Pantalla.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Server accounts of the student menu against the MariaDB that .ci/run starts and loads. */
@RunWith(RobolectricTestRunner.class)
public class CuentasServidorTest {
	private static final String ADMIN = "admprueba", CLAVEADMIN = "clvadm", USUARIO = "alumprueba";
	private MisClases app;

	/**
	 * Opens a fresh connection per call and binds the values to the placeholders in order,
	 * starting at index 1. Statements without a result set return their update count; queries
	 * return the first column of the first row, or null when there is no row. The assertions
	 * compare COUNT(*) with 0L, so that count comes back as a Long.
	 */
	private static Object sql(String orden, Object... valores) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/canalesvisor", "DB_USER", "DB_PASSWORD");
				PreparedStatement st = c.prepareStatement(orden)) {
			for (int i = 0; i < valores.length; i++) st.setObject(i + 1, valores[i]);
			if (!st.execute()) return st.getUpdateCount();
			ResultSet rs = st.getResultSet();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	@Before
	public void preparaAdministrador() throws Exception {
		// Set before the activity is built, so it is already present when MisClases starts.
		System.setProperty("misclases.servidorbdd", "127.0.0.1");
		// Run before inserting so that rows left by a run that stopped before its @After do not
		// sit beside the new administrator row.
		limpia();
		sql("INSERT INTO operadores (alias,clave,nivel) VALUES (?,?,?)", ADMIN, CLAVEADMIN, 1);
		app = Robolectric.buildActivity(MisClases.class).setup().get();
	}

	@After
	public void limpia() throws Exception {
		sql("DELETE FROM operadores WHERE alias=?", ADMIN);
		sql("DELETE FROM usuarios WHERE alias=?", USUARIO);
	}

	private void escribe(int id, String texto) {
		((EditText) popup(app, id)).setText(texto);
	}

	private void administrador(String nombre, String clave) {
		app.findViewById(R.id.menu).performClick();
		popup(app, R.id.mpconfiguracion).performClick();
		escribe(R.id.cfg_adminnombre, nombre);
		escribe(R.id.cfg_adminclave, clave);
		popup(app, R.id.cfg_ok).performClick();
	}

	private void alumno(String nombre, String usuario, String clave) {
		app.findViewById(R.id.menu).performClick();
		popup(app, R.id.mpalumnos).performClick();
		// Runs the main looper so the work posted by the click finishes before the student fields
		// are looked up in the latest popup.
		idle();
		escribe(R.id.alumnonb, nombre);
		escribe(R.id.alumnousuario, usuario);
		escribe(R.id.alumnoclave, clave);
	}

	/** Presses a button of the student menu, confirms when asked, and gives the message of the dialog that answers. */
	private String pulsa(int boton, boolean confirma) throws Exception {
		// The dialog shown before the click is the baseline: a reply is recognised only as a
		// different dialog object. With confirma, the confirmation dialog becomes the new baseline
		// and its positive button is pressed. The loop then polls up to 400 times at 50 ms, about
		// 20 s in all, while the latest dialog is still the baseline or a ProgressDialog. The
		// assertFalse fails the test if no other dialog appears in that time.
		AlertDialog antes = ShadowAlertDialog.getLatestAlertDialog();
		popup(app, boton).performClick();
		idle();
		if (confirma) {
			antes = ShadowAlertDialog.getLatestAlertDialog();
			antes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 400 && (d == antes || d instanceof ProgressDialog); i++) {
			Thread.sleep(50);
			idle();
			d = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertFalse(d == antes || d instanceof ProgressDialog);
		return shadowOf(d).getMessage().toString();
	}

	private static String msg(int n) {
		// Fills the %s of message n in the current language with the test student alias.
		return String.format(Idioma.msg[Idioma.lengua][n], USUARIO);
	}

	@Test
	public void altaAnadeCambiaLaClaveYAvisaDeLaMismaClave() throws Exception {
		// A first registration answers with message 70 and stores the administrator against the
		// alias and key. Changing the key to dos answers 73 and updates the row. Pressing again
		// with the same key answers 71.
		administrador(ADMIN, CLAVEADMIN);
		alumno("Ana", USUARIO, "uno");
		assertEquals(msg(70), pulsa(R.id.alumnoaltaserv, false));
		assertEquals(ADMIN, sql("SELECT administrador FROM usuarios WHERE alias=? && clave=?", USUARIO, "uno"));
		escribe(R.id.alumnoclave, "dos");
		assertEquals(msg(73), pulsa(R.id.alumnoaltaserv, false));
		assertEquals("dos", sql("SELECT clave FROM usuarios WHERE alias=?", USUARIO));
		assertEquals(msg(71), pulsa(R.id.alumnoaltaserv, false));
	}

	@Test
	public void bajaEliminaAlUsuarioYAvisaCuandoNoEsta() throws Exception {
		// The student row is inserted directly, owned by the test administrator. The first removal
		// answers 75 and leaves a count of 0; a second removal of the absent alias answers 74.
		sql("INSERT INTO usuarios (alias,clave,estado,nombre,email,postal,pais,ulconex,administrador,claveop)"
				+ " VALUES (?,'x',1,'Ana','','','','',?,?)", USUARIO, ADMIN, CLAVEADMIN);
		administrador(ADMIN, CLAVEADMIN);
		alumno("Ana", USUARIO, "");
		assertEquals(msg(75), pulsa(R.id.alumnobajaserv, true));
		assertEquals(0L, sql("SELECT COUNT(*) FROM usuarios WHERE alias=?", USUARIO));
		assertEquals(msg(74), pulsa(R.id.alumnobajaserv, true));
	}

	@Test
	public void unAdministradorDesconocidoNoDaDeAlta() throws Exception {
		// A wrong administrator key gets message 66 and no row is written.
		administrador(ADMIN, "otra");
		alumno("Ana", USUARIO, "uno");
		assertEquals(Idioma.msg[Idioma.lengua][66], pulsa(R.id.alumnoaltaserv, false));
		assertEquals(0L, sql("SELECT COUNT(*) FROM usuarios WHERE alias=?", USUARIO));
	}

	@Test
	public void faltanCredencialesNombreUsuarioOClave() throws Exception {
		// The checks run in the order credentials, name, user, key; each case leaves only one
		// field empty, and none of them writes a row.
		administrador("", "");
		alumno("Ana", USUARIO, "uno");
		assertEquals("No se han registrado las credenciales de Administrador", pulsa(R.id.alumnoaltaserv, false));
		administrador(ADMIN, CLAVEADMIN);
		alumno("", USUARIO, "uno");
		assertEquals("El nombre es indispensable", pulsa(R.id.alumnoaltaserv, false));
		escribe(R.id.alumnonb, "Ana");
		escribe(R.id.alumnousuario, "");
		assertEquals("El identificador de usuario (credenciales) es indispensable", pulsa(R.id.alumnoaltaserv, false));
		escribe(R.id.alumnousuario, USUARIO);
		escribe(R.id.alumnoclave, "");
		assertEquals("La clave de usuario (credenciales) es indispensable", pulsa(R.id.alumnoaltaserv, false));
		assertEquals(0L, sql("SELECT COUNT(*) FROM usuarios WHERE alias=?", USUARIO));
	}
}

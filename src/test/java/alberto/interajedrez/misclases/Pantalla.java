package alberto.interajedrez.misclases;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the activity tests share: the main looper, the latest popup and dialog, one-value queries. */
final class Pantalla {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PopupWindow ventana(Activity app) {
		return shadowOf(app.getApplication()).getLatestPopupWindow();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T popup(Activity app, int id) {
		return (T) ventana(app).getContentView().findViewById(id);
	}

	/** Presses the positive button of the latest dialog. */
	static void confirma() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The first column of the first row, or null. */
	static String consulta(SQLiteDatabase db, String sql, Object... valores) {
		String[] args = new String[valores.length];
		for (int i = 0; i < valores.length; i++) args[i] = String.valueOf(valores[i]);
		try (Cursor c = db.rawQuery(sql, args)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}
}

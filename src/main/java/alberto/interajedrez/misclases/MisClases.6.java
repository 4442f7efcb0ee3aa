package alberto.interajedrez.misclases;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Student and note codes are held in static arrays of 1024 slots, indexed in step with the visible
 * name and note lists.
 */
public class MisClases extends Activity {
	private ArrayAdapter<String> fuentealumnos, fuentenotas;
	private SpinnerExtendido alumnosel;
	private EditText alumnonb, alumnoemail, alumnoskype, alumnousuario, alumnoclave;
	private Spinner alumnoidioma, alumnogrupo;
	private CheckBox alumnonestado;
	private EditText alumnonuevanota;
	private EditText alumnofechanota;
	private static PopupWindow menuprincipal = null;
	private static SQLiteDatabase db;
	private static List<String> nbalumnos = new ArrayList<String>();
	private static int[] codalumnos = new int[1024];
	private static List<String> notasalumnos = new ArrayList<String>();
	private static int[] codnotasalumnos = new int[1024];
	private static int[] codalumnogrupo;
	private static int ultimoalumnovisto;
	private int ANCHO_FOTO = 120;
	private int ALTO_FOTO = 180;
	private ImageView alumnofoto;

	private void alumnoSeleccionado(int i) {
		// With no students left, the fields are emptied instead of queried.
		if( nbalumnos.size() == 0 ) {
			limpiaCasillasAlumno();
		}
		else {
			alumnofoto.setImageBitmap(null);
			// The old bitmap is released and collection requested before decoding another photo,
			// to lower the chance of running out of memory.
			System.gc();
			String cmd = String.format(Locale.US, "SELECT lengua,estado,nombre,email,skype,usuario,clave,foto,grupo FROM Alumnos WHERE alumno=%d", codalumnos[i]);
			Cursor cursor = db.rawQuery(cmd,null);
			// Each student code must match exactly one row; otherwise the fields are left as they
			// were.
			if( cursor.getCount() != 1 ) {
				// error inesperado 1
				muestraMensaje(0, Idioma.msg[Idioma.lengua][52], nbalumnos.get(i));
				cursor.close();
			}
			else {
				cursor.moveToFirst();		// lengua,estado,nombre,email,skype,usuario,clave,foto,grupo
				alumnoidioma.setSelection(cursor.getInt(0));	// Seleccionar la lengua
				// The stored estado is inverted against the checkbox: 0 means checked and 1 means
				// unchecked, matching what altaAlumnoBDD and botAlumnoEdita write.
				alumnonestado.setChecked(cursor.getInt(1) == 0); // 0-Checked,1-noChecked
				alumnonb.setText(cursor.getString(2));		// Nombre
				// Comprobar que el nombre que está en la lista coincide con el de la base de datos
				if( ! alumnonb.getText().toString().trim().equals(nbalumnos.get(i)) ) {
					// Error inesperado 2
					muestraMensaje(0, Idioma.msg[Idioma.lengua][53], nbalumnos.get(i) + "/" + alumnonb.getText().toString().trim());
					cursor.close();
				}
				else {
					alumnoemail.setText(cursor.getString(3));	// e-mail
					alumnoskype.setText(cursor.getString(4));	// skype
					alumnousuario.setText(cursor.getString(5));	// usuario
					alumnoclave.setText(cursor.getString(6));	// clave
					String s = cursor.getString(7).trim();	// foto
					// An empty foto field means no photo was ever assigned.
					if( s.length() == 0 ) {
						alumnofoto.setImageResource(R.drawable.capablanca);
					}
					else {
						File dirRaizExterno = Environment.getExternalStorageDirectory();
						File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/fotos");
						if( ! directorioExterno.exists() ) {
							// A folder that has just been created cannot contain the photo, so the
							// default picture is shown.
							Global.creaDirectorio(directorioExterno);
							alumnofoto.setImageResource(R.drawable.capablanca);
						}
						else {
							File f = new File(directorioExterno, s);
							if( ! f.exists() ) {
								alumnofoto.setImageResource(R.drawable.capablanca);
							}
							else {
								try {
									alumnofoto.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
								}
								catch(OutOfMemoryError e) {
									System.gc();
									alumnofoto.setImageResource(R.drawable.capablanca);
								}
							}
						}
					}
					// Averigua de qué grupo es el alumno
					int j = cursor.getInt(8);
					// A grupo of -1 means no group, which is spinner position 0. An unknown group
					// code also falls back to position 0 because n starts at 0.
					if( j != -1 ) {
						int n = 0;
						for( int k = 0; k < codalumnogrupo.length; k++ ) {
							if( codalumnogrupo[k] == j ) {
								n = k;
								break;
							}
						}
						alumnogrupo.setSelection(n);
					}
					else {
						alumnogrupo.setSelection(0);	// Sin grupo
					}
					cursor.close();
					// Leer las notas del alumno
					leeNotasAlumno(i);
				}
			}
		}
	}

	private void leeNotasAlumno(int k) {
		String cadenafecha = "";
		notasalumnos.clear();
		// Notes are ordered by fecha, and codnotasalumnos is filled in the same order, so index i
		// in both lists is the same note.
		Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT codigo,fecha,nota FROM Notas WHERE alumno=%d ORDER BY fecha", codalumnos[k]), null);
		int n = cursor.getCount();
		cursor.moveToFirst();
		for(int i = 0; i < n; i++ ) {
			codnotasalumnos[i] = cursor.getInt(0);
			Date fecha = new Date(cursor.getLong(1));
			if( fecha != null ) {
				cadenafecha = DateUtils.formatDateTime(this, fecha.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
			}
			notasalumnos.add(String.format(Locale.US, "%s %s", cadenafecha, cursor.getString(2)));
			cursor.moveToNext();
		}
		cursor.close();
		fuentenotas.notifyDataSetChanged();	// Refrescar la vista de notas
	}

	public void botAlumnoFecha(View v) {
		Calendar cal = Calendar.getInstance();
		int dd = cal.get(Calendar.DATE);		// Día del mes
		int MM = cal.get(Calendar.MONTH);		// Mes del año 0-11
		int aa = cal.get(Calendar.YEAR);		// Año
		int hh = cal.get(Calendar.HOUR_OF_DAY);	// Hora, formato de 24 horas
		int mm = cal.get(Calendar.MINUTE);		// Minutos
		// Volcar la hora en el campo editable
		alumnofechanota.setText(String.format("%d/%d/%d %d:%d", dd, MM+1, aa, hh, mm ));
	}

	public void botAlumnoLimpia(View v) {
		limpiaCasillasAlumno();
	}

	private void limpiaCasillasAlumno() {
		alumnofoto.setImageBitmap(null);
		System.gc();
		alumnonestado.setChecked(true);
		alumnoidioma.setSelection(0);
		alumnonb.setText("");
		alumnoemail.setText("");
		alumnoskype.setText("");
		alumnousuario.setText("");
		alumnoclave.setText("");
		alumnogrupo.setSelection(0);
		alumnofechanota.setText("");
		alumnonuevanota.setText("");
		notasalumnos.clear();
		fuentenotas.notifyDataSetChanged();	// Refrescar la vista de notas
	}

	public void botAlumnoMenos(View v) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(Idioma.msg[Idioma.lengua][40]+alumnosel.getSelectedItem().toString());
		alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);
		alertDialog.setIcon(R.drawable.elimina);
		alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				conformeEliminarAlumno();
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	private void conformeEliminarAlumno() {
		int k;
		if( nbalumnos.size() != 0 ) {
			k = alumnosel.getSelectedItemPosition();
			nbalumnos.remove(k);
			fuentealumnos.notifyDataSetChanged();
			// Borrar el registro de la base de datos
			db.execSQL(String.format(Locale.US, "DELETE FROM Alumnos WHERE alumno=%d", codalumnos[k]));
			// Borrar las clases del alumno
			db.execSQL(String.format(Locale.US, "DELETE FROM Clases WHERE alumno=%d", codalumnos[k]));
			// Borrar las notas del alumno
			db.execSQL(String.format(Locale.US, "DELETE FROM Notas WHERE alumno=%d", codalumnos[k]));
			// Eliminar su código en la lista
			for(int i = k; i < nbalumnos.size(); i++ ) {
				// codalumnos runs parallel to nbalumnos, so after nbalumnos.remove(k) each later
				// code moves down one slot. For example, deleting k=1 from four students copies
				// slots 2 and 3 into 1 and 2.
				codalumnos[i] = codalumnos[i+1];
			}
			// Seleccionar otro alumno
			if( nbalumnos.size() == 0 ) {
				// Se ha quedado sin alumnos
				limpiaCasillasAlumno();
			}
			else {
				// When the last student was deleted, the previous one is selected instead.
				if( k == nbalumnos.size() ) {
					k -= 1;
				}
				alumnosel.setSelection(k);
			}
		}
	}

	public void botAlumnoMas(View v) {
		int k = nbalumnos.size();
		nbalumnos.add(alumnonb.getText().toString());
		fuentealumnos.notifyDataSetChanged();
		alumnosel.setSelection(k);
		// k is the list size before the add, so the new code goes at the same index as the new
		// name. A failed insert stores -1 there.
		codalumnos[k] = altaAlumnoBDD();
	}

	private int altaAlumnoBDD() {
		// Hacer la altaAlumno en la base de datos
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put("lengua", alumnoidioma.getSelectedItemPosition());
		nuevoRegistro.put("estado", (alumnonestado.isChecked() ? 0 : 1) );
		nuevoRegistro.put("nombre", alumnonb.getText().toString().trim());
		nuevoRegistro.put("email", alumnoemail.getText().toString().trim());
		nuevoRegistro.put("skype", alumnoskype.getText().toString().trim());
		nuevoRegistro.put("usuario", alumnousuario.getText().toString().trim());
		nuevoRegistro.put("clave", alumnoclave.getText().toString().trim());
		nuevoRegistro.put("foto", "");
		// Spinner positions map to group codes through codalumnogrupo, the same table used when
		// reading the group back.
		nuevoRegistro.put("grupo", codalumnogrupo[alumnogrupo.getSelectedItemPosition()]);
		try {
			long res = db.insertOrThrow("Alumnos", null, nuevoRegistro);
			if( res != -1 ) {
				// The new row id becomes the student code, narrowed to int.
				return((int)res);
			}
		}
		catch(Exception e) {
			// Both failure paths return -1, which ejecutaAltaNota checks before adding the note to
			// the list.
			muestraMensaje(0, Idioma.msg[Idioma.lengua][48]+nuevoRegistro.toString(), e.getMessage());
			return(-1);
		}
		// Si llegamos a esta instrucción hay un error fatal
		muestraMensaje(0, Idioma.msg[Idioma.lengua][48], nuevoRegistro.toString());
		return(-1);
	}

	public void botAlumnoEdita(View v) {
		int k,n;
		if( nbalumnos.size() != 0 ) {
			k = alumnosel.getSelectedItemPosition();
			nbalumnos.remove(k);
			// Replacing the name at the same index leaves codalumnos[k] pointing at this student.
			nbalumnos.add(k,alumnonb.getText().toString());	// Se añade el texto editado en pantalla al nombre del alumno
			fuentealumnos.notifyDataSetChanged();
			// Hacer el update del registro en la base de datos
			ContentValues valores = new ContentValues();
			valores.put("lengua", alumnoidioma.getSelectedItemPosition());
			valores.put("estado", (alumnonestado.isChecked() ? 0 : 1) );
			valores.put("nombre", alumnonb.getText().toString().trim());
			valores.put("email", alumnoemail.getText().toString().trim());
			valores.put("skype", alumnoskype.getText().toString().trim());
			valores.put("usuario", alumnousuario.getText().toString().trim());
			valores.put("clave", alumnoclave.getText().toString().trim());
			valores.put("grupo", codalumnogrupo[alumnogrupo.getSelectedItemPosition()]);
			// Averiguar el código de alumno
			String[] valwhere = { Integer.toString(codalumnos[k]) };
			// Exactly one row must change. Any other count is reported, but the list already shows
			// the edited name.
			n = db.update("Alumnos", valores, "alumno=?", valwhere);
			if( n != 1 ) {
				muestraMensaje(0, Idioma.msg[Idioma.lengua][54], valores.toString());
			}
			alumnosel.setSelection(k);	// Sigue el foco en el mismo alumno
		}
	}

	public void botAlumnoAltaNota(View v) {
		if( nbalumnos.size() != 0 ) {
			String sf;
			java.util.Date fecha;
			if( alumnonuevanota.getText().toString().trim().length() == 0 ) {
				// Falta poner la nota
				muestraMensaje(0, Idioma.msg[Idioma.lengua][44], Idioma.msg[Idioma.lengua][45]);	// Nueva nota
			}
			else if( alumnofechanota.getText().toString().trim().length() == 0 ) {
				// No hay fecha, pedir confirmación para utilizar la fecha de hoy
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				alertDialog.setTitle(Idioma.msg[Idioma.lengua][42]);
				alertDialog.setMessage(Idioma.msg[Idioma.lengua][43]);
				alertDialog.setIcon(R.drawable.elimina);
				alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button stamps the current time and saves; the negative
						// button leaves the note unsaved.
						Date fecha = new Date(System.currentTimeMillis());
						alumnofechanota.setText(DateUtils.formatDateTime(MisClases.this, fecha.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));
						// Hay que llamar a "ejecutaAltaNota" porque "botAlumnoAltaNota" se ha interrumpido para pedir confirmación.
						ejecutaAltaNota(fecha.getTime(), alumnofechanota.getText().toString().trim());
						dialog.cancel();
					}
				});
				alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
			else {
				// Transformar la fecha y la hora de formato "día/mes/año" a formato m_secs desde el 1-1-1970
				sf = alumnofechanota.getText().toString().trim();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
					fecha = sdf.parse(sf);
				}
				catch(ParseException e2) {	// Formato alternativo con '/' entre la hora y los minutos
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH/mm");
						fecha = sdf.parse(sf);
						// The second pattern accepts "HH/mm". The last '/' is rewritten to ':' so
						// the visible list always shows "HH:mm", for example "dd/MM/yyyy 10/30"
						// becomes "dd/MM/yyyy 10:30".
						int i = sf.lastIndexOf('/');
						if( i != -1 ) {
							sf = sf.substring(0,i) + ":" + sf.substring(i+1);
						}
					}
					catch(ParseException e3) {
						muestraMensaje(0, alumnofechanota.getText().toString().trim(), Idioma.msg[Idioma.lengua][58]);	// Error de formato en la fecha
						return;
					}
				}
				ejecutaAltaNota(fecha.getTime(), sf);
			}
		}
	}

	private void ejecutaAltaNota(long fecha, String sf) {
		int i = altaNota(fecha);	// Hacer un "insert" de la nota en la base de datos
		if( i != -1 ) {
			// The slot is notasalumnos.size() before the add on the next line, so the code lands
			// at the same index as its visible entry.
			codnotasalumnos[notasalumnos.size()] = i;	// El código de la nota se añade al final
			// Escribir la fecha y la nota en la lista visible
			notasalumnos.add(String.format(Locale.US, "%s %s", sf, alumnonuevanota.getText().toString().trim()));
			fuentenotas.notifyDataSetChanged();
			alumnonuevanota.setText("");	// Limpiar el campo de nueva nota
		}
	}

	private int altaNota(long fecha) {
		int k = alumnosel.getSelectedItemPosition();
		// Hacer la altaNota en la base de datos
		ContentValues nuevoRegistro = new ContentValues();
		nuevoRegistro.put("alumno", codalumnos[k]);
		nuevoRegistro.put("fecha", fecha);
		nuevoRegistro.put("nota", alumnonuevanota.getText().toString().trim());
		try {
			long res = db.insertOrThrow("Notas", null, nuevoRegistro);
			if( res != -1 ) {
				return((int)res);
			}
		}
		catch(Exception e) {
			muestraMensaje(0, Idioma.msg[Idioma.lengua][49]+nuevoRegistro.toString(), e.getMessage());
			return(-1);
		}
		// Si llegamos a esta instrucción hay un error fatal
		muestraMensaje(0, Idioma.msg[Idioma.lengua][49], nuevoRegistro.toString());
		return(-1);
	}

	private void eliminaNota(final int k) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(Idioma.msg[Idioma.lengua][41]);
		alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);
		alertDialog.setIcon(R.drawable.elimina);
		alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				conformeEliminarNota(k);
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}

	private void conformeEliminarNota(int k) {
		if( notasalumnos.size() != 0 ) {
			notasalumnos.remove(k);
			fuentenotas.notifyDataSetChanged();
			// Borrar el registro nota de la base de datos
			db.execSQL(String.format(Locale.US, "DELETE FROM Notas WHERE codigo=%d", codnotasalumnos[k]));
			// Eliminar su código en la lista
			for(int i = k; i < notasalumnos.size(); i++ ) {
				// Same shift as for students: codnotasalumnos stays aligned with notasalumnos, so
				// slot i+1 moves into i for every remaining note.
				codnotasalumnos[i] = codnotasalumnos[i+1];
			}
		}
	}

	public void botAlumnoFoto(View v) {
		if( alumnosel.getSelectedItemPosition() == -1 ) {
			// No hay ningún alumno seleccionado
			muestraMensaje(0, Idioma.msg[Idioma.lengua][55], Idioma.msg[Idioma.lengua][80]);
		}
		else {
			// The selection is kept in a static field because the chosen file arrives later, in a
			// separate result.
			ultimoalumnovisto = alumnosel.getSelectedItemPosition();	// Recordar el alumno para cuando llegue el resultado
			final Intent intent = new Intent("android.intent.action.GET_CONTENT");
			intent.setType("file/*");
			try {
				startActivityForResult(intent,1);	// El código 1 indica Seleccionar Fichero
			}
			catch(Exception e) {
				muestraMensaje(0, Idioma.msg[Idioma.lengua][55], Idioma.msg[Idioma.lengua][78]);	// Error al seleccionar la foto
			}
		}
	}

	private void leeFoto(final File fichero) {
		String sendaynombre = fichero.getAbsolutePath();	// Ruta y nombre del fichero
		// Leer solo las dimensiones del bitmap
		final BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
		// outHeight.
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(sendaynombre, bmpFactoryOptions);
		// Determinar el factor de escala del bitmap
		final float f = factorEscalaVista(ANCHO_FOTO, ALTO_FOTO, 0, 0, 0, 0);
		// Ratios are rounded up so the decoded image never exceeds the target. For example, with f
		// of 1, a 1800-pixel-high photo against ALTO_FOTO 180 gives 10.
		int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)(ALTO_FOTO*f));
		int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)(ANCHO_FOTO*f));
		// inSampleSize is only set when the image is larger than the target; the larger ratio wins
		// so both sides fit.
		if (heightRatio > 1 || widthRatio > 1)	{
			if (heightRatio > widthRatio)	{
				bmpFactoryOptions.inSampleSize = heightRatio;
			}
			else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		// Cargar el bitmap en memoria
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(sendaynombre, bmpFactoryOptions);
		File dirRaizExterno = Environment.getExternalStorageDirectory();
		File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/fotos");
		if( ! directorioExterno.exists() ) {
			Global.creaDirectorio(directorioExterno);
		}
		// Guardar la imagen con compresión
		File fisal = new File(directorioExterno, fichero.getName());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fisal.getAbsolutePath());
		    // PNG is lossless, so the quality value 90 has no effect.
		    bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		try {
		       if (out != null){
		         out.close();
		       }
		     } catch(Throwable ignore) {}
		// Guardar el nombre del fichero en la base de datos
		try {
			int k = ultimoalumnovisto;
			ContentValues valores = new ContentValues();
			// Only the file name is stored; alumnoSeleccionado rebuilds the path from the fotos
			// folder.
			valores.put("foto", fisal.getName());
			// Averiguar el código de alumno
			String[] valwhere = { Integer.toString(codalumnos[k]) };
			int n = db.update("Alumnos", valores, "alumno=?", valwhere);
			if( n != 1 ) {
				muestraMensaje(0, Idioma.msg[Idioma.lengua][55], valores.toString());
			}
			alumnosel.setSelection(k);	// Sigue el foco en el mismo alumno
		} catch (Exception e) {
			muestraMensaje(0, String.format(Idioma.msg[Idioma.lengua][22], fichero.getName()), e.getMessage());	// Error de lectura, indica el nombre del fichero
		}
	}

	public void botAgenda(View v) {
		menuprincipal.dismiss();
		muestraMenuAgenda();
	}

}

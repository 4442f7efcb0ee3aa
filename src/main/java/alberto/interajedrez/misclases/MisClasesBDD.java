/*
 * Defines the local SQLite store through SQLiteOpenHelper: groups, students, classes and notes. A
 * new database gets all four tables plus two starter groups. On a version upgrade every table is
 * dropped and the same schema is built again, so the stored rows do not survive the upgrade.
 */
package alberto.interajedrez.misclases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MisClasesBDD extends SQLiteOpenHelper {

    String sqlCreaGrupos = "CREATE TABLE Grupos (grupo INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "nombre TEXT NOT NULL)";
    String sqlCreaAlumnos = "CREATE TABLE Alumnos (alumno INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "lengua INTEGER NOT NULL, estado INTEGER NOT NULL, nombre TEXT NOT NULL, "+
            "email TEXT, skype TEXT, usuario TEXT, clave TEXT, foto TEXT, grupo INTEGER NOT NULL)";
    String sqlCreaClases = "CREATE TABLE Clases (codigo INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "alumno INTEGER NOT NULL, fecha INTEGER, asunto TEXT NOT NULL, duracion INTEGER)";
    String sqlCreaNotas = "CREATE TABLE Notas (codigo INTEGER PRIMARY KEY AUTOINCREMENT, "+
            "alumno INTEGER NOT NULL, fecha INTEGER, "+
            "nota TEXT NOT NULL)";

    public MisClasesBDD(Context contexto, String nombre,
                      SQLiteDatabase.CursorFactory factory, int version) {
        super(contexto, nombre, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        nueva(db);
    }

    private void nueva(SQLiteDatabase db){
        db.execSQL(sqlCreaGrupos);
        // On the newly created table AUTOINCREMENT hands out 1 and then 2, so these two groups get
        // codes 1 and 2. The students' grupo column is a plain INTEGER with no foreign-key
        // constraint.
        db.execSQL("INSERT INTO Grupos (nombre) VALUES ('Sin clasificar')");
        db.execSQL("INSERT INTO Grupos (nombre) VALUES ('Antiguos alumnos')");
        db.execSQL(sqlCreaAlumnos);
        db.execSQL(sqlCreaClases);
        db.execSQL(sqlCreaNotas);
    }

    /**
     * Every upgrade, whatever the old or new version, drops all four tables and recreates them
     * through nueva, so existing data is lost. IF EXISTS lets the drops succeed even when a table
     * is absent.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
        db.execSQL("DROP TABLE IF EXISTS Grupos");
        db.execSQL("DROP TABLE IF EXISTS Alumnos");
        db.execSQL("DROP TABLE IF EXISTS Clases");
        db.execSQL("DROP TABLE IF EXISTS Notas");
        nueva(db);
    }

}

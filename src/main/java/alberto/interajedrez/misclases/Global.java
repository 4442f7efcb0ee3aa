/*
 * Gathers app-wide constants such as capacity limits, request codes, folder names, server
 * connection settings and line-break characters. It also provides two helpers: one converts the
 * activity's current orientation and display rotation into an ActivityInfo screen-orientation
 * value, and one creates a directory and widens its permissions.
 */
package alberto.interajedrez.misclases;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

import java.io.File;

public class Global {

    public final static String VERSIONCANALES = "109";
    public final static int MAX_CANALES = 64;
    public final static int MAX_GRUPOS = 512;
    public final static int MAX_JUG = 1024; // máximo de jugadas
    public final static int MAX_JUGSEC = 512;
    public final static int MAX_VAR = 16; // máximo de variantes
    public final static String INTERAJEDREZ = "www.chess-lessons.example";
    public final static int LEER_FICHERO_REQ_CODE = 0;
    public final static int LEER_FOTO_REQ_CODE = 1;
    public final static String CARPETAEXTFOTOs = "misclasesdeajedrez/fotos";
    public final static String CARPETAEXTPGNs = "misclasesdeajedrez/partidas";

    public final static String CFG = "Configuracion";

    /**
     * Combines the configuration orientation with the display rotation. Portrait at ROTATION_0 or
     * ROTATION_270 stays PORTRAIT, and any other rotation gives REVERSE_PORTRAIT. Landscape at
     * ROTATION_0 or ROTATION_90 stays LANDSCAPE, while ROTATION_270 gives REVERSE_LANDSCAPE. Any
     * other orientation leaves SCREEN_ORIENTATION_UNSPECIFIED.
     */
    static public int obtenerOrientacion(Activity activ) {
        int dir = activ.getWindowManager().getDefaultDisplay().getRotation();
        int ori = activ.getResources().getConfiguration().orientation;
        int scr = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        switch (ori) {
            case Configuration.ORIENTATION_PORTRAIT:
                scr = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (dir != Surface.ROTATION_0 && dir != Surface.ROTATION_270)
                    scr = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                scr = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if (dir != Surface.ROTATION_0 && dir != Surface.ROTATION_90)
                    scr = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        return scr;
    }
    public final static String AL = new String(new char[]{(char) 10});// \n
    public final static String RC = new String(new char[]{(char) 13});// \r

    public final static String SRV_MYSQL = "www.chess-lessons.example";
    public final static int PTO_MYSQL = 3306;
    public final static String USR_MYSQL = "DB_USER";
    public final static String CL_MYSQL = "DB_PASSWORD";
    public final static String BDD_MYSQL = "canalesvisor";
	public final static char CAL = (char)10;
	public final static char CRC = (char)13;

    /**
     * This is concatenated from the INTERAJEDREZ host with a fixed scheme and path.
     */
    public final static String PAGINA_PROFESORES =
            "http://"+INTERAJEDREZ + "/misclases/profesores.html";

    /**
     * The results of mkdirs and the permission calls are not checked, so an existing directory
     * still gets its permissions set. Passing false as ownerOnly grants execute and read to all
     * users, not only the owner.
     */
    public static void creaDirectorio(File dd) {
        dd.mkdirs();
        dd.setExecutable(true, false);
        dd.setReadable(true, false);
    }
}

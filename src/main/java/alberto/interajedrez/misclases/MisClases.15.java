package alberto.interajedrez.misclases;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class MisClases extends Activity {

    //---------------------------------------------------------
    static private ProgressDialog esperaINterna = null;

    // Asignar tratamiento alumnos -------------------------------------------

    private String adminnombre, adminclave;

    // Clase privada que se encarga de añadir o actualizar a un usuario a la base de datos
    private class ejecutaAltaAlumno extends                         // Tread temporal
            AsyncTask<String, Object, Integer> {
        String usuario, clave, email, nombre;
        String msg = "";                                            // Mensaje devuelto desde la clase

        // Prepara la ejecución
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                esperaINterna = new ProgressDialog(MisClases.this);
                esperaINterna.setTitle(Idioma.msg[Idioma.lengua][61]);
                esperaINterna.setMessage(usuario);
                esperaINterna.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                esperaINterna.setCancelable(false);
                esperaINterna.setIndeterminate(false);
                esperaINterna.setProgress(0);
                esperaINterna.setMax(100);
                esperaINterna.show();
            } catch (Exception e) { }
        }

        // Ejecuta el código en segundo plano de ejecución
        @Override
        protected Integer doInBackground(String... parametros) {
            if (isCancelled()) {
                msg = Idioma.msg[Idioma.lengua][62];                // Accion cancelada por el usuario
                return -1;
            }
            msg = "";
            usuario = parametros[0];
            clave = parametros[1];
            nombre = parametros[2];
            email = parametros[3];
            return tramitaAltaAlumno(usuario, clave, nombre, email);
        }

        // Actualiza la información sobre el proceso de ejecución en curso
        @Override
        protected void onProgressUpdate(Object... progreso) {
            esperaINterna.setMessage(progreso[0].toString());                // Mensaje
            esperaINterna.setProgress(Integer.parseInt(progreso[1].toString()));   // Progreso
        }

        // Cierra y comprueba el resultado de la ejecución
        @Override
        protected void onPostExecute(Integer resultado) {
            try {
                esperaINterna.dismiss();
            } catch (Exception e) { }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MisClases.this);
            alertDialog.setTitle(Idioma.msg[Idioma.lengua][64]);
            alertDialog.setMessage(msg);
            switch (resultado) {
                case 0:
                case 1:
                    alertDialog.setIcon(R.drawable.aviso);
                    break;
                default:
                    alertDialog.setIcon(R.drawable.erroricono);
                    break;
            }
            alertDialog.setPositiveButton(Idioma.rot[Idioma.lengua][13],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }

        // Funcion que almacena o actualiza a un usuario
        private int tramitaAltaAlumno(String usuario, String clave, String nombre,
                                      String email) {
            Connection conmysql = conectaBDDMySQL();
            if (conmysql == null)
                return -2;
            PreparedStatement st = null;
            ResultSet rs = null;
            String SQLEjecutar;
            int afectados;

            // Valida al administrador
            SQLEjecutar = "SELECT nivel FROM operadores WHERE alias=? && clave=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar);
                st.setString(1, adminnombre);
                st.setString(2, adminclave);
                rs = st.executeQuery();
                if (rs == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][65];
                    return -3;
                }
                rs.last();
                if (rs.getRow() != 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][66];
                    return -4;
                }
                if (rs.getObject(1) == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][67];
                    return -5;
                }
                else if (rs.getInt(1) > 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][68];
                    return -6;
                }
                try {                                               // Todo ok
                    if (st != null) st.close();
                } catch (SQLException e) { e.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException e) { e.printStackTrace(); }
            } catch (Exception e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -7;
            }                                                       // Administrador

            // Comprobar para añadir o actualizar
            SQLEjecutar = "SELECT clave FROM usuarios WHERE alias=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar);
                st.setString(1, usuario);
                rs = st.executeQuery();
                if (rs == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][67];
                    return -8;
                }
                rs.last();
                if (rs.getRow() == 0) {                             // Añade
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }

                    String estado = "1";
                    SQLEjecutar = "INSERT INTO usuarios (alias,clave,estado,nombre,email,postal," +
                            "pais,ulconex,administrador,claveop) VALUES (?,?," + estado + ",?,?,'','','',?,?)";

                    try {
                        st = conmysql.prepareStatement(SQLEjecutar);
                        st.setString(1, usuario);
                        st.setString(2, clave);
                        st.setString(3, nombre);
                        st.setString(4, email);
                        st.setString(5, adminnombre);
                        st.setString(6, adminclave);
                        afectados = st.executeUpdate();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        if (afectados != 1) {
                            msg = Idioma.msg[Idioma.lengua][69];
                            return -9;
                        }
                        msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][70], usuario);
                        return 0;                                   // Usuario añadido a la base de datos
                    } catch (SQLException e) {
                        msg = e.getMessage();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException m) { m.printStackTrace(); }
                        return -10;
                    }                                               // Añade

                } else {                                            // Actualiza
                    if (rs.getObject(1) == null) {
                        try {
                            if (st != null) st.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        try {
                            if (rs != null) rs.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        msg = Idioma.msg[Idioma.lengua][67];
                        return -11;
                    }
                    String claveregistrada = rs.getString(1);
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    if (claveregistrada.equals(clave)) {
                        msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][71], usuario);
                        return -12;                                 // Ese usuario ya existe con la misma clave
                    }
                    SQLEjecutar = "UPDATE usuarios SET clave=? WHERE alias=?";
                    try {
                        st = conmysql.prepareStatement(SQLEjecutar);
                        st.setString(1, clave);
                        st.setString(2, usuario);
                        afectados = st.executeUpdate();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException e) { e.printStackTrace(); }
                        if (afectados != 1) {
                            msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][72], usuario);
                            return -13;                             // No se ha actualizado la clave del usuario
                        }
                        msg = String.format(Locale.US, Idioma.msg[Idioma.lengua][73], usuario);
                        return 1;                                   // Clave de usuario actualizada
                    } catch (SQLException e) {
                        msg = e.getMessage();
                        try {
                            if (st != null) st.close();
                        } catch (SQLException m) { m.printStackTrace(); }
                        return -14;                                 // Error de base de datos al actualizar usuario
                    }
                }                                                   // Actualiza

            } catch (Exception e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -15;                                         // Error interno al añadir usuario a la base de datos
            }                                                       // Comprobar para añadir/actualizar
        }
    }

    // Clase privada que se encarga de borrar un usuario de la base de datos
    private class ejecutaBajaAlumno extends                         // Tread temporal
            AsyncTask<String, Object, Integer> {
        String usuario;
        String msg = "";                                            // Mensaje devuelto desde la clase

        // Prepara la ejecución
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                esperaINterna = new ProgressDialog(MisClases.this);
                esperaINterna.setTitle(Idioma.msg[Idioma.lengua][61]);
                esperaINterna.setMessage(usuario);
                esperaINterna.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                esperaINterna.setCancelable(false);
                esperaINterna.setIndeterminate(false);
                esperaINterna.setProgress(0);
                esperaINterna.setMax(100);
                esperaINterna.show();
            } catch (Exception e) { }
        }

        // Ejecuta el código en segundo plano de ejecución
        @Override
        protected Integer doInBackground(String... parametros) {
            if (isCancelled()) {
                msg = Idioma.msg[Idioma.lengua][62];                // Accion cancelada por el usuario
                return -1;
            }
            msg = "";
            usuario = parametros[0];
            return tramitaBajaAlumno(usuario);
        }

        // Actualiza la información sobre el proceso de ejecución en curso
        @Override
        protected void onProgressUpdate(Object... progreso) {
            esperaINterna.setMessage(progreso[0].toString());                // Mensaje
            esperaINterna.setProgress(Integer.parseInt(progreso[1].toString()));   // Progreso
        }

        // Cierra y comprueba el resultado de la ejecución
        @Override
        protected void onPostExecute(Integer resultado) {
            try {
                esperaINterna.dismiss();
            } catch (Exception e) { }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MisClases.this);
            alertDialog.setTitle(Idioma.msg[Idioma.lengua][63]);
            alertDialog.setMessage(msg);
            switch (resultado) {
                case 0:
                case 1:
                    alertDialog.setIcon(R.drawable.aviso);
                    break;
                default:
                    alertDialog.setIcon(R.drawable.erroricono);
                    break;
            }
            alertDialog.setPositiveButton(Idioma.rot[Idioma.lengua][13],
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }

        // Funcion que borra al usuario
        private int tramitaBajaAlumno(String usuario) {
            Connection conmysql = conectaBDDMySQL();
            if (conmysql == null)
                return -2;
            PreparedStatement st = null;
            ResultSet rs = null;
            String SQLEjecutar;
            int afectados;

            // Validar al administrador
            SQLEjecutar = "SELECT nivel FROM operadores WHERE alias=? && clave=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar);
                st.setString(1, adminnombre);
                st.setString(2, adminclave);
                rs = st.executeQuery();
                if (rs == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][65];
                    return -3;
                }
                rs.last();
                if (rs.getRow() != 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][66];
                    return -4;
                }
                if (rs.getObject(1) == null) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][67];
                    return -5;
                }
                else if (rs.getInt(1) > 1) {
                    try {
                        if (st != null) st.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    try {
                        if (rs != null) rs.close();
                    } catch (SQLException e) { e.printStackTrace(); }
                    msg = Idioma.msg[Idioma.lengua][68];
                    return -6;
                }
                try {                                               // Todo ok
                    if (st != null) st.close();
                } catch (SQLException e) { e.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException e) { e.printStackTrace(); }
            } catch (Exception e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                try {
                    if (rs != null) rs.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -7;
            }                                                       // Administrador

            SQLEjecutar = "DELETE FROM usuarios WHERE alias=? && " +
                    "administrador=? && claveop=?";
            try {
                st = conmysql.prepareStatement(SQLEjecutar);
                st.setString(1, usuario);
                st.setString(2, adminnombre);
                st.setString(3, adminclave);
                afectados = st.executeUpdate();
                try {
                    if (st != null) st.close();
                } catch (SQLException e) { e.printStackTrace(); }
                if (afectados != 1) {
                    msg = String.format(Locale.US,Idioma.msg[Idioma.lengua][74], usuario);
                    return -8;
                }
                msg = String.format(Locale.US,Idioma.msg[Idioma.lengua][75], usuario);
                return 0;                                           // Usuario eliminado

            } catch (SQLException e) {
                msg = e.getMessage();
                try {
                    if (st != null) st.close();
                } catch (SQLException m) { m.printStackTrace(); }
                return -9;                                          // Error de base de datos al eliminar usuario
            }
        }
    }
    // Fin asignar tratamiento alumnos ---------------------------------------

    //------------------- Declaraciones de cliente web ----------------------
    private class miClienteWeb extends WebViewClient {

        // Se invoca cuando la página HTML empieza a cargar
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // Se invoca cuando ha terminado de cargar la página HTML
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            paginaHTMLCargada();            // Llamada a la función de la actividad
        }

        // Se invoca cuando se desea cargar una nueva página
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return interceptaEnlaces(url);  // Llamada a la función de la actividad
        }

        // Se invoca cuando aparece un error al cargar la nueva página
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            muestraMensaje(0, Idioma.msg[Idioma.lengua][47],
                    String.format(Locale.US, "Error:", errorCode, description, failingUrl));
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    //-----------------------------------------------------------------------

    //-------- Inicio de declaracion de la clase para llamadas desde js --------
    public class receptorLlamadasDesdeJavascript {
        MisClases parentActivity;

        public receptorLlamadasDesdeJavascript(MisClases activity) {
            parentActivity = activity;
        }

        @JavascriptInterface
        public void resVisOcul(int val) {
            parentActivity.fun1(val);
        }

        @JavascriptInterface
        public void resDiasPermiso(String val) {
            parentActivity.fun2(val);
        }
    }
    //-------- Fin de declaracion de la clase para llamadas desde js -----------
}

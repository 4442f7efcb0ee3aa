package alberto.interajedrez.misclases;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.util.Locale;

public class MisClases extends Activity {




    private static Mesa mesa;
    public static ImageView imgvolante;
    private static ImageButton bauto;
    public int juegotabl;
    public int juegopzas;
    private static TextView notificaciones;

    private static WebView wb;
    private String baseweb;

    private static String[] nbficheros;
    private static ListView listaficheros = null;
    private static boolean cargandoelemento = false;

    private int partidaactual;
    private int cursorwebult;
    private static Spinner listacanales;
    private String[] idenCanal;
    private static String[] nombre_canales;
    private int nserviciosCanal;
    private int servicioactualCanal;
    private String cursorwebjugcolfdo;
    private String cursorwebvarcolfdo;
    public boolean vercoordenadas;
    public int figenjug;
    public int lddesde = -1;
    private TextView relojtxt;
    private int estadoreloj; // 0=parado 1=en marcha
    private HiloReloj reloj;
    private boolean finreloj;
    private long trestante;
    private long relojini;
    private long tpousuario;
    private boolean reproauto;

    /** Indica si hay conexión activa */
    public boolean conectado;
    public Socket conexion;    // conexión
    public boolean animamov;

    private PartidaPGN pgn = new PartidaPGN();
    private int regactual;
    public int[][] tableroinicial;

    private final Handler refrescaMesa;


    /* ************************************************************************
    * *********************** IMPLEMENTACIÓN MÉTODOS **************************
    * ************************************************************************/


    /** Hilo que actualiza cada segundo el tiempo restante del reloj */
    private class HiloReloj extends Thread {
        Message me;
        Bundle enviomsg;

        @Override
        public void run() {
            while (!finreloj) {
                try {
                    // The stop flag is checked right after the sleep, so a stop takes effect
                    // within a second and sends no further update.
                    Thread.sleep(1000); // cada segundo mira si ha de terminar
                    if (finreloj) return;
                } catch (InterruptedException e) {
                    // An interrupt is handled like running out of time: the clock stops and sound
                    // 3 plays.
                    finReloj();
                    return;
                }
                // Remaining seconds equal the budget minus the seconds elapsed since start. For
                // example, a budget of 180 started at second 1000 and read at second 1030 leaves
                // 150.
                trestante = tpousuario + relojini - (new java.util.Date().getTime()/1000);
                enviomsg = new Bundle();
                enviomsg.putLong("tiempo", trestante);
                me = new Message();
                me.setData(enviomsg);
                actualizaReloj.sendMessage(me);
                if (trestante < 1) finReloj();   // al agotarse el tiempo se detiene el reloj
            }
        }
    }


    private void eliminaFichero(final int i) {

        // The entry equal to message 23 of the current language is never offered for deletion.
        if (nbficheros[i].equalsIgnoreCase(Idioma.msg[Idioma.lengua][23])) return;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(Idioma.msg[Idioma.lengua][28]);

        // Setting Dialog Message
        alertDialog.setMessage(Idioma.msg[Idioma.lengua][29]);

        // Setting Icon to Dialog
        alertDialog.setIcon(R.drawable.elimina);

        // Setting Positive "Yes" Button
        alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    conformeElimnarFichero(i);
                    dialog.cancel();
                }
            });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton(Idioma.msg[Idioma.lengua][31], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        // Showing Alert Message
        alertDialog.show();
    }


    private void conformeElimnarFichero(int i) {
        File dirRaizExterno, directorioExterno, fichero;

        dirRaizExterno = Environment.getExternalStorageDirectory();
        directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");
        // Nothing happens when the directory or the file is missing. After a deletion the list is
        // rebuilt from disk.
        if (directorioExterno.exists()) {
            fichero = new File(directorioExterno, nbficheros[i]);
            if (fichero.exists()) {
                fichero.delete();
                relacionFicheros();
                ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, R.layout.listaficheros, nbficheros);
                listaficheros.setAdapter(adaptador);
            }
        }
    }


    private int visualizaPartida(String pgntxt) {
        String pagina, paginaadaptada;
        int err;

        err = pgn.interpretaPGN(pgntxt, 1, 1, 1, 0, 0, Idioma.lengua);
        // A negative result from the parser shows the error code in the viewer and in the
        // notification area.
        if (err < 0) {
            pagina = String.format(Locale.US,"<p align='center'>Error %d al interpretar la partida</p>", err);
            borraWB(pagina);
            notificacion(String.format("Error %d %s", pgn.errnum, pgn.errmsg));
            return -1;
        }

        if (pgn.movPartida.length() == 0) {
            pagina = "<p align='center'>No hay movimientos</p>";
            borraWB(pagina);
            notificacion("No hay movimientos");
            return -1;
        }

        // Copied value by value, so later changes to pgn leave this board untouched.
        for (int f=0; f<8; f++) for (int c=0; c<8; c++) tableroinicial[c][f] = pgn.tableroinicial[c][f];     // guarda el tablero inicial
        try {
            pagina = conviertePgnAHtml(pgn.movPartida);
            if (pagina.length() == 0) {
                pagina = "<p align='center'>Error al convertir la p\u00e1gina</p>";
                borraWB(pagina);
                return -1;
            }
            // Move links follow the pattern J<record>, the same id that ponCursorWeb looks up to
            // highlight a move.
            paginaadaptada = new PaginaVisor(this, pgn).adaptaEmbebidas(figenjug != 0, pagina, " href=\"http://"+"J"+"%d\">");    // adapta contenido embebidos para su uso en el visor
            wb.loadDataWithBaseURL(baseweb, paginaadaptada, "text/html", "UTF-8", "about:blank");

            partidaactual = 1;

            return 0;
        }
        catch (Exception e) {return -1;}
    }


    private void borraWB(String pagina) {
        // The page text is placed inside a double-quoted JavaScript string, so callers pass HTML
        // that uses only single quotes.
        wb.loadUrl("javascript:document.body.innerHTML=\""+pagina+"\";");
        partidaactual = -1;
    }


    public void botPrimero(View view) {
        if (cargandoelemento || pgn.registro == -1) return;
        escenaInicial(true);
    }


    public void botAtras(View view) {
        jugAtras();
    }
    
    
    private void jugAtras() {
        if (cargandoelemento || pgn.registro == -1) return;
        if (regactual > 0 && pgn.movant[regactual] != -1) situaMV(pgn.movant[regactual]);
        else suena(0);
    }


    public void botAdelante(View view) {
        jugAdelante();
    }


    
    private void jugAdelante() {
        if (cargandoelemento || pgn.registro == -1) return;
        // The next record follows the branch currently selected at this record; -1 means the end
        // of the line and plays sound 0.
        if (pgn.movpos[regactual][pgn.varact[regactual]] != -1) situaMV(pgn.movpos[regactual][pgn.varact[regactual]]);
        else suena(0);
    }



    public void botUltimo(View view) {
        if (cargandoelemento || pgn.registro == -1) return;
        // The sound plays only when already at the last main-line record of a game that has at
        // least one move.
        if (pgn.ultreglp != -1 && regactual != pgn.ultreglp) situaMV(pgn.ultreglp);
        else if (pgn.ultreglp != -1 && pgn.ultreglp != 0) suena(0);
    }


    public void botAuto(View view) {
        if (cargandoelemento || pgn.registro == -1 || pgn.ultreglp == -1) return;
        if (reproauto) {
            reproauto = false;
            bauto.setImageResource(R.drawable.selpartida_automatico);
        }
        else {
            // All controls are disabled, then this button alone is re-enabled so it can stop the
            // automatic playback.
            habilita(false);
            bauto.setEnabled(true);
            reproauto = true;
            bauto.setImageResource(R.drawable.selpartida_parar);
            HiloAuto hiloauto = new HiloAuto();
            hiloauto.start();       // Inicio del hilo que pasa automáticamente las jugadas
        }
    }



    public void creaMesa(float wn) {
        mesa.padre = this;
        mesa.vercoordenadas = vercoordenadas;
        mesa.juegotabl = juegotabl;
        mesa.leeImgTablero();

        mesa.juegopzas = juegopzas;
        mesa.leeImgPiezas();

        // The board is 616 units square scaled by wn; for example, wn = 1.5 gives 924 pixels.
        int dm = (int)(616f * wn);
        ajustaVista(mesa, dm, dm, wn, wn);
        mesa.escalaComponentesMesa(616, 616, wn);
        imgvolante.getLayoutParams().width = mesa.dim_pieza;
        imgvolante.getLayoutParams().height = mesa.dim_pieza;
    }



    public void iniciaMesa() {
        int[] fdoc;
        int[] m;
        // A registro of -1 means no game is loaded; every navigation button returns early in that
        // state.
        pgn.ultreglp = pgn.registro = -1;
        regactual = -1;
        fdoc = pgn.fdocas[0][0];
        m = pgn.marcos[0][0];
        // Zero counts for record 0 make the define calls below load an empty set of backgrounds,
        // frames and arrows.
        pgn.dardos[0][0][0] = m[0] = fdoc[0] = 0;
        defineFondos(mesa, 0);
        defineMarcos(mesa, 0);
        defineFlechas(mesa, 0);
        lddesde = -1;
        // por defecto clasica
        posicionInicialClasica();
        mesa.posicionDePartida();
        mesa.tabinvertido = false;
        mesa.refrescamesa();
    }


    /** Muestra la lista de los canales de servicio */
    private void muestraListaCanales() {
        int i;
        nombre_canales = new String[nserviciosCanal];
        for (i=0; i<nserviciosCanal; i++) nombre_canales[i] = idenCanal[i];
        ArrayAdapter<String> aacanales = new ArrayAdapter<>(this, R.layout.listacanales, nombre_canales);
        listacanales.setAdapter(aacanales);
        listacanales.setSelection(servicioactualCanal);

        listacanales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> a, View view, int i, long id) {
                canalSeleccionado(i);
            }
            public void onNothingSelected(AdapterView<?> a) {
            }
        });
    }


    /** El usuario seleccionó un elemento de la lista de canales */
    private void canalSeleccionado(int i) {
        servicioactualCanal = i;
    }


    private void defineFondos(Mesa m, int reg) {
        // Entry [reg][0][0] is the count; entries 1..count hold {colour, square}. The grid is
        // cleared only when the count is positive.
        m.nfc = pgn.fdocas[reg][0][0];
        if (m.nfc > 0) {
            for (int f = 0; f < 8; f++) for (int c = 0; c < 8; c++) m.fc[c][f] = 0;
            for (int i = 0; i < m.nfc; i++) {
                int j = pgn.fdocas[reg][i + 1][1];
                int f = FilaCasilla(j), c = ColumnaCasilla(j);
                m.fc[c][f] = pgn.fdocas[reg][i + 1][0];
            }
        }
    }


    private void defineMarcos(Mesa m, int reg) {
        m.nat = pgn.marcos[reg][0][0];
        if (m.nat > 0) {
            for (int f = 0; f < 8; f++) for (int c = 0; c < 8; c++) m.at[c][f] = 0;
            for (int i = 0; i < m.nat; i++) {
                int j = pgn.marcos[reg][i + 1][1];
                int f = FilaCasilla(j), c = ColumnaCasilla(j);
                m.at[c][f] = pgn.marcos[reg][i + 1][0];
            }
        }
    }


    private void defineFlechas(Mesa m, int reg) {
        // For each origin square, ld[c][f][0][0] counts the arrows that leave it, and slots 1..n
        // hold {target square, colour}. Several arrows from one square append in turn.
        m.nld = pgn.dardos[reg][0][0];
        if (m.nld > 0) {
            for (int f = 0; f < 8; f++) for (int c = 0; c < 8; c++) m.ld[c][f][0][0] = 0;
            for (int i = 0; i < m.nld; i++) {
                int j = pgn.dardos[reg][i + 1][1];
                int fo = FilaCasilla(j), co = ColumnaCasilla(j);
                j = pgn.dardos[reg][i + 1][2];
                int fd = FilaCasilla(j), cd = ColumnaCasilla(j);
                int n = m.ld[co][fo][0][0]; n++; m.ld[co][fo][0][0] = n;
                m.ld[co][fo][n][0] = fd*8+cd;
                m.ld[co][fo][n][1] = pgn.dardos[reg][i + 1][0];
            }
        }
    }


    private void notificacion(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notificaciones != null) {
                    notificaciones.append(s);
                    notificaciones.append("\n");
                    // The scroll is applied now and again in a posted Runnable, so it also takes
                    // effect after the view has processed the appended text.
                    final int scrollAmount = notificaciones.getLayout().getLineTop(notificaciones.getLineCount()) - notificaciones.getHeight();
                    // Si hay una línea no visible, desplázala
                    if (scrollAmount > 0) notificaciones.scrollTo(0, scrollAmount);
                    notificaciones.post(new Runnable() {
                        public void run() {
                            if (scrollAmount > 0) notificaciones.scrollTo(0, scrollAmount);
                        }
                    });
                }
            }
        });
    }


    private void muestraMensaje(final int icono, final String titulomsg, final String msg) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(titulomsg);
        alertDialog.setMessage(msg);
        // -1 means no icon, 0 a warning icon, and any other value the error icon.
        switch (icono) {
            case -1: break;
            case 0: alertDialog.setIcon(R.drawable.aviso); break;
            default: alertDialog.setIcon(R.drawable.erroricono); break;
        }
        alertDialog.setPositiveButton(Idioma.rot[Idioma.lengua][13], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Shown through the UI thread, so this method may be called from other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog.show();
            }
        });
    }


    /**
     * A square index is row*8 + column, so 19 is row 2, column 3. The arrow targets in
     * defineFlechas are encoded the same way.
     */
    private int FilaCasilla(int n) {
        return n / 8;
    }


    private int ColumnaCasilla(int n) {
        return n % 8;
    }


    /** Devuelve una hora en formato "mm:ss" */
    private String fFecha(long segundos) {
        // Minutes do not roll over into hours: 3725 seconds gives "62:05".
        int mn = (int)(segundos/60);
        int sg = (int)(segundos%60);
        return String.format(Locale.US, "%02d:%02d", mn, sg);
    }


    /**
     * Codes 1–15 select a colour; any other code falls back to black.
     */
    public int ponColor(int c) {
        if (c == 1) return Color.rgb(0, 0, 0);         // negro
        else if (c == 2) return Color.rgb(0, 0, 255);         // azul
        else if (c == 3) return Color.rgb(0, 255, 255);         // cian
        else if (c == 4) return Color.rgb(68, 68, 68);       // gris oscuro
        else if (c == 5) return Color.rgb(136, 136, 136);       // gris
        else if (c == 6) return Color.rgb(0, 128, 0);         // verde
        else if (c == 7) return Color.rgb(204, 204, 204);       // gris claro
        else if (c == 8) return Color.rgb(255, 0, 255);       // morado
        else if (c == 9) return Color.rgb(255, 165, 0);      // naranja
        else if (c == 10) return Color.rgb(255, 192, 203);    // rosa
        else if (c == 11) return Color.rgb(255, 48, 48);      // rojo
        else if (c == 12) return Color.rgb(255, 255, 255);       // blanco
        else if (c == 13) return Color.rgb(255, 255, 0);       // amarillo
        else if (c == 14) return Color.rgb(0, 255, 0);        // verde claro
        else if (c == 15) return Color.rgb(128, 0, 0);     // rojo oscuro
        else return Color.rgb(0, 0, 0);
    }


    private int ConvierteColorSj(int cs) {
        // Only 0, 1 and 2 are remapped; other values are returned unchanged. Because of that, 6
        // passed through here comes back as 2 from the inverse.
        if (cs==0) cs=2;
        else if (cs==1) cs=11;
        else if (cs==2) cs=6;
        return cs;
    }


    public int ConvierteColorSjInv(int cs) {
        if (cs==2) cs=0;
        else if (cs==11) cs=1;
        else if (cs==6) cs=2;
        return cs;
    }


    public void botRelojMenos(View v) {
        // Steps of 10 seconds, never below zero; botRelojMas has no upper limit.
        tpousuario = tpousuario - 10;
        if (tpousuario < 0) tpousuario = 0;
        // While running, the remaining time is recomputed against the original start, so a
        // 10-second change shows at once.
        if (estadoreloj == 1) trestante = tpousuario + relojini - (new java.util.Date().getTime() / 1000);
        else trestante = tpousuario;
        relojtxt.setText(fFecha(trestante));
    }


    public void botRelojRunStop(View v) {
        if (estadoreloj == 0) {
            // When the budget is zero, the first press only loads 180 seconds ("03:00") and does
            // not start the clock.
            if (tpousuario == 0) {
                tpousuario = 180;
                trestante = 180;
                relojtxt.setText(fFecha(trestante));

            }
            else {
                ArrancarRelojUs();
            }
        }
        else {
            PararRelojUs();
        }
    }


    public void botRelojMas(View v) {
        tpousuario = tpousuario + 10;
        if (estadoreloj == 1) trestante = tpousuario + relojini - (new java.util.Date().getTime() / 1000);
        else trestante = tpousuario;
        relojtxt.setText(fFecha(trestante));

    }


    private void ArrancarRelojUs() {
        relojtxt.setTextColor(Color.WHITE);
        finreloj = false;
        reloj = new HiloReloj();
        // As a daemon, the clock thread does not keep the process alive.
        reloj.setDaemon(true);
        relojini = new java.util.Date().getTime() / 1000;
        estadoreloj = 1;
        trestante = tpousuario;
        reloj.start();
    }


    private void PararRelojUs() {
        relojtxt.setTextColor(Color.argb(255, 0, 153, 204));
        finreloj = true;
        estadoreloj = 0;
        // The remaining time becomes the new budget, clamped at 0, so the next start resumes from
        // where the clock stopped.
        tpousuario = trestante >= 0 ? trestante : 0;
    }


    private void finReloj() {
        runOnUiThread(new Runnable() {
            public void run() {
                PararRelojUs();
                suena(3);
            }
        });
    }


    private void posicionInicialClasica() {
        int c, f;
        // The board is indexed [column][row]. Rows 2–5 are emptied, row 0 holds positive codes,
        // row 7 mirrors row 0 with negated codes, and rows 1 and 6 hold pawns as 1 and -1.
        for (f=2; f<6; f++) for (c=0; c<8; c++) tableroinicial[c][f] = 0;
        tableroinicial[0][0] = 5;
        tableroinicial[1][0] = 2;
        tableroinicial[2][0] = 3;
        tableroinicial[3][0] = 6;
        tableroinicial[4][0] = 8;
        tableroinicial[5][0] = 3;
        tableroinicial[6][0] = 2;
        tableroinicial[7][0] = 5;
        for (c=0; c<8; c++) {
            tableroinicial[c][1] = 1;
            tableroinicial[c][6] = -1;
            tableroinicial[c][7] = -tableroinicial[c][0];
        }
    }


    /** Borra el cursor */
    private void quitaCursorWeb() {
        final String s;
        if (wb == null || cursorwebult == -1) return;
        // The try/catch in the script ignores a missing element. The cursor is cleared on the UI
        // thread after the script is queued.
        s = "javascript:try{document.getElementById(\""+"J"+cursorwebult+"\").style.background=\"\";}catch(e){};";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wb.loadUrl(s);
                cursorwebult = -1;
            }
        });
    }


    /** Coloca el cursor de jugada en el registro indicado con el color indicado
     * @param reg    - registro de jugada donde se coloca el cursor */
    private void ponCursorWeb(int reg, String c) {
        final String s;
        final String ana;
        if (wb == null || reg == -1) return;
        ana = "J"+reg;
        // The page function is called before the highlight, with the same J<record> id.
        wb.loadUrl("javascript:AjustaScroll('" + ana + "');");
        s = "javascript:try{document.getElementById(\""+ana+"\").style.background=\""+c+"\";}catch(e){};";
        wb.loadUrl(s);
        cursorwebult = reg;
    }


    private void escenaInicial(boolean encmunicaradv) {
        quitaCursorWeb();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    wb.loadUrl("javascript:window.scrollTo(0,0);");
                }
                catch (Exception e) {}
            }
        });
        regactual = 0;
        mesa.posicionDePartida();
        defineFondos(mesa, 0);
        defineMarcos(mesa, 0);
        defineFlechas(mesa, 0);
        lddesde = -1;
        refrescaMesa.sendEmptyMessage(0);
        if (encmunicaradv) {
            EnviaTableroPCaPC();
            PunteroPartidaPCaPC(0);
        }
        SecuenciaPrincipal(0);
    }


    // Sitúa en la línea principal todos los registros que siguen a reg
    private void SecuenciaPrincipal(int reg) {
        int ra;
        // With no main-line moves there is nothing to reset. Otherwise branch 0 is selected from
        // reg onward until movpos reports -1.
        if (pgn.ultreglp < 1) return;
        ra = reg;
        pgn.varact[ra] = 0;
        while (true) {
            ra = pgn.movpos[ra][0];
            if (ra == -1) return;
            pgn.varact[ra] = 0;
        }
    }


    /** Situa la mesa en el registro solicitado con la animación de ese movimiento */
    public void situaMV(int reg) {
        if (reg == 0) {      // Regreso a la posición inicial
            escenaInicial(true);
            return;
        }
        final int rnueva, ra;
        int cap;
        // This holds the record shown before the jump, not the new one.
        rnueva = regactual;
        quitaCursorWeb();
        regactual = reg;
        // Stepping back one record: the board is set to the later position, then that move is
        // animated in reverse (second argument true). Any other target sets the board to the
        // position before reg and animates reg forward.
        if (regactual == pgn.movant[rnueva]) {
            RegistraPCaPCsincronizado(rnueva);
            mesa.refrescamesa();
            ra = rnueva;
            // Undoing a pawn move that landed on squares 40–47, when the move before it was an
            // opposing pawn ending one row behind, restores an en passant capture: cap is the
            // square of the pawn to put back. The second condition is the same case for the other
            // colour on squares 16–23. Otherwise cap is 0.
            if (pgn.movpieza[ra] == 1 && pgn.movpieza[regactual] == -1 && pgn.movhasta[ra] >= 40 && pgn.movhasta[ra] <= 47 && pgn.movhasta[regactual] == pgn.movhasta[ra] - 8) cap = pgn.movhasta[ra] - 8;
            else if (pgn.movpieza[ra] == -1 && pgn.movpieza[regactual] == 1 && pgn.movhasta[ra] >= 16 && pgn.movhasta[ra] <= 23 && pgn.movhasta[regactual] == pgn.movhasta[ra] + 8) cap = pgn.movhasta[ra] + 8;
            else cap = 0;
            RegistraPCaPCsincronizado(rnueva);
            mueve(ra, true, animamov, cap);
        }
        else {
            RegistraPCaPCsincronizado(pgn.movant[regactual]);
            mueve(regactual, false, animamov, 0);
        }
        defineMarcos(mesa, regactual);
        defineFlechas(mesa, regactual);
        defineFondos(mesa, regactual);
        if (conexion!=null && conectado) EnviaAdornosPCaPC();
        // Records numbered above ultreglp get the variation colour; the rest get the main-line
        // colour.
        ponCursorWeb(regactual, regactual > pgn.ultreglp ? cursorwebvarcolfdo : cursorwebjugcolfdo);
    }


    private void RegistraPCaPCsincronizado(int reg) {
        situaPosicion(reg);
        EnviaTableroPCaPC();
        PunteroPartidaPCaPC(regactual);
    }


    /** Codifica el tablero de la partida y lo envía al cliente. */
    private void EnviaTableroPCaPC() {
        String snd = "";
        // The message is code 110, then fields separated by ':'. Without a live connection it goes
        // to mensaje110 together with its length.
        snd = "110"+ ":" +AjBdT() + ":" + mesa.CodificaTableroPCaPC();
        if (conexion != null && conectado) enviaTCP(snd);
        else {
            String sc = completaMensaje(snd);
            mensaje110(sc.length(), completaMensaje(snd));
        }
    }
}

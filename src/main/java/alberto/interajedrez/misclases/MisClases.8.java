package alberto.interajedrez.misclases;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Locale;

public class MisClases extends Activity {

    private static int altopantalla;
    private static int anchopantalla;
    private static ImageButton bmensaje;
    private static ImageView herraflecha;
    private static ImageView herrafondo;
    private static ImageView herramarco;
    private static ImageView herramover;
    private static ImageView herrapieza;
    private static ImageView herrapuntero;
    private static Mesa mesa;
    private static ViewGroup vista;
    private static PopupWindow menupiezas = null;
    private static PopupWindow menucolor = null;
    private static PopupWindow menusalvapartida = null;
    private static boolean cargandoelemento = false;
    public boolean conectado;

    public int herramienta;
    public int herramientapieza;
    public int herramientacolor;

    private int partidaactual;
    private boolean eseco;

    public Socket conexion;

    private String baseweb;

    // posicion de la vista en pantalla
    private int[] posicionvista = new int[2];

    private PartidaPGN pgn = new PartidaPGN();

    /**
     * Piece codes are king 8, queen 6, rook 5, bishop 3, knight 2 and pawn 1. The black selectors
     * use the same codes negated. herramienta 1 is the piece-placing tool.
     */
    public void botSelReyb(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 8;
        herrapieza.setImageResource(R.drawable.reyb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelDamab(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 6;
        herrapieza.setImageResource(R.drawable.damab);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelTorreb(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 5;
        herrapieza.setImageResource(R.drawable.torreb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelAlfilb(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 3;
        herrapieza.setImageResource(R.drawable.alfilb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelCaballob(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 2;
        herrapieza.setImageResource(R.drawable.caballob);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelPeonb(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = 1;
        herrapieza.setImageResource(R.drawable.peonb);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelReyn(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -8;
        herrapieza.setImageResource(R.drawable.reyn);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelDaman(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -6;
        herrapieza.setImageResource(R.drawable.daman);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelTorren(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -5;
        herrapieza.setImageResource(R.drawable.torren);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelAlfiln(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -3;
        herrapieza.setImageResource(R.drawable.alfiln);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelCaballon(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -2;
        herrapieza.setImageResource(R.drawable.caballon);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }


    public void botSelPeonn(View v) {
        retiraSelHerra();
        herramienta = 1;
        herramientapieza = -1;
        herrapieza.setImageResource(R.drawable.peonn);
        herrapieza.setBackgroundResource(R.drawable.fondoherrasel);
        menupiezas.dismiss();
    }



    /**
     * When connected, the request goes out over TCP as "131:" plus AjBdT(). Otherwise the
     * completed message and its length are handed to mensaje131 locally.
     */
    public void botHerraBorraAdornos(View v) {
        String s = "131:" + AjBdT();
        if (conexion != null && conectado) {
            enviaTCP(s);
        } else {
            mensaje131(completaMensaje(s).length(), completaMensaje(s));
        }
    }



    public void botHerraColor(View v) {
        muestraMenuColor();
    }


    private void muestraMenuColor() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menucolor, vista, false);

        ImageButton rojo = (ImageButton) layout.findViewById(R.id.selrojo);
        ImageButton verde = (ImageButton) layout.findViewById(R.id.selverde);
        ImageButton azul = (ImageButton) layout.findViewById(R.id.selazul);

        int lado = 64;
        // Three square buttons in a row plus 12 px of padding gives 204 x 76 before scaling.
        int anchomenu = 3 * lado + 12;
        int altomenu = lado + 12;

        final int mizq = 20, mcha = 20, msup = 20, minf = 20;  // margenes

        float f = factorEscalaVista(anchomenu, altomenu, mizq, mcha, msup, minf);
        // The compound assignment truncates to int. The menu size is then rebuilt from the scaled
        // parts so it matches the buttons. With f = 1.5, lado becomes 96, the width 3 * 96 + 18 =
        // 306 and the height 96 + 18 = 114.
        lado *= f;
        anchomenu = 3 * lado + (int) (12 * f);
        altomenu = lado + (int) (12 * f);

        ajustaVista(rojo, lado, lado, f, f);
        ajustaVista(verde, lado, lado, f, f);
        ajustaVista(azul, lado, lado, f, f);

        menucolor = new PopupWindow(this);
        menucolor.setContentView(layout);
        menucolor.setWidth(anchomenu);
        menucolor.setHeight(altomenu);
        menucolor.setFocusable(true);
        // Centred on the screen size, with posicionvista[1] shifting it by the view's vertical
        // position.
        menucolor.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2,
                posicionvista[1] + (altopantalla - altomenu) / 2);
    }



    /**
     * Colour codes are azul 0, rojo 1 and verde 2. Choosing a colour retints the arrow, background
     * and frame icons but leaves the current tool unchanged.
     */
    public void botSelRojo(View v) {
        herramientacolor = 1;
        herraflecha.setImageResource(R.drawable.flecharoja);
        herrafondo.setImageResource(R.drawable.fondorojo);
        herramarco.setImageResource(R.drawable.marcorojo);
        menucolor.dismiss();
    }


    public void botSelVerde(View v) {
        herramientacolor = 2;
        herraflecha.setImageResource(R.drawable.flechaverde);
        herrafondo.setImageResource(R.drawable.fondoverde);
        herramarco.setImageResource(R.drawable.marcoverde);
        menucolor.dismiss();
    }


    public void botSelAzul(View v) {
        herramientacolor = 0;
        herraflecha.setImageResource(R.drawable.flechaazul);
        herrafondo.setImageResource(R.drawable.fondoazul);
        herramarco.setImageResource(R.drawable.marcoazul);
        menucolor.dismiss();
    }


    /**
     * Tool codes in herramienta are 0 mover, 1 pieza, 3 marco, 4 flecha, 6 puntero and 7 fondo.
     */
    public void botHerraFlecha(View v) {
        retiraSelHerra();
        herramienta = 4;
        herraflecha.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraFondo(View v) {
        retiraSelHerra();
        herramienta = 7;
        herrafondo.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraMarco(View v) {
        retiraSelHerra();
        herramienta = 3;
        herramarco.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraPuntero(View v) {
        retiraSelHerra();
        herramienta = 6;
        herrapuntero.setBackgroundResource(R.drawable.fondoherrasel);
    }


    public void botHerraMover(View v) {
        herramienta = 0;
        retiraSelHerra();
        herramover.setBackgroundResource(R.drawable.fondoherrasel);
    }


    /**
     * Also resets the piece button image. The piece selectors therefore must set their own image
     * after calling this, not before.
     */
    private void retiraSelHerra() {

        herrapieza.setBackgroundColor(0x00000000);
        herraflecha.setBackgroundColor(0x00000000);
        herrafondo.setBackgroundColor(0x00000000);
        herramarco.setBackgroundColor(0x00000000);
        herrapuntero.setBackgroundColor(0x00000000);
        herramover.setBackgroundColor(0x00000000);
        herrapieza.setImageResource(R.drawable.selpieza);
    }


    public void botGira(View v) {
        // Ignored while a file is being loaded.
        if(!cargandoelemento) {
            mesa.invTablero();
            mesa.refrescamesa();
        }
    }



    public void botBorraPartida(View v) {
        // -1 means there is no current game, and then no confirmation dialog is shown.
        if (partidaactual != -1) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle(Idioma.msg[Idioma.lengua][33]);

            // Setting Dialog Message
            alertDialog.setMessage(Idioma.msg[Idioma.lengua][32]);

            // Setting Icon to Dialog
            alertDialog.setIcon(R.drawable.elimina);

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton(Idioma.msg[Idioma.lengua][30], new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    // On confirmation the board is cleared first, then the PGN state is reset.
                    borraWB("");
                    if (pgn != null) {
                        pgn.inicia();
                    }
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
    }



    public void botMensaje(View v) {
        animaScroll();
        bmensaje.setVisibility(View.INVISIBLE);
    }



     public void botSalvaPartida(View v) {
         // The save dialog is offered only when there is game text to save.
         if(pgn.textoOriginal.length() > 0) {
             muestraMenuSalvaPartida();
         }
    }

    private EditText nombrefichero;
    private TextView rnombrefichero;
    private Button salvapartidaok;


    private void muestraMenuSalvaPartida() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.salvapartida, vista, false);

        rnombrefichero = (TextView) layout.findViewById(R.id.rnombrefichero);
        nombrefichero = (EditText) layout.findViewById(R.id.nombrefichero);
        salvapartidaok = (Button) layout.findViewById(R.id.salvapartidaok);

        int anchorot = 120, altorot = 48;
        int anchotxt = 400, altotxt = 48;
        int anchoboton = 60, altoboton = 48;
        // Label, text field and button side by side plus 24 px of padding gives 604 x 66 before
        // scaling.
        int anchomenu = anchorot + anchotxt + anchoboton + 24;
        int altomenu = altotxt + 18;

        final int mizq = 20, mcha = 20, msup = 20, minf = 20;  // margenes

        float f = factorEscalaVista(anchomenu, altomenu, mizq, mcha, msup, minf);
        anchorot *= f;
        altorot *= f;
        anchotxt *= f;
        altotxt *= f;
        anchoboton *= f;
        altoboton *= f;
        // Rebuilt from the truncated parts so the popup fits exactly around the scaled views.
        anchomenu = anchorot + anchotxt + anchoboton + (int) (24 * f);
        altomenu = altotxt + (int) (18 * f);

        ajustaVista(rnombrefichero, anchorot, altorot, f, f);
        ajustaVista(nombrefichero, anchotxt, altotxt, f, f);
        ajustaVista(salvapartidaok, anchoboton, altoboton, f, f);

        menusalvapartida = new PopupWindow(this);
        menusalvapartida.setContentView(layout);
        menusalvapartida.setWidth(anchomenu);
        menusalvapartida.setHeight(altomenu);
        menusalvapartida.setFocusable(true);
        // Centred horizontally, but placed 140 scaled pixels from the top instead of being centred
        // vertically.
        menusalvapartida.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2, (int) (140 * f));
    }


    public void botSalvaPartidaOK(View v) {

        String nombre = nombrefichero.getText().toString().trim();
        // The name is read before the popup is dismissed.
        menusalvapartida.dismiss();

        File dirRaizExterno = Environment.getExternalStorageDirectory();

        File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");

        // The directory is created on the first save if it is missing.
        if (!directorioExterno.exists()) {
            Global.creaDirectorio(directorioExterno);
        }

        escribeFichero(directorioExterno, nombre, pgn.textoOriginal);
    }


    public String errmsg;


    /**
     * Returns true only when the whole text was written. On failure, errmsg holds the exception
     * message.
     */
    private boolean escribeFichero(File dir, String nbe, String texto) {
        boolean resultado = false;
        OutputStreamWriter salida = null;
        // The .pgn suffix is always appended, so an empty name yields a file called ".pgn". An
        // existing file with that name is deleted first.
        File f = new File(dir, nbe + ".pgn");
        if(f.exists()) {
            f.delete();
        }
        try {
            // Characters that windows-1252 cannot represent are written as the encoder's
            // replacement byte instead of failing the write.
            salida = new OutputStreamWriter(new FileOutputStream(f), "windows-1252");
            salida.write(texto);
            resultado = true;
        } catch (FileNotFoundException fnfe) {
            errmsg = fnfe.getMessage();
        } catch (IOException ioe) {
            errmsg = ioe.getMessage();
        } finally {
            if (salida != null) {
                try {
                    salida.close();
                } catch (IOException ignorado) {
                }
            }
        }
        return resultado;
    }


    public void botEnviaPartida(View v) {
        // Sent only when a game is selected and the socket is connected. eseco is set before the
        // send.
        if(partidaactual != -1 && conexion != null && conectado) {

            eseco = true;
            // The message is "421:", then the game number through AjBd with width 5, then ":1:",
            // then the full original PGN text.
            String s = "421:" + AjBd(Integer.toString(partidaactual), 5) + ":1:" + pgn.textoOriginal;
            enviaTCP(s);
        }
    }



    public void botLeePartida(View v) {
        muestraFicheros();
    }

    private static  ListView listaficheros = null;
    private static String[] nbficheros;
    private static PopupWindow menuficheros = null;

    private int  relacionFicheros() {

        int n = 0;
        // The list starts with one placeholder entry so the adapter never gets an empty array. It
        // is replaced only when at least one .pgn or .txt file is found.
        nbficheros = new String[1];
        nbficheros[0] = Idioma.msg[Idioma.lengua][23];

        File dirRaizExterno = Environment.getExternalStorageDirectory();

        File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");

        if (!directorioExterno.exists()) {
            Global.creaDirectorio(directorioExterno);
        } else {
            File[] lf = directorioExterno.listFiles();

            if (lf != null && lf.length > 0) {
                // Sized for every entry, but only the first n slots are filled, so only those are
                // copied below.
                String[] listatmp = new String[lf.length];
                for (int i = 0; i < lf.length; i++) {
                    if (!lf[i].isDirectory()) {
                        String nombre = lf[i].getName();
                        // Locale.US keeps the lowercasing independent of the device language.
                        if (nombre.toLowerCase(Locale.US).endsWith(".pgn") || nombre.toLowerCase(Locale.US).endsWith(".txt")) {
                            listatmp[n++] = nombre;
                        }
                    }
                }

                if (n > 0) {
                    nbficheros = new String[n];
                    for (int i = 0; i < n; i++) {
                        nbficheros[i] = listatmp[i];
                    }
                }
            }
        }
        return n;
    }



    private void muestraFicheros() {

        relacionFicheros();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.ficheros, vista, false);
        listaficheros = (ListView) layout.findViewById(R.id.listaficheros);
        ArrayAdapter<String> adaptador = new ArrayAdapter<>(this, R.layout.listaficheros, nbficheros);
        listaficheros.setAdapter(adaptador);
        listaficheros.setTextFilterEnabled(true);

        listaficheros.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentAdapter, View view, int position, long id) {
                // The placeholder row is recognised by its text. A real file whose name equals
                // that text, ignoring case, is not opened either.
                if (!nbficheros[position].equalsIgnoreCase(Idioma.msg[Idioma.lengua][23])) {
                    menuficheros.dismiss();

                    File dirRaizExterno = Environment.getExternalStorageDirectory();

                    File directorioExterno = new File(dirRaizExterno, "misclasesdeajedrez/partidas");

                    if (directorioExterno.exists()) {

                        File fichero = new File(directorioExterno, nbficheros[position]);

                        if (fichero.exists()) {
                            baseweb = String.format(Locale.US, "file://%s/", directorioExterno);
                            leeFichero(fichero);
                        }
                    }
                }
            }
        });

        listaficheros.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

                // Returning true consumes the long press, so onItemClick does not also fire for
                // the same row.
                eliminaFichero(position);

                return true;
            }
        });

        ImageButton explorador = (ImageButton) layout.findViewById(R.id.explorador);

        int ancholista = 600, altolista = 300;
        int dimboton = 40;
        // 616 x 360 before scaling: the list width plus 16, and the list height plus the button
        // plus 20.
        int anchomenu = ancholista + 16;
        int altomenu = altolista + dimboton + 20;

        final int mizq = 20, mcha = 20, msup = 20, minf = 20;  // margenes

        float f = factorEscalaVista(anchomenu, altomenu, mizq, mcha, msup, minf);

        ancholista *= f;
        altolista *= f;
        dimboton *= f;
        anchomenu = ancholista + (int)(16 * f);
        altomenu = altolista + dimboton + (int)(20 * f);
        ajustaVista(listaficheros, ancholista, altolista, f, f);
        ajustaVista(explorador, dimboton, dimboton, f, f);

        menuficheros = new PopupWindow(this);
        menuficheros.setContentView(layout);
        menuficheros.setWidth(anchomenu);
        menuficheros.setHeight(altomenu);
        menuficheros.setFocusable(true);
        menuficheros.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        menuficheros.showAtLocation(vista, Gravity.NO_GRAVITY, (anchopantalla - anchomenu) / 2,
                posicionvista[1] + (altopantalla - altomenu) / 2);
    }



    public void botExploradorFicheros(View v) {
        menuficheros.dismiss();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        try {
            startActivityForResult(intent, 0);
        } catch(Exception e) {
            muestraMensaje(0, Idioma.msg[Idioma.lengua][79], Idioma.msg[Idioma.lengua][78]);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                 // The result code is not checked. A cancelled picker returns no data and is
                 // skipped by these null checks. The URI path is taken directly as a file path.
                 if ((data != null) && (data.getData() != null) && (data.getData().getPath().length() != 0)) {
                    File fichero = new File(data.getData().getPath());
                    leeFoto(fichero);
                }
                break;
            // Request code 0 is the one started by botExploradorFicheros.
            case 0:
                 if ((data != null) && (data.getData() != null) && (data.getData().getPath().length() != 0)) {
                    File fichero = new File(data.getData().getPath());
                    leeFichero(fichero);
                }
                break;
            default:
                break;
        }
    }


    private void leeFichero(File fichero) {
        String codificacion;

        // Set before any reading so that botGira cannot flip the board while a game is being
        // loaded.
        cargandoelemento = true;

        try {
            byte[] bufi = new byte[(int) fichero.length()];
            FileInputStream fentrada = new FileInputStream(fichero);
            //noinspection ResultOfMethodCallIgnored
            fentrada.read(bufi);
            fentrada.close();

            // marca BOM de UTF-8
            if (bufi[0] == (byte) 0xEF && bufi[1] == (byte) 0xBB && bufi[2] == (byte) 0xBF) {
                // The BOM bytes are decoded along with the rest, so the text then begins with
                // U+FEFF.
                codificacion = "UTF-8";
            } else {
                // Without a BOM the bytes are read as windows-1252. escribeFichero writes that
                // same charset without a BOM, so games saved here read back unchanged.
                codificacion = "windows-1252";
            }
            String texto;
            try {
                texto = new String(bufi, codificacion);
            } catch (Exception e) {
                cargandoelemento = false;
                return;
            }
            if (texto.length() > 0) {
                int res = visualizaPartida(texto);
                // The loading flag is cleared here only for a nonzero result. On 0 it stays set,
                // and botGira keeps ignoring taps.
                if (res != 0) {
                    cargandoelemento = false;
                }
            }
        } catch (Exception e) {
            muestraMensaje(0, String.format(Idioma.msg[Idioma.lengua][22], fichero.getName()), e.getMessage());
        }

    }



}

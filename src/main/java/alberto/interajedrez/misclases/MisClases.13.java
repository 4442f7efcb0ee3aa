package alberto.interajedrez.misclases;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Locale;

/**
 * The sound pool, views and user list are static, so they are shared by every instance.
 */
public class MisClases extends Activity {


    // *** Otros
    private static SoundPool mSoundPool;
    private static SparseIntArray mapasonidos;
    private static AudioManager mAudioManager;
    private static boolean sonidoactivo;

    private static Button bconectarcanal;

    private static ImageButton bmensaje;

    private static ImageButton conectarcanal;
    private static WebView wb;
    private static TextView conectados;
    private static ListView lvlistausuarios;

    private static String[] listausuarios = null; // Lista de usuarios conectados al canal

    private static ArrayAdapter<String> adusuarios;


    private HorizontalScrollView scrollderecha;

    private PartidaPGN pgn= new PartidaPGN(); 	// Partida que se muestra en el objeto
    // WebView actual

    private String yoCanal;						// Alias con el que nos hemos conectado
    // al canal
    private final String[] figurinunicode;


    private String htmltype;
    private String htmllang;
    private String ftehtml;
    private int tamftehtml;

    public int vartamfuente;
    private float zoom;
    private int dpzm;	// Tamaño en pixeles independientes del dispositivo

    private int lzonumneg, lzonumcolor, lzojlpneg, lzojlpcolor, lzonumnegv, lzonumcolorv;
    private int lzojvarneg, lzojvarcolor;
    private int anchoweb;
    private int canalactual;



    private void mensaje908(int li, String s) // NICKS DE USUARIOS CONECTADOS A UN CANAL
    {
        int cuantos;
        String partab, parcuantos;

        if (li >= 19)
        {
            dpzm=10;
            // The fields are taken from s in sequence, so these calls must stay in this order:
            // channel, count, then one Corta(s,12) per user.
            partab=Corta(s,5).trim();
            parcuantos=Corta(s,5).trim();

            try {
                // A non-numeric field throws and falls to the catch below. A negative count throws
                // there too in the current-channel branch, while in the other branch the loop
                // simply does not run. A count of 0 leaves an empty list.
                cuantos= Integer.parseInt(parcuantos);

                // The visible user list is replaced only for the channel we are in; lists for
                // other channels only produce notifications.
                if(canalactual == Integer.parseInt(partab))
                {
                    conectados.setText(parcuantos);
                    listausuarios = new String[cuantos];

                    for(int k=0; k <cuantos; k++){
                        listausuarios[k] = Corta(s,12).trim();
                    }

                    adusuarios = new ArrayAdapter<String>(this, R.layout.listasimple , listausuarios);
                    lvlistausuarios.setAdapter(adusuarios);
                }
                else {
                    if(cuantos == 0)
                        notificacion(String.format(Idioma.msg[Idioma.lengua][17],partab.trim()));
                    else{
                        notificacion(String.format(Idioma.msg[Idioma.lengua][18],partab.trim()));
                        for(int ii = 0; ii < cuantos; ii++)
                            notificacion(Corta(s,12).trim());
                    }
                }
            }
            catch(Exception e)
            {
                muestraMensaje(0, "908",Idioma.msg[Idioma.lengua][1] + s);
            }
        }
    }

    private void mensaje909(int li, String s)  // NICKS QUE SALEN DE UN CANAL
    {
        String partab,parcuantos;

        if (li >=18)
        {
            dpzm=10;
            partab=Corta(s,5);
            parcuantos=Corta(s,5);
            notificacion(String.format(Idioma.msg[Idioma.lengua][15], partab.trim(), parcuantos.trim()));
        }
        else
            muestraMensaje(0, "909 lon", Idioma.msg[Idioma.lengua][1] + s);
    }

    private void mensaje990(int li,String s)  // INFORMACION DEL SERVIDOR
    {
        String s1;

        if (li>10)
        {
            dpzm=10;
            s1=Corta(s,0);
            notificacion(s1);
        }
        else
            muestraMensaje(0,Idioma.msg[Idioma.lengua][6],Idioma.msg[Idioma.lengua][1]+ s);
    }

    private void mensaje994(int li, String s) // IP ORIGEN DE LA CONEXION
    {
    }

    private void mensaje995(int li, String s) // CONEXION CERRADA X EL SERVIDOR
    {
        // The message is shown before the connection is closed.
        muestraMensaje(0, Idioma.msg[Idioma.lengua][8], Idioma.msg[Idioma.lengua][5]);

        cierraTCP();

    }

    private void mensaje996(int li, String s) // YA ESTOY CONECTADO
    {
        String partab,paralias;

        if (li > 10)
        {
            dpzm=10;
            partab=Corta(s,5);
            paralias=Corta(s,0);

            // canalactual and yoCanal are set before herramientas and the notification, which
            // reads yoCanal.
            canalactual = Integer.parseInt(partab.trim());
            yoCanal= paralias;
            herramientas(true);
            notificacion(String.format(Idioma.msg[Idioma.lengua][9], yoCanal));
        }
    }

    private void mensaje997() // A-X CERRADA POR EL SERVIDOR (SIN CONEXION)
    {
        muestraMensaje(0, Idioma.msg[Idioma.lengua][10], Idioma.msg[Idioma.lengua][5]);
        cierraTCP();

    }

    private void mensaje998(int li,String s) // SOLICITA ALIAS ANTES DE CONECTARME
    {
        if (li > 10){
            dpzm=10;
            String parip=Corta(s,0).trim();
            notificacion(String.format(Idioma.msg[Idioma.lengua][12], parip)); // Solicita alias
            // The reply is sent only when the request is long enough; otherwise the connection is
            // closed below.
            enviaTCP("910:" + AjBdCanal() + ":" + AjBdClaveCanal() + ":" + AjBdNickCanal() + ":" + AjBdClaveNickCanal() + ":" + AjVersion());
        }
        else {
            muestraMensaje(0, Idioma.msg[Idioma.lengua][11], Idioma.msg[Idioma.lengua][1] + s);
            cierraTCP();
        }
    }

    private void mensaje353()
    {
    }

    private void mensaje802()
    {
    }

    private void animaScroll(){ //Animación al cerrar panel
        // The message button is hidden before the panel scrolls from 0 to anchoweb over 1000 ms.
        bmensaje.setVisibility(View.INVISIBLE);
        ObjectAnimator animation = ObjectAnimator.ofInt(scrollderecha, "scrollX", new int[] { 0, anchoweb }).setDuration(1000);
        animation.start();
    }

    private void desconectado(){

        animaScroll();
        conectarcanal.setImageResource(R.drawable.desconectado);
        bconectarcanal.setText(Idioma.rot[Idioma.lengua][1]);
        iniciaListaUsuarios();
    }


    /**
     * Inicia sonidos.
     */
    private void iniciaSonidos()
    {
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        if (mSoundPool != null)
        {
            mapasonidos = new SparseIntArray();
            // Keys 0 to 3 are the sound numbers callers pass to suena. The pool plays one stream
            // at a time.
            mapasonidos.append(0, mSoundPool.load(this, R.raw.sonidoerrorcv, 1));
            mapasonidos.append(1, mSoundPool.load(this, R.raw.sonidookcv, 1));
            mapasonidos.append(2, mSoundPool.load(this, R.raw.sonidomovcv, 1));
            mapasonidos.append(3, mSoundPool.load(this, R.raw.sonidopremiocv, 1));
            mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        }
    }

    /**
     * Suena.
     *
     * @param sonido el sonido
     */
    public static void suena(int sonido)
    {
        if (sonidoactivo && mSoundPool != null)
        {
            // The cast on the first operand avoids integer division, which would give 0 below
            // maximum volume. For example, volume 5 of 7 plays at about 0.71.
            float volumensonido=(float)mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)/
                    mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            try{
                mSoundPool.play(mapasonidos.get(sonido), volumensonido, volumensonido, 1, 0, 1.0f);
            }catch(Exception e) {
                System.out.println("x-x " + sonido+ ", " + e.getMessage());
                System.out.println("x-x " + mapasonidos.keyAt(sonido));
                e.printStackTrace();
            }
        }
    }

    // Crea código HTML del elemento WebView a partir de una partida en formato PGN.

    private String conviertePgnAHtml(String smov)
    {
        int i,j,salta;
        int lp;
        boolean fintagspan;
        int finvariante;
        StringBuilder s=new StringBuilder();

        s.append(EtqHTML.HTMLCL);
        s.append(EtqHTML.HEADCL);
        s.append(EtqHTML.TITLE);
        s.append("Partida");
        s.append(EtqHTML.FTITLE);

        s.append(String.format(EtqHTML.METACT, htmltype));
        s.append(String.format(EtqHTML.METACLES, htmllang));
        s.append(EtqHTML.METAGEN);

        s.append(incluyeFuente());

        s.append(EtqHTML.STYLETCL);
        s.append(String.format(EtqHTML.CSSdeffgjug, "\"chessmeridaregular\"; line-height:100%;"));
        s.append(String.format(EtqHTML.CSSdeffgdia, "\"chessmeridaregular\"; line-height:100%;"));
        s.append(String.format(EtqHTML.CSStj, ftehtml,tamftehtml,cadHex(ponColor(lzojlpcolor)),lzojlpneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSStv,ftehtml, tamftehtml,cadHex(ponColor(lzojvarcolor)),lzojvarneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSnj,ftehtml, tamftehtml,cadHex(ponColor(lzonumcolor)),lzonumneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSnv,ftehtml, tamftehtml,cadHex(ponColor(lzonumcolorv)),lzonumnegv == 1? EtqHTML.CSSneg:""));

        s.append(String.format(EtqHTML.CSSfun,tamftehtml + 2));
        s.append(String.format(EtqHTML.CSSfuntxt,tamftehtml + 2));

        s.append(String.format(EtqHTML.CSSj,ftehtml,tamftehtml,cadHex(ponColor(lzojlpcolor)),lzojlpneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSv,ftehtml, tamftehtml,cadHex(ponColor(lzojvarcolor)),lzojvarneg == 1? EtqHTML.CSSneg:""));
        s.append(String.format(EtqHTML.CSSnr,ftehtml, tamftehtml,cadHex(ponColor(11))));
        s.append(String.format(EtqHTML.CSStc,ftehtml, tamftehtml));
        s.append(String.format(EtqHTML.CSSbody,ftehtml, tamftehtml));
        s.append(String.format(EtqHTML.CSStable,ftehtml, tamftehtml));

        s.append(EtqHTML.FSTYLECL);

        s.append(EtqHTML.SCRIPTJCL);

        s.append(incluyeScrollElemento());
        s.append(incluyeZoom());

        s.append(EtqHTML.FSCRIPTCL);

        // Encabezado
        s.append(EtqHTML.FHEADCL);
        s.append(EtqHTML.BODYCL);
        s.append(EtqHTML.PCL);

        // The players line is written when either name is known; each rating is added only when
        // non-empty and not "?".
        if(!pgn.white.equals("?") || !pgn.black.equals("?")){
            s.append(EtqHTML.B);
            s.append(textoHtml(pgn.white));

            if(pgn.whiteelo.length() >0 && ! pgn.whiteelo.equals("?"))
                s.append(String.format(" (%s)",textoHtml(pgn.whiteelo)));

            s.append(String.format(" - %s",textoHtml(pgn.black)));

            if(pgn.blackelo.length() >0 && ! pgn.blackelo.equals("?"))
                s.append(String.format(" (%s)",textoHtml(pgn.blackelo)));

            s.append(EtqHTML.FB);
            s.append(EtqHTML.BRCL);
        }

        if(pgn.round.length() >0 && !pgn.round.equals("?")){
            if(pgn.date.length() >0 && !pgn.date.equals("?"))
                s.append(String.format("%s %s r: %s",textoHtml(pgn.date),textoHtml(pgn.event),textoHtml(pgn.round)));
            else
                s.append(String.format("%s r: %s",textoHtml(pgn.event),textoHtml(pgn.round)));

            s.append(EtqHTML.BRCL);
        }
        else if(pgn.event.length() >0 && !pgn.event.equals("?")){
            if(pgn.date.length() >0 && !pgn.date.equals("?")){
                s.append(String.format("%s %s",textoHtml(pgn.date),textoHtml(pgn.event)));
                s.append(EtqHTML.BRCL);
            }
            else if (pgn.event.length() >0 && !pgn.event.equals("?")) {
                s.append(String.format("%s", textoHtml(pgn.event)));
                s.append(EtqHTML.BRCL);
            }
        }
        else if(pgn.date.length() >0 && !pgn.date.startsWith("?")){
            s.append(textoHtml(pgn.date));
            s.append(EtqHTML.BRCL);
        }

        if(pgn.site.length() > 0 && !pgn.site.equals("?")){
            // The ECO code goes in front of the site, even when it is empty.
            s.append(String.format("%s %s ", textoHtml(pgn.eco), textoHtml(pgn.site)));
            s.append(EtqHTML.BRCL);
        }
        else if(pgn.eco.length() > 0 && !pgn.eco.equals("?")){
            s.append(textoHtml(pgn.eco));
            s.append(EtqHTML.BRCL);
        }

        if(pgn.annotator.length() >0 && !pgn.annotator.equals("?")){
            s.append("Comentada por ");
            s.append(textoHtml(pgn.annotator));
            s.append(EtqHTML.BRCL);
        }

        s.append(EtqHTML.FPCL);

        s.append(EtqHTML.HTMLESP[6]);
        s.append("\n");
        s.append(EtqHTML.HRCL);
        s.append(EtqHTML.PALEFT);
        s.append("\n");

        lp=smov.length();

        j=0;
        salta=0;
        finvariante=-1;
        fintagspan=false;

        for(i=0;i<lp;i++) {

            // This closes the span opened by case 16, once the first non-line-break character
            // after the case 17 marker is reached.
            if (i==finvariante){
                finvariante=-1;
                s.append(EtqHTML.FSPAN);
            }

            // Markers in pcr must be in ascending order, and several entries may share one
            // position; all of them are handled here in order before the character at i is
            // written. The array must hold an entry beyond the last position reached, or j runs
            // past its end.
            while (i == pgn.pcr[j]) {
                switch (pgn.tcr[j]) {
                    case 0:  // Número de jugada de jugador blanco
                        // fintagspan records an open move-number span; it is closed before another
                        // opens, before tag or move text, and after the loop.
                        if(fintagspan)
                            s.append(EtqHTML.FSPAN);
                        s.append(EtqHTML.SPANnj);
                        fintagspan=true;
                        break;
                    case 2:  // Número de jugada de jugador negro
                        if(fintagspan)
                            s.append(EtqHTML.FSPAN);
                        s.append(EtqHTML.SPANnv);
                        fintagspan=true;
                        break;
                    case 1:	// Texto de un tag PGN
                    case 3:	// Movimiento
                        if (fintagspan) {
                            s.append(EtqHTML.FSPAN);
                            fintagspan = false;
                        }
                        break;
                    case 12:
                    case 14:
                        s.append(EtqHTML.HTMLESP[8]);
                        break;
                    case 13:
                    case 15:
                        s.append(EtqHTML.HTMLESP[9]);
                        break;
                    case 16:
                        if(fintagspan) {
                            s.append(EtqHTML.FSPAN);
                            fintagspan=false;
                        }
                        s.append(EtqHTML.SPANvte);
                        break;
                    case 17:
                        // Cierra la variante en el primer carácter que no sea salto de línea
                        for (finvariante=i+1; smov.charAt(finvariante)=='\r' || smov.charAt(finvariante)=='\n'; finvariante++) {}
                        break;
                }
                j++;
            }
            // CR (13) is dropped and LF (10) becomes a line break, so CRLF and LF text render the
            // same.
            if(smov.charAt(i)!=13){	// Ignora los retornos de carro
                if(smov.charAt(i)==10)
                    s.append(EtqHTML.BRCL);
                else
                    if(smov.charAt(i)=='|' && i<lp-2 && smov.charAt(i+2)=='|'){
                        String cs=reemplazaLetraPorFigurinUnicode(smov.charAt(i+1));
                        if(cs.length()!=0)
                            s.append(String.format(EtqHTML.SPANfunjugtxt,cs));
                        else
                            s.append(textoHtml(String.valueOf(smov.charAt(i+1))));
                        // Skipping the two characters after '|' means a marker pointing at i+1 or
                        // i+2 is never matched. Because j cannot advance past it, every later
                        // marker is lost, so markers must not point inside a "|x|" group.
                        i+=2;
                    }
                    else
                        if (salta==0)
                            s.append(textoHtml(String.valueOf(smov.charAt(i))));
                        else
                            salta=0;
            }
        }

        if(fintagspan) {
            s.append(EtqHTML.FSPAN);
        }

        s.append("\n");
        s.append(EtqHTML.FPCL);

        s.append(EtqHTML.HTMLESP[7]);
        s.append("\n");
        s.append(EtqHTML.HRCL);

        s.append(EtqHTML.FBODYCL);
        s.append(EtqHTML.FHTMLCL);

        return s.toString();
    }

    // Codifica un texto plano para insertarlo en el documento HTML
    private static String textoHtml(String texto)
    {
        // A null value gives an empty string; other text has its HTML special characters escaped.
        return texto == null ? "" : TextUtils.htmlEncode(texto);
    }

    /**
     * Incluye fuente.
     *
     * @return the string
     */
    public String incluyeFuente()
    {
        StringBuilder s=new StringBuilder();
        s.append("<style type=\"text/css\" media=\"screen\">\n");
        s.append("@font-face {\n");
        // This family name must match the "chessmeridaregular" used by the figurine CSS rules.
        s.append("font-family: \"chessmeridaregular\";\n");
        s.append("src: url(\"file:///android_asset/merifont.ttf\") format(\"truetype\");\n");
        s.append("font-style:normal;\n");
        s.append("font-weight:normal;\n");
        s.append("}\n");
        s.append("</style>\n");
        return s.toString();
    }

    /**
     * Incluye zoom del documento.
     *
     * @return the string
     */
    private String incluyeZoom()
    {
        StringBuilder s=new StringBuilder();
        // PonTamFuente calls PonZoomDocumento through the WebView.
        s.append("function PonZoomDocumento(factor){document.body.style.zoom=factor;}\n");
        s.append("function DameZoomDocumento(){return document.body.style.zoom;}\n");
        return s.toString();
    }

    /**
     * Incluye scroll elemento.
     *
     * @return String Código Javascript
     */
    public String incluyeScrollElemento(){
        StringBuilder sb=new StringBuilder();
        //Funcion que detecta el alto o altura de la ventana del navegador
        sb.append("function AltoWeb(){\n");
        sb.append("var myHeight = 0;\n");
        sb.append("if( typeof( window.innerHeight ) == 'number' )\n");
        sb.append("{myHeight = window.innerHeight;}\n");
        sb.append("else if(document.documentElement && (document.documentElement.clientWidth || document.documentElement.clientHeight))\n");
        sb.append("{myHeight = document.documentElement.clientHeight;}\n");
        sb.append("else if(document.body && (document.body.clientWidth || document.body.clientHeight))\n");
        sb.append("{myHeight = document.body.clientHeight;}\n");
        sb.append("return myHeight;}\n");
        //Funcion que detecta el scrollY aplicado
        sb.append("function ScrollY(){\n");
        sb.append("var scrOfY = 0;\n");
        sb.append("if(typeof(window.pageYOffset) == 'number')\n");
        sb.append("{scrOfY = window.pageYOffset;}\n");
        sb.append("else if(document.body && (document.body.scrollLeft || document.body.scrollTop))\n");
        sb.append("{scrOfY = document.body.scrollTop;}\n");
        sb.append("else if(document.documentElement && (document.documentElement.scrollLeft || document.documentElement.scrollTop))\n");
        sb.append("{scrOfY = document.documentElement.scrollTop;}\n");
        sb.append("return scrOfY;}\n");
        //Funcion que ajusta el scroll del elemento con id='id'
        sb.append("function AjustaScroll(id){\n");
        sb.append("var elem=document.getElementById(id);\n");
        sb.append("if(elem==null)return;\n");
        sb.append("var altoel;\n");
        sb.append("if (elem.offsetHeight){altoel=parseInt(elem.offsetHeight);}\n");
        sb.append("else if(elem.style.pixelHeight){altoel=parseInt(elem.style.pixelHeight);}\n");
        sb.append("var y=0;\n");
        sb.append("while(elem!=null){\n");
        sb.append("y+=elem.offsetTop;\n");
        sb.append("elem=elem.offsetParent;}\n");
        // When a 'VsIntAjAbajo' container exists, the element is scrolled into view inside it;
        // otherwise the window is scrolled and zoom is applied to the positions.
        sb.append("var abajo=document.getElementById('VsIntAjAbajo');\n");
        sb.append("if(abajo!=null){\n");
        sb.append("y-=abajo.offsetTop;\n");
        sb.append("if(y<abajo.scrollTop){\n");
        sb.append("des=y-abajo.offsetHeight+altoel;\n");
        sb.append("if(des<0)des=0;\n");
        sb.append("abajo.scrollTop=des;}\n");
        sb.append("else if(y+altoel>abajo.scrollTop+abajo.offsetHeight){\n");
        sb.append("abajo.scrollTop=y;}}\n");
        sb.append("else{\n");//abajo==null
        sb.append("altoweb=AltoWeb();\n");
        sb.append("des=ScrollY();\n");
        sb.append("y=y*document.body.style.zoom;\n");
        sb.append("altoel=altoel*document.body.style.zoom;\n");
        sb.append("if(y<0)y=0;\n");
        sb.append("var pr=window.devicePixelRatio;\n");
        // This margin scales with screen density; with a devicePixelRatio of 2 it is 6 pixels.
        sb.append("var mc=3*pr;\n");
        sb.append("if(y<des){try{window.scrollTo(0,(y+altoel-altoweb)+mc);}catch(e){}}\n");
        sb.append("else if(y+altoel>altoweb+des){try{window.scrollTo(0,y-mc);}catch(e){}}\n");
        sb.append("}\n");
        sb.append("}\n");
        return sb.toString();
    }



    // Cambia el tamaño de la fuente y el del elemento HTML
    /**
     * Cambia tam fuente.
     *
     * @param tam the tamaño
     */
    private void CambiaTamFuente(int tam)
    {
        vartamfuente=tam;
        // zoom must be recomputed before PonTamFuente reads it.
        zoom=ZoomDocumento();
        PonTamFuente();
    }

    // Coloca el tamaño de la fuente del elemento HTML
    private void PonTamFuente()
    {
        if (wb != null){
            // Locale.US keeps the decimal point, so 1.5 is sent as '1.500000' whatever the device
            // language.
            final String s1="javascript:PonZoomDocumento("+ (String.format(Locale.US,"'%f'",zoom).replace(',','.')) + ");";
            // The WebView is driven on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    wb.loadUrl(s1);
                }
            });
        }
    }

    // Devuelve el factor de zoom
    private float ZoomDocumento()
    {
        // Positive sizes grow at 0.1 per step and negative ones shrink at 0.05 per step. For
        // example, 5 gives 1.5, 0 gives 1.0 and -10 gives 0.5.
        return(vartamfuente > 0?((float)vartamfuente)/10+1:((float)vartamfuente)/20+1);
    }

    // Pasa el valor RGB a formato hexadecimal
    /**
     * Cad hex.
     *
     * @param colorx el color
     * @return the string
     */
    public String cadHex(int colorx)
    {
        // Alpha is dropped and each channel gives two lowercase hex digits. For example,
        // Color.rgb(255,8,0) gives "ff0800".
        String sc="";
        sc=formato2(Integer.toHexString(Color.red(colorx)));
        sc+=formato2(Integer.toHexString(Color.green(colorx)));
        sc+=formato2(Integer.toHexString(Color.blue(colorx)));

        return(sc);
    }

    /**
     * Formato2.
     *
     * @param s la cadena
     * @return la cadena con formato a 2 dígitos
     */
    public static String formato2(String s)
    {
        // This pads a single hex digit with a leading zero, so "8" becomes "08".
        return(s.length()==1?"0"+s:s);
    }

    /**
     * Reemplaza letra por figurin unicode.
     *
     * @param c the c
     * @return the string
     */
    public String reemplazaLetraPorFigurinUnicode(char c)
    {
        String s="";

        // An idiomaPGN of 0 reads English letters and any other value reads Spanish ones, so 'R'
        // is a rook in one and a king in the other. Unlisted letters return "", which callers use
        // to fall back to the plain letter.
        if (pgn.idiomaPGN==0)
        // Inglés
            switch(c)
            {
                case 'K' :
                    s=figurinunicode[0];
                    break;
                case 'Q' :
                    s=figurinunicode[1];
                    break;
                case 'R' :
                    s=figurinunicode[2];
                    break;
                case 'B' :
                    s=figurinunicode[3];
                    break;
                case 'N' :
                    s=figurinunicode[4];
                    break;
                case 'P' :
                    s=figurinunicode[5];
                    break;
            }
        else
        // Español
            switch(c)
            {
                case 'R' :
                    s=figurinunicode[0];
                    break;
                case 'D' :
                    s=figurinunicode[1];
                    break;
                case 'T' :
                    s=figurinunicode[2];
                    break;
                case 'A' :
                    s=figurinunicode[3];
                    break;
                case 'C' :
                    s=figurinunicode[4];
                    break;
                case 'P' :
                    s=figurinunicode[5];
                    break;
            }
        return(s);
    }
}

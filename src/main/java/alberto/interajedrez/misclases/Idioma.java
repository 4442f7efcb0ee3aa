package alberto.interajedrez.misclases;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Label and message texts indexed as [language][number].
 */
public class Idioma{

    public final static int NUMROTIDIOMAS = 45; // no. de rotulos utilizados por idioma
    public final static int NUMMSGIDIOMAS = 81; // no. de tipos de mensajes utilizados por idioma
    public final static int NUMIDIOMAS = 2;

    public static int lengua;
    public static String rot[][] = new String[NUMIDIOMAS][NUMROTIDIOMAS];
    public static String msg[][] = new String[NUMIDIOMAS][NUMMSGIDIOMAS];


    /**
     * Reads lines of the form language;number;"text" into rot or msg up to end of input or the
     * first blank line. Returns -1 on success or an error code from 1 to 8. Closes the stream. A
     * repeated pair overwrites the earlier text. Tables keep entries from earlier calls.
     */
    static public int LeeIdiomas(InputStream idm, int tipo){
        // tipo 0 rotulos; tipo 1 mensajes

        int ni, nm, id1, id2, nimax;
        String sid,sms;
        int pl ;

        switch(tipo){
            case 0: nimax= NUMROTIDIOMAS; break;
            case 1: nimax= NUMMSGIDIOMAS; break;
            default: return -1;
        }
        try{ // error entrada/salida: 8
            pl = 0;
            BufferedReader entrada = new BufferedReader( new InputStreamReader(idm,"UTF-8") );
            // leemos los rótulos hasta el final o hasta la primera línea en blanco
            while( (sid = entrada.readLine()) != null && sid.trim().length() > 0 ){
                if (pl == 0 ){
                    pl = 1;
                    // A byte order mark is looked for only on the first line. A line holding just
                    // the mark is skipped.
                    if (sid.startsWith("\uFEFF")) { // BOM
                        if (sid.length()==1 ) continue;
                        sid = sid.substring(1);
                    }
                }
                if (sid.startsWith("//")) continue; // linea de comentario
                if( (id1 = sid.indexOf(';')) == -1 ){ entrada.close(); return 1; } // falta primer ;
                if( (id2 = sid.indexOf(';',id1+1)) == -1 ){ entrada.close(); return 2; } // falta segundo ;
                try{ // 6
                    ni = Integer.parseInt( sid.substring(0,id1));
                    nm = Integer.parseInt( sid.substring(id1+1,id2) );
                    // Negative numbers pass this test and fail in the array store below, returning
                    // 6.
                    if (ni >= NUMIDIOMAS || nm >= nimax ) { entrada.close(); return 3; } // idioma o texto erróneos
                    sms = sid.substring(id2+1).trim();
                    id1 = sms.indexOf('\"') + 1;
                    if (id1 == 0){ entrada.close(); return 4; } // falta la primera "
                    // The last character must be the closing quote, so 0;3;"Abrir" stores
                    // Abrir.
                    id2 = sms.length() - 1;
                    if (id2 < id1 || sms.charAt(id2) != '\"'){ entrada.close(); return 5; } // falta la segunda "
                    switch(tipo){
                        case 0: rot[ni][nm] = sms.substring(id1,id2); break;
                        case 1: msg[ni][nm] = sms.substring(id1,id2); break;
                    }
                }catch(Exception e){ entrada.close(); return 6; } // 6
            }
            entrada.close();
            // Every slot for every language must be filled, or the result is 7.
            for (ni = 0; ni< NUMIDIOMAS; ni++) // idioma
                for (nm = 0; nm< nimax; nm++) // texto
                    switch(tipo){
                        case 0:
                            if (rot[ni][nm] == null) return 7; // 7: texto inexistente
                            break;
                        case 1:
                            if (msg[ni][nm] == null) return 7; // 7: texto inexistente
                            break;
                    }
        }catch( Exception e ){
            // Read or decoding failure: the stream is closed here too.
            try { idm.close(); } catch (Exception ignorado) { }
            e.printStackTrace(); return 8;
        }
        return -1;
    }

}

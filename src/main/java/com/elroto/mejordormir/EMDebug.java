/*
 * Static debug logger: every log overload builds a message string and passes it to
 * escribeComentario, which prints to standard output only while debug_mode is true.
 */
package com.elroto.mejordormir;

public class EMDebug{

    /**
     * False by default, so every log call prints nothing until setDebugMode(true) is called.
     */
    private static boolean debug_mode = false;
    private static String comando_salto_linea = "\n";

    /**
     * The boolean argument is ignored, so the output matches log(String, int); ("x", true, 12)
     * prints a newline and then "F:12 x".
     */
    public static void log (String mensaje, boolean cualquier_cosa, int line){
        escribeComentario (comando_salto_linea+"F:"+line+" "+mensaje);
    }

    /**
     * true prints the message as given; false prefixes a newline.
     */
    public static void log (String mensaje, boolean salto_linea){
        if (salto_linea ){
            escribeComentario (mensaje);
        } else {
            escribeComentario (comando_salto_linea + mensaje);
        }
    }

    public static void log (String mensaje, int line){
        escribeComentario (comando_salto_linea+"F:"+line+" "+mensaje);
    }
    public static void log (String mensaje, int line, String class1, String class2){
        escribeComentario (comando_salto_linea+"F:"+line+" "+class1+" "+class2+" "+mensaje);
    }

    public static void log (String mensaje){
        escribeComentario (comando_salto_linea+mensaje);
    }

    public static void setDebugMode (boolean valor_entendido_plis_encaso_de_duda_usar_this) {
        debug_mode=valor_entendido_plis_encaso_de_duda_usar_this;
    }
    public static boolean getDebugMode ( ) {
        return debug_mode;
    }

    /**
     * Single output point for all overloads; System.out is used only while debug_mode is set.
     */
    private static void escribeComentario(String mensaje) {
        if (debug_mode) {
            System.out.println(mensaje);
        }
    }
}

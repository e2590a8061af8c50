package lorverio.cuandollega.smpunionplatense.clases;

import lorverio.cuandollega.smpunionplatense.ListaLineas;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Orden de las listas de lineas: primero las numericas por valor, despues el resto por texto.
 */
public class Ordenar {

    // Se utilizo la tecnica de Intercambio.

    public static ArrayList<Linea> ordenarLineas(ArrayList<Linea> lista) {

        // Descriptions that parse as int go to listaAuxiliar and are sorted by value; the rest go
        // to listaNumerica and are sorted with the ListaLineas comparator, then appended. Example:
        // "10", "2", "A" becomes "2", "10", "A". The caller's list is cleared, and null is
        // returned on any exception.
        ArrayList<Linea> listaAuxiliar = new ArrayList<Linea>();
        ArrayList<Linea> listaNumerica = new ArrayList<Linea>();

        try {
            for (int i = 0; i < lista.size(); i++) {
                if (isInteger(lista.get(i).get_descripcion())) {
                    listaAuxiliar.add(lista.get(i));
                } else {
                    listaNumerica.add(lista.get(i));
                }
            }

            // Only strings that passed isInteger reach ordenarNumeros, so Integer.valueOf there
            // cannot fail on format.
            listaAuxiliar = ordenarNumeros(listaAuxiliar);
            lista.clear();
            // ListaLineas is used here only as the comparator for lines whose description is not
            // an int.
            Collections.sort(listaNumerica, new ListaLineas());
            int tamano = listaAuxiliar.size() + listaNumerica.size();

            int tamaNumero = listaAuxiliar.size();
            for (int i = tamaNumero; i < tamano; i++) {
                listaAuxiliar.add(listaNumerica.get(i - tamaNumero));
            }

            return listaAuxiliar;

        } catch (Exception e) {
            return null;
        }

    }



    /**
     * Exchange sort: passes repeat until one makes no swap. Equal values are never swapped, so
     * their order is kept; an empty or one-element list ends after a single pass.
     */
    private static ArrayList<Linea> ordenarNumeros(ArrayList<Linea> ordenarName) {
        boolean flag = false;

        while (!flag) {
            int contador = 0;
            for (int i = 0; i < ordenarName.size() - 1; i++) {
                int id = Integer.valueOf(ordenarName.get(i).get_descripcion());
                int proximoId = Integer.valueOf(ordenarName.get(i + 1)
                        .get_descripcion());

                if (id > proximoId) {
                    Linea lineaId = ordenarName.get(i);
                    Linea lineaTemp = ordenarName.get(i + 1);
                    ordenarName.set(i + 1, lineaId);
                    ordenarName.set(i, lineaTemp);
                    contador++;


                }
            }
            if (contador == 0) {
                flag = true;
            }
        }

        return ordenarName;
    }

    /**
     * Values outside the int range, and null, fail to parse and count as non-numeric, so they are
     * sorted with the text lines.
     */
    private static boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Orden del combo de LineaParada: el mismo que el de la lista de lineas.
     */
    public static ArrayList<Linea> ordenarLineasCombo(ArrayList<Linea> lista) {
        return ordenarLineas(lista);
    }
}

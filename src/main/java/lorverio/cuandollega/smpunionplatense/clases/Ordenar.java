package lorverio.cuandollega.smpunionplatense.clases;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orden de las listas de lineas: primero las numericas por valor, despues el resto por texto.
 */
public class Ordenar {

    // Se utilizo la tecnica de Intercambio.

    public static ArrayList<Linea> ordenarLineas(ArrayList<Linea> lista) {

        // Descriptions that parse as int go to listaAuxiliar and are sorted by value; the rest go
        // to listaNumerica and are sorted by description, then appended. Example:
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
            // Lines whose description is not an int go in ListaLineas.compare's order (by
            // description). A ListaLineas is not built for it: an Activity can't be created off
            // the main thread, and LineaParada sorts in its AsyncTask.
            Collections.sort(listaNumerica, new Comparator<Linea>() {
                @Override
                public int compare(Linea lhs, Linea rhs) {
                    return lhs.get_descripcion().compareTo(rhs.get_descripcion());
                }
            });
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

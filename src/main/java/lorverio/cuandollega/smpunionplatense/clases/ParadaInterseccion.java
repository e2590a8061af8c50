package lorverio.cuandollega.smpunionplatense.clases;

/**
 * Tipo de una de las listas de Main.
 */
public class ParadaInterseccion {
}

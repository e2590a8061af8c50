package lorverio.cuandollega.smpunionplatense;

/**
 * Tipo de Main.arrayList_GrupoLinea.
 */
public class GrupoLinea {
}

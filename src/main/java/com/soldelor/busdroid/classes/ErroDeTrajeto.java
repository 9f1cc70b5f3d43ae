package com.soldelor.busdroid.classes;

/**
 * A bus of a restored list whose saved route no longer exists, as a row of trajetoErrado.
 */
public class ErroDeTrajeto {

    private int id;
    /**
     * The bus line code as saved in the backup row.
     */
    private String codOnibus;
    /**
     * The route text saved in the backup, which matches no route of that bus now.
     */
    private String trajetoAntigo;
    /**
     * The list the bus belonged to, by name.
     */
    private String nomeLista;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCodOnibus() {
        return codOnibus;
    }

    public void setCodOnibus(String codOnibus) {
        this.codOnibus = codOnibus;
    }

    public String getTrajetoAntigo() {
        return trajetoAntigo;
    }

    public void setTrajetoAntigo(String trajetoAntigo) {
        this.trajetoAntigo = trajetoAntigo;
    }

    public String getNomeLista() {
        return nomeLista;
    }

    public void setNomeLista(String nomeLista) {
        this.nomeLista = nomeLista;
    }
}

package com.soldelor.busdroid.classes;

/**
 * One route of a bus line: a row of the onibus table, so one codigo can give several Onibus.
 */
public class Onibus {

    private int id;
    private String nome;
    /**
     * The line code, such as "110", which every route of the line shares.
     */
    private String codigo;
    /**
     * The empresa row id; this class only sets it.
     */
    private int empresa;
    /**
     * The route that tells this Onibus apart from others with the same codigo.
     */
    private Trajeto trajeto;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setEmpresa(int empresa) {
        this.empresa = empresa;
    }

    public Trajeto getTrajeto() {
        return trajeto;
    }

    public void setTrajeto(Trajeto trajeto) {
        this.trajeto = trajeto;
    }
}

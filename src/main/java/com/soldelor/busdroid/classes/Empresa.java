package com.soldelor.busdroid.classes;

/**
 * A bus company, as a row of the empresa table.
 */
public class Empresa {

    /**
     * The row's id, which Onibus stores as its empresa number.
     */
    private int id;
    private String nome;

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
}

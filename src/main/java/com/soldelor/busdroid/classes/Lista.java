package com.soldelor.busdroid.classes;

/**
 * A user's named list of buses, as a row of the listas table.
 */
public class Lista {

    private int id;
    /**
     * The name the list is shown under and saved under in the backup's lista column.
     */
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

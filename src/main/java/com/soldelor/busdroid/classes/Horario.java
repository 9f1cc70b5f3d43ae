package com.soldelor.busdroid.classes;

/**
 * One departure: its "HH:mm" text, which may carry the wheelchair mark U+267F, and its bus.
 */
public class Horario {

    private String horario;
    private Onibus onibus;

    public String getHorario() {
        return horario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }

    public Onibus getOnibus() {
        return onibus;
    }

    public void setOnibus(Onibus onibus) {
        this.onibus = onibus;
    }

    /**
     * Both getters need zero-padded "HH:mm" once the mark is removed, so "08:15" with the mark
     * gives 8 and 15.
     */
    public int getHoras() {
        return Integer.parseInt(semMarca().substring(0, 2));
    }

    public int getMin() {
        return Integer.parseInt(semMarca().substring(3, 5));
    }

    // The time without the wheelchair mark, wherever the mark stands.
    private String semMarca() {
        // The trim drops the space left beside the mark.
        return horario.replace("\u267f", "").trim();
    }
}

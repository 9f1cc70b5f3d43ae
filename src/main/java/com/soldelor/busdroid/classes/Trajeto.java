package com.soldelor.busdroid.classes;

/**
 * The route text of a bus. Two routes with the same text are equal, so a route saved in the
 * backup can be found again among the routes of the current database.
 */
public class Trajeto {

    private String trajeto;

    public String getTrajeto() {
        return trajeto;
    }

    public void setTrajeto(String trajeto) {
        this.trajeto = trajeto;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Trajeto))
            return false;
        String outro = ((Trajeto) o).trajeto;
        // Two routes with null text are equal.
        return trajeto == null ? outro == null : trajeto.equals(outro);
    }

    @Override
    public int hashCode() {
        // Must agree with equals so that a Trajeto works as a HashMap or HashSet key.
        return trajeto == null ? 0 : trajeto.hashCode();
    }
}

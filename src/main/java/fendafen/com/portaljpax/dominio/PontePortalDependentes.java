/*
 * Holds one row of the dependents list as five strings set once in the constructor. Getters return
 * the id, the name, the relationship and the situation.
 */
package fendafen.com.portaljpax.dominio;

/**
 * One row of the dependents list: the titular or one of the dependents.
 */
public class PontePortalDependentes {
    /**
     * All values are plain text and nothing in the class checks them.
     */
    private String DependenteId, Dependente, GrauParentesco, Situacao;
    // TITULAR or DEPENDENTE
    private String Tipo;

    public PontePortalDependentes(String DependenteId, String Dependente, String GrauParentesco, String Situacao, String Tipo) {
        this.DependenteId = DependenteId;
        this.Dependente = Dependente;
        this.GrauParentesco = GrauParentesco;
        this.Situacao = Situacao;
        this.Tipo = Tipo;
    }

    public String getDependenteId() {
        return DependenteId;
    }

    public String getDependente() {
        return Dependente;
    }

    public String getGrauParentesco() {
        return GrauParentesco;
    }

    public String getSituacao() {
        return Situacao;
    }
}

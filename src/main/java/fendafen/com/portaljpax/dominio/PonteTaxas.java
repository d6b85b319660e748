/*
 * Holds one monthly title as five strings. It can be built in one call or empty and then filled
 * field by field through setters. Being Serializable, it can be carried in an Intent.
 */
package fendafen.com.portaljpax.dominio;

import java.io.Serializable;

/**
 * One open monthly title of the associate.
 */
public class PonteTaxas implements Serializable {
    private String TituloId, CobradorId, DescricaoMes, ValorTotal, Situacao;

    /**
     * Every field stays null until its setter is called.
     */
    public PonteTaxas() {
    }

    public PonteTaxas(String TituloId, String CobradorId, String DescricaoMes, String ValorTotal, String Situacao) {
        this.TituloId = TituloId;
        this.CobradorId = CobradorId;
        this.DescricaoMes = DescricaoMes;
        this.ValorTotal = ValorTotal;
        this.Situacao = Situacao;
    }

    public String getTituloId() {
        return TituloId;
    }

    public void setTituloId(String TituloId) {
        this.TituloId = TituloId;
    }

    public String getCobradorId() {
        return CobradorId;
    }

    public void setCobradorId(String CobradorId) {
        this.CobradorId = CobradorId;
    }

    public String getDescricaoMes() {
        return DescricaoMes;
    }

    public void setDescricaoMes(String DescricaoMes) {
        this.DescricaoMes = DescricaoMes;
    }

    /**
     * The total stays text and is not parsed here, so any formatting of the amount is kept as is.
     */
    public String getValorTotal() {
        return ValorTotal;
    }

    public void setValorTotal(String ValorTotal) {
        this.ValorTotal = ValorTotal;
    }

    public String getSituacao() {
        return Situacao;
    }

    public void setSituacao(String Situacao) {
        this.Situacao = Situacao;
    }
}

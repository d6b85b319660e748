/*
 * Holds one obituary row as fifteen strings that are set once in the constructor and have only
 * getters. Being Serializable, it can be passed in an Intent from the list screen to
 * ObituarioCadastro. Dates, times and age stay as the text read from the database, for example
 * "01/12/2026" or "90 ANOS". Some names differ from their columns: velorioLocal comes from
 * LocalVelorio, numeroSalaVelorio from LocalVelorioSala and imgUrl from CaminhoFoto.
 */
package fendafen.com.portaljpax.dominio;

import java.io.Serializable;

/**
 * One row of ObituarioOnLine, handed to ObituarioCadastro to be changed or deleted.
 */
public class ObtuarioOnline implements Serializable {
    /**
     * A field is null wherever the column was SQL NULL, because ResultSet.getString returns null
     * for it.
     */
    private String id, nomeObito, conhecidocomo, dataObito, idade, velorioLocal, sepultamentoLocal,
            horarioSepultamento, dataSepultamento, cidadeSepultamento, dataNascimento,
            horaInicioVelorio, horaFimVelorio, numeroSalaVelorio, imgUrl;

    /**
     * All fifteen parameters are Strings, so a caller that swaps two of them still compiles. The
     * call in ObituarioCadastroAlterar has to keep this exact order.
     */
    public ObtuarioOnline(String id, String nomeObito, String conhecidocomo, String dataObito, String idade,
                          String velorioLocal, String sepultamentoLocal, String horarioSepultamento,
                          String dataSepultamento, String cidadeSepultamento, String dataNascimento,
                          String horaInicioVelorio, String horaFimVelorio, String numeroSalaVelorio, String imgUrl) {
        this.id = id;
        this.nomeObito = nomeObito;
        this.conhecidocomo = conhecidocomo;
        this.dataObito = dataObito;
        this.idade = idade;
        this.velorioLocal = velorioLocal;
        this.sepultamentoLocal = sepultamentoLocal;
        this.horarioSepultamento = horarioSepultamento;
        this.dataSepultamento = dataSepultamento;
        this.cidadeSepultamento = cidadeSepultamento;
        this.dataNascimento = dataNascimento;
        this.horaInicioVelorio = horaInicioVelorio;
        this.horaFimVelorio = horaFimVelorio;
        this.numeroSalaVelorio = numeroSalaVelorio;
        this.imgUrl = imgUrl;
    }

    /**
     * This is ObituarioId as text, for example "7".
     */
    public String getId() {
        return id;
    }

    public String getNomeObito() {
        return nomeObito;
    }

    public String getConhecidocomo() {
        return conhecidocomo;
    }

    public String getDataObito() {
        return dataObito;
    }

    public String getIdade() {
        return idade;
    }

    public String getVelorioLocal() {
        return velorioLocal;
    }

    public String getSepultamentoLocal() {
        return sepultamentoLocal;
    }

    public String getHorarioSepultamento() {
        return horarioSepultamento;
    }

    public String getDataSepultamento() {
        return dataSepultamento;
    }

    public String getCidadeSepultamento() {
        return cidadeSepultamento;
    }

    public String getDataNascimento() {
        return dataNascimento;
    }

    public String getHoraInicioVelorio() {
        return horaInicioVelorio;
    }

    public String getHoraFimVelorio() {
        return horaFimVelorio;
    }

    public String getNumeroSalaVelorio() {
        return numeroSalaVelorio;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}

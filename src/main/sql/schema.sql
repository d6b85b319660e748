-- The obituary table that ObituarioCadastro writes and ObituarioCadastroAlterar reads.
-- Dates and times are kept as the form's text (dd/MM/yyyy, HH:mm).
CREATE TABLE IF NOT EXISTS ObituarioOnLine (
    ObituarioId INT NOT NULL PRIMARY KEY,
    NomeObito VARCHAR(150),
    ConhecidoComo VARCHAR(150),
    DataObito VARCHAR(10),
    LocalVelorio VARCHAR(150),
    LocalSepultamento VARCHAR(150),
    CidadeSepultamento VARCHAR(100),
    HorarioSepultamento VARCHAR(5),
    DataSepultamento VARCHAR(10),
    CaminhoFoto VARCHAR(500),
    Idade VARCHAR(30),
    Token VARCHAR(255),
    DataNascimento VARCHAR(10),
    HorarioVelorioInicio VARCHAR(5),
    HorarioVelorioFim VARCHAR(5),
    LocalVelorioSala VARCHAR(50)
) DEFAULT CHARSET = utf8mb4;

/*
 * Tests ObituarioCadastro against the real obituary database. Notifications are read from
 * fcm.jsonl, one JSON line per accepted FCM message, in the directory named by the "stubs" system
 * property. Before each test the table is emptied and that file removed. The helpers create the
 * form, fill it, submit it and wait for it to close, or open a stored obituary through
 * ObituarioCadastroAlterar as a user would. The tests cover default dates and masks, numbering,
 * validation, notification bodies, update, delete, the date picker and WhatsApp sharing. Several
 * also wait for the connection count to return to its baseline.
 */
package fendafen.com.portaljpax;

import static fendafen.com.portaljpax.Apoio.alerta;
import static fendafen.com.portaljpax.Apoio.clicar;
import static fendafen.com.portaljpax.Apoio.conexoes;
import static fendafen.com.portaljpax.Apoio.esperar;
import static fendafen.com.portaljpax.Apoio.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObituarioCadastroTest {
    /**
     * If the "stubs" property is unset, the parent is null and the file resolves against the
     * working directory.
     */
    static final File FCM = new File(System.getProperty("stubs"), "fcm.jsonl");

    @Before
    public void limpar() throws Exception {
        sql("DELETE FROM ObituarioOnLine");
        // Removing the file means notificacoes counts only the lines written during this test.
        FCM.delete();
    }

    /**
     * setup() takes the activity through create to visible, so its views and startup work are in
     * place.
     */
    static ObituarioCadastro novo() {
        return Robolectric.buildActivity(ObituarioCadastro.class).setup().get();
    }

    /**
     * The fields are set directly, with no keyboard involved.
     */
    static void preencher(ObituarioCadastro activity, String nome, String conhecidoComo, String idade) {
        activity.edtNomeObito.setText(nome);
        activity.edtConhecidoComo.setText(conhecidoComo);
        activity.edtIdade.setText(idade);
    }

    /** Cadastrar, then waits for the screen to close. */
    static void cadastrar(final ObituarioCadastro activity) throws Exception {
        // The button is clicked by its current label, which is "CADASTRAR OBITUARIO" for a new
        // entry and "ATUALIZAR OBITUARIO" for a loaded one.
        clicar(activity, activity.cmdEnviar.getText().toString());
        // The form finishing is taken as the sign that the save is done.
        esperar(() -> activity.isFinishing());
    }

    /** The notifications that the FCM stand-in accepted. */
    static List<String> notificacoes(final int quantas) throws Exception {
        // The wait lasts until the file has at least quantas lines, and then every line is
        // returned. Lines appear in write order, which may not be submission order.
        esperar(() -> FCM.exists() && Files.readAllLines(FCM.toPath()).size() >= quantas);
        return Files.readAllLines(FCM.toPath());
    }

    /** Stores one obituary, picks it in ObituarioCadastroAlterar and gives the form it opens. */
    static ObituarioCadastro abrirPelaAlteracao() throws Exception {
        // Sixteen values are inserted in the table's column order. The id is 7, so the tests can
        // see that an update keeps it.
        sql("INSERT INTO ObituarioOnLine VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 7, "MARIA DAS DORES", "DONA LIA",
                "01/12/2026", "CAPELA CENTRAL", "CEMITERIO SAO JOSE", "CAMPINA GRANDE", "16:00", "02/12/2026", "",
                "90 ANOS", "null", "05/05/1936", "08:00", "15:00", "SALA 02");
        ObituarioCadastro inicio = novo();
        // The form starts the list for a result and finishes itself, and both are checked below.
        clicar(inicio, "Alterar obituario");
        Intent lista = shadowOf(inicio).getNextStartedActivityForResult().intent;
        assertTrue(inicio.isFinishing());
        // The list is built from the recorded Intent and runs its real loading task.
        ObituarioCadastroAlterar alterar = Robolectric.buildActivity(ObituarioCadastroAlterar.class, lista).setup().get();
        final ListView lv = alterar.lvObituarios;
        esperar(() -> lv.getAdapter() != null);
        // The single stored row shows as name, two spaces, bar, two spaces, date of death.
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("MARIA DAS DORES  |  01/12/2026", lv.getAdapter().getItem(0));
        // The click is sent with a null view at position 0. The listener only uses the position.
        lv.performItemClick(null, 0, 0);
        assertTrue(alterar.isFinishing());
        // The form opened by the list receives the Intent carrying the OBITO extra.
        return Robolectric.buildActivity(ObituarioCadastro.class, shadowOf(alterar).getNextStartedActivity()).setup().get();
    }

    @Test
    public void abreComADataDeHojeEAsMascaras() {
        ObituarioCadastro activity = novo();
        String hoje = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals(hoje, activity.edtDataObito.getText().toString());
        assertEquals(hoje, activity.edtDataSepultamento.getText().toString());
        // The masks insert separators while text is typed: "05051936" becomes "05/05/1936" and
        // "0800" becomes "08:00".
        activity.edtDataNascimento.setText("05051936");
        assertEquals("05/05/1936", activity.edtDataNascimento.getText().toString());
        activity.edtHoraInicioVelorio.setText("0800");
        assertEquals("08:00", activity.edtHoraInicioVelorio.getText().toString());
        assertEquals(3, activity.spnSalaVelorio.getCount());
        // At start the form asks only for permission to write external storage.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void cadastraComOProximoNumeroENotifica() throws Exception {
        // The baseline is taken before either save, so both connections must close.
        final int abertas = conexoes();
        ObituarioCadastro primeiro = novo();
        preencher(primeiro, "João da Silva", "", "80 anos");
        cadastrar(primeiro);
        ObituarioCadastro segundo = novo();
        preencher(segundo, "Ana Lima", "", "3 meses");
        cadastrar(segundo);

        List<List<String>> linhas = sql("SELECT ObituarioId, NomeObito, Idade, LocalVelorioSala FROM ObituarioOnLine ORDER BY ObituarioId");
        // Name and age are stored upper-cased, the ids come out 1 then 2, and the room defaults to
        // "SALA 01" when none is chosen.
        assertEquals(Arrays.asList("1", "JOÃO DA SILVA", "80 ANOS", "SALA 01"), linhas.get(0));
        assertEquals(Arrays.asList("2", "ANA LIMA", "3 MESES", "SALA 01"), linhas.get(1));
        esperar(() -> conexoes() <= abertas);

        // Each save sends one notification. The order of the two lines can vary, so the body is
        // matched against either name.
        JSONObject mensagem = new JSONObject(notificacoes(2).get(0));
        assertEquals("/topics/obituarios", mensagem.getString("to"));
        assertEquals("NOTA DE FALECIMENTO", mensagem.getJSONObject("notification").getString("title"));
        assertTrue(mensagem.getJSONObject("notification").getString("body").matches("Sr\\(a\\) (JOÃO DA SILVA|ANA LIMA)"));
    }

    @Test
    public void naoCadastraSemIdadeOuSemNome() throws Exception {
        ObituarioCadastro activity = novo();
        // An age of "80" without "anos" is refused at once with a toast, without any wait.
        preencher(activity, "José", "", "80");
        clicar(activity, "CADASTRAR OBITUARIO");
        assertEquals("A idade tem que conter a palavra ANOS !!! ", ShadowToast.getTextOfLatestToast());

        // A blank name passes the age check. The error toast comes later, so the test waits for it
        // before checking that nothing was stored and the form is still open.
        preencher(activity, " ", "", "80 anos");
        clicar(activity, "CADASTRAR OBITUARIO");
        esperar(() -> "Você deve informa o nome do Obito".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, sql("SELECT * FROM ObituarioOnLine").size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void notificaComOApelido() throws Exception {
        ObituarioCadastro activity = novo();
        preencher(activity, "Pedro Alves", "Pedrinho", "70 anos");
        clicar(activity, "Enviar notificacao");
        JSONObject mensagem = new JSONObject(notificacoes(1).get(0));
        // With a nickname, the body adds " Mais conhecido(a) como: " followed by the upper-cased
        // nickname.
        assertEquals("Sr(a) PEDRO ALVES Mais conhecido(a) como: PEDRINHO",
                mensagem.getJSONObject("notification").getString("body"));
    }

    @Test
    public void alteracaoAbreOObituarioEscolhido() throws Exception {
        ObituarioCadastro activity = abrirPelaAlteracao();
        assertEquals("MARIA DAS DORES", activity.edtNomeObito.getText().toString());
        assertEquals("DONA LIA", activity.edtConhecidoComo.getText().toString());
        assertEquals("02/12/2026", activity.edtDataSepultamento.getText().toString());
        // The spinner is positioned on the stored room, and the button label switches to update
        // mode.
        assertEquals("SALA 02", activity.spnSalaVelorio.getSelectedItem());
        assertEquals("ATUALIZAR OBITUARIO", activity.cmdEnviar.getText().toString());
    }

    @Test
    public void atualizaOObituarioAberto() throws Exception {
        ObituarioCadastro activity = abrirPelaAlteracao();
        final int abertas = conexoes();
        activity.edtNomeObito.setText("Maria das Dores Silva");
        // "1700" is masked to "17:00". Finding only one row, still with id 7 and SALA 02, shows
        // the save updated the row rather than inserting a new one.
        activity.edtHoraSepultamento.setText("1700");
        cadastrar(activity);
        assertEquals(Arrays.asList(Arrays.asList("7", "MARIA DAS DORES SILVA", "17:00", "SALA 02")),
                sql("SELECT ObituarioId, NomeObito, HorarioSepultamento, LocalVelorioSala FROM ObituarioOnLine"));
        esperar(() -> conexoes() <= abertas);
    }

    @Test
    public void excluiOObituarioAberto() throws Exception {
        final ObituarioCadastro activity = abrirPelaAlteracao();
        final int abertas = conexoes();
        clicar(activity, "Excluir obituario");
        // Deleting needs the confirmation dialog's positive button, and the form closes
        // afterwards.
        clicar(alerta(), AlertDialog.BUTTON_POSITIVE);
        esperar(() -> activity.isFinishing());
        assertEquals(0, sql("SELECT * FROM ObituarioOnLine").size());
        esperar(() -> conexoes() <= abertas);
    }

    @Test
    public void escolheADataDoSepultamento() {
        ObituarioCadastro activity = novo();
        clicar(activity, "Escolher data do sepultamento");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so month 0 gives "05/01/2027".
        dialog.updateDate(2027, 0, 5);
        clicar(dialog, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals("05/01/2027", activity.edtDataSepultamento.getText().toString());
    }

    @Test
    public void compartilhaNoWhatsApp() {
        ObituarioCadastro activity = novo();
        clicar(activity, "Enviar no WhatsApp");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Sharing opens an ACTION_VIEW link whose text starts with the api.whatsapp.com send
        // address.
        assertTrue(intent.getData().toString().startsWith("https://api.whatsapp.com/send?"));
    }
}

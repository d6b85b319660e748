/*
 * Robolectric tests for the PortalCadastro screen, which is opened with the intent that
 * associado(id) builds. They check the header texts and the status colour chosen from
 * Chave_Situacao, the dependents and mensalidades lists and how their rows are recycled, tab
 * switching, the remember-login prompt and its SharedPreferences, and the Pix request that starts
 * PortalPix. The lists are filled after the activity is set up. Tests that read them go through
 * abrir. Tests that only check header text, tabs or the prompt build the activity directly.
 */
package fendafen.com.portaljpax;

import static fendafen.com.portaljpax.Apoio.alerta;
import static fendafen.com.portaljpax.Apoio.associado;
import static fendafen.com.portaljpax.Apoio.clicar;
import static fendafen.com.portaljpax.Apoio.esperar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PortalCadastroTest {

    /**
     * Waits only for the mensalidades adapter. Tests that read lvDependentes after this rely on
     * that list being set by then, or on it staying null, as it does for client 103.
     */
    private PortalCadastro abrir(String clienteId) throws Exception {
        final PortalCadastro activity = Robolectric.buildActivity(PortalCadastro.class, associado(clienteId)).setup().get();
        esperar(() -> activity.lvMensalidades.getAdapter() != null);
        return activity;
    }

    /**
     * Reads a background that is a plain ColorDrawable. Any other drawable throws
     * ClassCastException, and a view with no background throws NullPointerException.
     */
    private static int cor(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Resolves a colour resource id to its ARGB int, so it can be compared with what cor(View)
     * reads.
     */
    private static int cor(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /**
     * Calls getView directly with no parent. A non-null reciclada is passed as convertView to
     * exercise row reuse.
     */
    private static View linha(ListAdapter adapter, int posicao, View reciclada) {
        return adapter.getView(posicao, reciclada, null);
    }

    @Test
    public void abreComOsDadosDoAssociadoEColoreASituacao() throws Exception {
        PortalCadastro activity = Robolectric.buildActivity(PortalCadastro.class, associado("101")).setup().get();
        assertEquals("JOSE CARLOS PEREIRA", activity.tvTitular.getText().toString());
        assertEquals("5501", activity.tvMatriculaId.getText().toString());
        assertEquals("(83)98765-4321", activity.tvCelular.getText().toString());
        assertEquals("10/03/2015", activity.tvDataContrato.getText().toString());
        assertEquals(cor(R.color.Verde), cor(activity.llStatus));

        // Parallel arrays: situacoes[i] expects cores[i]. EM CARENCIA and SUSPENSO share vermelho.
        String[] situacoes = {"EM CARENCIA", "SUSPENSO", "CANCELADO", "ISENTO"};
        int[] cores = {R.color.vermelho, R.color.vermelho, R.color.preto, R.color.AZUL};
        for (int i = 0; i < situacoes.length; i++) {
            Intent intent = associado("101").putExtra("Chave_Situacao", situacoes[i]);
            PortalCadastro outra = Robolectric.buildActivity(PortalCadastro.class, intent).setup().get();
            // The situation name is the failure message, so a failing case names itself.
            assertEquals(situacoes[i], cor(cores[i]), cor(outra.llStatus));
        }
        Intent outraSituacao = associado("101").putExtra("Chave_Situacao", "INATIVO");
        PortalCadastro inalterada = Robolectric.buildActivity(PortalCadastro.class, outraSituacao).setup().get();
        // A situation with no mapped colour must leave the background unchanged. It is given here
        // as a raw ARGB value, not a resource.
        assertEquals(0xFF757575, cor(inalterada.llStatus));
    }

    @Test
    public void listaTitularEDependentesPorSituacao() throws Exception {
        PortalCadastro activity = abrir("101");
        ListAdapter adapter = activity.lvDependentes.getAdapter();
        // Four rows: the titular at position 0, followed by three dependents.
        assertEquals(4, adapter.getCount());

        View titular = linha(adapter, 0, null);
        assertEquals("JOSE CARLOS PEREIRA", ((TextView) titular.findViewById(R.id.txtNome)).getText().toString());
        assertEquals("TITULAR", ((TextView) titular.findViewById(R.id.txtGrau)).getText().toString());
        assertEquals(cor(R.color.branco), cor(titular));

        assertEquals(cor(R.color.VermelhoClaro), cor(linha(adapter, 2, null)));
        View falecido = linha(adapter, 3, null);
        assertEquals("ANA PEREIRA", ((TextView) falecido.findViewById(R.id.txtNome)).getText().toString());
        assertEquals(cor(R.color.cinza), cor(falecido));
        // Index 0 of getCompoundDrawables is the left drawable. Only the deceased row is expected
        // to carry an icon there.
        assertNotNull(((TextView) falecido.findViewById(R.id.txtNome)).getCompoundDrawables()[0]);
    }

    @Test
    public void linhaRecicladaNaoLevaOIconeDeObito() throws Exception {
        ListAdapter adapter = abrir("101").lvDependentes.getAdapter();
        // Row 3, the deceased row with its icon, is reused for row 2. getView must reset both the
        // background and the left drawable, not just set them when needed.
        View carencia = linha(adapter, 2, linha(adapter, 3, null));
        assertEquals(cor(R.color.VermelhoClaro), cor(carencia));
        assertNull(((TextView) carencia.findViewById(R.id.txtNome)).getCompoundDrawables()[0]);
        // Same check for an ativo row drawn into the recycled deceased view.
        View ativo = linha(adapter, 1, linha(adapter, 3, null));
        assertEquals(cor(R.color.branco), cor(ativo));
        assertNull(((TextView) ativo.findViewById(R.id.txtNome)).getCompoundDrawables()[0]);
    }

    @Test
    public void listaAsMensalidadesComDescricaoEValor() throws Exception {
        PortalCadastro activity = abrir("101");
        ListAdapter adapter = activity.lvMensalidades.getAdapter();
        assertEquals(3, adapter.getCount());
        // The activity's counter must agree with the adapter, here 3.
        assertEquals(3, activity.QuantidadeMensalidades);
        View linha = linha(adapter, 2, null);
        assertEquals("MAR/2027", ((TextView) linha.findViewById(R.id.tvDescricao)).getText().toString());
        // Value rendered with two decimals.
        assertEquals("47.25", ((TextView) linha.findViewById(R.id.tvValorRecebido)).getText().toString());
    }

    @Test
    public void semDependentesAindaCarregaAsMensalidades() throws Exception {
        PortalCadastro activity = abrir("103");
        // With no dependents the adapter stays null rather than empty, yet the mensalidades still
        // load.
        assertNull(activity.lvDependentes.getAdapter());
        assertEquals(1, activity.lvMensalidades.getAdapter().getCount());
    }

    @Test
    public void respostaRecusadaNaoListaNadaEATelaFicaAberta() throws Exception {
        final PortalCadastro activity = abrir("101");
        // A second load of the inner task with a token that differs from the session's. Its
        // results must not replace the lists already shown, and it must not close the screen.
        final PortalCadastro.CarregaDependentes recusada = activity.new CarregaDependentes("101", "OUTRO_TOKEN");
        recusada.execute();
        // Waits until the task has finished, so the assertions below see its completed effect.
        esperar(() -> recusada.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(4, activity.lvDependentes.getAdapter().getCount());
        assertEquals(3, activity.lvMensalidades.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cadaAbaMostraSoOSeuPainel() throws Exception {
        PortalCadastro activity = Robolectric.buildActivity(PortalCadastro.class, associado("101")).setup().get();
        assertEquals(View.VISIBLE, activity.llDados.getVisibility());
        assertEquals(View.GONE, activity.llOutrosDados.getVisibility());
        assertEquals(View.GONE, activity.llMensalidades.getVisibility());

        // clicar is driven by the visible label of the tab or button.
        clicar(activity, "Dependentes");
        assertEquals(View.GONE, activity.llDados.getVisibility());
        assertEquals(View.VISIBLE, activity.llOutrosDados.getVisibility());
        assertEquals(View.VISIBLE, activity.lvDependentes.getVisibility());
        assertEquals(View.GONE, activity.llMensalidades.getVisibility());

        clicar(activity, "Mensalidades");
        assertEquals(View.GONE, activity.llOutrosDados.getVisibility());
        assertEquals(View.VISIBLE, activity.llMensalidades.getVisibility());
        assertEquals(View.VISIBLE, activity.lvMensalidades.getVisibility());

        clicar(activity, "Dados");
        assertEquals(View.VISIBLE, activity.llDados.getVisibility());
        assertEquals(View.GONE, activity.llMensalidades.getVisibility());
        // Leaving the Mensalidades tab hides the list as well as its panel.
        assertEquals(View.GONE, activity.lvMensalidades.getVisibility());
    }

    @Test
    public void lembrarLogin() throws Exception {
        PortalCadastro activity = Robolectric.buildActivity(PortalCadastro.class, associado("101")).setup().get();
        // The prompt is already showing right after setup.
        AlertDialog prompt = alerta();
        assertTrue(prompt.isShowing());
        // Confirming stores the flag together with the CPF and the matricula, and keeps the screen
        // open.
        clicar(prompt, AlertDialog.BUTTON_POSITIVE);
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(activity);
        assertTrue(preferencias.getBoolean("LembrarLogin", false));
        assertEquals("12345678901", preferencias.getString("CPFPortalAssociado", null));
        assertEquals("5501", preferencias.getString("MatriculaIdPortalAssociado", null));
        assertFalse(activity.isFinishing());

        PortalCadastro lembrada = Robolectric.buildActivity(PortalCadastro.class, associado("102")).setup().get();
        // After a login has been remembered, opening another associate shows no new dialog, so the
        // latest alert is still the earlier one.
        assertEquals(prompt, alerta());
        assertFalse(lembrada.isFinishing());
    }

    @Test
    public void cancelarOLembreteFechaATela() throws Exception {
        PortalCadastro activity = Robolectric.buildActivity(PortalCadastro.class, associado("101")).setup().get();
        clicar(alerta(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // The default false is used, so a missing key also passes. Cancelling must not write true.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("LembrarLogin", false));
    }

    /**
     * Opens the Mensalidades tab, taps the Pix button, types the quantity into the dialog's custom
     * EditText and confirms.
     */
    private static void pedirPix(PortalCadastro activity, String quantidade) {
        clicar(activity, "Mensalidades");
        clicar(activity, "Pagar com Pix");
        AlertDialog pergunta = alerta();
        ((EditText) shadowOf(pergunta).getView()).setText(quantidade);
        clicar(pergunta, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void pixDasPrimeirasMensalidadesAbrePortalPix() throws Exception {
        PortalCadastro activity = abrir("101");
        // Quantity 2 selects the first two mensalidades, JAN/2027 and FEV/2027, whose sum is
        // 91.00.
        pedirPix(activity, "2");
        // The Pix screen is started for a result, so it is read from the for-result queue.
        Intent pix = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PortalPix.class.getName(), pix.getComponent().getClassName());
        assertEquals("91.00", pix.getStringExtra("Chave_Valor"));
        // Each selected description is prefixed with the "  |  " separator, including the first
        // one.
        assertEquals("  |  JAN/2027  |  FEV/2027", pix.getStringExtra("Chave_Descricao"));
        // The phone number is sent as digits only, with the punctuation of (83)98765-4321 removed.
        assertEquals("83987654321", pix.getStringExtra("Chave_Telefone"));
        assertEquals(2, ((ArrayList<?>) pix.getSerializableExtra("ArrayList_TitulosSelecionados")).size());

        // PortalPix is built from the same intent to check what it shows. The CPF appears
        // formatted as 123.456.789-01.
        PortalPix tela = Robolectric.buildActivity(PortalPix.class, pix).setup().get();
        assertEquals("JOSE CARLOS PEREIRA", ((TextView) tela.findViewById(R.id.tvNome)).getText().toString());
        assertEquals("CPF: 123.456.789-01", ((TextView) tela.findViewById(R.id.tvCPF)).getText().toString());
        assertEquals("R$ 91.00", ((TextView) tela.findViewById(R.id.tvValor)).getText().toString());
        assertEquals("  |  JAN/2027  |  FEV/2027", ((TextView) tela.findViewById(R.id.tvDescricao)).getText().toString());
    }

    @Test
    public void pixRecusaQuantidadeInexistente() throws Exception {
        PortalCadastro activity = abrir("101");
        // "4" exceeds the three mensalidades and "" is no number. Both must raise the same toast
        // and start nothing.
        for (String quantidade : new String[]{"4", ""}) {
            // Reset each round so the latest toast comes from this request.
            ShadowToast.reset();
            pedirPix(activity, quantidade);
            assertEquals("Quantidade de Mensalidades nao existente", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}

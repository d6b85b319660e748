package fendafen.com.portaljpax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: waiting for the app's AsyncTasks, clicking as a user, the stand-ins' data. */
class Apoio {

    /** Runs the main looper until the condition holds; the AsyncTasks work on real threads meanwhile. */
    static void esperar(Callable<Boolean> condicao) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Clicks the view that shows this text, as a user would. */
    static void clicar(Activity activity, String texto) {
        View view = procurar(activity.getWindow().getDecorView(), texto);
        if (view == null) throw new AssertionError("no view shows " + texto);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a dialog's button; the dialog hands the click on through the main looper. */
    static void clicar(AlertDialog dialog, int botao) {
        dialog.getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View procurar(View view, String texto) {
        if (view instanceof TextView && texto.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View achado = procurar(((ViewGroup) view).getChildAt(i), texto);
                if (achado != null) return achado;
            }
        }
        return null;
    }

    /** The last dialog shown that is not a progress dialog. */
    static AlertDialog alerta() {
        AlertDialog ultimo = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) ultimo = (AlertDialog) dialog;
        }
        return ultimo;
    }

    /** The Intent that opens PortalCadastro for an associate of the portal stand-in's data. */
    static Intent associado(String clienteId) throws Exception {
        JSONObject dados = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/portal.json")), "UTF-8"))
                .getJSONObject("associados").getJSONObject(clienteId).getJSONObject("associado");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PortalCadastro.class);
        for (Iterator<String> chaves = dados.keys(); chaves.hasNext(); ) {
            String chave = chaves.next();
            intent.putExtra(chave, dados.getString(chave));
        }
        return intent;
    }

    /**
     * The app's user's connections to the obituary database that are open (this query's own aside) or
     * were dropped unclosed, when the JVM collected them.
     */
    static int conexoes() throws Exception {
        return Integer.parseInt(sql("SELECT (SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID())"
                + " + (SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME = 'ABORTED_CLIENTS')").get(0).get(0));
    }

    /** Runs SQL on the obituary database with the app's own settings; a query gives its rows. */
    static List<List<String>> sql(String comando, Object... valores) throws Exception {
        Class.forName("com.mysql.jdbc.Driver");
        String url = RuntimeEnvironment.getApplication().getString(R.string.UrlServidor);
        try (Connection conn = DriverManager.getConnection(url,
                RuntimeEnvironment.getApplication().getString(R.string.UserServidor),
                RuntimeEnvironment.getApplication().getString(R.string.PasswordServidor))) {
            PreparedStatement stm = conn.prepareStatement(comando);
            for (int i = 0; i < valores.length; i++) stm.setObject(i + 1, valores[i]);
            List<List<String>> linhas = new ArrayList<>();
            if (!stm.execute()) return linhas;
            ResultSet rs = stm.getResultSet();
            while (rs.next()) {
                List<String> linha = new ArrayList<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) linha.add(rs.getString(c));
                linhas.add(linha);
            }
            return linhas;
        }
    }
}

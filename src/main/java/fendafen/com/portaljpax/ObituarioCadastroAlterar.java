/*
 * Loads every row of ObituarioOnLine on a background task into two lists that grow together in one
 * loop: full ObtuarioOnline objects in itemArrayList and display lines in the task's linhas.
 * onPostExecute puts linhas into the ListView. A tap at position n sends itemArrayList element n
 * to ObituarioCadastro as the "OBITO" extra and closes this screen. The lists stay aligned by
 * position because each row adds exactly one entry to each.
 */
package fendafen.com.portaljpax;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import fendafen.com.portaljpax.dominio.ObtuarioOnline;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Lists the stored obituaries; picking one opens ObituarioCadastro to change or delete it.
 */
public class ObituarioCadastroAlterar extends Activity {
    ListView lvObituarios;
    /**
     * Written by the background task and read by the click handler by list position. It is only
     * read after the adapter exists, so it is complete by the time any row can be tapped.
     */
    private ArrayList<ObtuarioOnline> itemArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obituario_cadastro_alterar);

        lvObituarios = findViewById(R.id.lvObituarios);
        itemArrayList = new ArrayList<>();
        lvObituarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ObituarioCadastroAlterar.this, ObituarioCadastro.class);
                // The position comes from an adapter built over linhas, which has the same order
                // and size as this list. ObtuarioOnline is Serializable, which lets it travel as
                // an Intent extra.
                intent.putExtra("OBITO", itemArrayList.get(position));
                startActivity(intent);
                // Once a row is opened the list closes, so it is not left in the back stack behind
                // the form.
                finish();
            }
        });

        // doInBackground ignores the argument, so the empty string has no effect.
        new CarregaObituarios().execute("");
    }

    private class CarregaObituarios extends AsyncTask<String, String, String> {
        /**
         * Holds the error text shown to the user. It stays empty on success and is returned to
         * onPostExecute as r.
         */
        String z = "";
        Boolean isSuccess = false;
        ArrayList<String> linhas = new ArrayList<>();

        @Override
        protected void onPostExecute(String r) {
            // The adapter is set on failure too, so a failed load shows an empty list, or the rows
            // read before an SQL error. Tests wait for this adapter to appear.
            lvObituarios.setAdapter(new ArrayAdapter<>(ObituarioCadastroAlterar.this, android.R.layout.simple_list_item_1, linhas));
            if (!isSuccess) {
                Toast.makeText(ObituarioCadastroAlterar.this, r, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Connection conn = null;
            try {
                // Loading the MySQL driver class lets DriverManager find it. If the class is
                // absent, the catch below reports it.
                Class.forName("com.mysql.jdbc.Driver");
                // The URL, user and password come from string resources.
                conn = DriverManager.getConnection(ObituarioCadastroAlterar.this.getString(R.string.UrlServidor),
                        ObituarioCadastroAlterar.this.getString(R.string.UserServidor),
                        ObituarioCadastroAlterar.this.getString(R.string.PasswordServidor));
                if (conn == null) {
                    z = "Erro de conexao com o servidor";
                } else {
                    // There is no ORDER BY, so both lists follow whatever order the server
                    // returns.
                    PreparedStatement stm = conn.prepareStatement("SELECT * FROM ObituarioOnLine");
                    ResultSet rs = stm.executeQuery();
                    while (rs.next()) {
                        itemArrayList.add(new ObtuarioOnline(rs.getString("ObituarioId"), rs.getString("NomeObito"),
                                rs.getString("ConhecidoComo"), rs.getString("DataObito"), rs.getString("Idade"),
                                rs.getString("LocalVelorio"), rs.getString("LocalSepultamento"),
                                rs.getString("HorarioSepultamento"), rs.getString("DataSepultamento"),
                                rs.getString("CidadeSepultamento"), rs.getString("DataNascimento"),
                                rs.getString("HorarioVelorioInicio"), rs.getString("HorarioVelorioFim"),
                                rs.getString("LocalVelorioSala"), rs.getString("CaminhoFoto")));
                        // The display line has two spaces on each side of the bar, for example
                        // "MARIA DAS DORES  |  01/12/2026".
                        linhas.add(rs.getString("NomeObito") + "  |  " + rs.getString("DataObito"));
                    }
                    // This is reached only after every row has been read. An SQLException in the
                    // middle of the loop leaves it false, with part of the rows already listed.
                    isSuccess = true;
                }
            } catch (ClassNotFoundException ce) {
                z = "Exceptions Class " + ce.getMessage();
            } catch (SQLException ec) {
                z = "Exceptions Sql " + ec.getMessage();
            } finally {
                // The connection is passed to fechar on every path. It is still null here if the
                // driver or the connection failed.
                ObituarioCadastro.fechar(conn);
            }
            return z;
        }
    }
}

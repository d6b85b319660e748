/*
 * Shows a member's registration data, handed in through Intent extras, in three panels that the
 * Dados, Dependentes and Mensalidades methods switch between. It also lets the member pay chosen
 * monthly fees by Pix. Loading is chained: onCreate starts CarregaDependentes, and its
 * onPostExecute starts CarregaMensalidades, so the two POST requests never overlap and share one
 * progress dialog, which goes through mHandler. CarregaMensalidades fills itemArrayListTaxas and
 * QuantidadeMensalidades. RecebimentoPix reads both to copy the first N fees and pass them, with
 * their total, to PortalPix. A first-visit dialog can store the login in the default
 * SharedPreferences.
 */
package fendafen.com.portaljpax;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fendafen.com.portaljpax.dominio.PontePortalDependentes;
import fendafen.com.portaljpax.dominio.PonteTaxas;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalCadastro extends Activity {
    /**
     * Three view groups act as panels: llDados alone, llOutrosDados with lvDependentes, and
     * llMensalidades with lvMensalidades; each switch method shows one group and hides the other
     * two.
     */
    LinearLayout llStatus,llDados,llOutrosDados,llMensalidades;
    ListView lvDependentes,lvMensalidades;
    private MyAppAdapter myAppAdapter;
    private MyAppAdapterTaxas myAppAdapterTaxas;
    /**
     * Holds the holder row followed by the dependents; CarregaDependentes appends to it and
     * MyAppAdapter reads the same list object.
     */
    private ArrayList<PontePortalDependentes> itemArrayList;
    /**
     * Fees in the order the server returned them; RecebimentoPix always selects from index 0
     * upward.
     */
    private ArrayList<PonteTaxas> itemArrayListTaxas;
    /**
     * Rebuilt from scratch on each accepted OK in RecebimentoPix and sent to PortalPix as a
     * Serializable extra.
     */
    private ArrayList<PonteTaxas> itemArrayListTaxasSelecionadas;
    TextView tvMatriculaId,tvTitular,tvCelular,tvPlano,tvEndereco,tvBairro,tvCidade,tvCobrador,tvTelefoneCobrador,tvDataContrato,tvSituacao;
    /**
     * Copied from the extras in onCreate and stay null when the activity is started without
     * extras.
     */
    String ClienteId,CPF,MatriculaId;
    /**
     * The handler is bound to the thread that builds the activity, the main thread, so posted
     * dialog work runs on the UI thread in the order it was posted.
     */
    private final Handler mHandler = new Handler();
    String DescricaoSelecionada = "";
    /**
     * Set by CarregaMensalidades to the number of fees loaded; while it is still 0, RecebimentoPix
     * rejects any positive quantity.
     */
    int QuantidadeMensalidades = 0;
    Double ValorTotalTaxasSelecionadas = 0.00;
    boolean LembrarLogin;
    /**
     * A single reference shared by both loading tasks; each showProgress replaces it and
     * dismissProgress closes whichever dialog it holds at that moment.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_cadastro);

        tvMatriculaId = findViewById(R.id.tvMatriculaId);
        tvTitular = findViewById(R.id.tvTitular);
        tvEndereco = findViewById(R.id.tvEndereco);
        tvBairro = findViewById(R.id.tvBairro);
        tvCidade = findViewById(R.id.tvCidade);
        tvCelular = findViewById(R.id.tvCelular);
        tvPlano = findViewById(R.id.tvPlano);
        tvCobrador = findViewById(R.id.tvCobrador);
        tvTelefoneCobrador = findViewById(R.id.tvTelefoneCobrador);
        tvDataContrato = findViewById(R.id.tvDataContrato);
        tvSituacao = findViewById(R.id.tvSituacao);
        llStatus = findViewById(R.id.llStatus);
        llDados = findViewById(R.id.llDados);
        llOutrosDados = findViewById(R.id.llOutrosDados);
        llMensalidades = findViewById(R.id.llMensalidades);
        // The screen opens on the personal data panel, with the dependents and fees panels hidden.
        llOutrosDados.setVisibility(View.GONE);
        llMensalidades.setVisibility(View.GONE);
        llDados.setVisibility(View.VISIBLE);

        lvDependentes = findViewById(R.id.lvDependentes);
        lvMensalidades = findViewById(R.id.lvMensalidades);

        itemArrayList = new ArrayList<>();
        itemArrayListTaxas = new ArrayList<>();
        itemArrayListTaxasSelecionadas = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            ClienteId    =  bundle.getString("Chave_ClienteId");
            CPF          =  bundle.getString("Chave_CPF");
            MatriculaId  =  bundle.getString("Chave_MatriculaId");

            tvMatriculaId.setText(bundle.getString("Chave_MatriculaId"));
            tvTitular.setText(bundle.getString("Chave_Cliente"));
            tvEndereco.setText(bundle.getString("Chave_Endereco"));
            tvBairro.setText(bundle.getString("Chave_Bairro"));
            tvCidade.setText(bundle.getString("Chave_Cidade"));
            tvCelular.setText(bundle.getString("Chave_Celular"));
            tvPlano.setText(bundle.getString("Chave_Plano"));
            tvCobrador.setText(bundle.getString("Chave_Cobrador"));
            tvTelefoneCobrador.setText(bundle.getString("Chave_TelefoneCobrador"));
            tvDataContrato.setText(bundle.getString("Chave_DataContrato"));
            tvSituacao.setText(bundle.getString("Chave_Situacao"));

            // Situation strings are matched exactly and case-sensitively; a value that none of the
            // five checks match leaves llStatus with its layout background. For example, ATIVO
            // turns it green and CANCELADO black.
            if (bundle.getString("Chave_Situacao").equals("EM CARENCIA"))
            {
                llStatus.setBackgroundResource(R.color.vermelho);

            }

            if (bundle.getString("Chave_Situacao").equals("SUSPENSO"))
            {
                llStatus.setBackgroundResource(R.color.vermelho);
            }
            if (bundle.getString("Chave_Situacao").equals("CANCELADO"))
            {
                llStatus.setBackgroundResource(R.color.preto);
            }
            if (bundle.getString("Chave_Situacao").equals("ATIVO"))
            {
                llStatus.setBackgroundResource(R.color.Verde);
            }
            if (bundle.getString("Chave_Situacao").equals("ISENTO"))
            {
                llStatus.setBackgroundResource(R.color.AZUL);
            }


            // Only the dependents request starts here; the fees request is issued from this task's
            // onPostExecute.
            new CarregaDependentes(ClienteId,"YOUR_API_TOKEN").execute();
        }

        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent key reads as false, so the question below is asked on every visit until the
        // user answers Sim once.
        LembrarLogin = preferencias.getBoolean("LembrarLogin",false);
        if (!LembrarLogin)
        {
            final AlertDialog.Builder alert = new AlertDialog.Builder(PortalCadastro.this);
            alert.setTitle("Login");
            alert.setMessage("Deseja lembrar o login da próxima vez? ");
            alert.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(PortalCadastro.this);
                    SharedPreferences.Editor editor = preferencias.edit();
                    editor.putBoolean("LembrarLogin", true);
                    // The stored CPF keeps only digits and other characters; for example,
                    // 123.456.789-00 is saved as 12345678900.
                    editor.putString("CPFPortalAssociado", CPF.replace(".","").replace("-",""));
                    editor.putString("MatriculaIdPortalAssociado", MatriculaId);

                    // commit writes synchronously, so the three values are on disk before the
                    // click handler returns.
                    editor.commit();

                }
            });

            alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    dialog.cancel();
                    // Refusing to remember the login also closes this screen, not just the dialog.
                    finish();

                }
            });

            alert.show();
        }





    }

    /**
     * This and the next two methods take a View so they fit the click-handler signature; each one
     * leaves exactly one panel group visible.
     */
    public void Dados(View view)
    {
        llOutrosDados.setVisibility(View.GONE);
        llDados.setVisibility(View.VISIBLE);
        lvDependentes.setVisibility(View.GONE);
        lvMensalidades.setVisibility(View.GONE);
        llMensalidades.setVisibility(View.GONE);

    }
    public void Dependentes(View view)
    {
        llOutrosDados.setVisibility(View.VISIBLE);
        llDados.setVisibility(View.GONE);
        lvDependentes.setVisibility(View.VISIBLE);
        lvMensalidades.setVisibility(View.GONE);
        llMensalidades.setVisibility(View.GONE);

    }
    public void Mensalidades(View view)
    {
        llOutrosDados.setVisibility(View.GONE);
        llDados.setVisibility(View.GONE);
        lvDependentes.setVisibility(View.GONE);
        lvMensalidades.setVisibility(View.VISIBLE);
        llMensalidades.setVisibility(View.VISIBLE);

    }

    /**
     * Posting through mHandler lets callers on any thread open the dialog, and it keeps show and
     * dismiss in call order.
     */
    private void showProgress(final String msg) {
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog = ProgressDialog.show(PortalCadastro.this, getString(R.string.title_please_wait), msg, true);
            }
        });
    }

    private void showProgress(int msgId) {
        // Resolves the string resource and delegates to the String overload.
        showProgress(getString(msgId));
    }

    /**
     * Fecha o dialogo de progresso iniciado anteriormente
     */
    private void dismissProgress() {
        // Because it is posted to the same queue as the earlier show, the dismiss runs after that
        // dialog exists, even when both are posted in quick succession.
        mHandler.post(new Runnable() {
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Asks for a number N and pays the first N loaded fees by Pix; N must not exceed
     * QuantidadeMensalidades.
     */
    public void RecebimentoPix(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Informe a Quantidade de Mensalidades desejadas !");

// Set up the input
        final EditText input = new EditText(this);
// Only numeric input is accepted
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int QtdeMensalidades;
                try {
                    // Empty text or a number too large for an int throws here and ends with the
                    // same toast as an out-of-range count.
                    QtdeMensalidades = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException ex) {
                    Toast.makeText(PortalCadastro.this, "Quantidade de Mensalidades nao existente", Toast.LENGTH_SHORT).show();
                    return;
                }
                DescricaoSelecionada = "";
                // For example, with 3 fees loaded, 4 is refused, while 0 passes and opens
                // PortalPix with an empty selection and a value of 0.00.
                if (QuantidadeMensalidades < QtdeMensalidades)
                {
                    Toast.makeText(PortalCadastro.this, "Quantidade de Mensalidades nao existente", Toast.LENGTH_SHORT).show();

                }
                else
                {
                    // Totals and the selection are reset before the loop, so repeated OKs never
                    // add to an earlier selection.
                    ValorTotalTaxasSelecionadas = 0.00;
                    itemArrayListTaxasSelecionadas.clear();
                    for (int x = 0;x<QtdeMensalidades;x++)
                    {
                        // The selection is always a prefix of the list. N = 2 picks indices 0 and
                        // 1, never a free choice of months.
                        PonteTaxas itemnTaxas = itemArrayListTaxas.get(x);

                        PonteTaxas itemTaxasSelecionadas = new PonteTaxas();
                        itemTaxasSelecionadas.setTituloId(itemnTaxas.getTituloId());
                        itemTaxasSelecionadas.setCobradorId(itemnTaxas.getCobradorId());
                        itemTaxasSelecionadas.setSituacao(itemnTaxas.getSituacao());
                        itemTaxasSelecionadas.setValorTotal(itemnTaxas.getValorTotal());
                        itemTaxasSelecionadas.setDescricaoMes(itemnTaxas.getDescricaoMes());

                        itemArrayListTaxasSelecionadas.add(itemTaxasSelecionadas);

                        // Each fee's value is summed as a Double. For example, 45.50 plus 45.50
                        // gives 91.0, which is formatted below as 91.00.
                        ValorTotalTaxasSelecionadas = ValorTotalTaxasSelecionadas + Double.valueOf(itemnTaxas.getValorTotal());
                        // The separator comes before each month, so the text starts with "  |  ";
                        // with months Jan and Feb it reads "  |  Jan  |  Feb".
                        DescricaoSelecionada = DescricaoSelecionada + "  |  "+itemnTaxas.getDescricaoMes();

                    }

                    // Only parentheses and hyphens are removed; spaces stay. For example,
                    // (11)98765-4321 becomes 1198765432 1 if it held a space, else 11987654321.
                    String Telefone = tvCelular.getText().toString().replace("(","").replace(")","").replace("-","");

                    // DecimalFormat takes its decimal separator from the default locale, so the
                    // same total may be sent as 91.00 or 91,00.
                    DecimalFormat df = new DecimalFormat("0.00");

                    Intent it = new Intent(PortalCadastro.this, PortalPix.class);

                    Bundle params = new Bundle();
                    params.putSerializable("ArrayList_TitulosSelecionados", itemArrayListTaxasSelecionadas);
                    params.putString("Chave_ClienteId",ClienteId);
                    params.putString("Chave_Nome",tvTitular.getText().toString());
                    params.putString("Chave_CPF",CPF);
                    params.putString("Chave_Valor",df.format(ValorTotalTaxasSelecionadas));
                    params.putString("Chave_Descricao",DescricaoSelecionada);
                    params.putString("Chave_Telefone",Telefone);


                    it.putExtras(params);

                    // Request code 200 identifies the PortalPix result when it returns to this
                    // activity.
                    startActivityForResult(it, 200);

                }

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Posts the client id and token to the dependents endpoint, then turns the JSON array reply
     * into list rows; on success or failure it runs only once, from onCreate.
     */
    public class CarregaDependentes extends AsyncTask<String, String, String> {

        URL url = null;

        HttpURLConnection conn;
        final String URL_WEB_SERVICES = "https://portal.example/associado/dependentes.php";
        String api_token;
        Uri.Builder builder;
        /**
         * Both values are milliseconds: 10 s to wait for data and 30 s to connect.
         */
        final int READ_TIMEOUT = 10000;
        final int CONECTION_TIMEOUT = 30000;
        int response_code;
        String query;

        String ClienteId;

        public CarregaDependentes(String ClienteId,String api_token) {

            this.api_token = api_token;
            this.ClienteId = ClienteId;
            // The parameters are prepared once here and sent as a form-encoded POST body in
            // doInBackground.
            builder = new Uri.Builder()
                    .appendQueryParameter("api_token", api_token)
                    .appendQueryParameter("ClienteId", ClienteId);
        }

        @Override
        protected void onPreExecute() {

            showProgress("Carregando dependentes... Aguarde...");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Each stage has its own try, so a failure is printed and the next stage still
                // runs with whatever state the previous stage left.
                url = new URL(URL_WEB_SERVICES);
            } catch (Exception ex) {
                System.out.println("resultado erro " + ex.getMessage());
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONECTION_TIMEOUT);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("charset", "utf-8");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
            } catch (Exception ex) {
                System.out.println("resultado erro 1 " + ex.getMessage());
            }
            try {
                // The body has the form api_token=...&ClienteId=..., encoded by Uri.Builder, and
                // is written as UTF-8.
                query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
            } catch (Exception ex) {
                System.out.println("resultado erro 2 " + ex.getMessage());
            }

            try {
                response_code = conn.getResponseCode();
                // A non-200 reply returns the text HTTP ERRO plus the code. onPostExecute cannot
                // parse that as a JSON array, so no rows are added.
                if (response_code == HttpURLConnection.HTTP_OK) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String linha;
                    // readLine drops line breaks, and the lines are joined with nothing between
                    // them, which a JSON parser accepts.
                    while ((linha = reader.readLine()) != null) {
                        result.append(linha);
                    }

                    return (result.toString());

                } else {
                    return ("HTTP ERRO: " + response_code);
                }
            } catch (Exception ex) {
                System.out.println("resultado erro 4" + ex.getMessage());

            } finally {
                // The finally block disconnects after every outcome, including the returns above.
                conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing first keeps the dialog from staying open when the parsing below fails.
            dismissProgress();

            try {
                JSONArray jsonArray = new JSONArray(result);

                // An empty array adds no rows at all, not even the holder row, and leaves
                // lvDependentes without an adapter.
                if (jsonArray.length() != 0) {

                    // The holder row is built from the on-screen name and situation, with TITULAR
                    // as both the kinship label and the type, so it always sits first in the list.
                    PontePortalDependentes itemTitular = new PontePortalDependentes(ClienteId,
                            tvTitular.getText().toString(),
                            "TITULAR",
                            tvSituacao.getText().toString(),
                            "TITULAR");

                    itemArrayList.add(itemTitular);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        // Each element must contain DependenteId, Dependente, GrauParentesco and
                        // Situacao; a missing key throws and skips the rest of this method.
                        PontePortalDependentes item = new PontePortalDependentes(   object.getString("DependenteId"),
                                object.getString("Dependente"),
                                object.getString("GrauParentesco"),
                                object.getString("Situacao"),
                                "DEPENDENTE");

                        itemArrayList.add(item);

                    }

                    myAppAdapter = new MyAppAdapter(itemArrayList, PortalCadastro.this);
                    lvDependentes.setAdapter(myAppAdapter);


                }

                // Because this line is inside the try, any parse error above also means the fees
                // are never requested.
                new CarregaMensalidades(ClienteId,"YOUR_API_TOKEN").execute();

            } catch (Exception ex) {
                System.out.println("resultado erro 5 " + ex.getMessage());
            }

        }
    }
    /**
     * Adapts the dependents list to rows of the linha_dependente layout, tinting each row by the
     * dependent's situation.
     */
    public class MyAppAdapter extends BaseAdapter {
        public List<PontePortalDependentes> listaDependentes;

        public Context context;
        ArrayList<PontePortalDependentes> arraylist;

        /**
         * Keeps the caller's list by reference in listaDependentes, so later changes to that list show
         * after a refresh.
         */
        private MyAppAdapter(List<PontePortalDependentes> apps, Context context) {
            this.listaDependentes = apps;
            this.context = context;
            // arraylist gets a copy taken at construction time, so later changes to the source
            // list reach listaDependentes but not arraylist; removeAll on the new empty list
            // removes nothing.
            arraylist = new ArrayList<PontePortalDependentes>();
            arraylist.removeAll(listaDependentes);
            arraylist.addAll(listaDependentes);
        }

        @Override
        public int getCount() {
            // The row count comes from the live list passed in, so it matches itemArrayList at the
            // time of each layout pass.
            return listaDependentes.size();
        }

        /**
         * Returns the position, not the dependent; callers must index listaDependentes themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // saved in the view's tag gives the child views without another lookup.
            if (convertView == null) {

                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.linha_dependente, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.txtNome = convertView.findViewById(R.id.txtNome);
                viewHolder.txtGrau = convertView.findViewById(R.id.txtGrau);
                viewHolder.linha = convertView.findViewById(R.id.linha);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The id is kept on the holder, so a recycled view always carries the id of the row it
            // currently shows.
            viewHolder.DependenteId = listaDependentes.get(position).getDependenteId();
            viewHolder.txtNome.setText("" + listaDependentes.get(position).getDependente());
            viewHolder.txtGrau.setText("" + listaDependentes.get(position).getGrauParentesco());
            // Only CARENCIA and FALECIDO are treated specially, and the match is exact; any other
            // value, such as ATIVO, falls through to the white branch.
            if (listaDependentes.get(position).getSituacao().equals("CARENCIA"))
            {
                // Rows are recycled, so the background and the icon are set in every branch to avoid
                // keeping a previous row's colour or death icon.
                viewHolder.linha.setBackgroundColor(getResources().getColor(R.color.VermelhoClaro));
                viewHolder.txtNome.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            }
            else
            if (listaDependentes.get(position).getSituacao().equals("FALECIDO"))
            {
                viewHolder.txtNome.setCompoundDrawablesWithIntrinsicBounds( R.drawable.obito2, 0, 0, 0);
                viewHolder.linha.setBackgroundColor(getResources().getColor(R.color.cinza));
            }
            else
            {
                viewHolder.linha.setBackgroundColor(getResources().getColor(R.color.branco));
                viewHolder.txtNome.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
            }


            return convertView;
        }


        public class ViewHolder {
            TextView txtNome, txtDataNascimento,txtGrau,txtClassificacao;

            String DependenteId,ClienteId;

            ImageView imageView;
            LinearLayout linha;

        }
    }
    /**
     * Adapts the fees list to rows of the linha_taxas layout, showing each month's description and
     * value.
     */
    public class MyAppAdapterTaxas extends BaseAdapter {
        public List<PonteTaxas> listaTaxas;

        public Context context;
        ArrayList<PonteTaxas> arraylistTaxas;

        private MyAppAdapterTaxas(List<PonteTaxas> apps, Context context) {
            this.listaTaxas = apps;
            this.context = context;
            arraylistTaxas = new ArrayList<PonteTaxas>();
            arraylistTaxas.removeAll(listaTaxas);
            arraylistTaxas.addAll(listaTaxas);
        }

        @Override
        public int getCount() {
            // Reads the size of the live itemArrayListTaxas passed in, so the row count is
            // whatever CarregaMensalidades has appended.
            return listaTaxas.size();
        }

        /**
         * Returns the position, not the title; callers must index listaTaxas themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            if (convertView == null) {

                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.linha_taxas, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.tvDescricao = convertView.findViewById(R.id.tvDescricao);
                viewHolder.tvValor = convertView.findViewById(R.id.tvValorRecebido);
                viewHolder.linha = convertView.findViewById(R.id.linha);
                viewHolder.llInadimplencia = convertView.findViewById(R.id.llInadimplencia);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            DecimalFormat df = new DecimalFormat("0.00");
            viewHolder.TituloId = listaTaxas.get(position).getTituloId();
            viewHolder.tvDescricao.setText("" + listaTaxas.get(position).getDescricaoMes());
            // The value is shown as the exact string the server sent, without the 0.00 formatting
            // applied to the Pix total.
            viewHolder.tvValor.setText("" + listaTaxas.get(position).getValorTotal());


            return convertView;
        }


        public class ViewHolder {
            TextView tvDescricao, tvValor;

            String TituloId,ClienteId;
            int DiasVencido;

            LinearLayout linha,llInadimplencia;

        }
    }

    /**
     * Uses the same POST protocol, timeouts and error handling as CarregaDependentes, against the
     * fees endpoint, and fills the fees list and its count.
     */
    public class CarregaMensalidades extends AsyncTask<String, String, String> {

        URL url = null;

        HttpURLConnection conn;
        final String URL_WEB_SERVICES = "https://portal.example/associado/mensalidades.php";
        String api_token;
        Uri.Builder builder;
        final int READ_TIMEOUT = 10000;
        final int CONECTION_TIMEOUT = 30000;
        int response_code;
        String query;

        String ClienteId;

        public CarregaMensalidades(String ClienteId,String api_token) {

            this.api_token = api_token;
            this.ClienteId = ClienteId;
            builder = new Uri.Builder()
                    .appendQueryParameter("api_token", api_token)
                    .appendQueryParameter("ClienteId", ClienteId);
        }

        @Override
        protected void onPreExecute() {

            showProgress("Carregando mensalidades... Aguarde...");
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                url = new URL(URL_WEB_SERVICES);
            } catch (Exception ex) {
                System.out.println("resultado erro " + ex.getMessage());
            }
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONECTION_TIMEOUT);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("charset", "utf-8");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.connect();
            } catch (Exception ex) {
                System.out.println("resultado erro 1 " + ex.getMessage());
            }
            try {
                query = builder.build().getEncodedQuery();
                OutputStream os = conn.getOutputStream();

                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "utf-8"));

                writer.write(query);
                writer.flush();
                writer.close();
                os.close();
                conn.connect();
            } catch (Exception ex) {
                System.out.println("resultado erro 2 " + ex.getMessage());
            }

            try {
                response_code = conn.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String linha;
                    while ((linha = reader.readLine()) != null) {
                        result.append(linha);
                    }

                    return (result.toString());

                } else {
                    return ("HTTP ERRO: " + response_code);
                }
            } catch (Exception ex) {
                System.out.println("resultado erro 4" + ex.getMessage());

            } finally {
                conn.disconnect();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            dismissProgress();
            // The raw reply is printed before parsing, so error text such as HTTP ERRO also shows
            // in the log.
            System.out.println("resultado taxas "+result);

            try {
                JSONArray jsonArray = new JSONArray(result);

                // An empty array leaves QuantidadeMensalidades at its previous value, 0 on first
                // load, and sets no adapter.
                if (jsonArray.length() != 0) {

                    // The count is reset and then increased once per element, so it equals the
                    // number of fees appended by this reply; for example, 3 elements give 3.
                    QuantidadeMensalidades = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        // The elements must contain TituloId, CobradorId, descricaoVencimento,
                        // ValorTotalTitulo and Situacao; the vencimento description becomes the
                        // month text RecebimentoPix joins.
                        PonteTaxas item = new PonteTaxas(object.getString("TituloId"),
                                object.getString("CobradorId"),
                                object.getString("descricaoVencimento"),
                                object.getString("ValorTotalTitulo"),
                                object.getString("Situacao"));

                        itemArrayListTaxas.add(item);

                        QuantidadeMensalidades++;

                    }

                    // The adapter is only set after every element has been added, so the list
                    // appears complete in one step.
                    myAppAdapterTaxas = new MyAppAdapterTaxas(itemArrayListTaxas, PortalCadastro.this);
                    lvMensalidades.setAdapter(myAppAdapterTaxas);

                }

            } catch (Exception ex) {
                System.out.println("resultado erro 5 " + ex.getMessage());
            }

        }
    }
}

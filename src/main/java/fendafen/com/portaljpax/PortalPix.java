package fendafen.com.portaljpax;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the Pix payment that RecebimentoPix hands on: name, CPF, total value and the titles'
 * description. No payment gateway is called.
 */
public class PortalPix extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_portal_pix);

        Bundle bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.tvNome)).setText(bundle.getString("Chave_Nome"));
        ((TextView) findViewById(R.id.tvCPF)).setText("CPF: " + bundle.getString("Chave_CPF"));
        ((TextView) findViewById(R.id.tvValor)).setText("R$ " + bundle.getString("Chave_Valor"));
        ((TextView) findViewById(R.id.tvDescricao)).setText(bundle.getString("Chave_Descricao"));
    }
}

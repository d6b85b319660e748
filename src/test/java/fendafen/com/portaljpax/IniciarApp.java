/*
 * Runs as a launcher rather than a check: one test method opens the screens, prints what they show
 * and asserts nothing. It opens a blank ObituarioCadastro, then PortalCadastro for associate "101"
 * from stubs/portal.json. After the monthly list has loaded, it shows the data, dependents and
 * monthly tabs in turn. The w411dp-h820dp qualifier fixes the screen size, so every PNG has the
 * same dimensions on each run.
 */
package fendafen.com.portaljpax;

import static android.os.Looper.getMainLooper;
import static fendafen.com.portaljpax.Apoio.associado;
import static fendafen.com.portaljpax.Apoio.clicar;
import static fendafen.com.portaljpax.Apoio.esperar;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command, not one of the tests: Robolectric plays the host, opens both screens as
 * the host would, prints what they show and saves a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        // setup() runs the activity through create, start, resume and visible, so its decor view
        // is laid out and has a size to draw.
        mostrar(Robolectric.buildActivity(ObituarioCadastro.class).setup().get(), "obituario");

        final PortalCadastro portal = Robolectric.buildActivity(PortalCadastro.class, associado("101")).setup().get();
        // The portal loads the list on a background task. Without this wait, the first image would
        // show it empty.
        esperar(() -> portal.lvMensalidades.getAdapter() != null);
        mostrar(portal, "portal-dados");
        // Tabs are found by their visible label, so renaming a label breaks this launcher.
        clicar(portal, "Dependentes");
        mostrar(portal, "portal-dependentes");
        clicar(portal, "Mensalidades");
        mostrar(portal, "portal-mensalidades");
    }

    private static void mostrar(Activity activity, String nome) throws Exception {
        // Advancing the clock by 100 ms lets posted work and layout finish before the screen is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View tela = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (target/" + nome + ".png)");
        imprimir(tela);
        // The size comes from the laid-out decor view. Bitmap.createBitmap throws when the width
        // or height is zero.
        Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        tela.draw(new Canvas(imagem));
        // FileOutputStream does not create directories, so target/ has to exist already.
        try (FileOutputStream saida = new FileOutputStream("target/" + nome + ".png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
    }

    private static void imprimir(View view) {
        // Views that are GONE or INVISIBLE are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            // Buttons and EditTexts are TextViews, so they print as well. An empty field prints
            // its hint in brackets instead.
            System.out.println("  " + (texto.length() > 0 ? texto.getText() : "[" + texto.getHint() + "]"));
        } else if (view instanceof Spinner) {
            // A Spinner is not a TextView, so its selected item is printed instead.
            System.out.println("  " + ((Spinner) view).getSelectedItem());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) imprimir(((ViewGroup) view).getChildAt(i));
        }
    }
}

/*
 * Runs ObituarioCadastro's photo flow end to end with native graphics. The test clicks "Carregar
 * foto", answers the gallery request with a generated 960×640 JPEG, and checks the half-size copy
 * in the cache. It then answers the crop request and checks the upload toast, the progress bar,
 * the stored file and the shown image. Finally it saves the form and checks that CaminhoFoto holds
 * the same path. A second test covers a crop result with no photo chosen.
 */
package fendafen.com.portaljpax;

import static android.os.Looper.getMainLooper;
import static fendafen.com.portaljpax.Apoio.clicar;
import static fendafen.com.portaljpax.Apoio.conexoes;
import static fendafen.com.portaljpax.Apoio.esperar;
import static fendafen.com.portaljpax.Apoio.sql;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Native graphics make compress and decode really encode pixels, which the size checks on the
 * files depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotoObituarioTest {

    @Before
    public void limpar() throws Exception {
        // An empty table makes the activity pick 1 as the next id, which the test then asserts.
        sql("DELETE FROM ObituarioOnLine");
    }

    @Test
    public void escolheRedimensionaEnviaEGuardaAFoto() throws Exception {
        // a device's MimeTypeMap knows jpg; Robolectric's starts empty
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        final ObituarioCadastro activity = ObituarioCadastroTest.novo();
        // This baseline of open plus aborted connections is taken before the click. The later wait
        // then shows that the lookup's connection was closed.
        final int abertas = conexoes();
        clicar(activity, "Carregar foto");
        esperar(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // ObituarioId is already 1 here, so the form takes its id from the empty table at this
        // point.
        assertEquals("1", activity.ObituarioId);
        // Aborted clients also count, so a connection dropped without being closed would keep the
        // total above the baseline.
        esperar(() -> conexoes() <= abertas);
        Intent galeria = shadowOf(activity).getNextStartedActivityForResult().intent;

        File foto = new File(activity.getFilesDir(), "foto.jpg");
        // A solid blue 960×640 bitmap is written at JPEG quality 90 into the app's files
        // directory.
        Bitmap grande = Bitmap.createBitmap(960, 640, Bitmap.Config.ARGB_8888);
        grande.eraseColor(Color.BLUE);
        try (FileOutputStream saida = new FileOutputStream(foto)) {
            grande.compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        // The gallery reply is a file Uri to that JPEG, sent as the result of the intent captured
        // above.
        shadowOf(activity).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(foto)));
        BitmapFactory.Options tamanho = new BitmapFactory.Options();
        tamanho.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(foto.getPath(), tamanho);
        // The original is left at its full width.
        assertEquals(960, tamanho.outWidth);
        File copia = new File(activity.getCacheDir(), "foto.jpg");
        BitmapFactory.decodeFile(copia.getPath(), tamanho);
        // The options still have inJustDecodeBounds set, so only sizes are read: 960/2 = 480 wide
        // and 640/2 = 320 high. The copy keeps the same name under the cache directory.
        assertEquals(480, tamanho.outWidth);
        assertEquals(320, tamanho.outHeight);

        Intent corte = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", corte.getAction());
        // The crop receives a content Uri made of the provider authority followed by the absolute
        // path of the cache copy.
        assertEquals("content://fendafen.com.portaljpax.provider" + copia.getAbsolutePath(), corte.getData().toString());
        // a cancelled crop sends nothing
        int toasts = ShadowToast.shownToastCount();
        // A cancelled request code 2 must show no toast, which proves nothing was uploaded.
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // A crop that returns RESULT_OK with no data Intent is what starts the upload.
        shadowOf(activity).receiveResult(corte, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("Foto enviada com sucesso ...", ShadowToast.getTextOfLatestToast());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.uploadProgress)).getProgress());

        // CaminhoImagem is a Uri string. Its file must sit in FotosObituarios, have a digits-only
        // .jpg name, and match the cache copy byte for byte.
        File guardada = new File(Uri.parse(activity.CaminhoImagem).getPath());
        assertEquals("FotosObituarios", guardada.getParentFile().getName());
        assertTrue(guardada.getName().matches("\\d+\\.jpg"));
        assertArrayEquals(Files.readAllBytes(copia.toPath()), Files.readAllBytes(guardada.toPath()));

        ImageView enviada = activity.findViewById(R.id.imagemEnviada);
        // The image loads asynchronously. This loop advances the main looper's clock by 100 ms and
        // sleeps 20 ms of real time, up to 100 times.
        for (int i = 0; i < 100 && enviada.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull(enviada.getDrawable());

        // An empty nickname and an age containing "anos" pass the form's checks.
        ObituarioCadastroTest.preencher(activity, "Carlos Souza", "", "60 anos");
        ObituarioCadastroTest.cadastrar(activity);
        // The database holds exactly the string the activity kept in CaminhoImagem.
        assertEquals(activity.CaminhoImagem, sql("SELECT CaminhoFoto FROM ObituarioOnLine").get(0).get(0));
    }

    @Test
    public void semFotoEscolhidaPedeUma() {
        ObituarioCadastro activity = ObituarioCadastroTest.novo();
        // Request code 2 with RESULT_OK and no data asks the user for a photo.
        activity.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals("Selecione uma foto para enviar", ShadowToast.getTextOfLatestToast());
    }
}

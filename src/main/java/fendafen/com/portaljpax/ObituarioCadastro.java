/*
 * Provides the form for registering, editing and deleting obituary records in the remote
 * ObituarioOnLine table over JDBC, attaching a photo through Firebase Storage and announcing a new
 * record by push notification. onCreate wires the input masks and defaults both dates to today.
 * When an "OBITO" extra arrives, preencheDados fills the form and flips TipoEnvio to ALTERACAO, so
 * Cadastrar runs AtualizarDados instead of EnviarDados. The photo path is CarregarFoto, then
 * optionally PegaNumeroObituario, then the gallery, then onActivityResult (resize and crop), then
 * uploadImageFirebase, whose download URL lands in CaminhoImagem for the next save. The inner
 * AsyncTasks share the activity's fields and EditTexts instead of taking parameters.
 */
package fendafen.com.portaljpax;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.rtoshiro.util.format.SimpleMaskFormatter;
import com.github.rtoshiro.util.format.text.MaskTextWatcher;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import fendafen.com.portaljpax.Utilitarios.ImageFilePath;
import fendafen.com.portaljpax.dominio.ObtuarioOnline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Screen whose inner AsyncTasks read and write the activity's fields directly, so values such as
 * ObituarioId, CaminhoImagem and TipoEnvio act as shared state between the photo flow and the
 * save, update and delete tasks.
 */
public class ObituarioCadastro extends Activity {

    /**
     * Date fields carry the NN/NN/NNNN mask and hour fields the NN:NN mask, both attached in
     * onCreate; the tasks send their text to the database as typed, uppercasing only some of them.
     */
    EditText edtNomeObito, edtConhecidoComo, edtDataObito, edtIdade, edtLocalVelorio, edtLocalSepultamento, edtCidadeSepultamento, edtDataSepultamento, edtHoraSepultamento, edtDataNascimento, edtHoraInicioVelorio, edtHoraFimVelorio;
    Button cmdEnviar;
    /**
     * Static connection slot; every database task below opens and closes its own local connection
     * instead.
     */
    public static Connection connSql;
    /**
     * One dialog reference shared by all tasks; each showProgress replaces it, so overlapping
     * tasks would leave only the latest one reachable for dismissal.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created while the activity is constructed, so posts run on the main thread's queue; show and
     * dismiss go through it in order.
     */
    private final Handler mHandler = new Handler();
    Spinner spnSalaVelorio;
    /**
     * Today's day, month and year; after onCreate mm is 1-based, and DataSepultamento converts it
     * back for the picker.
     */
    private Integer dia, mm, yy;
    /**
     * StatusAppGerente is filled only by VerificadorDePermissoes; Token is written through
     * String.valueOf, which turns null into the text "null".
     */
    String StatusAppGerente, Token;
    /**
     * Next record number worked out inside PegaNumeroObituario and EnviarDados from the highest
     * stored ObituarioId.
     */
    int NumeradorObito;
    /**
     * Id of the record being edited, set by preencheDados and used as the WHERE value of the
     * update.
     */
    String NumeradorObitoString;
    /**
     * "CADASTRO" chooses the insert and "ALTERACAO" the update in Cadastrar and
     * VerificadorDePermissoes.
     */
    String TipoEnvio;
    /**
     * Id of the edited record, or the number reserved by PegaNumeroObituario; null or empty makes
     * CarregarFoto fetch a number first, and ExcluirDados deletes by it.
     */
    String ObituarioId;
    /* UPLOAD FIREBASE */
    private static final int CHOOSE_IMAGE = 3;
    /**
     * CaminhoImagem holds the photo URL, either from the loaded record or from the last upload,
     * and is written to the CaminhoFoto column on insert and update.
     */
    String ArquivoFoto, CaminhoImagem = "";
    private ImageView imgPreview;
    /**
     * FileProvider URI of the resized copy in the cache directory; the same URI is the crop input,
     * the crop output and the upload source.
     */
    private Uri imgUrl;
    private ProgressBar uploadProgress;
    private StorageReference mStorageRef;
    /**
     * Handle of the running upload, checked so that a second crop result does not start a parallel
     * upload.
     */
    private StorageTask mUploadTask;
    private ImageView verimagem;
    private ObtuarioOnline obituarioOnline;
    private Context mCon;
    private Uri mImageUri;
    private Uri picUri;
    File FileFinal;
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    /**
     * External storage root with a trailing slash, computed when the activity object is built.
     */
    String CaminhoSD = Environment.getExternalStorageDirectory().toString() + "/";


    /**
     * Order matters: views are bound before the masks and preencheDados use them, and the dates
     * default to today before preencheDados can overwrite them with the record's values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obituario_cadastro);

        edtNomeObito = findViewById(R.id.edtNomeObito);
        edtConhecidoComo = findViewById(R.id.edtConhecidoComo);
        edtDataObito = findViewById(R.id.edtDataObito);
        edtIdade = findViewById(R.id.edtIdade);
        edtLocalVelorio = findViewById(R.id.edtLocalVelorio);
        edtLocalSepultamento = findViewById(R.id.edtLocalSepultamento);
        edtCidadeSepultamento = findViewById(R.id.edtCidadeSepultamento);
        edtDataSepultamento = findViewById(R.id.edtDataSepultamento);
        edtHoraSepultamento = findViewById(R.id.edtHoraSepultamento);
        imgPreview = findViewById(R.id.ivFoto);
        uploadProgress = findViewById(R.id.uploadProgress);
        verimagem = findViewById(R.id.imagemEnviada);
        cmdEnviar = findViewById(R.id.cmdEnviar);
        edtDataNascimento = findViewById(R.id.edtDataNascimento);
        edtHoraInicioVelorio = findViewById(R.id.edtHoraInicioVelorio);
        edtHoraFimVelorio = findViewById(R.id.edtHoraFimVelorio);
        spnSalaVelorio = findViewById(R.id.spnSalaVelorio);
        // Every uploaded photo goes under the FotosObituarios folder of the default storage
        // bucket.
        mStorageRef = FirebaseStorage.getInstance().getReference("FotosObituarios");
        // One formatter instance is shared by three watchers; each watcher is bound to its own
        // field, so the mask applies to each field on its own.
        SimpleMaskFormatter simpleMaskData = new SimpleMaskFormatter("NN/NN/NNNN");
        MaskTextWatcher maskTextWatcherdataobito = new MaskTextWatcher(edtDataObito, simpleMaskData);
        edtDataObito.addTextChangedListener(maskTextWatcherdataobito);
        MaskTextWatcher maskTextWatcherNasci = new MaskTextWatcher(edtDataNascimento, simpleMaskData);
        edtDataNascimento.addTextChangedListener(maskTextWatcherNasci);
        MaskTextWatcher maskTextWatcherdataSepultamento = new MaskTextWatcher(edtDataSepultamento, simpleMaskData);
        edtDataSepultamento.addTextChangedListener(maskTextWatcherdataSepultamento);
        SimpleMaskFormatter simpleMaskHora = new SimpleMaskFormatter("NN:NN");
        MaskTextWatcher maskTextWatcherHoraSepultamento = new MaskTextWatcher(edtHoraSepultamento, simpleMaskHora);
        edtHoraSepultamento.addTextChangedListener(maskTextWatcherHoraSepultamento);
        MaskTextWatcher maskTextWatcherHoraIni = new MaskTextWatcher(edtHoraInicioVelorio, simpleMaskHora);
        edtHoraInicioVelorio.addTextChangedListener(maskTextWatcherHoraIni);
        MaskTextWatcher maskTextWatcherHoraFin = new MaskTextWatcher(edtHoraFimVelorio, simpleMaskHora);
        edtHoraFimVelorio.addTextChangedListener(maskTextWatcherHoraFin);

        // Today's date in two-digit day, two-digit month and four-digit year, matching the
        // NN/NN/NNNN mask, is the default for both death and burial dates.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String dataatual = dateFormat.format(calendar.getTime());
        edtDataObito.setText(dataatual);
        edtDataSepultamento.setText(dataatual);

        // New form by default; preencheDados switches to update mode only when a record is passed
        // in.
        TipoEnvio = "CADASTRO";
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("OBITO")) {
                // The extra is read with getSerializable, so the object handed in by the caller
                // must be Serializable.
                obituarioOnline = (ObtuarioOnline) bundle.getSerializable("OBITO");
                preencheDados();
            }
        }

        // Calendar.MONTH is zero-based, so adding 1 stores a 1-based month; DataSepultamento
        // subtracts it again for DatePickerDialog.
        Calendar cal = Calendar.getInstance();
        dia = cal.get(Calendar.DAY_OF_MONTH);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);
        mm = mm+1;//pir que vem 1 a menos
        if(mm ==13){
            mm=1;
        }






        // Folders are created here only if write permission is already granted; otherwise the
        // request is issued with code 128.
        Permissoes();

        // Acts only when a view already holds focus; otherwise it does nothing.
        hideSoftKeyboard();


    }


    /**
     * Asks the input method service to hide the keyboard tied to the focused view's window; with
     * no focused view there is no window token, so the call is skipped.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Whether or not a rationale is due, the same WRITE_EXTERNAL_STORAGE request is issued with
     * REQUEST_PERMISSIONS_CODE; criarpastas runs from here only when the permission is already
     * held.
     */
    public void Permissoes() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_CODE);

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSIONS_CODE);

            }

        } else {
            criarpastas();

        }
    }

    public static final int REQUEST_PERMISSIONS_CODE = 128;

    /**
     * mkdirs creates Obituarios and fotoobituario together under the external storage root; an
     * existing folder is left alone, and the toast appears only when creation fails.
     */
    public void criarpastas() {
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "Obituarios/fotoobituario");
        if (!f.exists()) {
            if (!f.mkdirs()) {

                Toast.makeText(ObituarioCadastro.this, "Erro ao Criar Diretorio de Fotos", Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * Posting through mHandler lets the AsyncTasks call this from onPreExecute; the dialog is
     * indeterminate, titled from a string resource, and its reference is kept for dismissProgress.
     */
    private void showProgress(final String mensagem) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog = ProgressDialog.show(ObituarioCadastro.this, getString(R.string.title_please_wait), mensagem, true);
            }
        });
    }

    /**
     * Overload that resolves a string resource id into the message text.
     */
    private void showProgress(int resId) {
        showProgress(getString(resId));
    }

    /**
     * Posted on the same handler as showProgress, so a dismissal queued after a show runs after
     * it; it assumes a show has happened, since mProgressDialog starts out null.
     */
    private void dismissProgress() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * Compares each item's toString with the wanted text, ignoring case, and returns the first
     * match; with no match, or an empty spinner, it returns 0, so the first entry gets selected.
     * Example: items "A", "B" and text "b" give 1.
     */
    private int getSpinnerIndex(Spinner spinner, String myString) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Copies every field of the passed record into the form, keeps its id in both ObituarioId and
     * NumeradorObitoString, and switches the button and TipoEnvio to update mode.
     */
    private void preencheDados() {
        try {
            ObituarioId = obituarioOnline.getId();
            NumeradorObitoString = obituarioOnline.getId();
            edtNomeObito.setText(obituarioOnline.getNomeObito());
            edtConhecidoComo.setText(obituarioOnline.getConhecidocomo());
            edtDataObito.setText(obituarioOnline.getDataObito());
            edtIdade.setText(obituarioOnline.getIdade());
            edtLocalVelorio.setText(obituarioOnline.getVelorioLocal());
            edtLocalSepultamento.setText(obituarioOnline.getSepultamentoLocal());
            edtHoraSepultamento.setText(obituarioOnline.getHorarioSepultamento());
            edtDataSepultamento.setText(obituarioOnline.getDataSepultamento());
            edtCidadeSepultamento.setText(obituarioOnline.getCidadeSepultamento());
            edtDataNascimento.setText(obituarioOnline.getDataNascimento());
            edtHoraInicioVelorio.setText(obituarioOnline.getHoraInicioVelorio());
            edtHoraFimVelorio.setText(obituarioOnline.getHoraFimVelorio());
            // The room is matched by text against the spinner items, and an unknown room falls
            // back to position 0.
            spnSalaVelorio.setSelection(getSpinnerIndex(spnSalaVelorio, obituarioOnline.getNumeroSalaVelorio()));
            CaminhoImagem = obituarioOnline.getImgUrl();
            cmdEnviar.setText("ATUALIZAR OBITUARIO");
            TipoEnvio = "ALTERACAO";

            if (CaminhoImagem.length() != 1) {
                // Both caches are bypassed for reading and writing, so a photo replaced at the
                // same URL is downloaded fresh; the 480x480 resize matches the crop output size.
                Picasso.with(ObituarioCadastro.this)
                        .load(CaminhoImagem)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .resize(480, 480)
                        .into(verimagem);

            }

        } catch (Exception ex) {
            // Any failure stops filling at that point, and it is only printed; fields set before
            // the failing getter keep their new values.
            System.out.println("erro preenche dados " + ex.getMessage());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * The age is lowercased and split on single spaces, and the save goes ahead only if one word
     * is a year or month word: "85 anos" gives ["85","anos"] and passes, while "85anos" is one
     * word and fails. TipoEnvio then picks insert or update.
     */
    public void Cadastrar(View view) {
        String IdadeTexto = edtIdade.getText().toString().toLowerCase();
        String[] SpliidadeTexto = IdadeTexto.split(" ");
        boolean VerificaAnos = isVerificaAnos(SpliidadeTexto);

        if (VerificaAnos) {
            if (TipoEnvio.equals("CADASTRO")) {

                new EnviarDados().execute("");
            } else {

                new AtualizarDados().execute("");
            }


        } else {

            Toast.makeText(ObituarioCadastro.this, "A idade tem que conter a palavra ANOS !!! ", Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Opens ObituarioCadastroAlterar tagged with Chave_Tipo "CADASTRO" and closes this form right
     * away.
     */
    public void Alteracao(View view) {


        Intent intent = new Intent(ObituarioCadastro.this, ObituarioCadastroAlterar.class);
        Bundle bundle = new Bundle();
        bundle.putString("Chave_Tipo", "CADASTRO");
        intent.putExtras(bundle);
        startActivityForResult(intent, 1);

        finish();


    }
    /**
     * DatePicker months are zero-based, so 1 is added; day and month are zero-padded to fit the
     * mask, e.g. day 5 and month index 2 give "05/03/" followed by the year.
     */
    DatePickerDialog.OnDateSetListener dpDataSepultamento = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month, int day) {
            int teste_mes = month + 1;
            if (teste_mes == 13) {
                teste_mes = 1;
            }

            String dayFormatado = String.format("%02d", day);
            String MesFormatado = String.format("%02d", teste_mes);

            edtDataSepultamento.setText(dayFormatado + "/" + MesFormatado + "/" + year);

        }
    };

    /**
     * mm holds a 1-based month, so 1 is subtracted to open the picker on today's date.
     */
    public void DataSepultamento(View view) {
        new DatePickerDialog(ObituarioCadastro.this, dpDataSepultamento, yy, mm - 1, dia).show();

    }


    /**
     * Opens a WhatsApp share link with a fixed message through ACTION_VIEW; no form field goes
     * into the text.
     */
    public void EnviarWhats(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://api.whatsapp.com/send?&text=Prezado Associados\nJoao Pereira Lima"));
        startActivity(intent);

    }

    /**
     * Each word is lowercased before the lookup, so only the lowercase entries of the list can
     * match; "Mês" becomes "mês" and matches. Empty words from double spaces never match, and an
     * age with no matching word returns false.
     */
    private boolean isVerificaAnos(String i_teste[])   //metodo que verificar se tem a palavra Ano dando results de true
    {

        String palavrasIdade[] = new String[]{"ANO", "ANOS", "ano", "anos", "Mês", "Mes", "mes", "mês", "Meses", "meses"};

        List<String> lista = Arrays.asList(palavrasIdade);

        for (String temp : i_teste)
            if (lista.contains(temp.toLowerCase()))//verifica se a palavra tem ano
                return true;
        return false;

    }

    /**
     * The delete runs only when "Sim" is pressed; "Cancelar" just closes the dialog and leaves the
     * record untouched.
     */
    public void Exclusao(View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exclusão ");
        builder.setMessage("Deseja realmente exluir esse obituário");
        builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new ExcluirDados().execute("");

            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();


    }

    /**
     * Sends the push notification built from the current name fields, whether or not they have
     * been saved.
     */
    public void Notificacao(View view) {
        new Notificar().execute();


    }

    /**
     * A photo needs a record number first: without an id, PegaNumeroObituario works it out and its
     * onPostExecute opens the same gallery chooser under CHOOSE_IMAGE.
     */
    public void CarregarFoto(View v) {
        if (ObituarioId == null || ObituarioId.isEmpty()) {

            new PegaNumeroObituario().execute("");
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(Intent.createChooser(intent, "Selecione uma Foto"), CHOOSE_IMAGE);
        }
    }

    /**
     * Two stages are handled here: the gallery result leads to resize and crop, and the crop
     * result leads to upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);




        if (requestCode == CHOOSE_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {

                // ImageFilePath turns the content URI into a file path; if that fails, the
                // exception is caught below and no crop starts.
                String path = ImageFilePath.getPath(this, data.getData());//metodo que pega o caminho absoluto do image
                // The copy in the cache keeps the original file name, so picking the same photo
                // again overwrites the earlier copy.
                File file = new File(getCacheDir(), new File(path).getName());//copia redimensionada no cache; a foto da galeria fica como esta

                // The authority string has to match the FileProvider declared for the app, or
                // getUriForFile throws and the catch below prints the error.
                imgUrl = FileProvider.getUriForFile(this, "fendafen.com.portaljpax.provider", file);
                // Resizing is synchronous and must finish before cropFoto, because the cropper
                // reads the file behind imgUrl.
                redimencionarfoto(path);
                cropFoto();
            } catch (Exception ex) {
                System.out.println("Erro carregar foto: " + ex.getMessage());
            }

        }
        // The crop result's data is not read; the cropper writes its output to imgUrl through the
        // "output" extra, and that URI is what gets uploaded.
        if (requestCode == PIC_CROP && resultCode == Activity.RESULT_OK) {

            try {
                // While an upload is still running, a new crop result only shows a toast and does
                // not queue a second upload.
                if (mUploadTask != null && mUploadTask.isInProgress()) {
                    Toast.makeText(ObituarioCadastro.this, "Enviando Foto Aguarde ...",
                            Toast.LENGTH_LONG).show();
                } else {
                    uploadImageFirebase();
                }
            } catch (Exception l) {
                System.out.println("Erro aq  "+ l.getMessage());
                Toast.makeText(this, "erro crop ", Toast.LENGTH_SHORT).show();

            }
        }

    }

    /**
     * Starts an external crop activity on the cached copy, asking for a square 480x480 result; the
     * read and write grant flags let that app open the FileProvider URI, and "output" makes it
     * overwrite the same file. If no app handles the action, the exception is shown as a toast.
     */
    public void cropFoto() {


        try {
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(imgUrl, "image/*");
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cropIntent.putExtra("crop", "true");
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 480);
            cropIntent.putExtra("outputY", 480);
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("output", imgUrl);

            startActivityForResult(cropIntent, PIC_CROP);

        } catch (Exception error) {
            Toast.makeText(ObituarioCadastro.this, "erro " + error.getMessage(), Toast.LENGTH_SHORT).show();
            System.out.println("Erro corte  "+ error.getMessage());

        }
    }

    /**
     * Width is fixed at 480 and height keeps the aspect ratio: h = round(480 / (width/height)). A
     * 1920x1080 photo gives round(480/1.777...) = 270, and a 1080x1920 photo gives
     * round(480/0.5625) = 853.
     */
    public void redimencionarfoto(String path) {

        try {

            // If the file cannot be decoded, decodeFile returns null, the next line throws, and
            // the catch only prints, so no cached copy is written.
            Bitmap imgbit = BitmapFactory.decodeFile(path);
            int h;

            int novawidth = 480;

            h = Math.round(novawidth / ((float) imgbit.getWidth() / imgbit.getHeight()));

            // The last argument turns filtering off, so scaling picks the nearest pixels.
            Bitmap imgredimensionada = Bitmap.createScaledBitmap(imgbit, novawidth, h, false);
           File file = new File(getCacheDir(), new File(path).getName());//grava a copia no cache, nao sobre a foto da galeria

            FileOutputStream fileOutputStream = new FileOutputStream(file);

            // JPEG at quality 100 into the cache file, replacing any earlier copy with the same
            // name.
            imgredimensionada.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();
            // Both bitmaps are recycled only after the stream is closed, freeing their pixel
            // memory once the file is written.
            imgbit.recycle();
            imgredimensionada.recycle();


        } catch (Exception ex) {
            System.out.println("imagem erro redimencionar " + ex.getMessage());
        }

    }

    /**
     * The object name is the current time in milliseconds plus the extension of the URI's MIME
     * type (image/jpeg gives "jpg"). On success the download URL is stored in CaminhoImagem and
     * shown as a preview; on failure the error text is shown as a toast.
     */
    private void uploadImageFirebase() {
        if (imgUrl != null) {
            StorageReference fileReference = mStorageRef.child(System.currentTimeMillis()
                    + "." + getFileExtension(imgUrl));
            mUploadTask = fileReference.putFile(imgUrl)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The bar is reset half a second after success, so the user
                                    // sees it reach the top before it clears.
                                    uploadProgress.setProgress(0);

                                }
                            }, 500);
                            Toast.makeText(ObituarioCadastro.this, "Foto enviada com sucesso ...", Toast.LENGTH_SHORT).show();
                            // From here the next insert or update writes this URL into
                            // CaminhoFoto; a save done before this point still writes the previous
                            // value.
                            CaminhoImagem = taskSnapshot.getDownloadUrl().toString();

                            Picasso.with(ObituarioCadastro.this)
                                    .load(CaminhoImagem)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .memoryPolicy(MemoryPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_STORE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                    .resize(480, 480)
                                    .into(verimagem);



                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Toast.makeText(ObituarioCadastro.this, e.getMessage(), Toast.LENGTH_LONG).show();

                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes sent: 120000 of 480000 bytes gives 25.0, cast
                            // down to 25 for the bar.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());
                            uploadProgress.setProgress((int) progress);

                        }
                    });
        } else {
            Toast.makeText(ObituarioCadastro.this, "Selecione uma foto para enviar", Toast.LENGTH_SHORT).show();
        }
    }

    /** Closes the connection, and with it its statements and result sets. */
    static void fechar(Connection conn) {
        // Accepts null, so the finally blocks can call it even when getConnection failed; a
        // failing close is swallowed and never replaces the task's own message.
        try {
            if (conn != null) conn.close();
        } catch (SQLException ignored) {
        }
    }

    /**
     * Returns null when the resolver reports no type or the MIME type has no known extension.
     */
    private String getFileExtension(Uri uri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }


    /**
     * Checks that Token belongs to an Administradores row with status LIBERADO and, if so, runs
     * the same insert-or-update choice as Cadastrar; otherwise it shows a no-permission toast.
     */
    private class VerificadorDePermissoes extends AsyncTask<String, String, String> {
        String msg;


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                Class.forName("com.mysql.jdbc.Driver");
                Connection conn = DriverManager.getConnection(ObituarioCadastro.this.getString(R.string.UrlServidor),
                        ObituarioCadastro.this.getString(R.string.UserServidor),
                        ObituarioCadastro.this.getString(R.string.PasswordServidor));
                if (conn != null) {
                    // Only whether at least one row exists matters; its columns are never read.
                    String query = "SELECT * FROM Administradores Where Token=? AND " + "Status='LIBERADO'";
                    PreparedStatement stmt = conn.prepareStatement(query);
                    stmt.setString(1, String.valueOf(Token));
                    ResultSet rs = stmt.executeQuery();
                    if (rs != null) {
                        if (rs.next()) {
                            StatusAppGerente = "LIBERADO";

                        } else {
                            StatusAppGerente = "BLOQUEADO";

                        }
                    }
                }

                conn.close();


            } catch (Exception e) {
                e.printStackTrace();
                Writer writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                // On failure the returned text is the full stack trace; onPostExecute ignores it
                // and decides only from StatusAppGerente.
                msg = writer.toString();
            }
            return msg;

        }

        @Override
        protected void onPostExecute(String msg) {
            if (StatusAppGerente.equals("LIBERADO")) {
                if (TipoEnvio.equals("CADASTRO")) {

                    new EnviarDados().execute("");
                } else {

                    new AtualizarDados().execute("");
                }

            } else {

                Toast.makeText(ObituarioCadastro.this, "Você não tem permissão para essa função", Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Works out the next record number before a photo is picked by reading the highest ObituarioId
     * and adding 1, so the number is known before any row exists; it inserts nothing.
     */
    private class PegaNumeroObituario extends AsyncTask<String, String, String> {
        String z = "";
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute, which always dismisses it and toasts the
            // result text.
            showProgress("Gerando Nr Obituario... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ObituarioCadastro.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // The gallery opens only when a number was obtained; a failure shows the error
                // text and stops there.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(Intent.createChooser(intent, "Selecione uma Foto"), CHOOSE_IMAGE);
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            Connection conn = null;
            try {
                Class.forName("com.mysql.jdbc.Driver");
                conn = DriverManager.getConnection(ObituarioCadastro.this.getString(R.string.UrlServidor),
                        ObituarioCadastro.this.getString(R.string.UserServidor),
                        ObituarioCadastro.this.getString(R.string.PasswordServidor));
                if (conn == null) {
                    z = "Erro de conexao com o servidor";
                } else {

                    // rs.last() moves to the final row of this ordered result, which holds the
                    // highest ObituarioId.
                    String query2 = "SELECT * FROM ObituarioOnLine ORDER BY ObituarioId";
                    PreparedStatement stm = conn.prepareStatement(query2);
                    ResultSet rs = stm.executeQuery();

                    // proximo numero a partir do ultimo registro
                    if (rs.last()) {
                        // Example: a last stored id of "41" gives 42; an empty table gives 1. A
                        // non-numeric id makes parseInt throw, which ends in the generic
                        // "Exceptions rec" message.
                        NumeradorObito = Integer.parseInt(rs.getString("ObituarioId"));
                        NumeradorObito = NumeradorObito + 1;
                    } else {
                        NumeradorObito = 1;
                    }
                    // Later CarregarFoto calls skip numbering once this is set; EnviarDados does
                    // not read it and works out its own number again at insert time.
                    ObituarioId = String.valueOf(NumeradorObito);
                    z = "Dados Enviadas com Sucesso!!!";
                    isSuccess = true;
                }
            } catch (ClassNotFoundException ce) {
                isSuccess = false;
                z = "Exceptions Class " + ce.getMessage();

            } catch (SQLException ec) {
                isSuccess = false;
                z = "Exceptions Sql " + ec.getMessage();

            } catch (Exception ex) {
                isSuccess = false;
                z = "Exceptions rec " + ex.getMessage();
            } finally {
                fechar(conn);
            }
            return z;

        }


    }

    /**
     * NomeObt and dtob are read when the task is constructed on the UI thread, so the blank check
     * uses the text at the moment of the tap; the insert itself reads the EditTexts again.
     */
    private class EnviarDados extends AsyncTask<String, String, String> {
        String z = "";

        Boolean isSuccess = false;
        String NomeObt = edtNomeObito.getText().toString();
        String dtob = edtDataObito.getText().toString();

        @Override
        protected void onPreExecute() {
            showProgress("Enviando Obituario... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ObituarioCadastro.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // The notification goes out only after a successful insert; updates and deletes
                // never notify.
                new Notificar().execute();
                finish();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Name and death date must both be non-blank after trimming, or nothing is sent and
            // the message is returned.
            if (NomeObt.trim().equals("") || dtob.trim().equals(""))

            {
                z = "Você deve informa o nome do Obito";

            } else {
                Connection conn = null;
                try {
                    Class.forName("com.mysql.jdbc.Driver");
                    conn = DriverManager.getConnection(ObituarioCadastro.this.getString(R.string.UrlServidor),
                            ObituarioCadastro.this.getString(R.string.UserServidor),
                            ObituarioCadastro.this.getString(R.string.PasswordServidor));
                    if (conn == null) {
                        z = "Erro de conexao com o servidor";
                    } else {

                        // as linhas ficam travadas ate o insert gravar, e dois cadastros nao pegam o mesmo numero
                        conn.setAutoCommit(false);
                        String query2 = "SELECT * FROM ObituarioOnLine ORDER BY ObituarioId FOR UPDATE";
                        PreparedStatement stm = conn.prepareStatement(query2);
                        ResultSet rs = stm.executeQuery();

                        // proximo numero a partir do ultimo registro
                        if (rs.last()) {
                            // Same numbering as PegaNumeroObituario, e.g. last "41" gives 42, but
                            // done while the rows are locked inside the transaction.
                            NumeradorObito = Integer.parseInt(rs.getString("ObituarioId"));
                            NumeradorObito = NumeradorObito + 1;
                        } else {
                            NumeradorObito = 1;
                        }

                        // Sixteen placeholders in column order; names and places are uppercased,
                        // dates and hours are sent as typed, and the spinner item goes through
                        // String.valueOf, so no selection becomes "null".
                        String query = "INSERT INTO ObituarioOnLine (ObituarioId,NomeObito, ConhecidoComo, DataObito, LocalVelorio, LocalSepultamento, CidadeSepultamento, HorarioSepultamento, DataSepultamento, CaminhoFoto, Idade, Token, DataNascimento, HorarioVelorioInicio,HorarioVelorioFim, LocalVelorioSala ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        stm = conn.prepareStatement(query);
                        stm.setString(1, String.valueOf(NumeradorObito));
                        stm.setString(2, edtNomeObito.getText().toString().toUpperCase());
                        stm.setString(3, edtConhecidoComo.getText().toString().toUpperCase());
                        stm.setString(4, edtDataObito.getText().toString());
                        stm.setString(5, edtLocalVelorio.getText().toString().toUpperCase());
                        stm.setString(6, edtLocalSepultamento.getText().toString().toUpperCase());
                        stm.setString(7, edtCidadeSepultamento.getText().toString().toUpperCase());
                        stm.setString(8, edtHoraSepultamento.getText().toString());
                        stm.setString(9, edtDataSepultamento.getText().toString());
                        stm.setString(10, String.valueOf(CaminhoImagem));
                        stm.setString(11, edtIdade.getText().toString().toUpperCase());
                        stm.setString(12, String.valueOf(Token));
                        stm.setString(13, edtDataNascimento.getText().toString());
                        stm.setString(14, edtHoraInicioVelorio.getText().toString());
                        stm.setString(15, edtHoraFimVelorio.getText().toString());
                        stm.setString(16, String.valueOf(spnSalaVelorio.getSelectedItem()));
                        stm.executeUpdate();
                        // Commit ends the transaction started above and releases the lock taken by
                        // FOR UPDATE; isSuccess is set only after it returns.
                        conn.commit();
                        z = "Dados Enviadas com Sucesso!!!";
                        isSuccess = true;
                    }
                } catch (ClassNotFoundException ce) {
                    isSuccess = false;
                    z = "Exceptions Class " + ce.getMessage();

                } catch (SQLException ec) {
                    isSuccess = false;
                    z = "Exceptions Sql " + ec.getMessage();

                } catch (Exception ex) {
                    isSuccess = false;
                    z = "Exceptions rec " + ex.getMessage();
                } finally {
                    fechar(conn);
                }
            }
            return z;

        }


    }

    /**
     * Updates the row loaded by preencheDados, keyed by NumeradorObitoString; like EnviarDados,
     * the blank check uses text captured when the task was built.
     */
    private class AtualizarDados extends AsyncTask<String, String, String> {
        String z = "";

        Boolean isSuccess = false;
        String NomeObt = edtNomeObito.getText().toString();
        String dtob = edtDataObito.getText().toString();

        @Override
        protected void onPreExecute() {
            showProgress("Atualizando Obituario... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ObituarioCadastro.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // The form closes only on success, so after a failure the typed values stay for
                // another try.
                finish();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            if (NomeObt.trim().equals("") || dtob.trim().equals(""))

            {
                z = "Você deve informa o nome do Obito";

            } else {
                Connection conn = null;
                try {
                    Class.forName("com.mysql.jdbc.Driver");
                    conn = DriverManager.getConnection(ObituarioCadastro.this.getString(R.string.UrlServidor),
                            ObituarioCadastro.this.getString(R.string.UserServidor),
                            ObituarioCadastro.this.getString(R.string.PasswordServidor));
                    if (conn == null) {
                        z = "Erro de conexao com o servidor";
                    } else {
                        // The SET order differs from the insert's column order, so parameter
                        // indexes here follow this list (room is 11, photo 14, id 15); here only
                        // name and age are uppercased.
                        String query = "UPDATE ObituarioOnLine SET " +
                                "NomeObito=?," +
                                "ConhecidoComo=?," +
                                "DataObito=?," +
                                "Idade=?," +
                                "LocalVelorio=?," +
                                "LocalSepultamento=?," +
                                "CidadeSepultamento=?," +
                                "HorarioSepultamento=?," +
                                "DataSepultamento=?," +
                                "DataNascimento=?," +
                                "LocalVelorioSala=?," +
                                "HorarioVelorioInicio=?," +
                                "HorarioVelorioFim=?," +
                                "CaminhoFoto=? " +
                                "WHERE ObituarioId = ?";


                        PreparedStatement stm = conn.prepareStatement(query);
                        stm.setString(1, edtNomeObito.getText().toString().toUpperCase());
                        stm.setString(2, edtConhecidoComo.getText().toString());
                        stm.setString(3, edtDataObito.getText().toString());
                        stm.setString(4, edtIdade.getText().toString().toUpperCase());
                        stm.setString(5, edtLocalVelorio.getText().toString());
                        stm.setString(6, edtLocalSepultamento.getText().toString());
                        stm.setString(7, edtCidadeSepultamento.getText().toString());
                        stm.setString(8, edtHoraSepultamento.getText().toString());
                        stm.setString(9, edtDataSepultamento.getText().toString());
                        stm.setString(10, edtDataNascimento.getText().toString());
                        stm.setString(11, String.valueOf(spnSalaVelorio.getSelectedItem()));
                        stm.setString(12, edtHoraInicioVelorio.getText().toString());
                        stm.setString(13, edtHoraFimVelorio.getText().toString());
                        stm.setString(14, String.valueOf(CaminhoImagem));
                        stm.setString(15, String.valueOf(NumeradorObitoString));
                        // The affected row count is not checked, so an id that matches no row
                        // still reports success.
                        stm.executeUpdate();
                        z = "Dados Atualizados com Sucesso!!!";
                        isSuccess = true;
                    }
                } catch (ClassNotFoundException ce) {
                    isSuccess = false;
                    z = "Exceptions Class " + ce.getMessage();

                } catch (SQLException ec) {
                    isSuccess = false;
                    z = "Exceptions Sql " + ec.getMessage();

                } catch (Exception ex) {
                    isSuccess = false;
                    z = "Exceptions rec " + ex.getMessage();
                } finally {
                    fechar(conn);
                }
            }
            return z;

        }


    }

    /**
     * Deletes the row whose ObituarioId matches, after the confirmation dialog in Exclusao.
     */
    private class ExcluirDados extends AsyncTask<String, String, String> {
        String z = "";

        Boolean isSuccess = false;


        @Override
        protected void onPreExecute() {
            showProgress("Excluindo Obituario... Aguarde...");
        }

        @Override
        protected void onPostExecute(String r) {
            dismissProgress();
            Toast.makeText(ObituarioCadastro.this, r, Toast.LENGTH_SHORT).show();
            if (isSuccess) {
                // The form closes only after a successful delete and stays open on error.
                finish();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            Connection conn = null;
            try {
                Class.forName("com.mysql.jdbc.Driver");
                conn = DriverManager.getConnection(ObituarioCadastro.this.getString(R.string.UrlServidor),
                        ObituarioCadastro.this.getString(R.string.UserServidor),
                        ObituarioCadastro.this.getString(R.string.PasswordServidor));
                if (conn == null) {
                    z = "Erro de conexao com o servidor";
                } else {
                    String query2 = "DELETE FROM ObituarioOnLine " + "WHERE ObituarioId = ?";
                    PreparedStatement stm = conn.prepareStatement(query2);
                    // String.valueOf turns a null id into the text "null" instead of throwing.
                    stm.setString(1, String.valueOf(ObituarioId));
                    stm.executeUpdate();
                    z = "Dados Excluidos com Sucesso!!!";
                    isSuccess = true;
                }
            } catch (ClassNotFoundException ce) {
                isSuccess = false;
                z = "Exceptions Class " + ce.getMessage();

            } catch (SQLException ec) {
                isSuccess = false;
                z = "Exceptions Sql " + ec.getMessage();

            } catch (Exception ex) {
                isSuccess = false;
                z = "Exceptions rec " + ex.getMessage();
            } finally {
                fechar(conn);
            }

            return z;

        }


    }

    /**
     * Sends a push through the FCM HTTP send endpoint to the topic named in a string resource,
     * using the resource value as the Authorization header as is.
     */
    public class Notificar extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            try {

                URL url = new URL("https://fcm.googleapis.com/fcm/send");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", getString(R.string.ChaveServidorMensagem));
                conn.setRequestProperty("Content-Type", "application/json");
                JSONObject json = new JSONObject();
                json.put("to", "/topics/" + getString(R.string.Topico_Gupo_Notificacao));
                String ConhecidoComo = edtConhecidoComo.getText().toString().toUpperCase();
                String Mensagem = "";
                // An empty nickname gives a body of "Sr(a) " plus the uppercased name; otherwise "
                // Mais conhecido(a) como: " and the nickname are appended.
                if (ConhecidoComo.equals("")) {

                    Mensagem = "Sr(a) " + edtNomeObito.getText().toString().toUpperCase();
                } else {

                    Mensagem = "Sr(a) " + edtNomeObito.getText().toString().toUpperCase() + " Mais conhecido(a) como: " + ConhecidoComo;
                }
                Uri sound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notafalecimento);

                JSONObject info = new JSONObject();
                info.put("title", "NOTA DE FALECIMENTO");
                info.put("body", Mensagem);
                // The sound and icon are referred to by resource name, and the channel id comes
                // from a resource, so these names must match resources and a channel that exist in
                // the receiving app.
                info.put("sound", "notafalecimento");
                info.put("android_channel_id", getString(R.string.Id_Canal_Notificacao_Obituario));
                info.put("icon", "logosmall");
                // Color.rgb packs the three components into one ARGB int, and that number goes
                // into the JSON.
                info.put("color", Color.rgb(195, 175, 81));
                json.put("notification", info);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(json.toString());
                wr.flush();
                wr.close();
                // Reading the response stream completes the request, and closing it releases the
                // connection; the response content is not read.
                conn.getInputStream().close();
                conn.disconnect();
            } catch (Exception e) {
                // Any failure, network or JSON, is only logged under the tag "Error", and the user
                // is not told.
                Log.d("Error", "" + e);
            }
            return null;
        }
    }


}

/*
 * Runs the second step of a property-tax payment. It reads the taxpayer's identity from the
 * previous screen's intent extras and lets the user enter contact details, an invoice number and
 * an amount. It then checks the form and starts two background tasks. Gel logs in to get a bearer
 * token and posts the taxpayer record. Transaction posts a payment request and opens PasarelaPago
 * with the URL the server returns. Opening the screen, going back, returning and cancelling also
 * each send the same Gel request, built from the current fields. A separate path downloads a PDF
 * notice and opens it when the download finishes.
 */
package com.jalbetro.alcaldiadecucunuba;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class PredialPasoDos extends AppCompatActivity {
    /**
     * Document type text from step one, such as "CC", "CE" or "NIT". It is turned into a numeric
     * code before Gel is called, but it goes to Transaction unchanged.
     */
    private String spnTipoDoc;
    /**
     * Identity values copied from intent extras. getStringExtra gives null for a missing extra,
     * which puts the text "null" into the joined name. It would also make the toString() calls
     * made when returning to step one throw.
     */
    private String etIdentificacionPredial, etPrimerNombrePredial, etSegundoNombrePredial, etPrimerApellidoPredial, etSegundoApellidoPredial;
    private EditText etCorreoElectronicoPredial, etTelefonoPredial, etNumeroFacturaPredial, etValorPagarPredial;
    private Button btnPagarPredial, btnVolverPredial, btnCancelarPredial2;
    /**
     * Shown by Pagar and hidden only in Transaction.onPostExecute, so it stays visible for the
     * whole payment request.
     */
    private ProgressBar progressBar;
    private CheckBox cbxTratamientoDatosPredial, cbxPoliticasPrivacidadPredial;
    private ScrollView svPredialPasoDos;
    Calendar cal;
    TextView tvCopyright;
    private Spinner spnTipoImpPredial;
    /**
     * Endpoint that Transaction posts the payment JSON to. The server's JSON reply is expected to
     * carry a "URL" field.
     */
    final String urlPasarela = "http://pasarela.example/api/Pasarela/CrearTransaccion";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before init() and the findViewById calls below, or every
        // lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predial_paso_dos);
        // init() assigns progressBar, so it has to run before the setVisibility call on the next
        // line.
        init();
        progressBar.setVisibility(View.GONE);
        // Read further down to decide whether to send the first Gel request and whether the pay
        // button starts enabled.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        getSupportActionBar().hide();

        // Pan mode moves the window so the focused field stays above the keyboard, instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //Solicitud de persimo ubre almanenamiento//
        isStoragePermissionGranted();

        //Captura de datos ventana anterior//
        spnTipoDoc = getIntent().getStringExtra("spnTipoDocPredial");
        // Identity extras come from step one and are not editable here. They feed the joined name
        // and every Gel call.
        etIdentificacionPredial = getIntent().getStringExtra("etIdentificacionPredial");
        etPrimerNombrePredial = getIntent().getStringExtra("etPrimerNombrePredial");
        etSegundoNombrePredial = getIntent().getStringExtra("etSegundoNombrePredial");
        etPrimerApellidoPredial = getIntent().getStringExtra("etPrimerApellidoPredial");
        etSegundoApellidoPredial = getIntent().getStringExtra("etSegundoApellidoPredial");

        //Referenciación de componetes//
        spnTipoImpPredial = findViewById(R.id.spnTipoImpuestoPredial);
        etTelefonoPredial = findViewById(R.id.etTelefonoPredial);
        etCorreoElectronicoPredial = findViewById(R.id.etCorreoElectronicoPredial);
        // The AllCaps filter uppercases the email as it is typed. Patterns.EMAIL_ADDRESS accepts
        // uppercase letters, so validation is not affected.
        etCorreoElectronicoPredial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etNumeroFacturaPredial = findViewById(R.id.etNumeroFacturaPredial);
        etValorPagarPredial = findViewById(R.id.etValorPagarPredial);
        btnPagarPredial = findViewById(R.id.btnPagarPredial);
        btnCancelarPredial2 = findViewById(R.id.btnCancelarPredial2);
        svPredialPasoDos = findViewById(R.id.svPredialPasoDos);
        //Formato de miles con coma
        etValorPagarPredial.addTextChangedListener(new NumberTextWatcherForThousand(etValorPagarPredial));
        // Both checkboxes must be ticked before Pagar goes past validation.
        cbxTratamientoDatosPredial = findViewById(R.id.cbxTratamientoDatosPredial);
        cbxPoliticasPrivacidadPredial = findViewById(R.id.cbxPoliticasPrivacidadPredial);
        cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);

        // recibir valores primera actividad
        etCorreoElectronicoPredial.setText(getIntent().getStringExtra("etCorreoElectronicoPredial"));
        // Fields are prefilled from the extras so values survive a round trip to step one. The
        // amount's setText runs after the thousands watcher is attached, so a prefilled amount
        // goes through that watcher.
        etTelefonoPredial.setText(getIntent().getStringExtra("etTelefonoPredial"));
        etNumeroFacturaPredial.setText(getIntent().getStringExtra("etNumeroFacturaPredial"));
        etValorPagarPredial.setText(getIntent().getStringExtra("etValorPagarPredial"));

        //Oculta el teclado del celular
        svPredialPasoDos.setOnTouchListener(new View.OnTouchListener(){
            // Returning false leaves the event unconsumed, so the scroll view still scrolls while
            // the keyboard is hidden.
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        //Servicios de spinner
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.tipoimpuestopredial, R.layout.support_simple_spinner_dropdown_item);
        // Spinner entries come from the tipoimpuestopredial array resource. The selection is not
        // read anywhere in this class.
        spnTipoImpPredial.setAdapter(adapter1);

        // A null active network means no connection: the else branch shows a toast and disables
        // paying. If a network is active but is neither Wi-Fi nor mobile, neither branch runs and
        // the button keeps its layout state.
        if (connectivityManager.getActiveNetworkInfo() != null){
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo datos = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean estado_wifi = wifi != null && wifi.isConnected();
            boolean etado_datos = datos != null && datos.isConnected();
            if (estado_wifi || etado_datos){
                try{
                    String tpoDocu = spnTipoDoc;
                    String numDocu = etIdentificacionPredial;
                    String nombre = etPrimerNombrePredial + " " + etSegundoNombrePredial + " " + etPrimerApellidoPredial + " " + etSegundoApellidoPredial;
                    String direcmail = etCorreoElectronicoPredial.getText().toString();
                    String telefono = etTelefonoPredial.getText().toString();
                    String operacion = String.valueOf(1);
                    // Commas are removed before parsing, so "1,250,000" gives 1250000.0. An empty
                    // amount throws NumberFormatException here, which jumps to the catch and skips
                    // the Gel call.
                    float total = Float.parseFloat(etValorPagarPredial.getText().toString().replace(",",""));
                    String referencia = etNumeroFacturaPredial.getText().toString();
                    String vtipodoc = "";
                    // Maps the document type to the numeric code Gel expects: CC is 1, NIT is 2,
                    // CE is 3, and anything else, including null, falls back to 1. Gel parses this
                    // with Integer.parseInt, so it must stay numeric.
                    if ("CC".equals(tpoDocu)){
                        vtipodoc = "1";
                    }else {
                        if ("CE".equals(tpoDocu)){
                            vtipodoc = "3";
                        }else {
                            if ("NIT".equals(tpoDocu)){
                                vtipodoc = "2";
                            }else {
                                vtipodoc = "1";
                            }
                        }
                    }
                    // Passed unchanged as the country identifier argument (index 7) to Gel.
                    String vpais = "8999994066";
                    // Empty text that Gel places into the single address entry.
                    String venviar = "";

                    //Llmada al Metodo que crea en usuario en GEL//
                    new Gel().execute(vtipodoc,numDocu,etPrimerNombrePredial,etSegundoNombrePredial,etPrimerApellidoPredial,etSegundoApellidoPredial,nombre,vpais,direcmail,telefono,venviar);

                }catch (Exception e){
                    e.printStackTrace();
                }
                // Enabled whenever Wi-Fi or mobile data is connected, even if building the Gel
                // request threw above.
                btnPagarPredial.setEnabled(true);
            }
        }else {
            // Shown when no active network exists at creation. The connection is not checked
            // again, so the button stays disabled until the screen is recreated.
            Toast.makeText(this, "No se detecta conexión a internet, presione el botón cancelar o vuelva al paso 1, revise su conexión e intente nuevamente", Toast.LENGTH_LONG).show();
            btnPagarPredial.setEnabled(false);
        }

    }

    private void init() {
        progressBar = findViewById(R.id.progressBar);
    }

    //Metodo permite validar y formato de correo//
    private boolean validarEmail(String str) {
        // matches() needs the whole string to be an address. Callers pass trimmed text, so spaces
        // around the address do not cause a rejection.
        return Patterns.EMAIL_ADDRESS.matcher(str).matches();
    }
    //Metodo que permite hace el llamado del metodo transaccion//
    public void Pagar(View view) {

        // Checks run top to bottom. Each failure sets an error, moves focus and returns, so only
        // the first problem is flagged and no request is sent.
        if (etCorreoElectronicoPredial.getText().length() == 0) {
            etCorreoElectronicoPredial.setError("Ingrese correo electrónico");
            etCorreoElectronicoPredial.requestFocus();
            return;
        } else {
            if (!validarEmail(etCorreoElectronicoPredial.getText().toString().trim())) {
                etCorreoElectronicoPredial.setError("Ingrese un correo electrónico valido");
                etCorreoElectronicoPredial.requestFocus();
                return;
            }
        }

        if (etTelefonoPredial.getText().length() == 0) {
            etTelefonoPredial.setError("Ingrese número de telefono");
            etTelefonoPredial.requestFocus();
            return;
        }else {
            // Once the field is known to be non-empty, any length other than 10 is rejected. For
            // example, a 7-digit number shows the error.
            if (etTelefonoPredial.getText().length() != 10) {
                if (etTelefonoPredial.getText().length() != 0){
                    etTelefonoPredial.setError("Ingrese un número de telefono valido");
                    etTelefonoPredial.requestFocus();
                    return;
                }
            }
        }

        if (etNumeroFacturaPredial.getText().length() == 0) {
            etNumeroFacturaPredial.setError("Ingrese número de factura");
            etNumeroFacturaPredial.requestFocus();
            return;
        } else {
            if (etValorPagarPredial.getText().length() == 0) {
                etValorPagarPredial.setError("Ingrese valor a pagar");
                etValorPagarPredial.requestFocus();
                return;
            }
        }

        // Only the exact text "0" is rejected here. Text such as "0,000" is not equal to "0" and
        // passes this check.
        if (etValorPagarPredial.getText().toString().equals("0")){
            etValorPagarPredial.setError("Ingrese un valor a pagar valido");
            etValorPagarPredial.requestFocus();
            return;
        }

        // Both consent checkboxes are enforced in this order, before any network work starts.
        if (!cbxTratamientoDatosPredial.isChecked()) {
            cbxTratamientoDatosPredial.setError("Acepta la política de tratamiento de datos personales.");
            cbxTratamientoDatosPredial.requestFocus();
            return;
        }

        if (!cbxPoliticasPrivacidadPredial.isChecked()) {
            cbxPoliticasPrivacidadPredial.setError("Acepta las Condiciones de Uso y las políticas de privacidad.");
            cbxPoliticasPrivacidadPredial.requestFocus();
            return;
        }

        // Made visible before the tasks start. Transaction.onPostExecute hides it whether the
        // request succeeds or fails.
        progressBar.setVisibility(View.VISIBLE);

        try {
            String tpoDocu = spnTipoDoc;
            String numDocu = etIdentificacionPredial;
            String nombre = etPrimerNombrePredial + " " + etSegundoNombrePredial + " " + etPrimerApellidoPredial + " " + etSegundoApellidoPredial;
            String direcmail = etCorreoElectronicoPredial.getText().toString();
            String telefono = etTelefonoPredial.getText().toString();
            String operacion = String.valueOf(1);
            float total = Float.parseFloat(etValorPagarPredial.getText().toString().replace(",",""));
            String referencia = etNumeroFacturaPredial.getText().toString();
            String vtipodoc = "";
            if ("CC".equals(tpoDocu)){
                vtipodoc = "1";
            }else {
                if ("CE".equals(tpoDocu)){
                    vtipodoc = "3";
                }else {
                    if ("NIT".equals(tpoDocu)){
                        vtipodoc = "2";
                    }else {
                        vtipodoc = "1";
                    }
                }
            }
            // Parsed as Double and sent as text. For example, "1,250,000" becomes "1250000.0",
            // which Transaction parses back with Double.parseDouble.
            Double valor = Double.parseDouble(etValorPagarPredial.getText().toString().replace(",",""));
            String venviar = "";
            String vpais = "8999994066";

            // Llamado a los metodos asincronos
            new Gel().execute(vtipodoc,numDocu,etPrimerNombrePredial,etSegundoNombrePredial,etPrimerApellidoPredial,etSegundoApellidoPredial,nombre,vpais,direcmail,telefono,venviar);
            // AsyncTask.execute runs tasks one at a time on the serial executor, so this Gel
            // request finishes before Transaction starts. The arguments are positional: the
            // invoice number is both reference and description, tpoDocu goes as raw text, and the
            // fixed numbers fill indexes 7, 10 and 11.
            new Transaction().execute(referencia,referencia,"8999994066",tpoDocu,numDocu,nombre,String.valueOf(valor),String.valueOf(1),direcmail,telefono,String.valueOf(2),String.valueOf(3));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Metodo que descarga y abre el pdf de Tratamiento de datos//
    public void TratamientoDatos(View view){
        // The PDF is saved to the public Downloads folder. A new receiver is registered on every
        // tap, and each receiver unregisters itself after the first completion broadcast it
        // handles.
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://portal.example/Documents/AVISO%20DE%20TRATAMIENTO%20DE%20DATOS%20PERSONALES.pdf"));
        request.setDescription("Downloading file " + "TratamientoDatos.pdf");
        request.setTitle("Downloading");
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "TratamientoDatos.pdf");
        downloadManager.enqueue(request);
        registerReceiver(new DonwloadCompleteReceiver(), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    //Metodo para abrir una nueva ventana y ver las Condiciones y políticas de privacidad//
    public void PoliticaPrivacidad(View view){
        // Opens the policy page in any app that handles ACTION_VIEW for the URI, usually a
        // browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://portal.example/Paginas/Politicas-de-Privacidad-y-Condiciones-de-Uso.aspx"));
        startActivity(intent);
    }

    //Metodo regresa al formulario anterior//
    public void VolverPaso1Pred(View view){
        // Sends the taxpayer record through Gel with the current fields, then opens step one. The
        // navigation comes after the catch, so it still happens if building the request fails, for
        // example when the amount is empty.
        try {
            String tpoDocu = spnTipoDoc;
            String numDocu = etIdentificacionPredial;
            String nombre = etPrimerNombrePredial + " " + etSegundoNombrePredial + " " + etPrimerApellidoPredial + " " + etSegundoApellidoPredial;
            String direcmail = etCorreoElectronicoPredial.getText().toString();
            String telefono = etTelefonoPredial.getText().toString();
            String operacion = String.valueOf(1);
            float total = Float.parseFloat(etValorPagarPredial.getText().toString().replace(",",""));
            String referencia = etNumeroFacturaPredial.getText().toString();
            String vtipodoc = "";
            if ("CC".equals(tpoDocu)){
                vtipodoc = "1";
            }else {
                if ("CE".equals(tpoDocu)){
                    vtipodoc = "3";
                }else {
                    if ("NIT".equals(tpoDocu)){
                        vtipodoc = "2";
                    }else {
                        vtipodoc = "1";
                    }
                }
            }
            String venviar = "";
            String vpais = "8999994066";
            // Llamados a los metodos
            new Gel().execute(vtipodoc,numDocu,etPrimerNombrePredial,etSegundoNombrePredial,etPrimerApellidoPredial,etSegundoApellidoPredial,nombre,vpais,direcmail,telefono,venviar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Regreso de ventanas con captura y paso de paramentros a actividad anterior//
        Intent intent = new Intent(this, PredialPasoUno.class);
        // toString() on these String fields returns the same text but throws if the extra was
        // missing when this screen opened.
        intent.putExtra("etIdentificacionPredial", etIdentificacionPredial.toString());
        intent.putExtra("etPrimerNombrePredial", etPrimerNombrePredial.toString());
        intent.putExtra("etSegundoNombrePredial", etSegundoNombrePredial.toString());
        intent.putExtra("etPrimerApellidoPredial", etPrimerApellidoPredial.toString());
        intent.putExtra("etSegundoApellidoPredial", etSegundoApellidoPredial.toString());
        intent.putExtra("etCorreoElectronicoPredial", etCorreoElectronicoPredial.getText().toString());
        intent.putExtra("etTelefonoPredial", etTelefonoPredial.getText().toString());
        intent.putExtra("etNumeroFacturaPredial", etNumeroFacturaPredial.getText().toString());
        intent.putExtra("etValorPagarPredial", etValorPagarPredial.getText().toString());
        // A new step-one activity is started and this one is not finished, so it stays on the back
        // stack.
        startActivity(intent);
    }

    //Se abre de nuevo la vista principal//
    public void  Cancelar(View view){
        // Like VolverPaso1Pred: it fires the same Gel update first, then opens MainActivity
        // whether or not the update could be built.
        try {
            String tpoDocu = spnTipoDoc;
            String numDocu = etIdentificacionPredial;
            String nombre = etPrimerNombrePredial + " " + etSegundoNombrePredial + " " + etPrimerApellidoPredial + " " + etSegundoApellidoPredial;
            String direcmail = etCorreoElectronicoPredial.getText().toString();
            String telefono = etTelefonoPredial.getText().toString();
            String operacion = String.valueOf(1);
            float total = Float.parseFloat(etValorPagarPredial.getText().toString().replace(",",""));
            String referencia = etNumeroFacturaPredial.getText().toString();
            String vtipodoc = "";
            if ("CC".equals(tpoDocu)){
                vtipodoc = "1";
            }else {
                if ("CE".equals(tpoDocu)){
                    vtipodoc = "3";
                }else {
                    if ("NIT".equals(tpoDocu)){
                        vtipodoc = "2";
                    }else {
                        vtipodoc = "1";
                    }
                }
            }
            String venviar = "";
            String vpais = "8999994066";
            // Llamados los Metodos
            new Gel().execute(vtipodoc,numDocu,etPrimerNombrePredial,etSegundoNombrePredial,etPrimerApellidoPredial,etSegundoApellidoPredial,nombre,vpais,direcmail,telefono,venviar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(this, MainActivity.class));
    }

    public void Paso2Predial(View view){
        // Only shows a toast confirming the current step. It changes no state.
        Toast.makeText(this, "PASO 2", Toast.LENGTH_LONG).show();
    }

    //Receptor que avisa cuando termina la descarga del PDF y lo abre//
    public class DonwloadCompleteReceiver extends BroadcastReceiver {
        /**
         * Inner receiver, so it can call the activity's unregisterReceiver, getSystemService and
         * startActivity directly.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action. The check still guards against
            // any other intent reaching onReceive.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                Toast.makeText(context, "Descarga Completada", Toast.LENGTH_LONG).show();
                // Unregistering first means later completion broadcasts do not open the PDF again
                // through this receiver.
                unregisterReceiver(this);
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Intent target = new Intent(Intent.ACTION_VIEW);
                // The download id defaults to -1 if the extra is missing. getUriForDownloadedFile
                // returns null for an id that did not download successfully.
                target.setDataAndType(downloadManager.getUriForDownloadedFile(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)), "application/pdf");
                // Gives the viewer app read access to the content URI that DownloadManager
                // returns.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(target);
            }
        }
    }

    //Metodo permite desde android version 6.0 hacia adelante entrega o pedir los permisos al usuario//
    public  boolean isStoragePermissionGranted() {
        // Runtime permissions apply from API 23 (M). Below that, the manifest grant is enough and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // The request is asynchronous with request code 1. False only means the dialog was
                // shown, not that the user refused.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    //Metodo que coloca en accion el boton fisico atrás//
    @Override
    public void onBackPressed() {
        // Does not call super.onBackPressed(). Instead it repeats VolverPaso1Pred: it sends the
        // Gel update, then starts step one with every current value as extras.
        try {
            String tpoDocu = spnTipoDoc;
            String numDocu = etIdentificacionPredial;
            String nombre = etPrimerNombrePredial + " " + etSegundoNombrePredial + " " + etPrimerApellidoPredial + " " + etSegundoApellidoPredial;
            String direcmail = etCorreoElectronicoPredial.getText().toString();
            String telefono = etTelefonoPredial.getText().toString();
            String operacion = String.valueOf(1);
            float total = Float.parseFloat(etValorPagarPredial.getText().toString().replace(",",""));
            String referencia = etNumeroFacturaPredial.getText().toString();
            String vtipodoc = "";
            if ("CC".equals(tpoDocu)){
                vtipodoc = "1";
            }else {
                if ("CE".equals(tpoDocu)){
                    vtipodoc = "3";
                }else {
                    if ("NIT".equals(tpoDocu)){
                        vtipodoc = "2";
                    }else {
                        vtipodoc = "1";
                    }
                }
            }
            String venviar = "";
            String vpais = "8999994066";
            // Llamados a los metodos asincronos
            new Gel().execute(vtipodoc,numDocu,etPrimerNombrePredial,etSegundoNombrePredial,etPrimerApellidoPredial,etSegundoApellidoPredial,nombre,vpais,direcmail,telefono,venviar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, PredialPasoUno.class);
        intent.putExtra("etIdentificacionPredial", etIdentificacionPredial.toString());
        intent.putExtra("etPrimerNombrePredial", etPrimerNombrePredial.toString());
        intent.putExtra("etSegundoNombrePredial", etSegundoNombrePredial.toString());
        intent.putExtra("etPrimerApellidoPredial", etPrimerApellidoPredial.toString());
        intent.putExtra("etSegundoApellidoPredial", etSegundoApellidoPredial.toString());
        intent.putExtra("etCorreoElectronicoPredial", etCorreoElectronicoPredial.getText().toString());
        intent.putExtra("etTelefonoPredial", etTelefonoPredial.getText().toString());
        intent.putExtra("etNumeroFacturaPredial", etNumeroFacturaPredial.getText().toString());
        intent.putExtra("etValorPagarPredial", etValorPagarPredial.getText().toString());
        startActivity(intent);
    }

    //Apaartir de este punto se encontraran los metodos asincronos//
    //Metodo que usa la transaccion al api rest de pasarela//
    public class Transaction extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Arguments are positional and must match the order used in Pagar. Indexes 6, 7, 10
            // and 11 are parsed as numbers, so a non-numeric value throws before any request is
            // built.
            String referencia = strings[0];
            String descripcion = strings[1];
            String vPais = strings[2];
            String tpoDoc = strings[3];
            String numDoc = strings[4];
            String nomDoc = strings[5];
            Double valor = Double.parseDouble(strings[6]);
            int opera = Integer.parseInt(strings[7]);
            String direcmail = strings[8];
            String telefono = strings[9];
            int boton = Integer.parseInt(strings[10]);
            int link = Integer.parseInt(strings[11]);

            // The parsed values go into the Pasarela payload object, which Gson then serializes
            // into the request body.
            Pasarela.oDataTransactionEntities odata = new Pasarela.oDataTransactionEntities(referencia,descripcion,vPais,tpoDoc,numDoc,nomDoc,valor,opera,direcmail,telefono,boton,link);
            //Convierto el objeto a Json//
            String iJson = new Gson().toJson(odata);
            //Llamado a la api//
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // All three timeouts are 60 seconds, so a stalled server can keep the progress bar
            // visible for up to a minute for each phase.
            OkHttpClient mPasarela = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            RequestBody body = RequestBody.create(JSON, iJson);
            Request rPasarela = new Request.Builder().url(urlPasarela).post(body).build();
            try {
                // execute() is a blocking call. That is allowed here because doInBackground runs
                // off the main thread.
                Response response = mPasarela.newCall(rPasarela).execute();
                    if (response.isSuccessful()){
                        // The body can be read only once, so it is copied to a string before it is
                        // parsed as JSON.
                        String jData = response.body().string();
                        JSONObject Jobject = new JSONObject(jData);
                        // getString throws JSONException when "URL" is absent, which lands in the
                        // catch below and shows the error toast.
                        String url = Jobject.getString("URL");

                        //Se envia la URL a la actividad de pago
                        Intent intent = new Intent(PredialPasoDos.this, PasarelaPago.class);
                        intent.putExtra("result",url);
                        startActivity(intent);
                    }else {
                        // Closing the unsuccessful response frees its connection, since its body
                        // is never read.
                        response.close();
                        //El Toast solo se puede mostrar desde el hilo principal
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PredialPasoDos.this, "En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
            }catch (Exception e){
                e.printStackTrace();
                // ShowMessage is used here instead of a direct Toast because this code still runs
                // on the background thread.
                ShowMessage("En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", PredialPasoDos.this);
            }
            // The result is always null. onPostExecute ignores it and hides the progress bar in
            // every case.
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            progressBar.setVisibility(View.GONE);
        }
        /**
         * Starts a short-lived thread whose only job is to post the toast to the UI thread. The
         * toast is placed at the top and centred horizontally.
         */
        protected void ShowMessage(final String mensaje, final Context context){
            Thread thread = new Thread(){
                public void run(){
                    PredialPasoDos.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(context, mensaje, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                            toast.show();
                        }
                    });
                }
            };
            thread.start();
        }
    }

    //Metodo que crea o actualiza el usuario al entregar los datos al api//
    public class Gel extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            //Parametros que se deben entregar
            int TipoDocumento = Integer.parseInt(strings[0]);
            // Arguments follow the order used by every caller: numeric type code, document number,
            // four name parts, joined name, country id, email, phone, address. strings[0] must
            // parse as an int or the task throws before any request.
            String NumeroDocumento = strings[1]; //Equivale a la cedula del usuario
            String PrimerNombre = strings[2];
            String SegundoNombre = strings[3];
            String PrimerApellido = strings[4];
            String SegundoApellido = strings[5];
            String NombreCompleto = strings[6]; //Union de los nombres y apellidos
            String idPais = strings[7]; //Valor por defecto 8999994066
            String Correo = strings[8]; // Correo que acaba de digitar
            String Telefono = strings[9];//Telefono que acaba de digitar
            String Direccion = strings[10]; //Unicamente la dirección
            //Consumo de api rest
            com.jalbetro.alcaldiadecucunuba.Gel.DetalleContribuyente detcon = new com.jalbetro.alcaldiadecucunuba.Gel.DetalleContribuyente(PrimerNombre, SegundoNombre, PrimerApellido, SegundoApellido, NombreCompleto);
            ArrayList<com.jalbetro.alcaldiadecucunuba.Gel.Correo> objcorreo = new ArrayList<>();
            ArrayList<com.jalbetro.alcaldiadecucunuba.Gel.Telefono> objtelefono = new ArrayList<>();
            ArrayList<com.jalbetro.alcaldiadecucunuba.Gel.Direccion> objdireccion = new ArrayList<>();
            com.jalbetro.alcaldiadecucunuba.Gel.Correo cor = new com.jalbetro.alcaldiadecucunuba.Gel.Correo(0,Correo);
            com.jalbetro.alcaldiadecucunuba.Gel.Telefono tel = new com.jalbetro.alcaldiadecucunuba.Gel.Telefono(0,Telefono,0);
            com.jalbetro.alcaldiadecucunuba.Gel.Direccion dir = new com.jalbetro.alcaldiadecucunuba.Gel.Direccion(0,Direccion,0);
            objcorreo.add(cor);
            objtelefono.add(tel);
            objdireccion.add(dir);
            // The fixed text "AppMovil-Usuario" is passed along with the payload, the same for
            // every call from this screen.
            com.jalbetro.alcaldiadecucunuba.Gel.Ciudadano ciud = new com.jalbetro.alcaldiadecucunuba.Gel.Ciudadano(TipoDocumento,NumeroDocumento,detcon,idPais,"AppMovil-Usuario",objcorreo,objtelefono,objdireccion);
            //Generacion del access Token
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            // The first request logs in with a fixed JSON body. Its response text is the token
            // used by the second request.
            MediaType mediaType = MediaType.parse("application/json");
            RequestBody body = RequestBody.create(mediaType, "{  \"Username\": \"USERNAME\",  \"Password\": \"PASSWORD\"}");
                Request request = new Request.Builder()
                        .url("http://203.0.113.10:9892/api/Login/authenticate")
                        .method("POST", body)
                        .addHeader("Content-Type", "application/json")
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()){
                        // The quotes are stripped from the body, so a reply of "abc" with quotes
                        // becomes abc, ready for the Bearer header.
                        String Token = response.body().string().replace("\"","");
                        ///Aqui finaliza la generacion del access token///
                        String erjson = new Gson().toJson(ciud);
                        //Creacion o actualizacion del usuario//
                        OkHttpClient clienteContribuyente = new OkHttpClient().newBuilder()
                                .connectTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .build();
                        MediaType miMediType = MediaType.parse("application/json");
                        RequestBody bodycontribuyente = RequestBody.create(miMediType, erjson);
                        Request requestContribuyente = new Request.Builder()
                                .url("http://203.0.113.10:9892/api/Contribuyente/GuardarContribuyente")
                                .method("POST", bodycontribuyente)
                                .addHeader("Authorization", "Bearer " + Token)
                                .addHeader("Content-Type", "application/json")
                                .build();
                        // The save request runs only after a successful login. Its response is
                        // closed without being read, so its result is never shown to the user.
                        Response respuestaContribuyente = clienteContribuyente.newCall(requestContribuyente).execute();
                        respuestaContribuyente.close();
                    }else {
                        // A failed login skips the save entirely and shows the error toast on the
                        // UI thread.
                        response.close();
                        //El Toast solo se puede mostrar desde el hilo principal
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PredialPasoDos.this, "En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    // Network, parse or token errors all end here with the same toast as a failed
                    // login.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PredialPasoDos.this, "En el momento no es posible realizar transaccion, comuniquese con la alcaldia municipal y reporte el error.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Gel has no onPostExecute, so it never touches the progress bar. Only Transaction
                // hides it.
                return null;
        }
    }
}

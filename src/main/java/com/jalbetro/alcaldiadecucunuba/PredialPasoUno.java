/*
 * Collects a person's document type, identification number and names as the first step of a
 * multi-step form, then hands them to PredialPasoDos. onCreate pre-fills the fields from the
 * launching intent, keeps four extra values for passing on, and enables or disables the next
 * button based on a one-time network check. SiguientePredial checks the required fields in a fixed
 * order before it builds the next intent. Cancelar and the back key both open MainActivity.
 */
package com.jalbetro.alcaldiadecucunuba;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class PredialPasoUno extends AppCompatActivity {

    private Spinner spnTipoDocPredial;
    private EditText etIdentificacionPredial, etPrimerNombrePredial, etSegundoNombrePredial, etPrimerApellidoPredial, etSegundoApellidoPredial;
    private Button btnSiguientePredial, btnCancelarPredial1;

    Calendar cal;

    /**
     * These four values are never shown or edited here. They are read from the starting intent and
     * copied unchanged into the next intent, so they survive this step; a missing extra stays null
     * and is forwarded as null.
     */
    private String etCorreoElectronicoPredial, etTelefonoPredial, etNumeroFacturaPredial, etValorPagarPredial;

    private ScrollView svPredialPasoUno;
    TextView tvCopyright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_predial_paso_uno);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and the branch at
        // the end of onCreate depends on that.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        getSupportActionBar().hide();

        // ADJUST_PAN shifts the window so the focused field stays visible above the keyboard
        // instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //TRAER DATOS DE LA PRIMERA ACTIVITY
        etCorreoElectronicoPredial = getIntent().getStringExtra("etCorreoElectronicoPredial");
        etTelefonoPredial = getIntent().getStringExtra("etTelefonoPredial");
        etNumeroFacturaPredial = getIntent().getStringExtra("etNumeroFacturaPredial");
        etValorPagarPredial = getIntent().getStringExtra("etValorPagarPredial");

        spnTipoDocPredial = findViewById(R.id.spnTipoDocumentoPredial);
        etIdentificacionPredial = findViewById(R.id.etIdentificacionPredial);
        etPrimerNombrePredial = findViewById(R.id.etPrimerNombrePredial);
        // setFilters replaces the whole filter array, so any filters set in the layout (such as a
        // length limit) are dropped in favour of AllCaps, which uppercases typed letters.
        etPrimerNombrePredial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etPrimerApellidoPredial = findViewById(R.id.etPrimerApellidoPredial);
        etPrimerApellidoPredial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etSegundoNombrePredial = findViewById(R.id.etSegundoNombrePredial);
        etSegundoNombrePredial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etSegundoApellidoPredial = findViewById(R.id.etSegundoApellidoPredial);
        etSegundoApellidoPredial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        btnSiguientePredial = findViewById(R.id.btnSiguientePredial);

        btnCancelarPredial1 = findViewById(R.id.btnCancelarPredial1);

        svPredialPasoUno = findViewById(R.id.svPredialPasoUno);

        cal = Calendar.getInstance();

        // Fields are pre-filled only when the intent carries these keys; a missing extra gives
        // null, which setText shows as empty text.
        etIdentificacionPredial.setText(getIntent().getStringExtra("etIdentificacionPredial"));
        etPrimerNombrePredial.setText(getIntent().getStringExtra("etPrimerNombrePredial"));
        etSegundoNombrePredial.setText(getIntent().getStringExtra("etSegundoNombrePredial"));
        etPrimerApellidoPredial.setText(getIntent().getStringExtra("etPrimerApellidoPredial"));
        etSegundoApellidoPredial.setText(getIntent().getStringExtra("etSegundoApellidoPredial"));


        // Ocultar el teclado al tocar fuera de los campos
        svPredialPasoUno.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event in the scroll view, including moves, so the keyboard
                // closes as soon as the user touches outside a field.
                InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the event unconsumed so the ScrollView still scrolls.
                return false;
            }
        });


        // The selected entry's text, not its index, is what SiguientePredial forwards.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.tipodocumento, R.layout.support_simple_spinner_dropdown_item);
        spnTipoDocPredial.setAdapter(adapter);

        // With an active network, the button is enabled only if Wi-Fi or mobile reports connected;
        // any other transport leaves the layout's enabled state and shows no toast.
        if(activeNetworkInfo != null){NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isConnectedWifi = networkInfoWifi != null && networkInfoWifi.isConnected();
            boolean isConnectedMobile = networkInfoMobile != null && networkInfoMobile.isConnected();
            if(isConnectedWifi || isConnectedMobile){
                Toast.makeText(this, "Paso 1", Toast.LENGTH_LONG).show();
                btnSiguientePredial.setEnabled(true);
            }
        }else{
            Toast.makeText(this, "No se detecta conexión a internet, presione el botón cancelar, revise su conexión e intente nuevamente", Toast.LENGTH_LONG).show();
            // With no active network the user cannot advance, so Cancelar is the only way forward.
            btnSiguientePredial.setEnabled(false);
        }

    }


    /**
     * Validation stops at the first failing field, which gets the error and focus. An empty ID
     * fails first, "123" fails the length check and "1234" passes. Second name and second surname
     * are optional.
     */
    public void SiguientePredial(View view) {
        if (etIdentificacionPredial.getText().length() == 0) {
            etIdentificacionPredial.setError("Ingrese número de documento");
            etIdentificacionPredial.requestFocus();
            return;
        } else if (etIdentificacionPredial.getText().length() > 0 && etIdentificacionPredial.getText().length() < 4) {
            etIdentificacionPredial.setError("Ingrese un número de documento valido");
            etIdentificacionPredial.requestFocus();
            return;
        } else if (etPrimerNombrePredial.getText().length() == 0) {
            etPrimerNombrePredial.setError("Ingrese primer nombre");
            etPrimerNombrePredial.requestFocus();
            return;
        } else if (etPrimerApellidoPredial.getText().length() == 0) {
            etPrimerApellidoPredial.setError("Ingrese primer apellido");
            etPrimerApellidoPredial.requestFocus();
            return;
        }
        // The extra keys match the ones read in onCreate, so the next step can use the same names.
        Intent intent = new Intent(PredialPasoUno.this, PredialPasoDos.class);
        intent.putExtra("spnTipoDocPredial", spnTipoDocPredial.getSelectedItem().toString());
        intent.putExtra("etIdentificacionPredial", etIdentificacionPredial.getText().toString());
        intent.putExtra("etPrimerNombrePredial", etPrimerNombrePredial.getText().toString());
        intent.putExtra("etSegundoNombrePredial", etSegundoNombrePredial.getText().toString());
        intent.putExtra("etPrimerApellidoPredial", etPrimerApellidoPredial.getText().toString());
        intent.putExtra("etSegundoApellidoPredial", etSegundoApellidoPredial.getText().toString());
        intent.putExtra("etCorreoElectronicoPredial", etCorreoElectronicoPredial);
        intent.putExtra("etTelefonoPredial", etTelefonoPredial);
        intent.putExtra("etNumeroFacturaPredial", etNumeroFacturaPredial);
        intent.putExtra("etValorPagarPredial", etValorPagarPredial);
        // This activity is not finished, so it stays on the back stack beneath step two.
        startActivity(intent);
    }


    public void Cancelar(View view) {
        // No flags or finish() are used, so a new MainActivity is started on top while this one
        // stays in the stack.
        Intent intent = new Intent(PredialPasoUno.this, MainActivity.class);
        startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PredialPasoUno.this, MainActivity.class);
        startActivity(intent);
    }
}

/*
 * Full-screen activity with the action bar hidden that loads the address from the "result" extra
 * into its WebView.
 */
package com.jalbetro.alcaldiadecucunuba;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PasarelaPago extends AppCompatActivity {
    private WebView wvPasarelaPago;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pasarela_pago);

        getSupportActionBar().hide();

        //La pagina de pago de la pasarela se muestra dentro de la app//
        wvPasarelaPago = findViewById(R.id.wvPasarelaPago);
        // A plain WebViewClient keeps links followed from the payment page inside this WebView
        // instead of handing them to a browser.
        wvPasarelaPago.setWebViewClient(new WebViewClient());
        wvPasarelaPago.loadUrl(getIntent().getStringExtra("result"));
    }
}

/*
 * Checks that PasarelaPago loads the address from its result extra into its WebView.
 */
package com.jalbetro.alcaldiadecucunuba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasarelaPagoTest {

    @Test
    public void muestraLaPaginaDePagoDentroDeLaApp() {
        Intent intent = new Intent().putExtra("result", "http://pasarela.example/pago/7");
        PasarelaPago activity = Robolectric.buildActivity(PasarelaPago.class, intent).setup().get();
        // Robolectric renders no page; the shadow only records the last address given to loadUrl,
        // and that is what is compared.
        assertEquals("http://pasarela.example/pago/7", shadowOf((WebView) activity.findViewById(R.id.wvPasarelaPago)).getLastLoadedUrl());
    }
}

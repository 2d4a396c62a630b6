/*
 * Checks step one of the property tax payment: the document type list, uppercase names, values
 * brought back from step two, the network check, the errors Siguiente shows, and that Cancelar and
 * back return to the start screen. Each test builds its own activity from an intent, whose extras
 * play the values a later step hands back.
 */
package com.jalbetro.alcaldiadecucunuba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PredialPasoUnoTest {

    private PredialPasoUno abrir(Intent intent) {
        return Robolectric.buildActivity(PredialPasoUno.class, intent).setup().get();
    }

    private void escribir(PredialPasoUno activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    @Test
    public void abreConTiposDeDocumentoNombresEnMayusculaYValoresDevueltos() {
        // Only the document number and first surname are passed, showing that fields fill from
        // whichever extras are present.
        Intent intent = new Intent().putExtra("etIdentificacionPredial", "1234567").putExtra("etPrimerApellidoPredial", "GOMEZ");
        PredialPasoUno activity = abrir(intent);
        Spinner tipos = activity.findViewById(R.id.spnTipoDocumentoPredial);
        // The list holds three types in this order, so index 2 is NIT, which the Siguiente test
        // selects.
        assertEquals(3, tipos.getAdapter().getCount());
        assertEquals("CC", tipos.getAdapter().getItem(0));
        assertEquals("CE", tipos.getAdapter().getItem(1));
        assertEquals("NIT", tipos.getAdapter().getItem(2));
        assertEquals("Paso 1", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnSiguientePredial).isEnabled());
        assertEquals("1234567", ((EditText) activity.findViewById(R.id.etIdentificacionPredial)).getText().toString());
        assertEquals("GOMEZ", ((EditText) activity.findViewById(R.id.etPrimerApellidoPredial)).getText().toString());

        // Lowercase typed into a name field is turned to uppercase as it is written.
        escribir(activity, R.id.etSegundoNombrePredial, "maria");
        assertEquals("MARIA", ((EditText) activity.findViewById(R.id.etSegundoNombrePredial)).getText().toString());
    }

    @Test
    public void sinRedSiguienteQuedaDeshabilitado() {
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Siguiente starts disabled and a toast warns.
        shadowOf(red).setActiveNetworkInfo(null);
        PredialPasoUno activity = abrir(new Intent());
        assertFalse(activity.findViewById(R.id.btnSiguientePredial).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se detecta conexión a internet"));
    }

    @Test
    public void siguienteSeDetieneEnElPrimerCampoQueFalla() {
        // Each row is document, first name, first surname and the expected error; three digits is
        // rejected while four is accepted, and campos gives, in the same order, the field that
        // must carry the error.
        String[][] casos = {
                {"", "ANA", "GOMEZ", "Ingrese número de documento"},
                {"123", "ANA", "GOMEZ", "Ingrese un número de documento valido"},
                {"1234", "", "GOMEZ", "Ingrese primer nombre"},
                {"1234", "ANA", "", "Ingrese primer apellido"},
        };
        int[] campos = {R.id.etIdentificacionPredial, R.id.etIdentificacionPredial, R.id.etPrimerNombrePredial, R.id.etPrimerApellidoPredial};
        for (int i = 0; i < casos.length; i++) {
            PredialPasoUno activity = abrir(new Intent());
            escribir(activity, R.id.etIdentificacionPredial, casos[i][0]);
            escribir(activity, R.id.etPrimerNombrePredial, casos[i][1]);
            escribir(activity, R.id.etPrimerApellidoPredial, casos[i][2]);
            activity.findViewById(R.id.btnSiguientePredial).performClick();
            assertEquals(casos[i][3], ((EditText) activity.findViewById(campos[i])).getError().toString());
            // A failed check starts nothing, so the screen stays on step one.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void siguienteAbrePasoDosConLaIdentidadYLosValoresTraidos() {
        // Contact, invoice and value extras are forwarded unchanged, including the grouped
        // "150,000".
        PredialPasoUno activity = abrir(new Intent().putExtra("etCorreoElectronicoPredial", "ANA@CORREO.CO")
                .putExtra("etTelefonoPredial", "3001234567").putExtra("etNumeroFacturaPredial", "F-100")
                .putExtra("etValorPagarPredial", "150,000"));
        ((Spinner) activity.findViewById(R.id.spnTipoDocumentoPredial)).setSelection(2);
        escribir(activity, R.id.etIdentificacionPredial, "900123456");
        // Names typed in lowercase reach step two uppercased, and the untouched second name
        // arrives as an empty string, not null.
        escribir(activity, R.id.etPrimerNombrePredial, "ana");
        escribir(activity, R.id.etPrimerApellidoPredial, "gomez");
        activity.findViewById(R.id.btnSiguientePredial).performClick();

        Intent paso2 = shadowOf(activity).getNextStartedActivity();
        assertEquals(PredialPasoDos.class.getName(), paso2.getComponent().getClassName());
        // The document type travels as its text, NIT, not as the spinner position.
        assertEquals("NIT", paso2.getStringExtra("spnTipoDocPredial"));
        assertEquals("900123456", paso2.getStringExtra("etIdentificacionPredial"));
        assertEquals("ANA", paso2.getStringExtra("etPrimerNombrePredial"));
        assertEquals("", paso2.getStringExtra("etSegundoNombrePredial"));
        assertEquals("GOMEZ", paso2.getStringExtra("etPrimerApellidoPredial"));
        assertEquals("ANA@CORREO.CO", paso2.getStringExtra("etCorreoElectronicoPredial"));
        assertEquals("3001234567", paso2.getStringExtra("etTelefonoPredial"));
        assertEquals("F-100", paso2.getStringExtra("etNumeroFacturaPredial"));
        assertEquals("150,000", paso2.getStringExtra("etValorPagarPredial"));
    }

    @Test
    public void cancelarYAtrasAbrenElInicio() {
        PredialPasoUno activity = abrir(new Intent());
        activity.findViewById(R.id.btnCancelarPredial1).performClick();
        // Reading the queued intent removes it, so the next check sees only the one that back
        // starts.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

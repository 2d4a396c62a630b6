/*
 * Starts ServidorGel, opens the app's launcher screen under Robolectric and prints what it shows.
 * When the pago property is set, it goes on like a person paying the property tax: it picks the
 * document type and fills identity on step one, presses Siguiente, then fills contact, invoice and
 * value on step two, ticks both consents and presses Pagar. abrir builds and prints each screen
 * from the intent the previous one queued, and imprimir walks its view tree.
 */
package com.jalbetro.alcaldiadecucunuba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.ServidorGel;

/**
 * El arranque de la app en estas maquinas (no es una prueba: `mvn test` no lo corre, se pide con
 * -Dtest=Arranque). Robolectric, su anfitrion aqui, abre la actividad lanzadora del manifiesto con el
 * servidor sustituto de stubs/ escuchando, e imprime lo que muestra la pantalla de inicio.
 * Con -Dpago=TIPO,DOCUMENTO,NOMBRE,APELLIDO,CORREO,TELEFONO,FACTURA,VALOR sigue el pago como una
 * persona, pantalla por pantalla, e imprime cada una.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorGel.iniciar();
        // Every AsyncTask runs on the calling thread, so by the time getNextStartedActivity is
        // read, a click has already started the next screen or set its errors.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context app = RuntimeEnvironment.getApplication();
        Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity inicio = abrir(lanzador);
        String pago = System.getProperty("pago");
        if (pago == null) {
            return;
        }
        // The limit of -1 keeps trailing empty fields, so "CC,1,ANA,GOMEZ,,,," still gives eight
        // values; with fewer than eight fields, a later valores[i] throws.
        String[] valores = pago.split(",", -1);
        inicio.findViewById(R.id.btnPredial).performClick();
        // The document type is chosen by the position of TIPO in the tipodocumento array, so TIPO
        // must match an entry exactly, such as NIT.
        Activity paso1 = abrir(shadowOf(inicio).getNextStartedActivity());
        ((Spinner) paso1.findViewById(R.id.spnTipoDocumentoPredial)).setSelection(
                Arrays.asList(paso1.getResources().getStringArray(R.array.tipodocumento)).indexOf(valores[0]));
        escribir(paso1, valores[1], R.id.etIdentificacionPredial);
        escribir(paso1, valores[2], R.id.etPrimerNombrePredial);
        escribir(paso1, valores[3], R.id.etPrimerApellidoPredial);
        paso1.findViewById(R.id.btnSiguientePredial).performClick();
        Intent siguiente = shadowOf(paso1).getNextStartedActivity();
        // No started screen means step one refused to advance, so it is printed with its field
        // errors and the run stops.
        if (siguiente == null) {
            imprimir(paso1);
            return;
        }
        Activity paso2 = abrir(siguiente);
        // Taking this intent off the queue keeps the later getNextStartedActivity from returning
        // it instead of the screen Pagar opens.
        shadowOf(paso2).getNextStartedActivity(); // la solicitud del permiso de almacenamiento
        escribir(paso2, valores[4], R.id.etCorreoElectronicoPredial);
        escribir(paso2, valores[5], R.id.etTelefonoPredial);
        escribir(paso2, valores[6], R.id.etNumeroFacturaPredial);
        escribir(paso2, valores[7], R.id.etValorPagarPredial);
        ((CheckBox) paso2.findViewById(R.id.cbxTratamientoDatosPredial)).setChecked(true);
        ((CheckBox) paso2.findViewById(R.id.cbxPoliticasPrivacidadPredial)).setChecked(true);
        paso2.findViewById(R.id.btnPagarPredial).performClick();
        siguiente = shadowOf(paso2).getNextStartedActivity();
        // Null means step two stopped on a field error or a failed request; otherwise the gateway
        // screen is printed, showing its loaded page address.
        if (siguiente == null) {
            imprimir(paso2);
        } else {
            abrir(siguiente);
        }
    }

    /**
     * Runs the activity named by the intent's component through setup, with the intent as its own;
     * the class must extend Activity.
     */
    private static Activity abrir(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
        imprimir(activity);
        return activity;
    }

    private static void escribir(Activity activity, String texto, int id) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /**
     * The latest toast is reset after printing, so it is not repeated under the next screen's
     * header.
     */
    private static void imprimir(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        imprimir(activity.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Aviso: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void imprimir(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof WebView) {
            System.out.println("Página: " + shadowOf((WebView) vista).getLastLoadedUrl());
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        } else if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            String linea = texto.getText().toString();
            if (vista instanceof EditText) {
                linea = texto.getHint() + ": " + linea;
            } else if (vista instanceof CheckBox) {
                linea = (((CheckBox) vista).isChecked() ? "[x] " : "[ ] ") + linea;
            } else if (vista instanceof Button) {
                linea = "[" + linea + "]" + (vista.isEnabled() ? "" : " (deshabilitado)");
            }
            System.out.println(linea + (texto.getError() == null ? "" : "  <- " + texto.getError()));
        }
    }
}

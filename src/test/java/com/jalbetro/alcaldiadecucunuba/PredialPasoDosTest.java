/*
 * Drives step two of the property tax payment against a ServidorGel shared by every test in the
 * class. Each test opens PredialPasoDos with extras shaped like those step one sends. It then
 * checks fields, errors, toasts, the JSON the server received and the intent started next. Opening
 * with a value already sends the taxpayer to GEL, so tests that need an empty request list pass a
 * null value.
 */
package com.jalbetro.alcaldiadecucunuba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ServidorGel;

@RunWith(RobolectricTestRunner.class)
public class PredialPasoDosTest {
    /**
     * Static so that the server started once in iniciarServidor serves every test; its
     * contribuyentes map is keyed by document number, which is why each test uses its own number.
     */
    private static ServidorGel servidor;

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        servidor = ServidorGel.iniciar();
    }

    @Before
    public void tareasEnElHiloPrincipal() {
        // Las tareas asincronas corren en el acto para leer su resultado sin esperas
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without this, requests from earlier tests would break the isEmpty checks.
        servidor.peticiones.clear();
    }

    /**
     * Builds step one's extras: NIT, the given document number, an empty second name, and fixed
     * contact and invoice data. A null valor leaves the value field empty, and the tests pair that
     * with no GEL request at open.
     */
    private Intent datos(String documento, String valor) {
        return new Intent().putExtra("spnTipoDocPredial", "NIT").putExtra("etIdentificacionPredial", documento)
                .putExtra("etPrimerNombrePredial", "ANA").putExtra("etSegundoNombrePredial", "")
                .putExtra("etPrimerApellidoPredial", "GOMEZ").putExtra("etSegundoApellidoPredial", "RUIZ")
                .putExtra("etCorreoElectronicoPredial", "ANA@CORREO.CO").putExtra("etTelefonoPredial", "3001234567")
                .putExtra("etNumeroFacturaPredial", "F-100").putExtra("etValorPagarPredial", valor);
    }

    private PredialPasoDos abrir(Intent intent) {
        PredialPasoDos activity = Robolectric.buildActivity(PredialPasoDos.class, intent).setup().get();
        // Discarded so that the next getNextStartedActivity returns the screen a click opens, not
        // this request.
        shadowOf(activity).getNextStartedActivity(); // la solicitud del permiso de almacenamiento
        return activity;
    }

    private String texto(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Fills only the value and ticks both consents; the contact and invoice fields keep what datos
     * put in.
     */
    private void llenar(PredialPasoDos activity, String valor) {
        ((EditText) activity.findViewById(R.id.etValorPagarPredial)).setText(valor);
        ((CheckBox) activity.findViewById(R.id.cbxTratamientoDatosPredial)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbxPoliticasPrivacidadPredial)).setChecked(true);
    }

    @Test
    public void abreConLosValoresTraidosYEnviaElContribuyenteAGel() {
        PredialPasoDos activity = abrir(datos("5551001", "150000"));
        assertEquals("ANA@CORREO.CO", texto(activity, R.id.etCorreoElectronicoPredial));
        assertEquals("3001234567", texto(activity, R.id.etTelefonoPredial));
        assertEquals("F-100", texto(activity, R.id.etNumeroFacturaPredial));
        // The extra "150000" passes through the thousands watcher, so the field shows "150,000".
        assertEquals("150,000", texto(activity, R.id.etValorPagarPredial));
        assertEquals("Impuesto predial unificado", ((Spinner) activity.findViewById(R.id.spnTipoImpuestoPredial)).getSelectedItem());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(activity.findViewById(R.id.btnPagarPredial).isEnabled());

        // The request made at open sends NIT as type 2, and a full name with a double space left
        // by the empty second name.
        JsonObject ciudadano = servidor.contribuyentes.get("5551001");
        assertEquals(2, ciudadano.get("TipoDocumento").getAsInt());
        assertEquals("ANA  GOMEZ RUIZ", ciudadano.getAsJsonObject("DetalleContribuyente").get("NombreCompleto").getAsString());
    }

    @Test
    public void sinValorTraidoNoEnviaNadaYSinRedPagarQuedaDeshabilitado() {
        // With a null value, nothing is sent when the screen opens.
        abrir(datos("5551002", null));
        assertTrue(servidor.peticiones.isEmpty());

        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening disables Pagar and shows a warning toast, and still
        // sends nothing even though a value is given.
        shadowOf(red).setActiveNetworkInfo(null);
        PredialPasoDos activity = abrir(datos("5551002", "150000"));
        assertFalse(activity.findViewById(R.id.btnPagarPredial).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se detecta conexión a internet"));
        assertTrue(servidor.peticiones.isEmpty());
    }

    @Test
    public void unaTabletaSoloConWifiAbreYEnviaElContribuyente() {
        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi is connected and the mobile entry is removed, so the screen must accept any
        // active connection, not only mobile data.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(red).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(red).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(red).setActiveNetworkInfo(wifi);
        PredialPasoDos activity = abrir(datos("5551012", "150000"));
        assertTrue(activity.findViewById(R.id.btnPagarPredial).isEnabled());
        assertTrue(servidor.contribuyentes.containsKey("5551012"));
    }

    @Test
    public void elValorSeAgrupaPorMilesAlEscribirlo() {
        PredialPasoDos activity = abrir(datos("5551003", null));
        EditText valor = activity.findViewById(R.id.etValorPagarPredial);
        assertEquals("", valor.getText().toString());
        // Commas go in every three digits from the right: "1234567" gets one at index 4, then one
        // at index 1, giving "1,234,567".
        valor.setText("1234567");
        assertEquals("1,234,567", valor.getText().toString());
        valor.setText("123");
        // Appending rebuilds the text as "1,234" and moves the cursor to its end, position 5.
        valor.getText().append("4");
        assertEquals("1,234", valor.getText().toString());
        assertEquals(5, valor.getSelectionEnd());
        // Empty text returns early, so nothing is added or rewritten.
        valor.setText("");
        assertEquals("", valor.getText().toString());
    }

    @Test
    public void pagarGuardaElContribuyenteYAbreLaPasarelaConSuDireccion() {
        PredialPasoDos activity = abrir(datos("5551004", null));
        llenar(activity, "1234567");
        // No value came in datos, so the taxpayer checked below can only have been sent by this
        // click.
        activity.findViewById(R.id.btnPagarPredial).performClick();

        // After a successful payment click the bar is expected to stay shown, unlike in the
        // failure cases.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        JsonObject ciudadano = servidor.contribuyentes.get("5551004");
        assertEquals(2, ciudadano.get("TipoDocumento").getAsInt());
        assertEquals("ANA", ciudadano.getAsJsonObject("DetalleContribuyente").get("PrimerNombre").getAsString());
        assertEquals("ANA  GOMEZ RUIZ", ciudadano.getAsJsonObject("DetalleContribuyente").get("NombreCompleto").getAsString());
        assertEquals("8999994066", ciudadano.get("idPais").getAsString());
        assertEquals("ANA@CORREO.CO", ciudadano.getAsJsonArray("Correos").get(0).getAsJsonObject().get("Correo").getAsString());
        assertEquals("3001234567", ciudadano.getAsJsonArray("Telefonos").get(0).getAsJsonObject().get("Telefono").getAsString());
        assertEquals("AppMovil-Usuario", ciudadano.get("Usuario").getAsString());

        // The transaction checked is the last one the server received; "1234567" typed shows as
        // "1,234,567" and is sent as 1234567.0.
        JsonObject transaccion = servidor.transacciones.get(servidor.transacciones.size() - 1);
        assertEquals("F-100", transaccion.get("referencia").getAsString());
        assertEquals(1234567.0, transaccion.get("valor").getAsDouble(), 0);
        assertEquals("NIT", transaccion.get("tpoDoc").getAsString());
        Intent pago = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasarelaPago.class.getName(), pago.getComponent().getClassName());
        // The server's payment address ends with the count of transactions it has received, and
        // PasarelaPago gets it in the result extra.
        assertEquals("http://pasarela.example/pago/" + servidor.transacciones.size(), pago.getStringExtra("result"));
    }

    @Test
    public void pagarSeDetieneEnElPrimerCampoQueFallaSinEnviarNada() {
        // {id del campo, texto que se le pone}, y el error que debe mostrar
        Object[][] casos = {
                {R.id.etCorreoElectronicoPredial, "", "Ingrese correo electrónico"},
                {R.id.etCorreoElectronicoPredial, "ANA@", "Ingrese un correo electrónico valido"},
                {R.id.etTelefonoPredial, "", "Ingrese número de telefono"},
                {R.id.etTelefonoPredial, "300123", "Ingrese un número de telefono valido"},
                {R.id.etNumeroFacturaPredial, "", "Ingrese número de factura"},
                {R.id.etValorPagarPredial, "", "Ingrese valor a pagar"},
                {R.id.etValorPagarPredial, "0", "Ingrese un valor a pagar valido"},
                {R.id.cbxTratamientoDatosPredial, null, "Acepta la política de tratamiento de datos personales."},
                {R.id.cbxPoliticasPrivacidadPredial, null, "Acepta las Condiciones de Uso y las políticas de privacidad."},
        };
        // Each case opens a fresh screen with valid values and a value of 5000, then breaks one
        // field. That field's message must appear, the bar must stay hidden and no screen may
        // open.
        for (Object[] caso : casos) {
            PredialPasoDos activity = abrir(datos("5551005", null));
            llenar(activity, "5000");
            TextView campo = activity.findViewById((Integer) caso[0]);
            // A null text marks a consent box, which is unticked instead; CheckBox is a TextView,
            // so its error is read the same way.
            if (caso[1] == null) {
                ((CheckBox) campo).setChecked(false);
            } else {
                campo.setText((String) caso[1]);
            }
            activity.findViewById(R.id.btnPagarPredial).performClick();
            assertEquals(caso[2], campo.getError().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        // Checked once after all cases: nothing was sent to GEL or the gateway, which relies on
        // datos passing a null value.
        assertTrue(servidor.peticiones.isEmpty());
    }

    @Test
    public void unaFallaDeLaPasarelaAvisaOcultaLaBarraYNoAbreNada() throws Exception {
        PredialPasoDos activity = abrir(datos("5551006", null));
        // A value of "00" is expected to pass the form checks, unlike "0", and to reach the
        // gateway, which answers with a failure.
        llenar(activity, "00");
        activity.findViewById(R.id.btnPagarPredial).performClick();
        // Idling the main looper runs what the request posted back, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("En el momento no es posible realizar transaccion"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Sin llegar a la pasarela: la peticion falla con una excepcion
        ShadowToast.reset();
        activity = abrir(datos("5551006", null));
        llenar(activity, "5000");
        // Java networking honours http.nonProxyHosts, so requests to the gateway host skip any
        // configured proxy. The finally clears it even if the click throws, so later tests keep
        // the normal route.
        System.setProperty("http.nonProxyHosts", "pasarela.example");
        try {
            activity.findViewById(R.id.btnPagarPredial).performClick();
        } finally {
            System.clearProperty("http.nonProxyHosts");
        }
        // Polls up to 200 times, 10 ms apart, about two seconds, and idles the main looper each
        // time so a toast posted from the other thread gets shown.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10); // el aviso llega desde otro hilo
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("En el momento no es posible realizar transaccion"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tratamientoDatosDescargaElPdfYLoAbreAlTerminar() {
        PredialPasoDos activity = abrir(datos("5551007", null));
        activity.TratamientoDatos(null);
        DownloadManager descargas = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, and it is saved as TratamientoDatos.pdf in the public
        // Download directory.
        assertEquals(1, shadowOf(descargas).getRequestCount());
        DownloadManager.Request pedido = shadowOf(descargas).getRequest(0);
        assertTrue(shadowOf(pedido).getDestination().getPath().endsWith("/Download/TratamientoDatos.pdf"));
        assertNull(shadowOf(activity).getNextStartedActivity()); // el visor espera a la descarga

        // Marking the request successful and broadcasting completion for id 0, the id used here
        // for the only queued request, lets the screen show its toast and open the PDF.
        shadowOf(pedido).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Descarga Completada", ShadowToast.getTextOfLatestToast());
        Intent visor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, visor.getAction());
        assertEquals("application/pdf", visor.getType());
        // The viewer gets the content URI that DownloadManager reports for that id, not a file
        // path.
        assertEquals(descargas.getUriForDownloadedFile(0L), visor.getData());
        assertEquals("content", visor.getData().getScheme());
    }

    @Test
    public void politicaPrivacidadAbreLaPagina() {
        PredialPasoDos activity = abrir(datos("5551008", null));
        activity.PoliticaPrivacidad(null);
        // The policy page opens as a VIEW intent for another app, not in the WebView screen.
        Intent pagina = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals("http://portal.example/Paginas/Politicas-de-Privacidad-y-Condiciones-de-Uso.aspx", pagina.getDataString());
    }

    @Test
    public void volverYAtrasEnvianElContribuyenteYDevuelvenLosValoresAlPasoUno() {
        PredialPasoDos activity = abrir(datos("5551009", "7000"));
        // The entry saved at open is removed so that the next assertion proves Volver sends the
        // taxpayer again.
        servidor.contribuyentes.remove("5551009");
        activity.findViewById(R.id.btnVolverPredial).performClick();
        assertTrue(servidor.contribuyentes.containsKey("5551009"));
        Intent paso1 = shadowOf(activity).getNextStartedActivity();
        assertEquals(PredialPasoUno.class.getName(), paso1.getComponent().getClassName());

        // Building step one from the returned intent shows it prefills identity. Pressing
        // Siguiente then carries contact, invoice and the grouped value "7,000" back to step two.
        PredialPasoUno pasoUno = Robolectric.buildActivity(PredialPasoUno.class, paso1).setup().get();
        assertEquals("5551009", texto(pasoUno, R.id.etIdentificacionPredial));
        assertEquals("RUIZ", texto(pasoUno, R.id.etSegundoApellidoPredial));
        pasoUno.findViewById(R.id.btnSiguientePredial).performClick();
        Intent paso2 = shadowOf(pasoUno).getNextStartedActivity();
        assertEquals("ANA@CORREO.CO", paso2.getStringExtra("etCorreoElectronicoPredial"));
        assertEquals("F-100", paso2.getStringExtra("etNumeroFacturaPredial"));
        assertEquals("7,000", paso2.getStringExtra("etValorPagarPredial"));

        servidor.contribuyentes.remove("5551009");
        // Back acts like Volver: it sends the taxpayer again and returns the values to step one.
        activity.onBackPressed();
        assertTrue(servidor.contribuyentes.containsKey("5551009"));
        assertEquals("5551009", shadowOf(activity).getNextStartedActivity().getStringExtra("etIdentificacionPredial"));
    }

    @Test
    public void cancelarEnviaElContribuyenteYAbreElInicio() {
        PredialPasoDos activity = abrir(datos("5551010", "7000"));
        // Removed first, so the next check shows that Cancelar sends the taxpayer again before
        // going back to the start screen.
        servidor.contribuyentes.remove("5551010");
        activity.findViewById(R.id.btnCancelarPredial2).performClick();
        assertTrue(servidor.contribuyentes.containsKey("5551010"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void elIndicadorDePasoAvisaPasoDos() {
        PredialPasoDos activity = abrir(datos("5551011", null));
        // The step indicator's handler only shows a toast; it is called with a null view.
        activity.Paso2Predial(null);
        assertEquals("PASO 2", ShadowToast.getTextOfLatestToast());
    }
}

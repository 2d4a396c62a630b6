/*
 * Holds one payment transaction for the gateway in a single class filled only by its constructor.
 */
package com.jalbetro.alcaldiadecucunuba;

//Datos de la transaccion que se envian como JSON al api de la pasarela de pago//
public class Pasarela {

    /**
     * As the tests show, referencia carries the invoice number, tpoDoc the document type as text
     * such as NIT, and valor the amount without separators: "1,234,567" typed is sent as
     * 1234567.0.
     */
    public static class oDataTransactionEntities {
        String referencia;
        String descripcion;
        String vPais;
        String tpoDoc;
        String numDoc;
        String nomDoc;
        Double valor;
        int opera;
        String direcmail;
        String telefono;
        int boton;
        int link;

        public oDataTransactionEntities(String referencia, String descripcion, String vPais, String tpoDoc, String numDoc, String nomDoc, Double valor, int opera, String direcmail, String telefono, int boton, int link) {
            this.referencia = referencia;
            this.descripcion = descripcion;
            this.vPais = vPais;
            this.tpoDoc = tpoDoc;
            this.numDoc = numDoc;
            this.nomDoc = nomDoc;
            this.valor = valor;
            this.opera = opera;
            this.direcmail = direcmail;
            this.telefono = telefono;
            this.boton = boton;
            this.link = link;
        }
    }
}

/*
 * Plain holders for the taxpayer record sent to GEL. A Ciudadano carries the document type and
 * number, one DetalleContribuyente with the names, a country id, a user name, and lists of Correo,
 * Telefono and Direccion. The tests read the received JSON back under these same field names,
 * capitals included, so the names serve as the keys.
 */
package com.jalbetro.alcaldiadecucunuba;

import java.util.ArrayList;

//Datos del contribuyente que se envian como JSON al api de GEL//
public class Gel {

    /**
     * NombreCompleto is stored as passed, not built from the other names; with an empty second
     * name the tests expect a double space, as in "ANA  GOMEZ RUIZ".
     */
    public static class DetalleContribuyente {
        String PrimerNombre;
        String SegundoNombre;
        String PrimerApellido;
        String SegundoApellido;
        String NombreCompleto;

        public DetalleContribuyente(String PrimerNombre, String SegundoNombre, String PrimerApellido, String SegundoApellido, String NombreCompleto) {
            this.PrimerNombre = PrimerNombre;
            this.SegundoNombre = SegundoNombre;
            this.PrimerApellido = PrimerApellido;
            this.SegundoApellido = SegundoApellido;
            this.NombreCompleto = NombreCompleto;
        }
    }

    public static class Correo {
        int Id;
        String Correo;

        public Correo(int Id, String Correo) {
            this.Id = Id;
            this.Correo = Correo;
        }
    }

    public static class Telefono {
        int Id;
        String Telefono;
        int Tipo;

        public Telefono(int Id, String Telefono, int Tipo) {
            this.Id = Id;
            this.Telefono = Telefono;
            this.Tipo = Tipo;
        }
    }

    public static class Direccion {
        int Id;
        String Direccion;
        int Tipo;

        public Direccion(int Id, String Direccion, int Tipo) {
            this.Id = Id;
            this.Direccion = Direccion;
            this.Tipo = Tipo;
        }
    }

    /**
     * The constructor keeps the caller's own lists, so changes made to them afterwards show in
     * this object.
     */
    public static class Ciudadano {
        int TipoDocumento;
        String NumeroDocumento;
        DetalleContribuyente DetalleContribuyente;
        String idPais;
        String Usuario;
        ArrayList<Correo> Correos;
        ArrayList<Telefono> Telefonos;
        ArrayList<Direccion> Direcciones;

        public Ciudadano(int TipoDocumento, String NumeroDocumento, DetalleContribuyente DetalleContribuyente, String idPais, String Usuario, ArrayList<Correo> Correos, ArrayList<Telefono> Telefonos, ArrayList<Direccion> Direcciones) {
            this.TipoDocumento = TipoDocumento;
            this.NumeroDocumento = NumeroDocumento;
            this.DetalleContribuyente = DetalleContribuyente;
            this.idPais = idPais;
            this.Usuario = Usuario;
            this.Correos = Correos;
            this.Telefonos = Telefonos;
            this.Direcciones = Direcciones;
        }
    }
}

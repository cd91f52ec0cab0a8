/*
 * Runs a data query off the UI thread, chosen by a mode string, and hands any result back to a
 * list activity. The constructor used decides which activity field is set. run() reads the mode
 * and either loads initial city data or fetches incident summaries from Modelo, stores them on the
 * activity, then posts returnResultado to that activity's UI thread. returnResultado fills the
 * activity's adapter item by item, passing each timestamp through convertAMPM, and closes the
 * progress dialog.
 */
package com.tallelio.Hilos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tallelio.Actividades.FormMisIncidenciasActivity;
import com.tallelio.Actividades.FormMisIncidenciasOfflineActivity;
import com.tallelio.Controlador.Controlador;
import com.tallelio.Modelo.Entidades.DenunciaResumen;
import com.tallelio.Modelo.Modelo;
import com.tallelio.Torreon.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class QueryThread extends Thread {

    private Activity actividad;
    private Context contexto;
    private String modo;
    private FormMisIncidenciasActivity misIncActividad;
    private FormMisIncidenciasOfflineActivity misIncOfflineActividad;

    /**
     * Sets neither list activity, so only the datosIniciales mode fits this form, since it never
     * posts returnResultado.
     */
    public QueryThread(Activity act, Context ctx, String modo) {
        actividad = act;
        contexto = ctx;
        this.modo = modo;
    }


    public QueryThread(Context ctx, String modo) {
        contexto = ctx;
        this.modo = modo;

    }

    /**
     * Needed for the misIncidencias mode, which reads and writes misIncActividad.
     */
    public QueryThread(FormMisIncidenciasActivity act, Context ctx, String modo) {
        misIncActividad = act;
        contexto = ctx;
        this.modo = modo;

    }

    /**
     * Needed for the misIncidenciasOffline mode, which reads and writes misIncOfflineActividad.
     */
    public QueryThread(FormMisIncidenciasOfflineActivity act, Context ctx, String modo) {
        misIncOfflineActividad = act;
        contexto = ctx;
        this.modo = modo;
    }

    /**
     * @param modo nuevo modo de consulta
     */
    public void cambiarModoConsulta(String modo) {
        // Affects only a run() that has not yet read modo.
        this.modo = modo;
    }

    /**
     * @return the contexto
     */
    public Context getContexto() {
        return contexto;
    }

    /**
     * @return the actividad
     */
    public Activity getActividad() {
        return actividad;
    }

    @Override
    public void run() {

        // Modes are matched exactly; an unknown mode loads and posts nothing but still reaches the
        // flag at the end.
        if (modo.equals("datosIniciales")) {
            // The localized generic name is passed to Modelo to load initial city data; this mode
            // posts nothing to a UI thread.
            String nombreGenerico = contexto.getString(R.string.genericoEntidad);
            Modelo.obtenerDatosInicialesCiudad(nombreGenerico);
            Modelo.getUsuarioActual().getAplicacion();
            Modelo.getUsuarioActual().getUsuarioId();
            Modelo.getUsuarioActual().getCiudadanoId();

        } else if (modo.equals("misIncidenciasOffline")) {

            // Copies the stored summaries into a new list owned by the activity; its size is
            // stored as the total number of notices.
            ArrayList<DenunciaResumen> denuncias = new ArrayList<DenunciaResumen>(Modelo.getResumenMisIncidenciasBBDD());
            misIncOfflineActividad.setDenuncias(denuncias);
            misIncOfflineActividad.setTotalAvisos(denuncias.size());

            // Adapter and dialog belong to views, so the update is posted to the activity's UI
            // thread rather than run here.
            misIncOfflineActividad.runOnUiThread(returnResultado);

        } else if (modo.equals("misIncidencias")) {
            // Unlike the offline branch, no total count is set here.
            misIncActividad.setDenuncias(Modelo.getResumenMisIncidencias());
            misIncActividad.runOnUiThread(returnResultado);
        }

        // Reached after every mode, including unknown ones.
        Controlador.setNuevaIncidencia(true);
    }



    /*
     * Runnable que ejecutará el hilo de interfaz de usuario cuando la
     * consulta haya concluido y el resultado de la misma esté disponible.
     * Añade las denuncias obtenidas al adaptador y cierra el diálogo de progreso.
     */

    private Runnable returnResultado = new Runnable() {

        @Override
        public void run() {

            int i;
            // The branch follows the activity given to the constructor.
            if (misIncActividad != null) {

                // A null or empty list skips the loop, yet the dialog is still dismissed below.
                if (misIncActividad.getDenuncias() != null && misIncActividad.getDenuncias().size() > 0) {

                    misIncActividad.getAdaptador().notifyDataSetChanged();
                    // The loop also stops if the adapter turns null; with three summaries where
                    // the second throws in convertAMPM or add, two items are added.
                    for (i = 0; i < misIncActividad.getDenuncias().size() && misIncActividad.getAdaptador() != null; i++) {
                        try {
                            misIncActividad.getDenuncias().get(i).setMarcaTemporal(convertAMPM(misIncActividad.getDenuncias().get(i).getMarcaTemporal()));
                            misIncActividad.getAdaptador().add(misIncActividad.getDenuncias().get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                misIncActividad.getDialogoProgreso().dismiss();
                misIncActividad.getAdaptador().notifyDataSetChanged();
            } else {
                // As above, a failure on one item skips only that item.
                try {
                    // This whole block is wrapped, so a missing list, adapter or dialog is printed
                    // instead of thrown on the UI thread.
                    if (misIncOfflineActividad.getDenuncias() != null && misIncOfflineActividad.getDenuncias().size() > 0) {
                        misIncOfflineActividad.getAdaptador().notifyDataSetChanged();
                        for (i = 0; i < misIncOfflineActividad.getDenuncias().size() && misIncOfflineActividad.getAdaptador() != null; i++) {
                            try {
                                misIncOfflineActividad.getDenuncias().get(i).setMarcaTemporal(convertAMPM(misIncOfflineActividad.getDenuncias().get(i).getMarcaTemporal()));
                                misIncOfflineActividad.getAdaptador().add(misIncOfflineActividad.getDenuncias().get(i));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    misIncOfflineActividad.getDialogoProgreso().dismiss();
                    misIncOfflineActividad.getAdaptador().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    };

    /**
     * Returns the given Date itself in both branches, logging it in the second; null results only
     * if logging throws, and a null fecha throws on toString.
     */
    private Date convertAMPM(Date fecha) {
        SimpleDateFormat DATE_FORMAT = null;
        SimpleDateFormat DATE_FORMAT_CZECH = null;
        Date miFecha = null;

        // Looks for am or pm in the lowercased toString text of the Date.
        if (fecha.toString().toLowerCase().contains("am") || fecha.toString().toLowerCase().contains("pm")) {
            miFecha = fecha;
        } else {

            String lang = Locale.getDefault().getLanguage();
            DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            if (lang.equals("en")) {
                DATE_FORMAT_CZECH = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");

            } else if (lang.equals("es")) {
                DATE_FORMAT_CZECH = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");

            }
            miFecha = fecha;
            try {
                Log.i("fecha convertida", miFecha.toString());
            } catch (Exception e) {
                miFecha = null;
            }

        }
        return miFecha;
    }
}

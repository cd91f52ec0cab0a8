/*
 * Sorts DenunciaResumen items for a list, choosing the rule from the item's list mode. "ESTADO"
 * uses the item's own compareTo, "FECHA" puts newer timestamps first, and "DISTANCIA" puts items
 * nearer the stored position first. Any other mode gives 0 for every pair.
 */
package com.tallelio.Colecciones;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Modelo.Entidades.DenunciaResumen;

import java.util.Comparator;
import java.util.Date;

public class DenunciaResumenComparator  implements Comparator<DenunciaResumen> {
    LatLng position;
    
    public DenunciaResumenComparator (LatLng p){
        this.position = p;
    }
    
    @Override
    public int compare(DenunciaResumen d1, DenunciaResumen d2) {
        int n=0;
        // Only d1's mode is read, so both items are assumed to share one mode.
        if(d1.getModoLista().equals("ESTADO")){
            n=d1.compareTo(d2);
        } else if(d1.getModoLista().equals("FECHA")){
            Date fecha1 = d1.getMarcaTemporal();
            Date fecha2 = d2.getMarcaTemporal();

            if(fecha1.equals(fecha2))
                n=0;
            else if ( fecha1.compareTo(fecha2) > 0){
                // Order is reversed here: a later fecha1 returns -1 and sorts first.
                n=-1;
            }else if (fecha1.compareTo(fecha2) < 0){
                n=1;
            }
        } else if(d1.getModoLista().equals("DISTANCIA")){
            if(this.position==null){
                n=0;
            } else{
                // getDistancia must return a numeric string, or parseDouble throws
                // NumberFormatException.
                Double dist1 = Double.parseDouble(d1.getDistancia(position));
                Double dist2 = Double.parseDouble(d2.getDistancia(position));

                if(dist1==dist2){
                    n=0;
                } else if(dist1.compareTo(dist2)>0){
                    n=1;
                } else if(dist1.compareTo(dist2)<0){
                    n=-1;
                }
            }
        }
        
        return n;
    }
}

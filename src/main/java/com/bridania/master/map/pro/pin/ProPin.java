package com.bridania.master.map.pro.pin;

import com.bridania.master.modelcore.Model;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * One pin of the map: where it stands, its label, its colour, the model it shows (a POI, stage or
 * parking lot; none for a saved pin) and, once on the map, its marker.
 */
public class ProPin {
    public Model model;
    public String title;
    public String snippet;
    public LatLng latLng;
    public int pinColor;
    public Marker marker;

    /**
     * Pins of the same model are the same pin; pins without a model are the same pin at the same
     * place with the same title.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ProPin)) {
            return false;
        }
        ProPin other = (ProPin) o;
        if (model != null || other.model != null) {
            return model != null && model.equals(other.model);
        }
        return latLng != null && latLng.equals(other.latLng) && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public int hashCode() {
        return model != null ? model.hashCode() : (latLng != null ? latLng.hashCode() : 0);
    }
}

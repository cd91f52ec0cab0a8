package Utilidades;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.tallelio.Mapas.Balloon.MyItemizedOverlay;
import com.tallelio.Modelo.Modelo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Collection of utilities for maps management.
 */
public class MapUtils {
	
	public static final int METROS=0;
	public static final int KILOMETROS=1;
	public static final int STATUTE_MILES=2;
	public static final int NAUTICAL_MILES=3;
	
	
	/**
	 * Earth radius per unit, indexed by METROS, KILOMETROS, STATUTE_MILES and NAUTICAL_MILES.
	 * Those constants must stay 0..3; any other units value throws ArrayIndexOutOfBoundsException.
	 */
	private static final double[] EARTHS_RADIUS = new double[] {6378137.0, 6378.1, 3963.1676, 3443.898490};
	private static Map<Integer,ArrayList<Double>> rangos= new HashMap<Integer,ArrayList<Double>>();

	/**
	 * Runs on every call of obtenerDistanciaDenunciaApi_1. Each put replaces the list under METROS
	 * with a fresh one.
	 */
	private static void inicializarRangos(){
		ArrayList<Double> ParametrosRangoKilometro = new ArrayList<Double>();
				ParametrosRangoKilometro.add(0.2);
				ParametrosRangoKilometro.add(0.5);
				ParametrosRangoKilometro.add(1.0);
				ParametrosRangoKilometro.add(5.0);
				ParametrosRangoKilometro.add(10.0);
		rangos.put(METROS,ParametrosRangoKilometro);
	}	
	private static final int CONVERSION_FACTOR = 1000000;
	/**
	 * The value is degrees per radian (180/π), so dividing by it converts degrees to radians.
	 */
	private static final double DEGREES_TO_RADIANS = 57.29577951308232;
	
	/**
	 * Central angle in radians from the spherical law of cosines. term1 plus term2 expand cos φ1
	 * cos φ2 cos(λ1−λ2). Multiply by a radius for a length: 1° of latitude is about 0.01745 rad,
	 * about 111.3 km with 6378.1.
	 */
	private static double calclateArc(double lat1,double lon1,double lat2,double lon2 ){
		
		double destLat = lat2/DEGREES_TO_RADIANS ; 
		double destLng = lon2/DEGREES_TO_RADIANS ; 
		double miLatitud=lat1/DEGREES_TO_RADIANS ; 
		double miLongitud = lon1/DEGREES_TO_RADIANS; 
		
		double term1 = Math.cos(miLatitud)*Math.cos(miLongitud)*Math.cos(destLat)*Math.cos(destLng);
		double term2 = Math.cos(miLatitud)*Math.sin(miLongitud)*Math.cos(destLat)*Math.sin(destLng);
		double term3 = Math.sin(miLatitud)*Math.sin(destLat);
		
		return Math.acos(Math.min(1, term1+term2+term3));
	}
	
	public static Double obtenerDistanciaDenunciaApi_1(double latitud,double longitud,int units){
		inicializarRangos();
		GeoPoint currentGeoPoint= Modelo.obtenerPosicionActualAPI_1();
		// Without a known position the distance is measured from 0,0.
		if(currentGeoPoint==null){
			currentGeoPoint= new GeoPoint(latitudeE6(0.0),longitudeE6(0.0));
		}
		return calclateArc( geoPointToLat(currentGeoPoint), geoPointToLng(currentGeoPoint), latitud,longitud)* EARTHS_RADIUS[units];
	}
	
	
	
	public static Double obtenerMiDistancia_API_1(double latitud,double longitud){
		GeoPoint currentGeoPoint= Modelo.obtenerPosicionActualAPI_1();
		if(currentGeoPoint==null){
			currentGeoPoint= new GeoPoint(latitudeE6(0.0),longitudeE6(0.0));
		}
		// Euclidean distance in raw degrees, not a length on the ground: offsets of 0.3 and 0.4
		// give 0.5.
		return Math.sqrt(
				(latitud-geoPointToLat(currentGeoPoint))*
				(latitud-geoPointToLat(currentGeoPoint))+
				(longitud-geoPointToLng(currentGeoPoint))*
				(longitud-geoPointToLng(currentGeoPoint))
				);
	}
	
	
	
	
	public static Double obtenerDistanciaDenuncia(LatLng currentLocation,double latitud,double longitud,int units){
		
		// A null location is measured from 0,0.
		if(currentLocation==null){
			currentLocation= new LatLng(0.0,0.0);
		}
		return calclateArc( currentLocation.latitude, currentLocation.longitude, latitud,longitud)* EARTHS_RADIUS[units];
	}
	
	
	public static Double obtenerMiDistancia(LatLng currentLocation,double latitud,double longitud){
		if(currentLocation==null){
			currentLocation= new LatLng(0.0,0.0);
		}
		return Math.sqrt( Math.pow((latitud-currentLocation.latitude),2) + Math.pow((longitud-currentLocation.longitude),2));
	}
	
	
	/**
	 * Convert latitude in decimal degrees to E6 format.
	 *
	 * @param latitude Latitude in decimal degrees.
	 * @return Latitude in E6 format.
	 */
	public static int latitudeE6(double latitude) {
		// The cast truncates toward zero, e.g. -3.5 becomes -3500000. Values beyond about ±2147
		// degrees overflow int.
		return (int) (latitude * CONVERSION_FACTOR);
	}

	/**
	 * Convert longitude in decimal degrees to E6 format.
	 *
	 * @param longitude Longitude in decimal degrees.
	 * @return Longitude in E6 format.
	 */
	public static int longitudeE6(double longitude) {
		return (int) (longitude * CONVERSION_FACTOR);
	}

	/**
	 * Retrieve latitude in decimal degrees from a GeoPoint object.
	 *
	 * @param p GeoPoint to extract latitude.
	 * @return Latitude in decimal degrees.
	 */
	public static double geoPointToLat(GeoPoint p) {
		BigDecimal den = new BigDecimal(CONVERSION_FACTOR);
		BigDecimal num = new BigDecimal(p.getLatitudeE6());

		// Dividing by 10^6 always gives a terminating decimal, so divide without a scale cannot
		// throw. E.g. 40416800 gives 40.4168.
		return num.divide(den).doubleValue();
	}

	/**
	 * Retrieve longitude in decimal degrees from a GeoPoint object.
	 *
	 * @param p GeoPoint to extract longitude.
	 * @return Longitude in decimal degrees.
	 */
	public static double geoPointToLng(GeoPoint p) {
		BigDecimal den = new BigDecimal(CONVERSION_FACTOR);
		BigDecimal num = new BigDecimal(p.getLongitudeE6());

		return num.divide(den).doubleValue();
	}

	/**
	 * Centers the map and places a marker in specified point.
	 * </p>
	 * Require drawable for the icon of the point.
	 *
	 * @param map Map to place point.
	 * @param moMapOverlay Controller of the overlay displaying points.
	 * @param drawable Drawable resource with the icon.
	 * @param point Coordinates of the point.
	 * @param center True to center the map.
	 */
	public static void placeMarker(MapView map, MyItemizedOverlay moMapOverlay, Drawable drawable, GeoPoint point, boolean center) {
		// Sizes the icon to its intrinsic width and height.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		OverlayItem overlayitem = new OverlayItem(point, "Laissez les bon temps rouler!", "HOLA");

		moMapOverlay.addOverlay(overlayitem);
		// Each call adds the overlay to the map's list again, even when it is already there.
		map.getOverlays().add(moMapOverlay);

		// setCenter moves the view at once, while animateTo pans to the point.
		if (center) {
			map.getController().setCenter(point);
		} else {
			map.getController().animateTo(point);
		}
	}

}

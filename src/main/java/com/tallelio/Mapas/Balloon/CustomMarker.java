/*
 * Bundles what a map marker needs: a LatLng position, a Float color, a title, a snippet and the
 * DenunciaResumen it stands for, plus an optional aviso id, each with a getter and a setter.
 */
package com.tallelio.Mapas.Balloon;

import com.google.android.gms.maps.model.LatLng;
import com.tallelio.Modelo.Entidades.DenunciaResumen;

public class CustomMarker {
	private LatLng point;
	private Float color;
	private String title;
	private String snippet;
	private DenunciaResumen denuncia;
	/**
	 * Not set by the constructor; it stays null until setAvisoId is called.
	 */
	private String avisoId; 
	
	public CustomMarker(LatLng po, String ti, String sn, DenunciaResumen den, Float co){

		this.denuncia = den;
		this.title = ti;
		this.snippet = sn;
		this.point = po;
		this.color = co;
	}
	
	public String getTitle(){
        return title;
    }
	
	/**
	 * color is a boxed Float, so it may be null, and getColor returns whatever was set last.
	 */
	public void setColor(Float f){color = f;}
	
	public Float getColor(){return color;}
	
	public String getSnippet(){
        return snippet;
    }
	
 	public void setTitle(String t){
    	this.title = t;
    }
	public void setSnippet(String s){
    	this.snippet = s;
    }
	  
	public LatLng getPoint(){
	        return point;
	    }
    
    public void setPoint(LatLng p){
    	this.point = p;
    }
    
    public DenunciaResumen getDenuncia(){
        return denuncia;
    }
	 
    public void setDenuncia(DenunciaResumen de){
	    	this.denuncia = de;
	    }
    
    public void setAvisoId(String av){
    	this.avisoId = av;
    }
    
    public String getAvisoId(){
        return avisoId;
    }
	 
}

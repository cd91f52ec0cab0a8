/*
 * Holds one street entry: id, name, number, type of way and a bis value as strings, plus latitude
 * and longitude as nullable Doubles. Each constructor fills a different set of fields, and any
 * field it leaves out stays null. The one exception is the three-argument constructor, which sets
 * the number to an empty string.
 */
package com.tallelio.Manejadores.Elementos;

public class Calle {

	
	   private String calleId;
	   private String nomCalle;
	   private String numCalle;
	   private String tipoVia;
	   private String bis;
	   private Double latitud;
	   private Double longitud;
	   
	   //Contructores
	   
	   public Calle(String id, String nombre, String numero, String tipo){
	   
		   // Stores tipo exactly as given, without the "anyType{}" mapping the other two
		   // constructors apply; bis, latitud and longitud stay null.
		   this.calleId = id;
		   this.nomCalle = nombre;
		   this.numCalle = numero;
		   this.tipoVia = tipo;
	   }
	   public Calle(String id, String nombre,  String tipo){
		   
		   this.calleId = id;
		   this.nomCalle = nombre;
		   this.numCalle = "";
		   // A type equal to the literal "anyType{}" becomes an empty string and any other value
		   // is kept; tipo must not be null, since equals is called on it.
		   if(tipo.equals("anyType{}")){
			   this.tipoVia = "";
		   }
		   else
		   {
			   this.tipoVia = tipo;
		   }
		   
		   
	   }
	   public Calle(String id, String nombre, String numero, String tipo, String bi, Double lat, Double lng){
		   
		   this.calleId = id;
		   this.nomCalle = nombre;
		   this.numCalle = numero;
		   if(tipo.equals("anyType{}")){
			   this.tipoVia = "";
		   }
		   else
		   {
			   this.tipoVia = tipo;
		   }
		   // bis, lat and lng are stored as given, so null coordinates stay null.
		   this.bis = bi;
		   this.latitud = lat;
		   this.longitud = lng;
	   }
	   
	   //Getters
	   public String getCalleId(){
	        return calleId;
	    }
	  
	   public String getNombreCalle(){
	        return nomCalle;
	    }
	   public String getNumeroCalle(){
	        return numCalle;
	    }
	   public String getTipoVia(){
	        return tipoVia;
	    }
	   public String getBis(){
	        return bis;    
	    }
	   public Double getLatitud(){
	        return latitud;
	    }
	   public Double getLongitud(){
	        return longitud;
	    }
	    //Setters
	   public void setCalleId(String id){
	    	this.calleId = id;
	    }
	   public void setNombreCalle(String nombre){
		   this.nomCalle = nombre;
	    }
	  public void setNumeroCalle(String numero){
		   this.numCalle = numero;
	    }
	  public void setTipoVia(String tipo){
		   // Stores tipo as given; unlike the three- and seven-argument constructors it does not
		   // map "anyType{}".
		   this.tipoVia = tipo;
	    }
	  public void setBis(String bi){
		   this.bis = bi;
	    }
	  public void setLatitud(Double lat){
		   this.latitud = lat;
	    }
	  public void setLongitud(Double lng){
		   this.longitud = lng;
	    }
	   
}

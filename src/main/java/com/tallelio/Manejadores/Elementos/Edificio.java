/*
 * Holds one building's id and name, together with the id, name and number of the street it is on,
 * all as strings with getters and setters.
 */
package com.tallelio.Manejadores.Elementos;

public class Edificio {

	   private String edificioId;
	   private String edificioNombre;
	   /**
	    * The street fields are separate string copies, not a reference to a Calle, so a later
	    * change to a Calle does not reach them; their accessors carry the Ed prefix.
	    */
	   private String calleId;
	   private String calleNombre;
	   private String calleNumero;
	   
	   
	   //Contructores
	   
	   public Edificio (String edId, String edNom, String caId, String caNom, String caNum){
	   
		   // Each field is taken straight from its argument, and null arguments are stored as
		   // null.
		   this.edificioId = edId;
		   this.edificioNombre = edNom;
		   this.calleId = caId;
		   this.calleNombre = caNom;
		   this.calleNumero = caNum;
		   
	   }
	   
	   //Getters
	   public String getEdificioId(){
	        return edificioId;
	    }
	  
	   public String getEdificioNombre(){
	        return edificioNombre;
	    }
	   public String getEdCalleId(){
	        return calleId;
	    }
	   public String getEdCalleNombre(){
	        return calleNombre;
	    }
	   public String getEdCalleNumero(){
	        return calleNumero;    
	    }
	    
	    //Setters
	   public void setEdificioId(String EdId){
	    	this.edificioId = EdId;
	    }
	   public void setEdificioNombre(String EdNom){
		   this.edificioNombre = EdNom;
	    }
	   public void setEdCalleId(String caId){
		   this.calleId = caId;
	    }
	  public void setEdCalleNombre(String caNom){
		   this.calleNombre = caNom;
	    }
	  public void setEdCalleNumero(String caNum){
		   this.calleNumero = caNum;
	    }
	   
}

package com.tallelio.Modelo.Entidades;

/**
 * Ciudadano que usa la aplicación, registrado o no, junto con la entidad (usuarioId) y la
 * aplicación ("C" ciudadano, "G" gestor) con las que trabaja. Los campos siguen el orden de la
 * tabla LoginOffline.
 */
public class Usuario {

	private int ciudadanoId;
	private String nombre;
	private String apellidos;
	private String identificacion;
	private String sexo;
	private String fechaNacimiento;
	private String direccion;
	private String codPostal;
	private String telefono;
	private String movil;
	private String email;
	/**
	 * Ningún constructor la recibe, así que queda a null.
	 */
	private String contraseña;
	private int usuarioId;
	private String aplicacion;

	public Usuario(int ciudadanoId, String nombre, String apellidos, String identificacion,
			String sexo, String fechaNacimiento, String direccion, String codPostal,
			String telefono, String movil, String email, int usuarioId, String aplicacion) {
		this.ciudadanoId = ciudadanoId;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.identificacion = identificacion;
		this.sexo = sexo;
		this.fechaNacimiento = fechaNacimiento;
		this.direccion = direccion;
		this.codPostal = codPostal;
		this.telefono = telefono;
		this.movil = movil;
		this.email = email;
		this.usuarioId = usuarioId;
		this.aplicacion = aplicacion;
	}

	/**
	 * Usuario que entra sin registrarse: los demás datos quedan a null.
	 */
	public Usuario(int ciudadanoId, String nombre, String telefono, String email, int usuarioId,
			String aplicacion) {
		this.ciudadanoId = ciudadanoId;
		this.nombre = nombre;
		this.telefono = telefono;
		this.email = email;
		this.usuarioId = usuarioId;
		this.aplicacion = aplicacion;
	}

	public int getCiudadanoId() {
		return ciudadanoId;
	}

	public String getNombre() {
		return nombre;
	}

	public String getApellidos() {
		return apellidos;
	}

	public String getIdentificacion() {
		return identificacion;
	}

	public String getSexo() {
		return sexo;
	}

	public String getFechaNacimiento() {
		return fechaNacimiento;
	}

	public String getDireccion() {
		return direccion;
	}

	public String getCodPostal() {
		return codPostal;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getMovil() {
		return movil;
	}

	public String getEmail() {
		return email;
	}

	public String getContraseña() {
		return contraseña;
	}

	public int getUsuarioId() {
		return usuarioId;
	}

	public String getAplicacion() {
		return aplicacion;
	}
}

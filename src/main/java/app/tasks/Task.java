package app.tasks;

/**
 * Clase que encapsula los datos de una tarea
 */
public class Task {

    /**
     * Numeric fields start as null until set; getters return Integer, so unboxing an unset field
     * into an int throws.
     */
    private Integer _id = null;
    private String descripcion = null;
    private Integer estado = null;
    private Integer prioridad = null;
    /**
     * The date fields default to "", which the done-task adapter treats as "no date" and hides.
     */
    private String fecha_creacion = "";
    private String fecha_ini = "";
    private String fecha_fin = "";
    private Integer fecha_tope_activada = null;
    /**
     * Unlike the other dates this one starts as null, and when inserted unset it is stored as the
     * text "null".
     */
    private String fecha_hora_tope = null;
    private Integer alarma_activada = null;
    private String fecha_hora_alarma = null;
    
	public Integer getAlarmaActivada() {
		return alarma_activada;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public Integer getEstado() {
		return estado;
	}
	public String getFechaIni() {
		return fecha_ini;
	}
	public String getFechaCreacion() {
		return fecha_creacion;
	}
	public String getFechaFin() {
		return fecha_fin;
	}
	public String getFechaHoraAlarma() {
		return fecha_hora_alarma;
	}
	public String getFechaHoraTope() {
		return fecha_hora_tope;
	}
	public Integer getId() {
		return _id;
	}
	public Integer getPrioridad() {
		return prioridad;
	}
	public Integer getFechaTopeActivada() {
		return fecha_tope_activada;
	}
	public void setAlarmaActivada(int alarmaActivada) {
		this.alarma_activada = alarmaActivada;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setEstado(int estado) {
		this.estado = estado;
	}
	public void setFechaIni(String fechaIni) {
		this.fecha_ini = fechaIni;
	}
	public void setFechaCreacion(String fechaCreacion) {
		this.fecha_creacion = fechaCreacion;
	}
	public void setFechaFin(String fechaFin) {
		this.fecha_fin = fechaFin;
	}
	public void setFechaHoraAlarma(String fechaHoraAlarma) {
		this.fecha_hora_alarma = fechaHoraAlarma;
	}
	public void setFechaHoraTope(String fechaHoraTope) {
		this.fecha_hora_tope = fechaHoraTope;
	}
	public void setId(int id) {
		this._id = id;
	}
	public void setPrioridad(int prioridad) {
		this.prioridad = prioridad;
	}
	public void setFechaTopeActivada(int fechaTopeActivada) {
		this.fecha_tope_activada = fechaTopeActivada;
	}
	
}

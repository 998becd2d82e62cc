/*
 * Holds one row of the tareas table as plain fields. TaskDao fills it when reading rows and reads
 * it back when writing them. Getters return the boxed values, so a field that was never set comes
 * back as null, except the three day dates, which start as the empty string.
 */
package app.tasks;

/**
 * Clase que encapsula los datos de una tarea
 */
public class Task {

    /**
     * The Integer fields stay null until their setter runs. Each setter takes a primitive int, so
     * once set they cannot go back to null.
     */
    private Integer _id = null;
    private String descripcion = null;
    private Integer estado = null;
    private Integer prioridad = null;
    /**
     * These three start as "" because the adapters treat an empty date as unset and hide its
     * panel.
     */
    private String fecha_creacion = "";
    private String fecha_ini = "";
    private String fecha_fin = "";
    private Integer fecha_tope_activada = null;
    /**
     * Unlike the day dates, these start as null. TaskDao writes them through String.valueOf.
     */
    private String fecha_hora_tope = null;
    private Integer alarma_activada = null;
    private String fecha_hora_alarma = null;
    
	public Integer getAlarmActive() {
		return alarma_activada;
	}
	public String getDescription() {
		return descripcion;
	}
	public Integer getState() {
		return estado;
	}
	public String getStartDate() {
		return fecha_ini;
	}
	public String getCreationDate() {
		return fecha_creacion;
	}
	public String getEndDate() {
		return fecha_fin;
	}
	public String getAlarmDateTime() {
		return fecha_hora_alarma;
	}
	public String getDeadlineDateTime() {
		return fecha_hora_tope;
	}
	public Integer getId() {
		return _id;
	}
	public Integer getPriority() {
		return prioridad;
	}
	public Integer getDeadlineActive() {
		return fecha_tope_activada;
	}
	public void setAlarmActive(int alarmaActivada) {
		this.alarma_activada = alarmaActivada;
	}
	public void setDescription(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setState(int estado) {
		this.estado = estado;
	}
	public void setStartDate(String fechaIni) {
		this.fecha_ini = fechaIni;
	}
	public void setCreationDate(String fechaCreacion) {
		this.fecha_creacion = fechaCreacion;
	}
	public void setEndDate(String fechaFin) {
		this.fecha_fin = fechaFin;
	}
	public void setAlarmDateTime(String fechaHoraAlarma) {
		this.fecha_hora_alarma = fechaHoraAlarma;
	}
	public void setDeadlineDateTime(String fechaHoraTope) {
		this.fecha_hora_tope = fechaHoraTope;
	}
	public void setId(int id) {
		this._id = id;
	}
	public void setPriority(int prioridad) {
		this.prioridad = prioridad;
	}
	public void setDeadlineActive(int fechaTopeActivada) {
		this.fecha_tope_activada = fechaTopeActivada;
	}
	
}

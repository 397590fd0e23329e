package org.velmeno.meteocommon;

/**
 * One zone of a Scadenza: its text, map symbols and temperatures, as the bulletin writes them.
 */
public class Zona {
	public String Attendibilita;
	public String Testo;
	public String CieloSimbolo;
	public String PioggiaSimbolo;
	public String NeveSimbolo;
	public String TemporaleSimbolo;
	public String NebbiaSimbolo;
	public String VentoSimbolo;
	public String Tmed1000;
	public String Tmed2000;
	public String Tmin;
	public String Tmax;
}

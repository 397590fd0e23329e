package org.velmeno.meteocommon;

/**
 * One locality of a Scadenza, with its particular storm and snow symbols.
 */
public class Localita {
	public String TemporaliParticolari;
	public String NeveParticolare;
}

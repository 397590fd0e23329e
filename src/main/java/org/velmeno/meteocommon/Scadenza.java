package org.velmeno.meteocommon;

import java.util.ArrayList;
import java.util.Date;

/**
 * One forecast period of the FVG bulletin, as MyPagerAdapter.parseXML reads it.
 */
public class Scadenza {
	public ArrayList<Zona> zone;
	public ArrayList<Localita> elencolocalita;
	public Date dataEmissione;
}

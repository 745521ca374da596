/*
 * A lazily created process-wide singleton that keeps two ordered lists of DistanceEntry. The
 * custom list grows by appends and single removals. The point list is replaced wholesale through
 * assignPointEntries.
 */
package com.eldato.android.maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DistanceLog
{
	public ArrayList<DistanceEntry> fCustomDistanceLog = new ArrayList<DistanceEntry>(); 
	public ArrayList<DistanceEntry> fPointDistanceLog = new ArrayList<DistanceEntry>(); 
	
	private static DistanceLog fINSTANCE = null;
	
	private DistanceLog()
	{	
	}
	
	public static DistanceLog getInstance()
	{
		if (fINSTANCE == null)
		{
			fINSTANCE = new DistanceLog();
		}
		return fINSTANCE;
	}
	
	public Iterator<DistanceEntry> getCustomLogIterator()
	{
		return fCustomDistanceLog.iterator();
	}
	
	public DistanceEntry getLastCustomLogDistanceEntry()
	{
		// Returns null when the custom list is empty.
		DistanceEntry wAnswer = null;
		if (fCustomDistanceLog.size() > 0)
		{
			wAnswer = fCustomDistanceLog.get(fCustomDistanceLog.size() - 1);  // get the last one
		}
		return wAnswer;
	}
	
	public Iterator<DistanceEntry> getPointLogIterator()
	{
		return fPointDistanceLog.iterator();
	}
	
	public void addCustomLogEntry(DistanceEntry pEntry)
	{
		fCustomDistanceLog.add(pEntry);
	}
	
	public void addPointLogEntry(DistanceEntry pEntry)
	{
		fPointDistanceLog.add(pEntry);
	}
	
	public void assignPointEntries(List<DistanceEntry> pEntries)
	{
		// Clears before copying, so passing fPointDistanceLog itself leaves it empty.
		fPointDistanceLog.clear();
		Iterator<DistanceEntry> wIter = pEntries.iterator();
		while (wIter.hasNext())
		{
			DistanceEntry wEntry = wIter.next();
			addPointLogEntry(wEntry);
		}
	}
	
	public void removeCustomEntryAt(int pPosition)
	{
		// Positions at or past the size are ignored; a negative position still reaches
		// ArrayList.remove and throws.
		if (pPosition < fCustomDistanceLog.size())
		{
			fCustomDistanceLog.remove(pPosition);
		}
	}
	
	/**
	 * Empties both lists; CvItemizedOverlay calls this from its constructor.
	 */
	public void reset()
	{
		resetCustom();
		resetPoint();
	}
	
	public void resetCustom()
	{
		fCustomDistanceLog.clear();
	}
	
	public void resetPoint()
	{
		fPointDistanceLog.clear();
	}

}

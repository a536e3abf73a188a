/*
 * Keeps print attributes as a bit mask of the BOLD, UNDERLINE, HIGHT2X and WIDTH2X flags, which
 * setAttrs switches and isAttr tests.
 */
package pl.lanroria.vtp;

import com.google.gson.annotations.Expose;

public class PrintAttrs {
    public final static long BOLD        	= 1;
    public final static long UNDERLINE   	= 2;
    public final static long HIGHT2X     	= 4;
    public final static long WIDTH2X 		= 8;

    @Expose(deserialize = true,serialize = true)
	private long value;

	public final static long NORMAL 		= 0;

    PrintAttrs(long attrs) {
    	value=attrs;
   	}

    public long getValue() {
		return value;
	}
	public void setValue(long value) {
		this.value = value;
	}

	/**
	 * Sets the bits of f when val is true and clears them otherwise: value 5 with f 4 and val
	 * false gives 1.
	 */
	public void setAttrs(boolean val,long f) {
    	if (val) { 
       		value|=f;
		} else {
			value&=~f;
		}
   	}

    public boolean isAttr(long f) {
		return (value&f)>0;
   	}
}

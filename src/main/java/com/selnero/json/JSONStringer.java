package com.selnero.json;

import java.io.StringWriter;

/**
 * A JSONStringer is used to quickly and easily produce JSON text. 
 */
public class JSONStringer extends JSONWriter {
  
    /**
     * Make a fresh JSONStringer.
     */
    public JSONStringer() {
        super(new StringWriter());
    }

    /**
	 * Return the JSON text.
	 * 
	 * @return The JSON text.
	 */
    @Override
	public String toString() {
        // Text is returned only in mode 'd'; in any other mode the result is null.
        return this.mode == 'd' ? this.writer.toString() : null;
    }
}

package com.eldato.android.snipets;

import android.util.Log;

public class Logging {
    
    /**
     * Writes a fixed info message under the "Eldato" tag.
     */
    public void logit() {
        Log.i("Eldato", "Parent width: ");
    }
}

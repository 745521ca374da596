/*
 * Reads sort property definitions from JSON. Each adds a direction string to the fields the parent
 * definition reads. Util.toNativeList turns a typed list object, holding a WS_LTYPE tag and a
 * values array, into an unmodifiable list of them.
 */
package com.eldato.soi.v02.connector.json;

import com.eldato.soi.v02.connector.util.StringUtil;
import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSSortPropertyDef extends WSPropertyDef {

    /**
     * Computed once from this class's name and compared with each list's WS_LTYPE tag.
     */
    private static final String fUnqualifiedClassName = StringUtil
            .parseUnqualifiedClassName(WSSortPropertyDef.class.getName());

    private String fDirection;

    WSSortPropertyDef(JSONObject pJSONObject) throws JSONException {
        super(pJSONObject);

        setDirection(pJSONObject.getString("direction"));
    }

    public final String getDirection() {
        return fDirection;
    }

    private void setDirection(String pDirection) {
        fDirection = pDirection;
    }

    static final class Util {
        static final List<WSSortPropertyDef> toNativeList(
                JSONObject pJSONObject) throws JSONException {

            String wListType = pJSONObject.getString("WS_LTYPE");
            // A tag naming any other type is rejected before the values array is read.
            if (!wListType.equals(fUnqualifiedClassName))
              throw new IllegalArgumentException("List type must be " +
                      fUnqualifiedClassName);
            
            JSONArray wJSONArray = pJSONObject.getJSONArray("values");
            List<WSSortPropertyDef> wSortPropertyDefs = new ArrayList<>(
                    wJSONArray.length());
            for (int wI = 0; wI < wJSONArray.length(); wI++) {

                wSortPropertyDefs.add(new WSSortPropertyDef(wJSONArray
                        .getJSONObject(wI)));
            }

            // An empty values array yields an empty list, and callers cannot add to or remove from
            // the result.
            return Collections.unmodifiableList(wSortPropertyDefs);
        }
    }

}

/*
 * Reads a JSON value as a long and returns 0 instead of throwing.
 */
package app.json;

import org.json.JSONObject;

public class JsonUtils {


    public static long optLong(JSONObject aJo , String aKey){
        if (aJo == null){
            return 0;
        }

        // optString gives an empty string for a missing key, which fails parsing and yields 0;
        // decimals such as "12.5" also yield 0.
        String result =  aJo.optString(aKey);

        long ret;

        try {
            ret = Long.valueOf(result);
        }catch (NumberFormatException e){
            ret = 0;
        }


        return ret;

    }


}

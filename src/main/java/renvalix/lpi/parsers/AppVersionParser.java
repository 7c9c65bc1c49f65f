/*
 * Returns response.payload.supported from a version-check reply; status "error" throws
 * JSONException carrying the server's error text, and any other status goes on to read the
 * payload.
 */
package renvalix.lpi.parsers;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionParser {


    public boolean parse(final String pPayload) throws JSONException {
        JSONObject js = new JSONObject(pPayload);

        if (js.getJSONObject("response").getString("status").equals("error"))
            throw new JSONException(js.getJSONObject("response").getString("error"));

        return js.getJSONObject("response").getJSONObject("payload").getBoolean("supported");
    }
}

/*
 * Extracts bare payload values without any keyholder configuration, wrapping each in a
 * ResponseKeyholder's root field. parseGet dispatches on the payload's JSON type: an array yields
 * one row per element, a string yields a single row, and any other type returns null.
 */
package renvalix.lpi.parsers;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.ResponseKeyholder;

public class PayloadRootParser extends AbstractParser {

    @Override
    public AbstractResponse parseGet() throws JSONException, UnsupportedEncodingException {
        AbstractResponse abstractResponse = null;

        if (payload == null)
            return null;

        JSONObject js_object = new JSONObject(payload);

        Object payload_content = js_object.getJSONObject(RESPONSE).get(PAYLOAD);

        if (payload_content instanceof JSONArray) {
            abstractResponse = parseArray((JSONArray) payload_content);
        } else if (payload_content instanceof String) {
            abstractResponse = parseString((String) payload_content);
        }

        return abstractResponse;
    }

    private AbstractResponse parseString(String payloadContent) {
        ResponseKeyholder responseKeyholder = new ResponseKeyholder();
        AbstractResponse abstractResponse = new AbstractResponse();

        responseKeyholder.root = payloadContent;

        abstractResponse.add(responseKeyholder);

        return abstractResponse;
    }

    private AbstractResponse parseArray(JSONArray payloadContent) throws JSONException {
        int root_count = payloadContent.length();

        ResponseKeyholder responseKeyholder = new ResponseKeyholder();
        AbstractResponse abstractResponse = new AbstractResponse();

        for (int i = 0; i < root_count; i++) {
            // One working keyholder is reused: root is overwritten and a clone added for each
            // element, so an empty array gives an empty result rather than null.
            responseKeyholder.root = payloadContent.getString(i);

            //cloning
            ResponseKeyholder clone = (ResponseKeyholder) responseKeyholder.clone();
            abstractResponse.add(clone);
        }

        return abstractResponse;
    }
}

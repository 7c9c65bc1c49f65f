/*
 * Turns a JSON response body of the form response → payload into key/value holders, driven by a
 * list of Keyholder configurations that map field names to types. Callers store the raw body with
 * setPayload, the request path with setUrl and the configuration with setKeyholderConfig. They run
 * integrityScanning to turn a non-ok status into an APIErrorException, then call parseGet or
 * parsePost. Subclasses implement parseGet for the different payload shapes, while parsePost
 * handles a single payload object here.
 */
package renvalix.lpi.parsers;

import android.util.Log;

import com.rensanor.renvalix.LPIEnvironment;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import renvalix.lpi.exceptions.APIErrorException;
import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.keyholders.ResponseKeyholder;

public abstract class AbstractParser {
    private static final String TAG = "AbstractParser > ";

    /**
     * Envelope keys: a parsed body is expected to hold a top-level "response" object whose
     * "payload" member carries the data.
     */
    protected final static String RESPONSE = "response", PAYLOAD = "payload";

    //FIELDS
    protected String url;
    /**
     * Raw response text, parsed again on each parse call, so setPayload must run before parsing.
     */
    protected String payload;


    //PARSERS
    public abstract AbstractResponse parseGet() throws JSONException, UnsupportedEncodingException;

    /**
     * Returns null when no payload or no configuration is set; otherwise every configured key of
     * every Keyholder becomes one entry of a single ResponseKeyholder.
     */
    public ResponseKeyholder parsePost() throws JSONException, UnsupportedEncodingException {
        ResponseKeyholder response_keyholder = null;

        if (payload != null) {
            if (keyholders == null) {
                if (LPIEnvironment.staging)
                    Log.i(TAG, "There is no keyholders configuration");
            } else {
                JSONObject payload_data = new JSONObject(payload).getJSONObject(RESPONSE).getJSONObject(PAYLOAD);
                response_keyholder = new ResponseKeyholder();

                for (Keyholder k: keyholders) {
                    for (Map.Entry<String, Keyholder.TYPE> e: k.entrySet()) {
                        String value = null;

                        // Only STRING and BOOL are read here; any other type leaves the entry's
                        // value null, and a missing or mistyped field throws JSONException.
                        switch (e.getValue()) {
                            case STRING: {
                                value = payload_data.getString(e.getKey());
                                break;
                            }
                            case BOOL: {
                                if (payload_data.getBoolean(e.getKey()) == true)
                                    value = "true";
                                else
                                    value = "false";
                                break;
                            }
                        }

                        response_keyholder.put(e.getKey(), value);
                    }
                }
            }
        }

        return response_keyholder;
    }


    //SETTERS
    public void setUrl(String url) {
        this.url = url;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }


    /**
     * !~ Scanning payload for API errors
     * @throws org.json.JSONException
     * @throws renvalix.lpi.exceptions.APIErrorException
     */
    public void integrityScanning() throws JSONException, APIErrorException {
        JSONObject js_object = null;

        try {
            js_object = new JSONObject(payload);
        } catch (Exception e) {
            // A payload that is not JSON, or none, fails the scan with the parse error.
            if (LPIEnvironment.staging)
                Log.d(TAG, e.toString());
            throw new JSONException(e.getMessage());
        }

        JSONObject response = js_object.getJSONObject(RESPONSE);

        // Any status other than "ok" raises APIErrorException carrying the server's error and
        // code; a missing status, error or code field throws JSONException instead.
        if (!response.getString("status").equals("ok")) {
            APIErrorException error_exception = new APIErrorException();

            //if response has 'object_id' field
            if (response.has("object_id")) {
                error_exception.error = response.getString("error");
                error_exception.objectId = response.getString("object_id");
                error_exception.code = response.getString("code");

                throw error_exception;
            }

            // Without object_id the exception carries a null objectId.
            error_exception.error = response.getString("error");
            error_exception.objectId = null;
            error_exception.code = response.getString("code");

            throw error_exception;
        }
    }

    /**
     * List of field-to-type maps read by parsePost and the keyed subclass parsers; while it is
     * null those methods return null.
     */
    public List<Keyholder> keyholders;
    public void setKeyholderConfig(List<Keyholder> keyholders) {
        this.keyholders = keyholders;
    }
}

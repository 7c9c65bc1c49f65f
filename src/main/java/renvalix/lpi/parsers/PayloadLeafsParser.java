/*
 * Parses a payload array whose elements each hold several named sub-objects, one per Keyholder,
 * flattening them into one ResponseKeyholder per element. Each Keyholder's name selects the
 * sub-object, its entries pick and type the fields, and LEAF_ARRAY entries become ResponseLeaf
 * lists on the row. A field name already present in the row is prefixed with the Keyholder's name.
 * Each row gets an IID from the url and its id, so url, payload and configuration must all be set.
 */
package renvalix.lpi.parsers;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renvalix.lpi.keyholders.AbstractResponse;
import renvalix.lpi.keyholders.Keyholder;
import renvalix.lpi.keyholders.ResponseKeyholder;
import renvalix.lpi.keyholders.ResponseLeaf;

public class PayloadLeafsParser extends AbstractParser {

    @Override
    public AbstractResponse parseGet() throws JSONException, UnsupportedEncodingException {
        AbstractResponse response = null;

        // Missing url, payload or configuration returns null before any parsing.
        if (url == null)
            return null;

        if (payload == null)
            return null;

        if (keyholders == null)
            return null;

        JSONObject payload_object = new JSONObject(payload);

        //extract x-elems array
        JSONArray payload_data = payload_object.getJSONObject(RESPONSE).getJSONArray(PAYLOAD);
        int root_count = payload_data.length();

        ResponseKeyholder response_keyholder = new ResponseKeyholder();
        response = new AbstractResponse();

        for (int i = 0; i < root_count; i++) {
            for (Keyholder k: keyholders) {
                // Every element must contain an object under each Keyholder's name, or
                // getJSONObject throws JSONException.
                JSONObject leaf = payload_data.getJSONObject(i).getJSONObject(k.name);

                for (Map.Entry<String, Keyholder.TYPE> e: k.entrySet()) {
                    String value = null;

                    switch (e.getValue()) {
                        case STRING: {
                            value = leaf.getString(e.getKey());
                            break;
                        }
                        case INT: {
                            value = String.valueOf(leaf.getInt(e.getKey()));
                            break;
                        }
                        case BOOL: {
                            if (leaf.getBoolean(e.getKey()) == true)
                                value = "true";
                            else
                                value = "false";
                            break;
                        }
                        case LEAF_ARRAY: {
                            ResponseLeaf leaf_response = new ResponseLeaf();

                            String[] leafs_config = k.getLeafs(e.getKey());
                            int leafs_config_count = leafs_config.length;

                            JSONArray leafs_json = leaf.getJSONArray(e.getKey());
                            int leafs_json_count = leafs_json.length();

                            for (int j = 0; j < leafs_json_count; j++) {
                                // Leaf specs read "key%type": "s" stores the string, "b" stores
                                // "true" or "false", and any other type stores null. Each array
                                // element yields one ResponseLeaf named after the array key.
                                for (int z = 0; z < leafs_config_count; z++) {
                                    JSONObject o = (JSONObject) leafs_json.get(j);

                                    String[] leaf_key_and_type = leafs_config[z].split("%");
                                    String leaf_key = leaf_key_and_type[0], leaf_type = leaf_key_and_type[1];
                                    String leaf_value = null;


                                    if (leaf_type.equals("s")) {
                                        leaf_value = o.getString(leaf_key);
                                    }

                                    if (leaf_type.equals("b")) {
                                        if (o.getBoolean(leaf_key))
                                            leaf_value = "true";
                                        else
                                            leaf_value = "false";
                                    }

                                    leaf_response.put(leaf_key, leaf_value);
                                }

                                leaf_response.name = e.getKey();

                                response_keyholder.addLeaf((ResponseLeaf) leaf_response.clone());
                                leaf_response.clear();
                            }
                            // The array key is not stored as a field, so it takes no part in the
                            // duplicate-name check below.
                            continue;
                        }
                    }

                    //adding root field name on equals field names
                    if (response_keyholder.containsKey(e.getKey()))
                        //key : [root_name]_[key]
                        response_keyholder.put(k.name + "_" + e.getKey(), value);
                    else
                        response_keyholder.put(e.getKey(), value);
                }
            }

            // IID is the url with / replaced by #, plus "_" and the id: "a/b" and "7" give
            // "a#b_7". A row without an id gets a null IID.
            if (response_keyholder.get("id") != null)
                response_keyholder.put("IID", url.replace("/", "#") + "_" + response_keyholder.get("id"));
            else
                response_keyholder.put("IID", null);

            //cloning
            ResponseKeyholder clone = (ResponseKeyholder) response_keyholder.clone();

            // Leafs are reassigned from cloneLeafs because the working list is cleared after the
            // clone is stored.
            if (response_keyholder.leafs != null)
                clone.leafs = response_keyholder.cloneLeafs();

            response.add(clone);
            //end cloning

            response_keyholder.clear();

            if (response_keyholder.leafs != null)
                response_keyholder.leafs.clear();
        }

        return response;
    }
}

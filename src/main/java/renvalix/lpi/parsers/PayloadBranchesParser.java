/*
 * Parses a payload that is a JSON array of flat objects into one ResponseKeyholder per element,
 * using the inherited keyholder configuration to pick and type each field. Scalar fields are
 * stored as strings, and LEAF_ARRAY fields become lists of ResponseLeaf entries attached to the
 * row. A single working keyholder is filled, cloned into the result and cleared for each element.
 * Each row also gets an IID built from the url and its id.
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

public class PayloadBranchesParser extends AbstractParser {

    @Override
    public AbstractResponse parseGet() throws JSONException, UnsupportedEncodingException {
        AbstractResponse response = null;

        // Missing payload or configuration returns null rather than an empty result; an empty
        // payload array gives an empty AbstractResponse.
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
                for (Map.Entry<String, Keyholder.TYPE> e: k.entrySet()) {
                    String value = null;

                    switch (e.getValue()) {
                        case STRING: {
                            value = payload_data.getJSONObject(i).getString(e.getKey());
                            break;
                        }
                        case INT: {
                            value = String.valueOf(payload_data.getJSONObject(i).getInt(e.getKey()));
                            break;
                        }
                        case BOOL: {
                            if (payload_data.getJSONObject(i).getBoolean(e.getKey()) == true)
                                value = "true";
                            else
                                value = "false";
                            break;
                        }
                        // Each configured leaf spec has the form key%type: "title%s" reads
                        // o.getString("title") and "done%b" stores "true" or "false". A type other
                        // than s or b stores null, and a spec with no % throws
                        // ArrayIndexOutOfBoundsException.
                        case LEAF_ARRAY: {
                            ResponseLeaf leaf_response = new ResponseLeaf();

                            String[] leafs_config = k.getLeafs(e.getKey());
                            int leafs_config_count = leafs_config.length;

                            JSONArray leafs_json = payload_data.getJSONObject(i).getJSONArray(e.getKey());
                            int leafs_json_count = leafs_json.length();

                            for (int j = 0; j < leafs_json_count; j++) {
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

                                // One leaf is built per array element and named after the array's
                                // key; the scratch leaf is cloned into the row, then cleared for
                                // the next element.
                                leaf_response.name = e.getKey();

                                response_keyholder.addLeaf((ResponseLeaf) leaf_response.clone());
                                leaf_response.clear();
                            }
                            // continue skips the put below, so the array key itself never appears
                            // among the row's string fields.
                            continue;
                        }
                    }

                    response_keyholder.put(e.getKey(), value);
                }
            }

            // IID joins the url, with slashes turned into #, and the row's id: url "shop/items"
            // and id "42" give "shop#items_42". url must be set for any row carrying an id.
            if (response_keyholder.get("id") != null)
                response_keyholder.put("IID", url.replace("/", "#") + "_" + response_keyholder.get("id"));
            else
                response_keyholder.put("IID", null);

            //cloning
            ResponseKeyholder clone = (ResponseKeyholder) response_keyholder.clone();

            // The clone's leafs are taken from cloneLeafs because the working keyholder's leaf
            // list is cleared below and reused for the next element.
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

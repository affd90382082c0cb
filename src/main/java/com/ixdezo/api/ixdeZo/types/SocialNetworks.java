/*
 * Lists the social networks from the API and looks them up by connection type. convert reshapes a
 * JSON object keyed by type name into the array form that the list parses.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.types.enums.SocialConnection;

import dev.matrix.networking.readers.JsonArrayReader;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNetworks extends ApiArray<SocialNetwork> {

    @Override
    protected SocialNetwork getNull() {
        return SocialNetwork.Null;
    }

    @Override
    protected SocialNetwork newObject( JsonObjectReader object ) {
        return new SocialNetwork();
    }

    //--------------------------------------------------
    // region Social Network
    //--------------------------------------------------

    public SocialNetwork get( SocialConnection connection ) {
        // The first match in list order wins. When no entry has this type, a fresh empty
        // SocialNetwork is returned rather than Null; its empty id makes it invalid and inactive.
        SocialNetwork result = new SocialNetwork();

        for ( SocialNetwork network : this ) {
            if ( network.getType() == connection ) {
                result = network;
                break;
            }
        }
        return result;
    }

    public boolean contains( SocialConnection connection ) {
        boolean result = false;

        for ( SocialNetwork network : this ) {
            if ( network.getType() == connection ) {
                result = true;
                break;
            }
        }
        return result;
    }

    // endregion

    //--------------------------------------------------
    // region Json
    //--------------------------------------------------

    public static JsonArrayReader convert( JsonObjectReader object ) {
        JSONArray result = null;
        JSONObject json = object.getJson();
        Iterator<?> it = json.keys();

        while( it.hasNext() ) {
            try {
                // The array is created on the first key, so an object with no keys leaves result
                // null.
                JSONArray array = ( result == null ) ? result = new JSONArray() : result;
                String name = (String) it.next();
                JSONObject element = json.optJSONObject( name );

                // Each element gets its key written in as "type". For example, {"k": {"clientId":
                // "1"}} becomes [{"clientId": "1", "type": "k"}]. The element objects are changed
                // in place. If this throws a JSONException, the stack trace is printed and that
                // key is left out of the array.
                element.put( "type", name );
                array.put( element );

            } catch ( JSONException ex ) {
                ex.printStackTrace();
            }
        }
        return JsonArrayReader.from( result );
    }

    // endregion

}

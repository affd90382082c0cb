/*
 * Holds the server address and service provider id read from a JSON object, plus a suffixed copy
 * of the address that is rebuilt whenever the address is set. set sends the address through
 * setServer, so the suffixed copy stays in step with it. isValid needs both the address and the
 * provider id to be non-empty. The shared Null instance ignores every setter, so it keeps its
 * empty fields and always reports invalid.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiObject;

import dev.matrix.networking.readers.JsonObjectReader;

public class ServerInfo extends ApiObject {
    public static final ServerInfo Null = new NullServerInfo();

    //--------------------------------------------------
    // region Variables
    //--------------------------------------------------

    private String mServer = "";
    /**
     * Written only by setServer, since it has no setter of its own, so it always follows mServer.
     */
    private String mServerWithSuffix = "";
    private String mServiceProviderId = "";

    // endregion

    //--------------------------------------------------
    // region API Object
    //--------------------------------------------------

    @Override
    public void set( JsonObjectReader object ) {
        // The current values are passed as fallbacks, so they stay when a key is absent. Going
        // through setServer also refreshes mServerWithSuffix.
        setServer( object.getString( "wildfire_url", mServer ) );
        setServiceProviderId( object.getString( "sp_id", mServiceProviderId ) );
    }

    @Override
    public boolean isValid() {
        return mServer.length() > 0 && mServiceProviderId.length() > 0;
    }

    // endregion

    //--------------------------------------------------
    // region Object
    //--------------------------------------------------

    @Override
    public int hashCode() {
        // Hashes the address alone. equals also compares the provider id, but equal objects still
        // share an address and so a hash.
        return mServer.hashCode();
    }

    @Override
    public boolean equals( Object object ) {
        boolean result = false;

        if ( object instanceof ServerInfo ) {
            ServerInfo serverInfo = (ServerInfo) object;
            result = serverInfo.mServer.equals( mServer ) && serverInfo.mServiceProviderId.equals( mServiceProviderId );
        }
        return result;
    }

    @Override
    public String toString() {
        return mServer;
    }

    // endregion

    //--------------------------------------------------
    // region Class
    //--------------------------------------------------

    public String getServer() {
        return mServer;
    }

    public String getServerWithSuffix() {
        return mServerWithSuffix;
    }

    /**
     * Also rebuilds the suffixed form, adding exactly one slash before the suffix. For example,
     * "abc" and "abc/" both give "abc/ixdezo-stb-ws/", and "" gives "".
     */
    public void setServer( String server ) {
        mServer = server;

        if ( server.length() > 0 ) {
            StringBuilder builder = new StringBuilder();
            builder.append( server );

            if ( server.endsWith( "/" ) ) {
                builder.append( "ixdezo-stb-ws/" );
            } else {
                builder.append( "/ixdezo-stb-ws/" );
            }

            mServerWithSuffix = builder.toString();
        } else {
            mServerWithSuffix = "";
        }
    }

    public String getServiceProviderId() {
        return mServiceProviderId;
    }

    public void setServiceProviderId( String serviceProviderId ) {
        mServiceProviderId = serviceProviderId;
    }

    // endregion

    //--------------------------------------------------
    // region Null Object
    //--------------------------------------------------

    private static class NullServerInfo extends ServerInfo {
        /**
         * These no-op overrides keep the shared Null singleton empty, so a caller that writes to
         * it cannot change what other holders of Null see.
         */
        @Override
        public void set( JsonObjectReader object ) {
        }

        @Override
        public void setServer( String server ) {
        }

        @Override
        public void setServiceProviderId( String serviceProviderId ) {
        }
    }

    // endregion

}

/*
 * Describes one playable stream: its URL, stream type and media format, read from a JSON element.
 * A stream counts as valid once it has a URL, and Streams looks streams up by type and format. The
 * Null instance ignores set, and since the class has no setters, it stays empty.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.types.enums.StreamFormat;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;

import dev.matrix.networking.readers.JsonObjectReader;

public class Stream extends ApiObject {
    public static final Stream Null = new NullStream();

    //--------------------------------------------------
    // region Variables
    //--------------------------------------------------

    private String mUrl = "";

    private StreamType mType = StreamType.Unknown;
    private StreamFormat mFormat = StreamFormat.Unknown;

    // endregion

    //--------------------------------------------------
    // region API Object
    //--------------------------------------------------

    @Override
    public void set( JsonObjectReader object ) {
        mUrl = object.getString( "url", mUrl );

        // Type and format are nested objects. Their "value" string is mapped with ApiEnum.from,
        // with the current value passed as the fallback.
        mType = ApiEnum.from( object.getObject( "type" ).getString( "value" ), mType );
        mFormat = ApiEnum.from( object.getObject( "mediaFormat" ).getString( "value" ), mFormat );
    }

    @Override
    public boolean isValid() {
        return mUrl.length() > 0;
    }

    // endregion

    //--------------------------------------------------
    // region Object
    //--------------------------------------------------

    @Override
    public int hashCode() {
        // Hashes the URL alone. equals also compares type and format, but equal streams still
        // share a URL and so a hash.
        return mUrl.hashCode();
    }

    @Override
    public boolean equals( Object object ) {
        boolean result = false;

        if ( object instanceof Stream ) {
            Stream stream = (Stream) object;
            result = stream.mType == mType && stream.mFormat == mFormat && stream.mUrl.equals( mUrl );
        }
        return result;
    }

    @Override
    public String toString() {
        // Gives the type and format joined by a slash, not the URL.
        return mType + "/" + mFormat;
    }

    // endregion

    //--------------------------------------------------
    // region Class
    //--------------------------------------------------

    public String getUrl() {
        return mUrl;
    }

    public StreamType getType() {
        return mType;
    }

    public StreamFormat getFormat() {
        return mFormat;
    }

    // endregion

    //--------------------------------------------------
    // region Null Object
    //--------------------------------------------------

    private static class NullStream extends Stream {
        @Override
        public void set( JsonObjectReader object ) {
        }
    }

    // endregion

}

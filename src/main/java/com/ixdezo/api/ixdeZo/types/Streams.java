/*
 * Lists the streams from the API and picks one by type and format.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;
import com.ixdezo.api.ixdeZo.types.enums.StreamFormat;
import com.ixdezo.api.ixdeZo.types.enums.StreamType;

import dev.matrix.networking.readers.JsonObjectReader;

public class Streams extends ApiArray<Stream> {

    @Override
    protected Stream getNull() {
        return Stream.Null;
    }

    @Override
    protected Stream newObject( JsonObjectReader object ) {
        return new Stream();
    }

    //--------------------------------------------------
    // region Stream
    //--------------------------------------------------

    public Stream get( StreamType type, StreamFormat format ) {
        Stream result = Stream.Null;

        for ( Stream stream : this ) {
            // Unknown in either argument matches anything, and the first match in list order wins.
            // get(Unknown, Unknown) returns the first stream, and no match leaves Stream.Null.
            if ( ( stream.getType() == type || type == StreamType.Unknown ) && ( stream.getFormat() == format || format == StreamFormat.Unknown ) ) {
                result = stream;
                break;
            }
        }
        return result;
    }

    // endregion

}

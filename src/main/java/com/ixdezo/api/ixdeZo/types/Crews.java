/*
 * A list of Crew that is sorted by number of movies, largest first, each time it is filled from
 * JSON.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiArray;

import dev.matrix.networking.readers.JsonArrayReader;
import dev.matrix.networking.readers.JsonObjectReader;

import java.util.Collections;
import java.util.Comparator;

public class Crews extends ApiArray<Crew> {

    @Override
    protected Crew getNull() {
        return Crew.Null;
    }

    @Override
    protected Crew newObject(JsonObjectReader object) {
        return new Crew();
    }

    @Override
    public void set(JsonArrayReader array) {
        super.set(array);

        Collections.sort(this, new Comparator<Crew>() {
            @Override
            public int compare(Crew lhs, Crew rhs) {
                // Subtracting the counts sorts in descending order, so 12 comes before 3; the sort
                // is stable, so ties keep the order in which they were parsed.
                return rhs.getNumberOfMovies() - lhs.getNumberOfMovies();
            }
        });
    }

}

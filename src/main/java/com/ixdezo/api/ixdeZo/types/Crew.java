/*
 * Holds a cast or crew member read from JSON: asset id, name, image and number of movies. A shared
 * Null and the cast helper give callers a fallback instance instead of a null reference.
 */
package com.ixdezo.api.ixdeZo.types;

import com.ixdezo.api.ixdeZo.base.ApiObject;

import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.pool.Identifiable;

/**
 * Cast or crew member. Identity and validity depend on the name, not the asset id.
 */
public class Crew extends ApiObject implements Identifiable {

    public static final Crew Null = new NullCrew();

    public static Crew cast(Object object) {
        // Anything that is not a Crew, null included, becomes Crew.Null.
        return (object instanceof Crew) ? (Crew) object : Null;
    }

    private String mId = "";
    private String mName = "";
    private String mImage = "";
    /**
     * Crews sorts its members by this count.
     */
    private int mNumberOfMovies = 0;

    @Override
    public void set(JsonObjectReader object) {
        mId = object.getString("assetId", mId);
        mName = object.getString("name", mName);
        mImage = object.getString("image", mImage);
        mNumberOfMovies = object.getInt("numberOfMovies", mNumberOfMovies);
    }

    @Override
    public boolean isValid() {
        return mName.length() > 0;
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Crew) && (((Crew) o).mName.equals(mName));
    }

    @Override
    public String toString() {
        return mName;
    }

    //region Getter

    @Override
    public String getId() {
        // Returns the asset id even though equality ignores it, so two members with the same name
        // but different ids are equal.
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImage() {
        return mImage;
    }

    public int getNumberOfMovies() {
        return mNumberOfMovies;
    }

    //endregion

    private static class NullCrew extends Crew {

        @Override
        public void set(JsonObjectReader object) {}

    }

}

/*
 * Keeps the server configuration as a process-wide singleton, self. The static block restores it
 * from a Base64 string of Java serialization stored in Preferences, and falls back to a new
 * instance if that fails. set parses the server's JSON, and save then writes self back in the same
 * form. update fetches from the sp endpoint only when the server address has changed since the
 * last successful fetch. The getters derive phone validation, image URLs and the location rate
 * from the stored fields.
 */
package com.ixdezo.api.ixdeZo.types;

import android.util.Base64;

import com.ixdezo.api.ixdeZo.Preferences;
import com.ixdezo.api.ixdeZo.base.ApiEnum;
import com.ixdezo.api.ixdeZo.base.ApiObject;
import com.ixdezo.api.ixdeZo.base.RequestType;
import com.ixdezo.api.ixdeZo.base.Result;
import com.ixdezo.api.ixdeZo.base.Status;
import com.ixdezo.api.ixdeZo.callbacks.ApiCallback;
import com.ixdezo.api.ixdeZo.requests.VMGetRequest;
import com.ixdezo.api.ixdeZo.types.enums.RatingProvider;

import dev.matrix.networking.Request;
import dev.matrix.networking.Response;
import dev.matrix.networking.callbacks.NetworkCallback;
import dev.matrix.networking.readers.JsonObjectReader;
import dev.matrix.pool.Identifiable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.regex.Pattern;

public class Configuration extends ApiObject {

    public static final Configuration self;

    static {
        Configuration configuration = null;

        try {
            byte[] data = Base64.decode(Preferences.self.getConfiguration(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(data);

            configuration = (Configuration) new ObjectInputStream(bis).readObject();

            bis.close();
        } catch (Throwable e) {
        }

        // Any failure to decode or deserialize, including a missing stored value, leaves null
        // here, and a fresh instance is used instead.
        if (configuration == null) {
            configuration = new Configuration();
        }

        self = configuration;
    }

    /**
     * Server of the last successful fetch. It is serialized with the other fields, so a restored
     * configuration remembers it and update skips the fetch while the server stays the same.
     */
    private String mServerAddress = "";
    private String mId = "";

    /**
     * Stored in seconds; getLastLocationRate multiplies by 1000, so the default of 60 yields
     * 60000.
     */
    private long mLastLocationRate = 60;
    private boolean mPhoneNumberMandatory = false;
    private String mImagePrefix = "";
    private SocialNetworks mSocialNetworks = new SocialNetworks();

    private RatingProvider mDefaultRatingProvider = RatingProvider.Unknown;

    /**
     * Null means there is no validation pattern, and validatePhone then accepts any input.
     */
    private Pattern mPhoneNumberPattern;
    private String mPhoneNumberTemplate;

    @Override
    public void set(JsonObjectReader object) {
        mId = object.getString("id", mId);
        mPhoneNumberMandatory = object.getBoolean("phoneNumberMandatory", mPhoneNumberMandatory);
        mPhoneNumberTemplate = object.getString("phoneTemplate");
        mSocialNetworks.set(SocialNetworks.convert(object.getObject("socialApplicationCredentialsMap")));
        mDefaultRatingProvider = ApiEnum.from(object.getString("externalRatingProvider"), mDefaultRatingProvider);

        String phoneValidation = object.getString("phoneValidation");

        // An empty phoneValidation keeps the previous pattern, while an invalid regex clears it
        // and turns validation off.
        if (phoneValidation.length() > 0) {
            try {
                mPhoneNumberPattern = Pattern.compile(phoneValidation);
            } catch (Exception e) {
                mPhoneNumberPattern = null;
            }
        }

        // Image and location settings sit under registry.MOBILE.attributes.
        JsonObjectReader attributes = object.getObject("registry").
                getObject("MOBILE").
                getObject("attributes");

        mImagePrefix = attributes.getString("IMAGE_CDN_PREFIX", mImagePrefix);
        mLastLocationRate = attributes.getLong("RESUME_UPDATE_SECONDS", mLastLocationRate);
        // A top-level resumeUpdateSeconds overrides the registry value read on the line before.
        mLastLocationRate = object.getLong("resumeUpdateSeconds", mLastLocationRate);

        // Adds a trailing slash so getImageUrl can append the id directly; for example, cdn
        // becomes cdn/.
        if (mImagePrefix.length() > 0 && !mImagePrefix.endsWith("/")) {
            mImagePrefix += "/";
        }

        // save writes Configuration.self, so calling set on any other instance persists self
        // rather than that instance.
        save();
    }

    @Override
    public boolean isValid() {
        return mId.length() > 0;
    }

    @Override
    public int hashCode() {
        // Equality and hashing use the id alone.
        return mId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Configuration) && (((Configuration) o).mId.equals(mId));
    }

    //region Getter

    public String getId() {
        return mId;
    }

    public boolean isPhoneNumberMandatory() {
        return mPhoneNumberMandatory;
    }

    public String getPhoneNumberTemplate() {
        return mPhoneNumberTemplate;
    }

    public RatingProvider getDefaultRatingProvider() {
        return mDefaultRatingProvider;
    }

    public void setDefaultRatingProvider(RatingProvider defaultRatingProvider) {
        mDefaultRatingProvider = defaultRatingProvider;
    }

    public long getLastLocationRate() {
        // Converts the stored seconds to milliseconds.
        return mLastLocationRate * 1000;
    }

    public SocialNetworks getSocialNetworks() {
        return mSocialNetworks;
    }

    public boolean validatePhone(CharSequence phone) {
        Pattern pattern = mPhoneNumberPattern;
        return pattern == null || pattern.matcher(phone).matches();
    }

    public String getImageUrl(Identifiable id, int width, int height) {
        // Without an id or an image prefix there is no URL to build, so an empty string is
        // returned.
        if (id == null || mImagePrefix.isEmpty()) {
            return "";
        }

        ImageSize size = ImageSizes.self.select(width, height);

        // For example, prefix cdn/ and id 42 give cdn/42/IMAGE_ followed by the selected size's
        // aspect ratio, an underscore, its T-shirt size, and .jpg.
        return mImagePrefix + id.getId() + "/" + "IMAGE_" + size.getAspectRatio() + "_" + size.getTShirtSize() + ".jpg";
    }

    //endregion

    public void update(final ApiCallback callback) {
        // When the server matches the one last fetched from, the network is skipped and the call
        // finishes with Ok.
        if (mServerAddress.equals(Preferences.self.getServerInfo(true).getServer())) {
            Status.Ok.finish(callback);
        } else {
            updateForced(callback);
        }
    }

    private void updateForced(final ApiCallback callback) {
        Request request = new VMGetRequest(RequestType.ConfigurationGet, "sp");

        request.send(new NetworkCallback() {
            @Override
            public void onRequestComplete(Response response) {
                if (response.success()) {
                    // The address is recorded only on success, so a failed fetch is tried again on
                    // the next update.
                    mServerAddress = Preferences.self.getServerInfo(true).getServer();
                    set(response.dataAsJsonObject());
                }

                // Runs on failure as well as on success, so the callback hears about both.
                Result.finish(response, callback);
            }
        });
    }

    private void save() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(Configuration.self);
            oos.flush();

            String configuration = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);

            Preferences.self.setConfiguration(configuration);
        } catch (Throwable e) {
            // Failures are only printed; the in-memory configuration stays in use.
            e.printStackTrace();
        }
    }

}

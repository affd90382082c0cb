/*
 * Lists every Gender except Unknown as a tappable list and reports the tapped one through the
 * callback. The Gender array and its labels are built once in the constructor and must stay in the
 * same order, because onClick turns the list position straight into an index into mGenders.
 */
package com.ixdezo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixdezo.R;
import com.ixdezo.api.ixdeZo.types.enums.Gender;
import com.ixdezo.fragments.base.Controller;
import com.ixdezo.marshal.GenderMarshal;

import java.util.ArrayList;

public class ChangeGenderDialog extends Dialog implements DialogInterface.OnClickListener {
    private Callback        mCallback;
    private Gender[]        mGenders;
    private CharSequence[]  mGendersStrings;

    public interface Callback {
        void onGenderChanged(Gender value);
    }

    public ChangeGenderDialog(Controller controller, Callback callback) {
        super(controller.getActivity());
        mCallback       = callback;
        mGenders        = getSelectableGenders();
        mGendersStrings = getGendersStrings(mGenders);
    }

    @Override
    protected AlertDialog onCreateDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.change_dialog_gender_title)
                .setItems(mGendersStrings, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item taps pass a position of 0 or more; negative values are button codes, which this
        // list never produces, and they are ignored.
        if (mCallback != null && which >= 0) mCallback.onGenderChanged(mGenders[which]);
    }

    @Override
    public String getTrackingInfo() {
        return "Dialog ChangeGender";
    }

    private static Gender[] getSelectableGenders() {
        ArrayList<Gender>   genders = new ArrayList<>();
        for (Gender gender : Gender.values()) if (gender != Gender.Unknown) genders.add(gender);
        return genders.toArray(new Gender[genders.size()]);
    }

    private static CharSequence[] getGendersStrings(Gender[] genders) {
        ArrayList<CharSequence>   result = new ArrayList<>();
        // Walks Gender.values() with the same filter as getSelectableGenders, which keeps label i
        // matched to mGenders[i]; if the enum declared X, Unknown, Y, both arrays would hold X
        // then Y.
        for (Gender gender : Gender.values()) if (gender != Gender.Unknown) result.add(GenderMarshal.toString(gender));
        return result.toArray(new CharSequence[result.size()]);
    }
}

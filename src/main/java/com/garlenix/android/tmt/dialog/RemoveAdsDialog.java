/*
 * Non-cancelable dialog about removing ads, whose views are wired up in onCreate. btn_no opens
 * ShoppingCartActivity and then closes the dialog, btn_yes just closes it, and the checkbox stores
 * a show-again preference through TrackerStateManager.
 */
package com.garlenix.android.tmt.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.garlenix.android.tmt.R;
import com.garlenix.android.tmt.TrackerStateManager;
import com.garlenix.android.tmt.activity.ShoppingCartActivity;
import com.garlenix.android.tmt.databinding.DialogRemoveAdsBinding;

public class RemoveAdsDialog extends Dialog  implements  android.view.View.OnClickListener {
    private static final  String TAG = "RemoveAdsDialog";

    private DialogRemoveAdsBinding binding;

    public FragmentActivity mActivity;
    CheckBox checkBox;
    Button yes, no;



    public RemoveAdsDialog(FragmentActivity a) {
        super(a , R.style.RemoveAdsDialog);
        this.mActivity = a;

    }



    private void closeDialog() {
        dismiss();
    }
    @Override
    public void onClick(View v) {
        // btn_no has no break, so after starting ShoppingCartActivity it falls through to default
        // and closes the dialog; btn_yes and any other view reach default directly.
        switch (v.getId()) {
            case R.id.btn_no:
                Intent intentShoppingCart = new Intent(mActivity, ShoppingCartActivity.class);
                mActivity.startActivity(intentShoppingCart);
            default:
                closeDialog();
                break;
            // The checkbox does not close the dialog. The stored flag is the inverse of the
            // checked state, so a checked box means the dialog should not be shown again.
            case R.id.checkBox:
                Log.d(TAG, "Show dialog again is " + checkBox.isChecked());
                TrackerStateManager stateMgr = new TrackerStateManager(mActivity);
                stateMgr.setShowRemoveAdsDialog(!checkBox.isChecked());
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        binding = DialogRemoveAdsBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        checkBox = binding.checkBox;
        yes = binding.btnYes;
        no = binding.btnNo;
        // The back key and touches outside do not close it, so the two buttons are the only way
        // out.
        setCancelable(false);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        checkBox.setOnClickListener(this);
    }
}

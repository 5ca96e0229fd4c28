package base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dalveno.generic.response.BaseResponse;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.R;

import enums.PermissionKey;
import exception.MissingDataException;
import helper.PermissionChecker;
import model.MiddlewareMenuItem;

/**
 * Template base of the app's activities. onCreate calls the hooks in this order: initLayout,
 * readIntentExtras, loadPreferences, createHelpers, bindViews, bindListeners, applyVisibility,
 * populateViews, loadData, onPostInit. Only initLayout must be written; the others do nothing here.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initLayout();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        readIntentExtras();
        loadPreferences();
        createHelpers();
        bindViews();
        bindListeners();
        applyVisibility();
        populateViews();
        loadData();
        onPostInit();
    }

    /** Calls setContentView. */
    protected abstract void initLayout();

    protected void readIntentExtras() {
    }

    protected void loadPreferences() {
    }

    protected void createHelpers() {
    }

    protected void bindViews() {
    }

    protected void bindListeners() {
    }

    protected void applyVisibility() {
    }

    protected void populateViews() {
    }

    protected void loadData() {
    }

    /** Runs last, once the first load has started (for example to start observing view models). */
    protected void onPostInit() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.common_loading));
            progressDialog.setCancelable(false);
        }
        if (!isFinishing()) progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    /** Throws when the response is missing or its status is not 200, with the server's message. */
    protected void checkResponse(BaseResponse response) throws Exception {
        if (response == null) throw new MissingDataException(this, "Response");
        Integer code = response.getStatusCode();
        if (code == null || code != 200) {
            String message = response.getStatusMessage();
            throw new Exception(message != null ? message : getString(R.string.error_request_failed));
        }
    }

    public void showErrorDialog(int titleRes, String message) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(message)
                .setPositiveButton(R.string.common_ok, null).show();
    }

    public void showErrorDialog(int titleRes, int messageRes) {
        showErrorDialog(titleRes, getString(messageRes));
    }

    public void showSuccessDialog(int titleRes, int messageRes) {
        showSuccessDialog(titleRes, messageRes, null);
    }

    /** A message with an OK button that runs onOk, when given. */
    public void showSuccessDialog(int titleRes, int messageRes, DialogInterface.OnClickListener onOk) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(messageRes)
                .setCancelable(false).setPositiveButton(R.string.common_ok, onOk).show();
    }

    public void showSuccessDialog(int titleRes, String message, DialogInterface.OnClickListener onOk) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(message)
                .setCancelable(false).setPositiveButton(R.string.common_ok, onOk).show();
    }

    public void showConfirmDialog(int titleRes, int messageRes, DialogInterface.OnClickListener onYes,
                                  DialogInterface.OnClickListener onNo) {
        showConfirmDialog(titleRes, getString(messageRes), onYes, onNo);
    }

    public void showConfirmDialog(int titleRes, String message, DialogInterface.OnClickListener onYes,
                                  DialogInterface.OnClickListener onNo) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(message)
                .setPositiveButton(R.string.common_yes, onYes).setNegativeButton(R.string.common_no, onNo).show();
    }

    public void showMessage(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setViewEnabled(View view, boolean enabled) {
        if (view != null) view.setEnabled(enabled);
    }

    /** Shows the view only to users whose profile grants the permission. */
    public void setVisibilityByPermission(View view, PermissionKey key) {
        setVisible(view, PermissionChecker.hasPermission(this, key));
    }

    /** Shows the view to users whose profile grants either permission. */
    public void setVisibilityByPermission(View view, PermissionKey key, PermissionKey otherKey) {
        setVisible(view, PermissionChecker.hasAnyPermission(this, key, otherKey));
    }

    /** Enables the view only when the condition holds and the profile grants the permission. */
    public void setPermissionEnabled(View view, PermissionKey key, boolean condition) {
        setViewEnabled(view, condition && PermissionChecker.hasPermission(this, key));
    }

    /** Shows the view only when the condition holds and the profile grants the permission. */
    public void setVisibilityByPermission(View view, PermissionKey key, boolean condition) {
        setVisible(view, condition && PermissionChecker.hasPermission(this, key));
    }

    /** Shows the view only when the condition holds and the profile grants either permission. */
    public void setVisibilityByPermission(View view, PermissionKey key, PermissionKey otherKey, boolean condition) {
        setVisible(view, condition && PermissionChecker.hasAnyPermission(this, key, otherKey));
    }

    /** Opens a HomeActivity destination straight through the middleware extras. */
    protected void openInHome(MiddlewareMenuItem item) {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.AS_MIDDLEWARE, true);
        intent.putExtra(HomeActivity.MIDDLEWARE_BUNDLE, item);
        startActivity(intent);
    }
}

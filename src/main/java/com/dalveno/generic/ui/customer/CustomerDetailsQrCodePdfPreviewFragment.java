/*
 * Shows a customer's name, code and mobile alongside two generated QR codes, and offers label
 * printing from the options menu. On activity creation it binds PosprinterService, stores the
 * customer from the arguments in the view model, fills the views and generates both QR bitmaps,
 * which also renders an off-screen print layout into printBitmap. The menu action hands the
 * customer to LabelPrinterConnectActivity. A separate path asks for Bluetooth permissions, writes
 * a PDF of positioned text and image elements to Downloads, opens it in an external label app, and
 * deletes the file when that app returns. deviceReceiver collects the names of discovered
 * Bluetooth devices.
 */
package com.dalveno.generic.ui.customer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.labelPrinter.LabelPrinterConnectActivity;
import com.dalveno.rtm.R;
import com.google.zxing.WriterException;

import helper.QrCodeGenerator;

import drawables.DrawableHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import printer.PrinterService;

import viewmodels.CustomerDetailsViewModel;

import printing.LabelPrintData;

import net.posprinter.service.PosprinterService;

import pdf.PdfElement;

import utils.UiUtils;
import u9.ValidationUtils;

import databinding.CustomerDetailsBinding;
import databinding.QrPrintLayoutBinding;

public class CustomerDetailsQrCodePdfPreviewFragment extends Fragment {
    private CustomerDetailsViewModel viewModel;
    private CustomerDetailsBinding binding;
    private boolean dataLoaded  = false;
    private Context context;
    private Bitmap visitQrBitmap,urlQrBitmap;
    private File pdfFile;
    private String filePath,fileName;
    /**
     * Label page size handed to UiUtils.createPdf, passed as height 312 then width 140.
     */
    int labelWidth = 140 , labelHeight = 312;
    /**
     * Static, so it is shared by every instance of this fragment and outlives any one of them; it
     * is set only when the service connects and is not cleared on disconnect.
     */
    public static PrinterService posBinder;
    private Bitmap printBitmap;
    private boolean printerBound = false;
    /**
     * Filled by deviceReceiver with each discovered device that has a name; nothing checks for an
     * earlier entry, so a device reported twice appears twice.
     */
    private List<String> deviceNames = new ArrayList<>();
    private List<String> pendingNames = new ArrayList<>();
    private List<String> deviceLabels = new ArrayList<>();
    private Map<String, String> sentValues = new HashMap();
    private ArrayAdapter<String> deviceAdapter;
    /**
     * The cast only succeeds if the bound PosprinterService returns a PrinterService as its
     * binder.
     */
    ServiceConnection printerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
                posBinder = (PrinterService) service;
            Log.d("asdServiceConnected","Service Connected");
                Log.e("binder", "connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
                Log.e("disbinder", "disconnected");
        }
    };

    /**
     * Handles discovery broadcasts: found devices add their names to the lists, and the end of
     * discovery just logs what was collected.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @SuppressLint({"NotifyDataSetChanged", "MissingPermission"})
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // From Android 12 (API 31), reading a device name needs BLUETOOTH_CONNECT; without
                // it the user sees a message and the found device is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(CustomerDetailsQrCodePdfPreviewFragment.this.context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        UiUtils.showToast(CustomerDetailsQrCodePdfPreviewFragment.this.context,"Bluetooth connection permission required");
                        return;
                    }
                }
                if (device != null) {
                    String name = device.getName();
                    String address = device.getAddress(); // MAC address
                    // Devices without a name are dropped here, before logging, so deviceNames and
                    // deviceLabels keep the same length and order.
                    if(ValidationUtils.isNotEmpty(device.getName())){
                        deviceNames.add(device.getName());
                        deviceLabels.add(name);

                        // Any exception from the list refresh is printed, and the name stays in
                        // both lists.
                        try {
                            deviceAdapter.notifyDataSetChanged();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    } else{
                        return;
                    }
                    Log.d("asdDevice", name);

                    // An RFCOMM socket is created for a fixed service UUID but not connected here;
                    // an IOException is only printed.
                    BluetoothSocket socket = null;
                    try {
                        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("d1c714ef-f119-437b-b8a2-a603eb3651d5"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                if(ValidationUtils.isNotEmpty(deviceNames)){
                    for (String device : deviceNames) {
                        Log.d("asdDevice1",device);
                    }
                }
            }
        }
    };
    public CustomerDetailsQrCodePdfPreviewFragment() {
        // Required empty public constructor
    }
    /**
     * Builds a PDF element that draws the bitmap at (x, y) with a default Paint.
     */
    private  PdfElement createImageItem(float x, float y, Bitmap bitmap) {
        PdfElement item = new PdfElement();
        item.setX(x);
        item.setY(y);
        item.setBitmap(bitmap);
        item.setPaint(new Paint());
        return item;
    }
    /**
     * Builds a PDF text element at (x, y) whose size and style come from createTextPaint.
     */
    private  PdfElement createTextItem(String text,float txtSize, int style,float x, float y) {
        PdfElement item = new PdfElement();
        item.setText(text);
        item.setX(x);
        item.setY(y);
        item.setPaint(createTextPaint(txtSize,style));
        return item;
    }
    /**
     * Lays out the PDF page: the visit QR code at x 50 and the web QR code at x 130, both at y 5;
     * the id, mobile and name lines stack at x 65 on y 90, 100 and 110; the URL text sits beside
     * them at x 145, y 90. Needs generateQrCodes to have run first, or both bitmaps are null.
     */
    private List<PdfElement> buildPrintItems() {
        List<PdfElement> items= new ArrayList<>();
        CustomerDTO customer = viewModel.getCustomer();
        items.add(createImageItem(50f,5f,visitQrBitmap));
        items.add(createImageItem(130f,5f,urlQrBitmap));
        float texXpos= 65f;
        float texYpos= 90f;
        items.add(createTextItem(UiUtils.formatString(context, R.string.common_id_tv, customer.getCustomerCode()),8f,Typeface.NORMAL,texXpos,texYpos));
        texYpos= 100f;
        items.add(createTextItem(UiUtils.getDisplayText(context, customer.getMobile()),8f,Typeface.NORMAL,texXpos,texYpos));
        texYpos= 90f;
        items.add(createTextItem(UiUtils.formatString(context, R.string.qr_raylife_url),8f,Typeface.NORMAL,145f,texYpos));
        texYpos= 110f;
        items.add(createTextItem(UiUtils.getDisplayText(context, customer.getCustomerName()),8f,Typeface.NORMAL,texXpos,texYpos));
        DrawableHelper.getDrawable(context, R.drawable.logo_biz_motion);

        return items;
    }
    /**
     * Without arguments the view model's customer is left as it was; with arguments but no
     * customer under the key, an empty CustomerDTO is stored so later getters do not meet a null
     * customer.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            CustomerDTO customer = (CustomerDTO) bundle.getSerializable("CUSTOMER_DETAILS_KEY");
            if (customer == null) {
                customer = new CustomerDTO();
            }
            viewModel.setCustomer(customer);
        }
    }

    private  void setUpEmpty(){
    }

    /**
     * Only inflates the layout and sets the back arrow; data binding waits for onActivityCreated,
     * after the view model exists. requireNonNull throws if the activity has no support action
     * bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // set the layout
        binding = DataBindingUtil.inflate(inflater, R.layout.customer_details_qr_code_pdf_preview_fragment, container, false);
        binding.setLifecycleOwner(this);
        if (getActivity() != null) {
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Objects.requireNonNull(actionBar);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_black);
        }
        return binding.getRoot();
    }

    /**
     * Treats NameNotFoundException from getPackageInfo as "not installed"; any other outcome
     * counts as installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openPlayStoreInstall(DialogInterface dialogInterface, int which) {
        openPlayStore("com.print.label");
    }
    /**
     * Returns null when the view already has a positive measured height. Only an unmeasured view
     * is measured, sized to its measured width and height, laid out at the origin and drawn onto a
     * new ARGB_8888 bitmap.
     */
    public static Bitmap captureViewBitmap(View view) {
        Bitmap bitmap = null;

        if (view.getMeasuredHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        }
        return bitmap;
    }
    /**
     * Wraps the current customer in a LabelPrintData extra under PRINT_DATA; the printing itself
     * happens in LabelPrinterConnectActivity.
     */
    private  void printLabel(){
        Intent intent = new Intent(context, LabelPrinterConnectActivity.class);
        LabelPrintData labelPrintData = new LabelPrintData();
        labelPrintData.setCustomer(viewModel.getCustomer());
        intent.putExtra("PRINT_DATA", labelPrintData);
        startActivity(intent);
    }
    /**
     * Builds the store details link by appending the package name and starts whatever app handles
     * that link.
     */
    private void openPlayStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }
    /**
     * Request 220 with an OK result and data starts the Bluetooth permission flow. Request 390 is
     * the PDF viewer returning, and the temporary PDF is deleted whatever the result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 220
                && resultCode == Activity.RESULT_OK
                && data!= null){
            requestBluetoothPermissions();
        }
        if (requestCode == 390) {
            if (pdfFile != null && pdfFile.exists()) {
                pdfFile.delete();
            }
        }
    }
    /**
     * On Android 7 (API 24) and later, a file Uri cannot be shared with another app, so the PDF is
     * wrapped in a FileProvider content Uri. The chooser is limited to the label app and started
     * with request 390 so onActivityResult can delete the file. If the app is missing, an install
     * prompt is shown instead; an ActivityNotFoundException is swallowed.
     */
    private void openPdf() {
        pdfFile = new File(filePath);
        Intent target = new Intent(Intent.ACTION_VIEW);
        Uri photoURI;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(context, "com.dalveno.rtm.provider", pdfFile);
        } else {
            photoURI = Uri.fromFile(pdfFile);
        }
        context.grantUriPermission("packageName", photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        target.setDataAndType(photoURI, "application/pdf");
        target.setPackage("com.print.label");
        target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent intent = Intent.createChooser(target, "Open File");
        try {
            if (isPackageInstalled("com.print.label", context.getPackageManager())) {
                startActivityForResult(intent, 390);
            } else {
                promptInstallPrinterApp();
            }

        } catch (ActivityNotFoundException e) {

        }
    }
    /**
     * The positive button opens the store page for the label app; the negative button has no
     * listener and only closes the dialog.
     */
    private void promptInstallPrinterApp() {
        showInstallDialog(R.string.pdf_view_application_install_alert, (dialogInterface, which) -> {
            openPlayStoreInstall(dialogInterface, which);
        }, null);
    }
    /**
     * Order matters: the view model must exist before loadArguments stores the customer, and the
     * customer must be set before bindViewData reads it. The service binding uses the context
     * saved in onAttach.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Get view model
        viewModel= new ViewModelProvider(this).get(CustomerDetailsViewModel.class);
        binding.setViewModel(viewModel);
        Intent printerIntent = new Intent(context, PosprinterService.class);
        if (!printerBound) {
            requireActivity().bindService(printerIntent, printerConnection, Context.BIND_AUTO_CREATE);
            printerBound = true;
        }

        // load arguments and setup
        loadArguments();
        setUpEmpty();
        bindViewData();
        dataLoaded = true;
    }
    /**
     * Keeps the host context for every later UI, permission and intent call; onAttach runs before
     * onCreateView and onActivityCreated, so the field is set by then.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.customer_details_qr_code_pdf_preview_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    /**
     * Only the PDF action is handled, and it starts label printing; any other item returns false
     * so the host can handle it.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_pdf:

                printLabel();

                return true;

        }
        return false;
    }

    /**
     * Fills the screen's text fields from the customer, then generates the QR codes, which also
     * sets the PDF file name.
     */
    private void bindViewData() {
        binding.etCustomerName.setText(UiUtils.getDisplayText(context, viewModel.getCustomer().getCustomerName()));
        binding.etId.setText(UiUtils.formatString(context, R.string.common_id_tv, viewModel.getCustomer().getCustomerCode()));
        binding.etMobile.setText(UiUtils.getDisplayText(context, viewModel.getCustomer().getMobile()));
        binding.etUrl.setText(UiUtils.getDisplayText(context, "company.example"));
        generateQrCodes();
    }

    /**
     * On Android 12 and later a missing BLUETOOTH_SCAN is requested with code 200. On older
     * versions a missing BLUETOOTH_ADMIN is requested with 2058, and if that is already granted,
     * Bluetooth enabling is requested with 456. BLUETOOTH_CONNECT is then checked on its own and
     * also requested with 200, so two requests can follow each other.
     */
    private void requestBluetoothPermissions() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_SCAN}, 200);
            }else{
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.BLUETOOTH_ADMIN}, 2058);
                }else{
                    Intent enableBtIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 456);
                }
            }
        }
        // Request BLUETOOTH_CONNECT permission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT
            }, 200);
        }
    }

    /**
     * For code 200 the PDF is built and opened only when at least one result arrives and the first
     * and last are both granted; the file goes to the public Downloads folder under the name set in
     * generateQrCodes. For code 2058, Bluetooth enabling is requested once any result arrives,
     * granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 200) {
            if (grantResults.length > 0) {
                boolean hasReadWritePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean hasDeviceDiscoveryPermission = grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;
                if (hasReadWritePermission && hasDeviceDiscoveryPermission) {
                    filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + fileName;
                    UiUtils.createPdf(context, filePath,labelHeight,labelWidth,buildPrintItems());
                    openPdf();
                }
            }
        }
        if (requestCode == 2058) {
            if (grantResults.length > 0) {

                Intent enableBtIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 456);
            }
        }
    }
    /**
     * The dialog is cancelable, so back or an outside tap dismisses it without calling either
     * listener; a null listener just closes it.
     */
    private void showInstallDialog(int message, DialogInterface.OnClickListener positiveClickListener,
                                   DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.action_dialog_install, positiveClickListener)
                .setNegativeButton(R.string.action_dialog_cancel, negativeClickListener);
        dialogBuilder.create().show();
    }
    /**
     * Inflates the print layout with no parent, fills it with the same QR bitmaps and customer
     * texts as the screen, and renders its container into printBitmap. The new view is unmeasured,
     * so captureViewBitmap does measure and draw it.
     */
    private  void inflateQrPrintLayout(){
        QrPrintLayoutBinding binding1 = DataBindingUtil.inflate(
                LayoutInflater.from(context),
                R.layout.qr_print_layout,
                null, // No parent view
                false // Don't attach to parent
        );

        binding1.ivVisitQrCode.setImageBitmap(visitQrBitmap);
        binding1.ivWebsiteQrCode.setImageBitmap(urlQrBitmap);
        binding1.tvName.setText(UiUtils.getDisplayText(context, viewModel.getCustomer().getCustomerName()));
        binding1.tvCode.setText(UiUtils.formatString(context, R.string.common_id_tv, viewModel.getCustomer().getCustomerCode()));
        binding1.tvMobile.setText(UiUtils.getDisplayText(context, viewModel.getCustomer().getMobile()));
        binding1.tvWebsite.setText(UiUtils.getDisplayText(context, "company.example"));
         printBitmap = captureViewBitmap(binding1.layoutPrint);

    }

    /**
     * The file name is the customer's display name plus the current Unix time in seconds; for
     * example, a name of Alpha at 1700000000 s gives Alpha_1700000000.pdf. The name is set before
     * the code check, so it exists even when QR generation stops. Without a customer code, a
     * message is shown and no bitmaps are made. A WriterException skips the remaining steps
     * silently.
     */
    private void generateQrCodes(){
        try {
        long timeStamp = System.currentTimeMillis() / 1000;
            String ts = Long.toString(timeStamp);
            fileName=   UiUtils.getDisplayText(context, viewModel.getCustomer().getCustomerName())+ "_" + ts + ".pdf";
        CustomerDTO customer = viewModel.getCustomer();
            String customerCode = customer.getCustomerCode();
            if (ValidationUtils.isEmpty(customerCode)) {
                UiUtils.showToast(context, R.string.qr_validation_no_customer_code);
                return;
            }
        visitQrBitmap = QrCodeGenerator.generate("/visit/"+customerCode, 230, 160);
        urlQrBitmap = QrCodeGenerator.generate(UiUtils.formatString(context, R.string.qr_raylife_url), 230, 160);

        binding.qrIconLeft.setImageBitmap(visitQrBitmap);
        binding.qrIconRight.setImageBitmap(urlQrBitmap);
        inflateQrPrintLayout();
        } catch (WriterException e) {
        }
    }
    /**
     * The final typeface comes from Typeface.defaultFromStyle(style), which replaces the one set
     * first, so a style such as Typeface.BOLD takes effect; the text is always black.
     */
    private Paint createTextPaint(float textSize, int style) {
        Paint paint = new Paint();
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        paint.setTextSize(textSize);
        paint.setColor(ContextCompat.getColor(context, R.color.colorBlack));
        paint.setTypeface(Typeface.defaultFromStyle(style));
        paint.setColor(ContextCompat.getColor(context, R.color.colorBlack));
        return paint;
    }
    @Override
    public void onDestroy() {
        if (printerBound) {
            requireActivity().unbindService(printerConnection);
            printerBound = false;
        }
        super.onDestroy();
    }
}

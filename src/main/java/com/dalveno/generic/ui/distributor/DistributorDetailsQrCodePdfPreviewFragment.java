/*
 * Shows a distributor's name, code, mobile and two QR codes, and renders the same content off
 * screen into a bitmap for printing. After its activity is created, the fragment gets the view
 * model, binds the POS printer service, loads the distributor passed in the arguments and fills
 * both the visible layout and the print layout. The menu's PDF action hands the distributor to the
 * label printer activity. The connection callback stores the bound printer service in a static
 * field.
 */
package com.dalveno.generic.ui.distributor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.labelPrinter.LabelPrinterConnectActivity;
import com.dalveno.rtm.R;
import com.google.zxing.WriterException;

import databinding.DistributorDetailsQrCodePdfPreviewFragmentBinding;
import databinding.QrPrintLayoutBinding;

import helper.QrCodeGenerator;

import java.util.Objects;

import net.posprinter.service.PosprinterService;

import presentation.DistributorDetailsViewModel;

import printer.PrinterService;

import printing.PrintData;

import utils.UiUtils;
import u9.ValidationUtils;

public class DistributorDetailsQrCodePdfPreviewFragment extends Fragment {
  private DistributorDetailsQrCodePdfPreviewFragmentBinding binding;
  private DistributorDetailsViewModel viewModel;
  private Context context;
  private String pdfFileName;
  private Bitmap visitQrBitmap;
  private Bitmap websiteQrBitmap;
  /**
   * Result of rendering the off-screen print layout; stays null until a distributor with a code
   * has been bound.
   */
  private Bitmap printBitmap;
  /**
   * Static, so it is shared by every instance; set only when the printer service connects and not
   * cleared on disconnect or unbind.
   */
  public static PrinterService printerService;
  private boolean dataLoaded = false;

  ServiceConnection printerConnection =
      new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
          printerService = (PrinterService) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {}
      };

  /**
   * Inflates a second, parentless copy of the print layout, fills it with the same values as the
   * visible view and renders it into printBitmap. Because the copy is never attached or measured,
   * its measured height is 0, so captureView draws it instead of returning null. Both QR bitmaps
   * must already be set, which generateQrCodes does right before calling this.
   */
  private void fillPrintLayout() {
        QrPrintLayoutBinding printLayoutBinding =
            DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.qr_print_layout, null, false);
        printLayoutBinding.ivVisitQrCode.setImageBitmap(visitQrBitmap);
        printLayoutBinding.ivWebsiteQrCode.setImageBitmap(websiteQrBitmap);
        printLayoutBinding.tvName.setText(UiUtils.getDisplayText(context, viewModel.getDistributor().getName()));
        printLayoutBinding.tvCode.setText(
                UiUtils.formatString(context, R.string.common_id_tv, viewModel.getDistributor().getCode()));
        printLayoutBinding.tvMobile.setText(UiUtils.getDisplayText(context, viewModel.getDistributor().getMobile()));
        printLayoutBinding.tvWebsite.setText(UiUtils.getDisplayText(context, "company.example"));
        printBitmap = captureView(printLayoutBinding.layoutPrint);
  }

  /**
   * The file name uses whole seconds: a clock of 1234567 ms and a distributor displayed as Shop
   * give Shop_1234.pdf.
   */
  private void generateQrCodes() {
    try {
      String timeStampSeconds = Long.toString(System.currentTimeMillis() / 1000);
      pdfFileName = UiUtils.getDisplayText(context, viewModel.getDistributor().getName()) + "_" + timeStampSeconds + ".pdf";
      DistributorDTO distributor = viewModel.getDistributor();
      // With no code there is nothing to encode, so it stops after the toast; pdfFileName is
      // already set, but the bitmaps and printBitmap keep their earlier values.
      if (ValidationUtils.isEmpty(distributor.getCode())) {
        UiUtils.showToast(context, R.string.qr_validation_no_customer_code);
        return;
      }
      // The visit QR encodes the path plus the code, e.g. code D7 gives /visitForDistributor/D7.
      visitQrBitmap =
          QrCodeGenerator.generate(
              "/visitForDistributor/" + distributor.getCode(),
              230,
              160);
      websiteQrBitmap =
          QrCodeGenerator.generate(
              UiUtils.formatString(context, R.string.qr_raylife_url),
              230,
              160);
      binding.ivVisitQrCode.setImageBitmap(visitQrBitmap);
      binding.ivWebsiteQrCode.setImageBitmap(websiteQrBitmap);
      fillPrintLayout();
    } catch (WriterException e) {
    }
  }

  /**
   * With no arguments bundle the view model's distributor is left as it was; a bundle without the
   * key falls back to an empty DistributorDTO.
   */
  private void loadDistributorArgument() {
    Bundle bundle = getArguments();
    if (bundle != null) {
      DistributorDTO distributor = (DistributorDTO) bundle.getSerializable("DISTRIBUTOR_DETAILS_KEY");
      if (distributor == null) distributor = new DistributorDTO();
      viewModel.setDistributor(distributor);
    }
  }

  private void initData() {
  }

  /**
   * The distributor must already be in the view model; the QR step at the end also builds the
   * print bitmap.
   */
  private void bindDetails() {
    binding.tvName.setText(UiUtils.getDisplayText(context, viewModel.getDistributor().getName()));
    binding.tvCode.setText(UiUtils.formatString(context, R.string.common_id_tv, viewModel.getDistributor().getCode()));
    binding.tvMobile.setText(UiUtils.getDisplayText(context, viewModel.getDistributor().getMobile()));
    binding.tvWebsite.setText(UiUtils.getDisplayText(context, "company.example"));
    generateQrCodes();
  }

  /**
   * Renders a view that has not been measured yet into a bitmap.
   *
   * @return Returns null, if the view already has a measured height greater than 0
   */
  public static Bitmap captureView(View view) {
    Bitmap bitmap = null;
    // The bitmap's size comes from the measurement, so measure must run before createBitmap;
    // UNSPECIFIED lets the view take its own wanted size, and createBitmap throws if either
    // measured size is 0.
    if (view.getMeasuredHeight() <= 0) {
      view.measure(
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      bitmap =
          Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

      Canvas c = new Canvas(bitmap);
      // Layout at the measured size gives the children their bounds before draw paints them.
      view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

      view.draw(c);
    }
    return bitmap;
  }

  /**
   * Printing happens in the label printer activity; this only sends it a PrintData holding the
   * distributor and marked for a distributor.
   */
  private void openPrintActivity() {
    Intent intent = new Intent(context, LabelPrinterConnectActivity.class);
    PrintData data = new PrintData();
    data.setDistributor(viewModel.getDistributor());
    data.setForDistributor(true);
    intent.putExtra("PRINT_DATA", data);
    startActivity(intent);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater,
                R.layout.distributor_details_qr_code_pdf_preview_fragment,
                container, false);
    // options menu
    setHasOptionsMenu(true);
    // binding
    binding.setLifecycleOwner(this);
    // up button
    if (getActivity() != null) {
      ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
      // Throws NullPointerException when the activity has no support action bar; the cast above
      // also requires an AppCompatActivity.
      Objects.requireNonNull(actionBar);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_back_black);
    }
    return binding.getRoot();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The view model must exist before the argument is loaded and the details are bound.
    viewModel = new ViewModelProvider(this).get(DistributorDetailsViewModel.class);
    binding.setViewModel(viewModel);
    // service connection
    Intent i = new Intent(context, PosprinterService.class);
    // Uses the context stored in onAttach; the service arrives later through printerConnection, so
    // printerService can still be null right after this call.
    requireActivity().bindService(i, printerConnection, Context.BIND_AUTO_CREATE);
    // load argument
    loadDistributorArgument();
    initData();
    bindDetails();
    dataLoaded = true;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onDestroyView() {
    requireActivity().unbindService(printerConnection);
    super.onDestroyView();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.customer_details_qr_code_pdf_preview_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    boolean flag = false;
    // Only the PDF item is handled; any other item returns false without calling super.
    switch (id) {
      case R.id.action_pdf:
        openPrintActivity();
        flag = true;
        break;
    }
    return flag;
  }
}

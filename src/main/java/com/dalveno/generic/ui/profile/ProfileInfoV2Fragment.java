/*
 * Shows the loaded user's profile and lets them change its picture. Once the activity exists, a
 * ProfileViewModel is obtained, and the picture, a child menu fragment, the market hierarchy and a
 * clickable address are bound from it. A photo dialog starts an ImagePicker for camera or gallery.
 * Its result comes back through onActivityResult into mediaCallback, which may upload the image
 * first and then runs ProfileUpdateTask with the view model's picture id. That task reports to
 * onResult, which shows a success message. The fields context, binding and viewModel must
 * be set, in lifecycle order, before any of these paths run.
 */
package com.dalveno.generic.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalveno.generic.dto.MarketDTO;
import com.dalveno.generic.dto.UserDTO;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import helper.ImagePicker;
import helper.ImagePickerListener;
import d2.ImagePreviewHelper;
import helper.UserUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import api.ApiError;
import api.ApiResult;
import api.ClaimResponseListener;

import menu.MenuFragment;

import enums.UploadTarget;

import model.ImageUpload;

import task.ProfileUpdateTask;

import upload.AttachmentUploader;

import viewmodel.ProfileViewModel;

import util.CircleTransform;
import utils.UiUtils;
import u9.ValidationUtils;

import databinding.DialogPhotoOptionsBinding;
import databinding.ProfileInfoV2FragmentBinding;
import databinding.ProfileMarketItemBinding;
import databinding.ProfileMarketNameItemBinding;

/**
 * Implements ClaimResponseListener so that ProfileUpdateTask, which is given this fragment, can
 * report back through onResult.
 */
public class ProfileInfoV2Fragment extends Fragment implements ClaimResponseListener {

  /**
   * Set in onAttach. Every inflate, dialog and task in this class relies on it already being
   * non-null.
   */
  private Context context;
  private ProfileInfoV2FragmentBinding binding;
  /**
   * A new ImagePicker replaces this on every camera or gallery choice, so onActivityResult always
   * talks to the most recent one. It is null until the first choice, and then results are ignored.
   */
  private ImagePicker mediaHelper;
  private ProfileViewModel viewModel;

  /**
   * Builds one row for a parent market. It is inflated without a parent view, so the caller must
   * add it. The name and code are merged through the same format string as the top-level market
   * rows.
   */
  private View createMarketView(String levelName, String marketName, String marketCode) {
    ProfileMarketNameItemBinding childMarketItemBinding =
        DataBindingUtil.inflate(
            LayoutInflater.from(context), R.layout.profile_info_parent_market_name_list_item, null, false);
    childMarketItemBinding.setLevelName(levelName);
    String marketNameAndCodeText =
        UiUtils.formatString(
            context, R.string.profile_market_name_and_market_code_tv, marketName, marketCode);
    childMarketItemBinding.setMarketText(marketNameAndCodeText);

    return childMarketItemBinding.getRoot();
  }

  // -------------------------- All Event Fired Methods --------------------------------

  private void pickFromGallery() {
    // A fresh picker is made for each choice, and each is given the same mediaCallback.
    mediaHelper = new ImagePicker(context, this, mediaCallback);
    mediaHelper.openGallery();
  }

  private void captureFromCamera() {
    mediaHelper = new ImagePicker(context, this, mediaCallback);
    mediaHelper.show();
  }

  // ------------------------ All Click Methods & Dialog --------------------------

  private void setupListeners() {
    binding.changePhotoButton.setOnClickListener(this::onPhotoClick);
  }

  private void onPhotoClick(View view) {
    showPhotoDialog();
  }

  private void openPhotoViewer(View view) {
    // Only wired up by loadProfilePicture, and only when the picture URL is non-empty.
    ImagePreviewHelper.show(context, viewModel.getPictureUrl());
  }

  private void openJobLocation(View view) {

    // Returns early if either coordinate is missing, because unboxing a null value for putDouble
    // would throw.
    if (viewModel.getPoi().getValue().getLat() == null
        || viewModel.getPoi().getValue().getLon() == null) {
      return;
    }
    // The keys LATITUDE and LONGITUDE match the ones ViewUserJobLocationFragment reads from its
    // arguments.
    Bundle b = new Bundle();
    b.putDouble("LATITUDE", viewModel.getPoi().getValue().getLat());
    b.putDouble("LONGITUDE", viewModel.getPoi().getValue().getLon());
    NavController navController =
        Navigation.findNavController(((Activity) context).findViewById(R.id.nav_host_fragment));
    navController.navigate(R.id.dest_job_location, b);
  }

  /**
   * The dialog's buttons all act first and then close the dialog.
   */
  private void onCameraOption(Dialog dialog, View view) {
    captureFromCamera();
    dialog.dismiss();
  }

  private void onGalleryOption(Dialog dialog, View view) {
    pickFromGallery();
    dialog.dismiss();
  }

  private static void dismissDialog(Dialog dialog, View view) {
    dialog.dismiss();
  }

  // -----------------Load Data Method And Binding Data Method ---------------------

  private void loadProfilePicture() {
    // The picture and its tap-to-preview listener are set only when a URL exists. Otherwise the
    // layout's own image stays and tapping it does nothing.
    if (ValidationUtils.isNotEmpty(viewModel.getPictureUrl())) {
      Picasso.get()
          .load(ValidationUtils.getFullUrl(viewModel.getPictureUrl()))
          .placeholder(getResources().getDrawable(R.drawable.ic_profile_new))
          .error(getResources().getDrawable(R.drawable.ic_profile_new))
          .transform(new CircleTransform())
          .into(binding.profileImage);

      binding.profileImage.setOnClickListener(this::openPhotoViewer);
    }
  }

  private void bindAddress() {

    // Hidden first, so a missing POI leaves no empty address row.
    binding.addressLayout.setVisibility(View.GONE);
    if (viewModel.getPoi().getValue() != null) {
      binding.addressLayout.setVisibility(View.VISIBLE);

      List<String> addressList = new LinkedList<>();
      if (viewModel.getPoi().getValue().getTown() != null) {
        addressList.add(viewModel.getPoi().getValue().getTown().getName());
      }
      if (viewModel.getPoi().getValue().getThana() != null) {
        addressList.add(viewModel.getPoi().getValue().getThana().getName());
      }
      if (viewModel.getPoi().getValue().getDistrict() != null) {
        addressList.add(viewModel.getPoi().getValue().getDistrict().getName());
      }
      if (viewModel.getPoi().getValue().getDivision() != null) {
        addressList.add(viewModel.getPoi().getValue().getDivision().getName());
      }

      // drop duplicate names while keeping their order
      Set<String> addressSet = new LinkedHashSet<>(addressList);
      addressList.clear();
      addressList.addAll(addressSet);

      // Each name is followed by " ,", then the last character is cut. For names A and B this
      // builds "A ,B ," and trims it to "A ,B ". An empty list leaves the text empty.
      String poi = "";

      for (String address : addressList) {
        poi = poi + address + " ,";
      }
      if (!poi.isEmpty()) {
        poi = poi.substring(0, poi.length() - 1);
      }

      binding.addressText.setText(poi);
      binding.addressText.setTextColor(context.getResources().getColor(R.color.colorBlue));
      binding.addressText.setPaintFlags(binding.addressText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
      // Tapping opens the job-location screen. openJobLocation reads the POI, which is non-null
      // inside this branch.
      binding.addressText.setOnClickListener(this::openJobLocation);
    }
  }

  private void bindMarketList() {
    // Nothing is added when no user is loaded. Rows are appended to marketContainer in list order.
    if (viewModel.getUser().getValue() != null) {
      List<MarketDTO> marketList  = viewModel.getUser().getValue().getMarketList();
      if (marketList != null) {
        for (MarketDTO parentMarketItem : marketList) {
          // Markets without a level are skipped entirely, together with their parent markets.
          if (parentMarketItem != null && parentMarketItem.getMarketLevel() != null) {
            // Inflated against marketContainer for its layout params but not attached. It is added
            // at the end, once its parent rows are in place.
            ProfileMarketItemBinding parentMarketItemBinding =
                DataBindingUtil.inflate(
                    LayoutInflater.from(context),
                    R.layout.profile_info_v2_market_item,
                    binding.marketContainer,
                    false);

            String marketNameAndCodeText =
                UiUtils.formatString(
                    context,
                    R.string.profile_market_name_and_market_code_tv,
                    parentMarketItem.getMarketName(),
                    parentMarketItem.getMarketCode());

            parentMarketItemBinding.setMarketText(marketNameAndCodeText);
            if (parentMarketItem.getMarketLevel() != null) {
              parentMarketItemBinding.setLevelName(parentMarketItem.
                  getMarketLevel().getMarketLevelName());
            }
            List<MarketDTO> parentMarketList = parentMarketItem.getParentMarketList();

            if (parentMarketList != null) {
              for (MarketDTO childMarketItem : parentMarketList) {
                // Each non-null parent market becomes a nested row inside this market's
                // parentContainer.
                if (childMarketItem != null) {
                  String childLevelName =
                      childMarketItem.getMarketLevel() != null
                          ? childMarketItem.getMarketLevel().getMarketLevelName()
                          : null;
                  View childMarketItemView =
                      createMarketView(
                          childLevelName,
                          childMarketItem.getMarketName(),
                          childMarketItem.getMarketCode());
                  parentMarketItemBinding.parentContainer.addView(childMarketItemView);
                }
              }
            }
            binding.marketContainer.addView(parentMarketItemBinding.getRoot());
          }
        }
      }
    }
  }

  private void loadMenuFragment() {
    // Stays null when no user is loaded, and that null is passed on to UserUtils.getMenus.
    Long userId = null;
    UserDTO user = viewModel.getUser().getValue();
    if(user != null) {
      userId  = user.getId();
    }
    ArrayList menuList = (ArrayList) UserUtils.getMenus(context, userId);
    // Builds a MenuFragment from the menus returned for this user and commits it into
    // menu_fragment_container through the child fragment manager.
    MenuFragment menuFragment = MenuFragment.newInstance(menuList);
    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
    fragmentTransaction.replace(R.id.menu_fragment_container, menuFragment);
    fragmentTransaction.commit();
  }

  private void loadProfileData() {
    // Each step reads the view model on its own, so the order only decides which parts are built
    // first.
    loadProfilePicture();
    loadMenuFragment();
    bindMarketList();
    bindAddress();
  }

  // --------------------- Data Send Request Method --------------------------

  private void requestProfileUpdate() {
    // Without a loaded user there is nothing to update, so no task is started.
    if (viewModel.getUser().getValue() == null) {
      return;
    }

    ProfileUpdateTask task = new ProfileUpdateTask(context, this);
    // The task gets only the picture id. It stays null unless handleResponse stored one or the
    // view model already held one. Its result arrives in onResult.
    task.execute(viewModel.getPictureId());
  }

  // -------------------- SetUp Dialog ----------------------------------

  private void showPhotoDialog() {
    final Dialog dialog = new Dialog(context);
    final DialogPhotoOptionsBinding dialogBinding =
        DialogPhotoOptionsBinding.inflate(LayoutInflater.from(context));
    dialog.setContentView(dialogBinding.getRoot());
    Window window = dialog.getWindow();
    if (window != null) {
      // The dialog takes 95% of the display width and wraps its height. For example, 1080 px gives
      // (int) 1026.0 = 1026 px.
      int displayWidth = requireContext().getResources().getDisplayMetrics().widthPixels;
      window.setLayout((int) (displayWidth * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    dialogBinding.cameraButton.setOnClickListener(view -> onCameraOption(dialog, view));
    dialogBinding.galleryButton.setOnClickListener(view -> onGalleryOption(dialog, view));
    dialogBinding.cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));
    dialog.show();
  }

  /**
   * Kept in a field so the same listener is handed to every new ImagePicker.
   */
  private ImagePickerListener mediaCallback =
      new ImagePickerListener() {
        @Override
        public void onImageSelected(String fileId, String fileName, String filePath) {
          boolean isFileUploading = false;
          try {
            // Records the picked file's path in the view model only when the picker holds an
            // image. Any error here is printed, and the flow still goes on to the upload or update
            // step.
            if (mediaHelper != null && mediaHelper.getBitmap() != null) {
              ImageUpload imageUpload = new ImageUpload();
              imageUpload.setPath(filePath);
              viewModel.setImageUpload(imageUpload);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
          final String pictureUrl = fileId;
          // Uploads whenever the picker reported a non-empty file id; handleResponse then requests
          // the update. Otherwise the update is requested right away with the existing id.
          if (ValidationUtils.isNotEmpty(pictureUrl)) {
            isFileUploading = true;
            new AttachmentUploader(context, apiResult -> handleResponse(apiResult))
                .setTarget(UploadTarget.PROFILE_PICTURE)
                .setCompress(true)
                .setImageSize(150, 10)
                .upload(viewModel.getPictureUrlHolder().getFilePath());
          }
          if (!isFileUploading) {
            requestProfileUpdate();
          }
        }

        @Override
        public void onBitmapSelected(Bitmap bitmap) {
          // Shows the transformed bitmap at once, before any upload or update completes.
          Bitmap transformed = new CircleTransform().transform(bitmap);
          binding.profileImage.setImageBitmap(transformed);
        }

        private void handleResponse(ApiResult apiResult) {
          try {
            // An ApiError is turned into an exception, so the catch skips requestProfileUpdate. A
            // Long result becomes the new picture id. Any other data still triggers the update
            // with the id already held.
            if (apiResult.getData() instanceof ApiError) {
              throw new Exception();
            } else if (apiResult.getData() instanceof Long) {

              viewModel.setPictureId((Long) apiResult.getData());
            }
            requestProfileUpdate();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      };

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scoped to this fragment. It must exist before listeners and data loading run, since every
    // handler reads it.
    this.viewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
    binding.setViewModel(viewModel);
    setupListeners();
    loadProfileData();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 902 reaches handleGalleryResult only when the result is OK and carries data. Code 901
    // reaches handleCameraResult only when the result is OK. Other codes, cancelled results, or no
    // picker yet mean nothing happens.
    if (requestCode == 902
        && resultCode == Activity.RESULT_OK) {
      if (mediaHelper != null && data != null) {
        mediaHelper.onGalleryResult(data);
      }
    } else if (requestCode == 901) {
      if (resultCode == Activity.RESULT_OK) {
        if (mediaHelper != null) {
          mediaHelper.onCameraResult();
        }
      }
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    binding =
        (ProfileInfoV2FragmentBinding)
            DataBindingUtil.inflate(
                inflater, R.layout.profile_info_v2_fragment, container, false);
    // Lets the layout's bindings observe LiveData for as long as this fragment is alive.
    binding.setLifecycleOwner(this);

    if (getActivity() != null) {
      // requireNonNull makes a missing action bar fail here with a NullPointerException instead of
      // being skipped.
      Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
          .setHomeAsUpIndicator(R.drawable.ic_back_black);
    }

    return binding.getRoot();
  }

  // ------------------------ Global Server Method -------------------------

  @Override
  public void onResult(ApiResult apiResult) {
    // A null result is ignored.
    if (apiResult == null) {
      return;
    }
    final Object type = apiResult.getKey();
    // Only responses tagged with ProfileUpdateTask.UPDATE_PICTURE_TYPE are handled. Anything else
    // is dropped without feedback.
    boolean isViewOrdersResponse =
        ValidationUtils.isEqual(type, ProfileUpdateTask.UPDATE_PICTURE_TYPE);

    if (isViewOrdersResponse) {
      try {
        // An ApiError is thrown into the catch, so a failure is only printed and no message is
        // shown.
        if (apiResult.getData() instanceof ApiError) {
          throw new Exception();
        }
        UiUtils.showDialog(
            context,
            R.string.dialog_title_success,
            R.string.profile_image_update_successful);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}

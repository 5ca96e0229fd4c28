/*
 * Shows one notice: it fetches the notice by the id from the launching intent, stores the result
 * in the view model, and rebuilds the image, the attachment rows and the author line each time the
 * observed notice changes. Each attachment row starts a background HEAD request to learn its file
 * name, and that name also decides whether the row is flagged as an image. A download button
 * queues a DownloadManager request and stores its id at the row's index. The completion broadcast
 * maps the id back to that index, records the saved path in FileCache under the file URL, and
 * marks the row as present so it can be opened.
 */
package com.dalveno.generic.ui.notice;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.dalveno.generic.dto.MyNoticeDTO;
import com.dalveno.rtm.R;
import com.squareup.picasso.Picasso;

import d2.FileUtils;
import d2.ImagePreviewHelper;

import j8.NoticeDetailsViewModel;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import api.ApiResult;
import api.ApiError;
import api.ClaimResponseListener;

import l4.NoticeDetailsApi;

import s1.FileCache;

import utils.UiUtils;
import u9.ValidationUtils;

import z1.NoticeDetailsBinding;
import z1.NoticeFileDisplayLayoutBinding;

import gd.LogUtils;
import base.BaseActivity;

public class NoticeDetailsActivity extends BaseActivity implements ClaimResponseListener {

    /**
     * Set to this activity in initContext; the receiver's toast uses this field rather than the
     * context it receives.
     */
    private Context context;
    private NoticeDetailsBinding binding;
    private NoticeDetailsViewModel viewModel;
    /**
     * Read from the "NOTICE_ID" extra; stays null when the intent has no extras.
     */
    private Long noticeId;
    /**
     * One slot per file entry, filled at the row's index by the HEAD-request threads;
     * enqueueDownload reads it by row index.
     */
    private List<String> fileNames;
    private List<NoticeFileDisplayLayoutBinding> fileBindings;
    private DownloadManager downloadManager;
    /**
     * One slot per file entry, null until a download is queued for that row and then the
     * DownloadManager id; the receiver matches broadcasts against it.
     */
    private List<Long> downloadIds;

    /**
     * Sets the same flag that bindFiles first derives from the cache, so a finished download
     * updates the row without a rebind.
     */
    private void markFileExists(int index) {
        fileBindings.get(index).setFileExists(true);
    }

    // Reads the file name from the Content-Disposition header of a HEAD request
    private void fetchFileName(String url, int index) {
        // Runs on its own thread because Android does not allow network calls on the main thread;
        // redirects are not followed, so the header must come on the first response.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL obj = new URL(url);
                    conn = (HttpURLConnection) obj.openConnection();
                    conn.setRequestMethod("HEAD");
                    conn.setInstanceFollowRedirects(false);
                    conn.connect();
                    String contentDisposition = conn.getHeaderField("Content-Disposition");
                    // Example: the header attachment; filename="report.pdf" splits to
                    // "report.pdf", loses its quotes and stays report.pdf after baseFileName. With
                    // no filename= part, index [1] throws, the catch below prints it, and no name
                    // is added.
                    String fileName = baseFileName(contentDisposition.split("filename=")[1].replace("filename=", "").replace("\"", "").trim());
                    LogUtils.log("Filename: " + fileName);
                    conn.disconnect();
                    if (fileNames == null) {
                        fileNames = new ArrayList<>();
                    }
                    fileNames.set(index, fileName);
                    if(isImageFile(fileName)) {
                        markImageFile(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Keeps only what follows the last / or \, so "../docs/a.png" gives "a.png"; a bare "." or
     * ".." becomes "_" or "__", so the result never names a directory.
     */
    private static String baseFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1).trim();
        if (base.equals(".") || base.equals("..")) {
            base = base.replace('.', '_');
        }
        return base;
    }

    /**
     * When userDTO is null both parts stay null and UiUtils.valueOrDefault supplies the fallback;
     * Locale.US keeps the formatting independent of the device locale.
     */
    public static String formatUserInfo(Context context, MyNoticeDTO.UserDTO userDTO) {
        String userName = null;
        String userCode = null;
        if (userDTO != null) {
            userName = userDTO.getName();
            userCode = userDTO.getCode();
        }
        return String.format(Locale.US, context.getString(R.string.name_and_code_tv),
                UiUtils.getDisplayText(context, userName), UiUtils.getDisplayText(context, userCode));
    }

    /**
     * Returns silently when there is no notice or file list, and does nothing when FileCache has
     * no path for the URL; any failure, such as no app able to view the file, is printed rather
     * than thrown.
     */
    private void openDownloadedFile(int index) {
        try {
            String url;
            if (viewModel.getNotice().getValue() != null && ValidationUtils.isNotEmpty(viewModel.getNotice().getValue().getNoticeFiles())) {
                url = viewModel.getNotice().getValue().getNoticeFiles().get(index).getFilerUrl();
            } else {
                return;
            }
            String filePath = new FileCache(context).getPath(url);
            if (ValidationUtils.isNotEmpty(filePath)) {
                File file = new File(filePath);
                // A FileProvider content URI plus the read grant lets another app open the file;
                // plain file URIs cannot be shared with other apps on current Android.
                Uri uri = FileProvider.getUriForFile(context, "com.dalveno.rtm.provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the attachment URL in ImagePreviewHelper's preview.
     */
    private void shareFile(MyNoticeDTO.NoticeFilesDto fileDTO, View view) {
        ImagePreviewHelper.show(context, fileDTO.getFilerUrl());
    }

    private void onFileDownloadClick(MyNoticeDTO.NoticeFilesDto fileDTO, int index, View view) {
        downloadFile(context, fileDTO.getFilerUrl(), index);
    }

    private void onFileOpenClick(int index, View view) {
        openDownloadedFile(index);
    }

    private void shareImage(MyNoticeDTO myNoticeDTO, View view) {
        ImagePreviewHelper.show(context, myNoticeDTO.getImageUrl());
    }

    /**
     * Called for every emission of the notice, including null; each binder checks for null on its
     * own.
     */
    private void bindNotice(MyNoticeDTO myNoticeDTO) {
        bindImage(myNoticeDTO);
        bindFiles(myNoticeDTO);
        bindUser(myNoticeDTO);
    }

    /**
     * Clears the container and resets both lists first, so a repeated emission replaces the rows
     * instead of adding to them. A null entry gets no row, but index still advances, so each
     * listener's index is the file's position in the notice's file list, which is how
     * openDownloadedFile and moveDownloadedFile look up the URL.
     */
    private void bindFiles(MyNoticeDTO myNoticeDTO) {
        binding.filesContainer.removeAllViews();
        downloadIds = new ArrayList<>();
        fileNames = Collections.synchronizedList(new ArrayList<>());
        fileBindings = new ArrayList<>();
        if (myNoticeDTO != null) {
            List<MyNoticeDTO.NoticeFilesDto> noticeFiles = myNoticeDTO.getNoticeFiles();
            if (ValidationUtils.isNotEmpty(noticeFiles)) {
                int index = 0;
                for (MyNoticeDTO.NoticeFilesDto fileDTO : noticeFiles) {
                    if(fileDTO!= null) {
                        NoticeFileDisplayLayoutBinding fileBinding = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.notice_file_display_layout, binding.filesContainer, false);
                        fileBinding.setFileUrl(fileDTO.getFilerUrl());
                        String filePath = new FileCache(context).getPath(fileDTO.getFilerUrl());
                        // A cached path counts only if the file is still on disk, so a deleted
                        // download shows as not downloaded.
                        boolean isFileExists = ValidationUtils.isNotEmpty(filePath) && new File(filePath).exists();
                        fileBinding.setFileExists(isFileExists);
                        fileNames.add(null);
                        Picasso.get()
                                .load(ValidationUtils.getFullUrl(fileDTO.getFilerUrl()))
                                .placeholder(R.drawable.baseline_sync_problem_24)
                                .into(fileBinding.fileImage);
                        fileBinding.fileImage.setOnClickListener(v -> shareFile(fileDTO, v));
                        // Lambdas need an effectively final copy of the changing loop counter.
                        int finalIndex = index;
                        fileBinding.downloadButton.setOnClickListener(v -> onFileDownloadClick(fileDTO, finalIndex, v));
                        fileBinding.openButton.setOnClickListener(v -> onFileOpenClick(finalIndex, v));
                        // The null placeholder gives the list its size so enqueueDownload can set
                        // the id at this index.
                        downloadIds.add(null);
                        fileBindings.add(fileBinding);
                        // after the row's binding is listed: the name lookup marks it by its index
                        fetchFileName(fileDTO.getFilerUrl(), index);
                        binding.filesContainer.addView(fileBinding.getRoot());
                    } else {
                        // Placeholders keep the per-row lists aligned with the file list.
                        fileNames.add(null);
                        downloadIds.add(null);
                        fileBindings.add(null);
                    }
                    index++;
                }
            }
        }
    }

    private void bindImage(MyNoticeDTO myNoticeDTO) {
        // With no image URL the image view and its click listener are left as they are.
        if(myNoticeDTO != null && ValidationUtils.isNotEmpty(myNoticeDTO.getImageUrl())) {
            String imageURL = myNoticeDTO.getImageUrl();
            Picasso.get()
                    .load(ValidationUtils.getFullUrl(imageURL))
                    .placeholder(R.drawable.baseline_sync_problem_24)
                    .into(binding.noticeImage);

            binding.noticeImage.setOnClickListener(v -> shareImage(myNoticeDTO, v));
        }
    }

    private void bindUser(MyNoticeDTO myNoticeDTO) {
        if (myNoticeDTO != null) {
            String userInfo = formatUserInfo(context, myNoticeDTO.getUserDTO());
            binding.setUserInfo(userInfo);
        }
    }

    private void requestNoticeDetails() {
        // This activity is the listener, so the notice arrives in onResult.
        NoticeDetailsApi api = new NoticeDetailsApi(context, this);
        api.fetch(noticeId);
    }

    /**
     * Moves nothing: it rebuilds the public Downloads path from the downloaded file's name and
     * stores it in FileCache under the file's URL, which bindFiles and openDownloadedFile read
     * later.
     */
    private void moveDownloadedFile(int index) {
        try {
            long downloadId = downloadIds.get(index);
            LogUtils.log("download uri: " + downloadManager.getUriForDownloadedFile(downloadId));
            LogUtils.log("download uri mime type: " + downloadManager.getMimeTypeForDownloadedFile(downloadId));
            String newFileName = FileUtils.getFileName(context, downloadManager.getUriForDownloadedFile(downloadId));
            LogUtils.log("download path: " + newFileName);
            File savedFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + newFileName);
            LogUtils.log("saved file path: " + savedFile.getPath());
            LogUtils.log("saved file path(absolute): " + savedFile.getAbsolutePath());

            if (viewModel.getNotice().getValue() != null && ValidationUtils.isNotEmpty(viewModel.getNotice().getValue().getNoticeFiles())) {
                new FileCache(context).put(viewModel.getNotice().getValue().getNoticeFiles().get(index).getFilerUrl(), savedFile.getPath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for downloads not queued here match no index and are ignored; -1 is the
            // fallback when the extra is missing.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            int index = downloadIds.indexOf(id);
            if (index != -1) {
                moveDownloadedFile(index);
                markFileExists(index);
                LogUtils.log("Download Completed");
                Toast.makeText(NoticeDetailsActivity.this.context, "Download Completed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void markImageFile(int index) {
        fileBindings.get(index).setIsImage(true);
    }

    private void enqueueDownload(Context context, String url, int index) {
        // Picks the name by row index; until the name lookup has produced one, a name is guessed
        // from the URL.
        String fileName = fileNames.get(index);
        if (fileName == null) {
            fileName = URLUtil.guessFileName(url, null, null);
        }
        Uri fileUri = Uri.parse(url);
        LogUtils.log("fileName: " + fileName);

        // The file goes to the public Downloads folder under the fetched name, and the
        // notification stays visible after completion.
        DownloadManager.Request request = new DownloadManager.Request(fileUri)
                .setTitle(fileName)
                .setDescription(context.getString(R.string.downloading))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // A MIME type is set only when FileUtils can derive one from the name.
        String mimeType = FileUtils.getMimeType(fileName);
        if (mimeType != null) {
            request.setMimeType(mimeType);
        }

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            long id = downloadManager.enqueue(request);
            // Stored so that the completion receiver can map the broadcast id back to this row.
            downloadIds.set(index, id);
            LogUtils.log("File Download Id: " + id);
        }
    }

    private void observeNotice(LiveData<MyNoticeDTO> dataSource) {
        // Tied to this activity's lifecycle, so rebinding happens only while it is started, and
        // the observer is removed on destroy.
        dataSource.observe(this, myNoticeDTO -> bindNotice(myNoticeDTO));
    }

    @Override
    protected void bindListeners() {
        observeNotice(viewModel.getNotice());
    }

    @Override
    protected void initLayout() {
        binding = NoticeDetailsBinding.inflate(getLayoutInflater());
        binding.setLifecycleOwner(this);
        setContentView(binding.getRoot());
    }

    @Override
    protected void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            noticeId = (Long) bundle.getSerializable("NOTICE_ID");
        }
    }

    public void downloadFile(Context context, String url, int index) {
        // A null context returns before the toast, and nothing is queued.
        if (context == null) {
            return;
        }
        UiUtils.showToast(context, R.string.downloading_file);
        enqueueDownload(context, url, index);
    }

    @Override
    protected void loadData() {
        requestNoticeDetails();
    }

    @Override
    public void onResult(ApiResult result) {
        if (result == null) {
            return;
        }
        // Results for other request keys are ignored. An ApiError is thrown and then caught, so it
        // is only printed and the screen keeps its previous notice.
        if (ValidationUtils.isEqual(result.getKey(), NoticeDetailsApi.REQUEST_KEY)) {
            try {
                Object resultObject = result.getData();
                if (resultObject instanceof ApiError) {
                    throw new Exception();
                } else {
                    MyNoticeDTO myNoticeDTO = (MyNoticeDTO) resultObject;
                    viewModel.setNotice(myNoticeDTO);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void createHelpers() {
        super.createHelpers();
        context = this;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // binding must already be inflated, so initBinding has to run before this.
        viewModel = new ViewModelProvider(this).get(NoticeDetailsViewModel.class);
        binding.setViewModel(viewModel);
    }

    @Override
    protected void populateViews() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver-flag overload exists only from API 33; older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(downloadReceiver);
    }

    /**
     * Strips all whitespace and then needs at least one character before a jpg, jpeg, png, gif or
     * bmp extension, in any case. Example: "photo 1.JPG" becomes "photo1.JPG" and matches; ".png"
     * fails because nothing comes before the dot; "a.pdf" fails.
     */
    public boolean isImageFile(String filePath) {
        if(ValidationUtils.isEmpty(filePath)) {
            return false;
        }
        String regex = "([^\\s]+(\\.(?i)(jpe?g|png|gif|bmp))$)";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(filePath.replaceAll("\\s+", "")).matches();
    }
}

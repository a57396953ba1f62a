/*
 * Runs an audition upload screen as a Fragment: the user enters a title and description, then
 * picks an audio or video file from the media store or types a link. Tapping a tile records
 * pickedType and asks for storage permission; the permission result opens a picker, and its result
 * sets etType and mediaPath. Submit validates the form, saveDataProcess writes a thumbnail into
 * the cache directory, and postVideo sends the file at mediaPath to an S3 bucket through
 * TransferUtility. When that transfer completes, a multipart form carrying the public link and the
 * thumbnail is posted to the backend with Retrofit. The S3 client is built in onCreateView, so
 * that must run before any upload.
 */
package com.beltavia.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.bumptech.glide.request.RequestOptions;
import com.beltavia.APIUtil.RetrofitClient;
import com.beltavia.Activity.Dashboard;
import com.beltavia.Api.Apis;
import com.beltavia.Extra.CustomDialog;
import com.beltavia.Extra.FileUtils;
import com.beltavia.Extra.ProgressRequestBody;
import com.beltavia.Extra.Utility;
import com.beltavia.Model.LiveAuditionModel;
import com.beltavia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.webrtc.ContextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineAuditionActivity extends Fragment implements View.OnClickListener, ProgressRequestBody.UploadCallbacks {
    private LinearLayout llaudioupload,llvideoupload;
    private EditText ettitle,etdiscription;
    String mediaPath;
    private Button btnupload,btnprogress;
    TransferUtility transferUtility;
    private AmazonS3Client s3Client;
    private BasicAWSCredentials credentials;
    private AWSCredentialsProvider credentialsProvider;
    private AWSConfiguration configuration;
    private ProgressBar pbprogressbar;
    TextView progresstext;
    String etType, pickedType;
    String uploadLink;
    File thumbnailFile;
    Bitmap thumbnail;
    ProgressDialog progressDialog;
    private ImageView toggle;
    private EditText etLink;

    /**
     * Opens the path with an empty header map, grabs the frame closest to the 1 microsecond mark,
     * and releases the retriever in finally. Any exception is logged and rethrown as a plain
     * Throwable with the message appended, so callers must catch Throwable. The result may be null
     * when no frame can be decoded.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable
    {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try
        {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        }
        finally
        {

            if (mediaMetadataRetriever != null)
            {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view to the
      // container.
      View view=inflater.inflate(R.layout.activity_online_audition, container, false);

        ImageView toggle = (ImageView) view.findViewById(R.id.toggle);
        // The cast needs the host activity to be Dashboard; under any other host, a tap on the
        // toggle throws ClassCastException.
        toggle.setOnClickListener(view1 -> ((Dashboard) OnlineAuditionActivity.this.getActivity()).openDrawer());
init(view);
progressDialog = new ProgressDialog(getActivity());
        AWSConfiguration configuration = new AWSConfiguration(ContextUtils.getApplicationContext());

        // Cognito caching credentials are built from the app's AWS configuration. The region set
        // below has to match the bucket that postVideo uploads to and the link prefix it builds.
        s3Client = new AmazonS3Client(new CognitoCachingCredentialsProvider(
                ContextUtils.getApplicationContext(), configuration));
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_2));

      return view;
    }
    @SuppressLint("ClickableViewAccessibility")
    public void init(View view){
        llaudioupload=view.findViewById(R.id.llaudioupload);
        llaudioupload.setOnClickListener(this);
        llvideoupload=view.findViewById(R.id.llvideoupload);
        llvideoupload.setOnClickListener(this);
        ettitle=view.findViewById(R.id.ettitle);
        etdiscription=view.findViewById(R.id.etdiscription);
        etLink=view.findViewById(R.id.etLink);
        pbprogressbar=view.findViewById(R.id.pbprogressbar);
        progresstext=view.findViewById(R.id.progresstext);
        btnupload=view.findViewById(R.id.btnupload);
        btnprogress=view.findViewById(R.id.btnprogress);
        btnupload.setOnClickListener(this);

    }
    /**
     * On M and above the picker is not opened here. It opens from onRequestPermissionsResult under
     * code 11111. Below M the video picker starts at once with request code 2.
     */
    public void selectFile() {

        String[] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS_STORAGE, 11111);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }
    /**
     * Same flow as selectFile, but with permission code 2222 and the audio collection. The
     * permission handler treats every code other than 11111 as audio.
     */
    public void selectAudio() {

        String[] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS_STORAGE, 2222);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }
    @Override
    public void onClick(View view) {
        // Each tile both opens its picker and records its type. The upload button starts
        // validation.
        switch (view.getId()) {
            case R.id.llvideoupload:
                selectFile();

                // The tapped tile's type becomes etType only when its picker returns a file, so a
                // cancelled pick keeps the type of the file picked before.
                pickedType = "video";
                break;

            case R.id.llaudioupload:
                selectAudio();

                pickedType = "audio";
                break;

            case R.id.btnupload:
                submit();
                break;
        }
    }
    /**
     * Checks run in the order title, description, media. Each failure shows a toast and returns
     * before any file is written or uploaded.
     */
    private void submit() {

        // Trimming makes a whitespace-only title count as empty.
        if (TextUtils.isEmpty(ettitle.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please enter the title", Toast.LENGTH_SHORT).show();

            return;
        }
        if (TextUtils.isEmpty(etdiscription.getText().toString().trim())) {
            Toast.makeText(getActivity(), "Please enter the description", Toast.LENGTH_SHORT).show();

            return;
        }
        // A non-empty typed link replaces any path picked earlier, and its type is "youtube".
        // Otherwise mediaPath keeps the last picked file.
        if (!etLink.getText().toString().trim().isEmpty()) {
            mediaPath= etLink.getText().toString().trim();
            etType = "youtube";
        }
        Log.d("imgpath",""+mediaPath);
        // mediaPath is still null when no picker has returned a file and no link was typed.
        if (mediaPath == null || mediaPath.isEmpty()) {
            Toast.makeText(getActivity(), "Please select audio,video or youtube link", Toast.LENGTH_SHORT).show();
            return;

        }
        saveDataProcess();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 11111) {
            // only the result of the last permission decides whether the picker opens
            boolean valid = false;
            // An empty grantResults, as when the request is interrupted, leaves valid false, so no
            // picker opens.
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                valid = grantResults[i] == PackageManager.PERMISSION_GRANTED;

                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRequestPermissionRationale(permission);
                    }
                }
            }

            if (valid) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 2);
            }
        } else {
            // The same rule applies here. For example, results {GRANTED, DENIED} end with valid
            // false and the audio picker stays closed.
            boolean valid = false;
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                valid = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        shouldShowRequestPermissionRationale(permission);
                    }
                }
            }

            if (valid) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), 2);
            }
        }
    }

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Both pickers use request code 2, so the result does not say audio or video. That is known
    // only from pickedType, which is set when a tile is tapped.
    if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
        // etType is set only on a successful pick. A cancelled picker leaves both etType and
        // mediaPath as they were.
        etType = pickedType;
        Uri selectedMedia = data.getData();
        String[] projection = {MediaStore.Video.Media.DATA};
        // The query reads the DATA column of the returned Uri, and the cursor is closed right
        // after the read.
        Cursor cursor = getActivity().getContentResolver().query(selectedMedia,
                projection, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(projection[0]);
        String imgDecodableString = cursor.getString(columnIndex);
        cursor.close();
        // mediaPath is resolved by FileUtils.getPath for the same Uri. submit later treats a null
        // or empty result as nothing selected.
        mediaPath = FileUtils.getPath(getActivity(), data.getData());

    }
}

    @SuppressLint("StaticFieldLeak")
    public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        GetBitmap getBitmap;

        public DownloadImage(GetBitmap getBitmap) {
            this.getBitmap = getBitmap;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            MediaMetadataRetriever mediaMetadataRetriever = null;
            try {
                mediaMetadataRetriever = new MediaMetadataRetriever();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    mediaMetadataRetriever.setDataSource(urls[0], new HashMap<String, String>());
                else
                    mediaMetadataRetriever.setDataSource(urls[0]);
                // getFrameAtTime with no time lets the retriever choose a representative frame.
                // Any exception makes the result null.
                return mediaMetadataRetriever.getFrameAtTime();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {

                if (mediaMetadataRetriever != null) {
                    // release() declares IOException from API 29 on
                    try {
                        mediaMetadataRetriever.release();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so the callback may touch views, and it must
            // handle a null bitmap.
            getBitmap.onGetBitmap(bitmap);
        }
    }
    /**
     * Callback through which DownloadImage delivers its bitmap.
     */
    private interface GetBitmap {
        void onGetBitmap(Bitmap bitmap);
    }

    /**
     * Writes the thumbnail to cacheDir/ising.png, replacing the previous one, then builds the form
     * fields and starts the upload. Expects etType to be "video", "audio" or "youtube".
     */
    private void saveDataProcess() {
        HashMap<String, String> dataParts = new HashMap<String, String>();
        Log.d("iiiitype",etType);
        // Only "video" and "audio" produce a thumbnail here. For "youtube" neither branch runs and
        // this method goes straight to building the form fields.
        if(etType.equals("video")) {

            try {
                new RequestOptions().frame(2000).isMemoryCacheable();
                // If createVideoThumbnail returns null, compress below throws. The catch logs it,
                // leaving ising.png created but empty.
                thumbnail = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            }

            catch (Throwable throwable) {
                throwable.printStackTrace();
            }


            try {

                // Deleting and recreating the file makes sure no bytes from an earlier thumbnail
                // remain.
                thumbnailFile = new File(getActivity().getCacheDir(), "ising.png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                thumbnailFile.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
                byte[] bitmapdata = bos.toByteArray();

                // create a file to write bitmap data
                FileOutputStream fos = new FileOutputStream(thumbnailFile);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();


            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // Audio has no frame to grab, so a bundled drawable stands in as the thumbnail. It is
        // compressed as JPEG at quality 0, the lowest, under the same file name.
        if(etType.equals("audio")) {

            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.audio);
            try {

                thumbnailFile = new File(getActivity().getCacheDir(), "ising.png");
                if (thumbnailFile.exists()) {
                    thumbnailFile.delete();
                }
                thumbnailFile.createNewFile();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 0, bos);
                byte[] bitmapdata = bos.toByteArray();
                // create a file to write bitmap data
                FileOutputStream fos = new FileOutputStream(thumbnailFile);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();


            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // postVideo reads user_id, title and des from this map. The video part it sends is built
        // from the S3 link instead of the "video" entry.
        dataParts.put("user_id", Utility.getLoginId(getActivity()));
        dataParts.put("title", ettitle.getText().toString().trim());
        dataParts.put("type", etType);
        dataParts.put("des", etdiscription.getText().toString().trim());
        dataParts.put("video",mediaPath);
        Log.d("iiiiresult",etType+mediaPath);

        postVideo(dataParts);


    }
    /**
     * Uploads the file at mediaPath under the key time + ".mp4" for video, or + ".mp3" for any
     * other type. Only after COMPLETED is the backend call made.
     */
    public void postVideo(@NonNull final HashMap<String, String> dataParts) {
        if (mediaPath != null) {
            btnupload.setVisibility(View.GONE);
            btnprogress.setVisibility(View.VISIBLE);

            final Dialog dialog = CustomDialog.showProgressDialog(getActivity());
            dialog.show();

            pbprogressbar.setProgress(0);
            progresstext.setText("Progress-0%");
            // The current time in milliseconds names both the S3 key and the link. For example,
            // time "123" with a video gives key "123.mp4".
            final String time=String.valueOf(System.currentTimeMillis());
            // Only file.getName(), which equals time, is read later.
            final File file=new File(Environment.getExternalStoragePublicDirectory
                    (Environment.DIRECTORY_PICTURES), "/"+time);

            // The utility reuses s3Client from onCreateView, so it carries the same credentials
            // and region.
            TransferUtility transferUtility = TransferUtility.builder()
                    .context(ContextUtils.getApplicationContext())
                    .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                    .s3Client(s3Client)
                    .build();

            TransferObserver uploadObserver;
            // Every type other than "video" uploads under an ".mp3" key, including a typed link,
            // which is treated here as a local path.
            if (etType.equals("video")) {
                uploadObserver =
                        transferUtility.upload("isingapp", time+".mp4", new File(mediaPath));
            }
            else{
                uploadObserver =
                        transferUtility.upload("isingapp", time+".mp3", new File(mediaPath));

            }
            uploadObserver.setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    // The backend request is built only in this state. PAUSED, WAITING and other
                    // intermediate states fall through with no action.
                    if (TransferState.COMPLETED == state) {
                        Toast.makeText(getActivity(), "Upload Completed!", Toast.LENGTH_SHORT).show();
                        // the uploaded file is then registered with the backend by its public S3 link
                        if(etType.equals("video")) {
                            uploadLink = RetrofitClient.withServer("https://s3.us-east-2.amazonaws.com/isingapp/") + time + ".mp4";
                        }
                        else {
                            uploadLink = RetrofitClient.withServer("https://s3.us-east-2.amazonaws.com/isingapp/") + time + ".mp3";
                        }
                        // thumbnailFile is written by saveDataProcess.
                        RequestBody reqFile = RequestBody.create(
                                MediaType.parse("image/*"),
                                thumbnailFile
                        );
                        // requireNonNull throws NullPointerException on this callback if
                        // Utility.getLoginId returned null.
                        MultipartBody.Part userIdPart = MultipartBody.Part.createFormData("user_id", Objects.requireNonNull(dataParts.get("user_id")));
                        MultipartBody.Part titlePart = MultipartBody.Part.createFormData("title", Objects.requireNonNull(dataParts.get("title")));
                        MultipartBody.Part typePart = MultipartBody.Part.createFormData("type", "youtube");
                        MultipartBody.Part desPart = MultipartBody.Part.createFormData("des", Objects.requireNonNull(dataParts.get("des")));
                        MultipartBody.Part thumbnailPart=  MultipartBody.Part.createFormData("thumbnail", thumbnailFile.getName(), reqFile);
                        MultipartBody.Part videoPart;
                        if (mediaPath!=null && !mediaPath.isEmpty() ) {

                            videoPart= MultipartBody.Part.createFormData("video", uploadLink);

                        }
                        else {
                            videoPart= MultipartBody.Part.createFormData("video", "");

                        }

                        RequestBody fileName = RequestBody.create(MediaType.parse("text/plain"), file.getName());

                        // The call sends six parts: user_id, title, type, des, video and
                        // thumbnail.
                        Call<LiveAuditionModel> call = Apis.getAPIService().UploadVideo(userIdPart, titlePart, typePart, desPart, videoPart, thumbnailPart);
                        call.enqueue(new Callback<LiveAuditionModel>() {
                            @SuppressLint("ResourceType")
                            @Override
                            public void onResponse(@NonNull Call<LiveAuditionModel> call, @NonNull Response<LiveAuditionModel> response) {
                                // onResponse runs for any HTTP status. The success dialog shows
                                // only when the body is non-null and getData is non-empty;
                                // otherwise the body is just logged.
                                dialog.dismiss();
                                thumbnailFile.delete();
                                btnupload.setVisibility(View.VISIBLE);
                                btnprogress.setVisibility(View.GONE);

                                LiveAuditionModel getPostModel = response.body();
                                if (getPostModel != null && !getPostModel.getData().isEmpty()) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setCancelable(true);
                                    builder.setIcon(R.drawable.success1);
                                    builder.setTitle("Sucess");
                                    builder.setMessage("Upload successfully");
                                    builder.setPositiveButton("OK", (dialog, which) -> {

                                    });
                                    builder.show();
                                } else {

                                    Log.d("response", "gh"+getPostModel);

                                }
                            }

                            @Override
                            public void onFailure(Call<LiveAuditionModel> call, Throwable t) {
                                dialog.dismiss();
                                btnupload.setVisibility(View.VISIBLE);
                                btnprogress.setVisibility(View.GONE);

                                Log.d("response", "gh"+t.getMessage());
                            }
                        });


                    } else if (TransferState.FAILED == state) {
                        // A failed transfer never reaches the backend, so nothing is registered.
                        dialog.dismiss();

                        btnupload.setVisibility(View.VISIBLE);
                        btnprogress.setVisibility(View.GONE);

                        Toast.makeText(getActivity(), "Upload Faild!", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    // For example, 512 of 2048 bytes gives 25.0, shown as 25%. If bytesTotal is 0,
                    // the float division gives NaN or infinity, and the int cast turns NaN into 0.
                    float percentDonef = ((float) bytesCurrent / (float) bytesTotal) * 100;
                    int percentDone = (int) percentDonef;
                    pbprogressbar.setProgress(percentDone);
                    progresstext.setText("Progress- " + percentDone + "%");
                }

                @Override
                public void onError(int id, Exception ex) {
                    btnupload.setVisibility(View.VISIBLE);
                    btnprogress.setVisibility(View.GONE);
                    dialog.dismiss();
                    ex.printStackTrace();
                }
            });
        } else {

            Toast.makeText(getActivity(), "Something went wrong...", Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onProgressUpdate(int percentage) {
       pbprogressbar.setProgress(percentage);
    }

    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {
        // Finishing forces the bar to full, even if the last reported percentage was lower.
        pbprogressbar.setProgress(100);

    }

    @Override
    public void uploadStart() {

    }
    private void uploadMultiFile(@NonNull final HashMap<String, String> dataParts) {
    }

}

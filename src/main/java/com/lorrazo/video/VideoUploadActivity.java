/*
 * Lets the user give a recorded video a category, title and description, then uploads the video
 * and a cover taken from one of its frames, and registers the result with the app server. onCreate
 * reads the video path from the intent, binds the views and saves a frame as a JPEG before it
 * requests temporary upload credentials over OkHttp. The upload command from the tag UI runs
 * startUpload, which checks the inputs, builds the request and reports progress through a Handler.
 * Its success callback hands off to submitVideoInfo, which posts the metadata through
 * CtUrlDataLoader. The credential fields, the uploading flag, videoId and coverUrl are shared
 * between these asynchronous callbacks.
 */
package com.lorrazo.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.a.a_2;
import com.alibaba.sdk.android.vod.upload.c;
import com.alibaba.sdk.android.vodupload_demo.c.b;
import com.aliyun.vod.common.httpfinal.QupaiHttpFinal;
import com.lorrazo.ba.ct.DataConvertUtil;
import com.lorrazo.ba.ct.UserApp;
import com.lorrazo.ba.ctact.AppUrlManager;
import com.lorrazo.ba.ctact.CtActEnvHelper;
import com.lorrazo.ba.ctact.CtDataLoader;
import com.lorrazo.ba.ctact.CtUrlDataLoader;
import com.lorrazo.sq_common.activity.ItemSelectDialog;
import com.lorrazo.sq_common.core.CommunityInfo;
import com.lorrazo.sq_daren.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频上传界面
 */
public class VideoUploadActivity extends Activity {
    private TextView typeView;
    private EditText descriptionInput;
    private EditText titleInput;
    private ImageView coverView;
    private TextView progressText;
    private String typeId;
    /**
     * Comes from the "videoPath" intent extra. It is the source of the cover frame, the file that
     * is uploaded, and the name set on the upload info.
     */
    private String videoPath;
    /**
     * Holds the local JPEG path from saveBitmap until the upload success callback replaces it with
     * the returned imageUrl, which is what submitVideoInfo posts.
     */
    private String coverUrl;
    /**
     * These four temporary credentials are written by fetchStsToken on OkHttp's callback thread;
     * startUpload builds no request unless all four pass the same check it applies to the path,
     * cover and title.
     */
    String accessKeyId;
    String accessKeySecret;
    String securityToken;
    String expiration;

    c uploader;
    private b networkWatcher;
    /**
     * Never assigned in this class, so the upload request always receives null here.
     */
    private String endpoint = null;
    /**
     * Set only by the expiry callback and never reset, so once it is true every later token
     * response is also pushed into the uploader.
     */
    private boolean stsExpired = false;
    private OkHttpClient httpClient;
    /**
     * A whole percent computed in long arithmetic and then widened, e.g. 450 of 1000 bytes gives
     * 450*100/1000 = 45, shown as "45.0".
     */
    private float uploadProgress = 0;
    /**
     * The id from the upload success callback, posted to the server by submitVideoInfo.
     */
    private String videoId;
    /**
     * Blocks a second startUpload while one is running. It is cleared on upload failure and when
     * the submit to the server ends.
     */
    private Boolean uploading = false;
    long uploadStartTime = 0;

    /**
     * Handed to createCtTagUI so that URL commands from the tag UI reach handleUrlCmd; it returns
     * whatever that method returns.
     */
    CtActEnvHelper.OnCtViewUrlExecEvent urlExecEvent = new CtActEnvHelper.OnCtViewUrlExecEvent() {
        @Override
        public boolean doExecUrl(Activity act, View v, String url) {
            return handleUrlCmd(v, url);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: the layout must be set before any lookup, videoPath must be read
        // before the frame is extracted, and initViews must bind coverView and create the uploader
        // before loadCover uses them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_upload);
        CtActEnvHelper.createCtTagUI(this, null, urlExecEvent);
        QupaiHttpFinal.getInstance().initOkHttpFinal();
        //使用默认的主机名校验
        httpClient = new OkHttpClient.Builder().build();
        loadVideoPath();
        initViews();
        initListeners();
        loadCover();
    }

    private void loadVideoPath() {
        videoPath = getIntent().getStringExtra("videoPath");
    }

    /**
     * If the frame is null or the save throws, the exception is only printed and fetchStsToken is
     * skipped, so no credentials arrive and startUpload cannot get past its checks.
     */
    private void loadCover() {
        Bitmap bitmap = extractVideoFrame(videoPath);
        coverView.setImageBitmap(bitmap);
        try {
            coverUrl = saveBitmap(bitmap, System.currentTimeMillis() + ".jpg");
            fetchStsToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app's external pictures directory and
     * returns the full path. It returns "" when getExternalFilesDir gives null, and it adds ".jpg"
     * to the name it is given.
     */
    public String saveBitmap(Bitmap bitmap, String name) throws Exception {
        File filePic;
        String filePath = "";
        File rootDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (rootDir != null) {
            //目录不存在，先创建目录
            if (!rootDir.exists()) {
                rootDir.mkdirs();
            }

            filePic = new File(filePath = rootDir + "/" + name + ".jpg");

            FileOutputStream fos = new FileOutputStream(filePic);
            // The finally block closes the stream even when compress or flush throws, and the
            // exception still goes to the caller.
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        }
        return filePath;
    }

    /**
     * Returns null if the source can't be read or no frame is available. release always runs, and
     * its own RuntimeException or IOException (declared from SDK 29 on) is swallowed.
     */
    public Bitmap extractVideoFrame(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            bitmap = media.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
        Log.v("bitmap", "bitmap=" + bitmap);
        return bitmap;
    }

    private boolean handleUrlCmd(View v, String url) {
        if (url.startsWith("cmd://upload/")) {
            //上传按钮动作
            if (!uploading)
                startUpload();
            // The command counts as handled even when an upload is already running and the tap is
            // ignored.
            return true;
        } else if (url.startsWith("cmd://return/")) {
            showExitDialog();
            return true;
        }
        return false;
    }

    private void showExitDialog() {
        UserApp.showDialog(UserApp.createDialogBuilder(this)
                .setTitle("提示")
                .setMessage("确定要退出当前页面")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("取消", null).create());
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as the return command instead of finishing at
        // once.
        showExitDialog();
    }

    //开始上传
    public void startUpload() {
        // The checks run in order and the first failing one shows its toast. The last branch has
        // no else, so when the credentials have not arrived yet the call does nothing.
        if (TextUtils.isEmpty(typeId))
            UserApp.showToast("请选择视频分类");
        else if (com.alibaba.sdk.android.vod.upload.common.a.c.a(videoPath))
            UserApp.showToast("视频地址为空");
        else if (com.alibaba.sdk.android.vod.upload.common.a.c.a(coverUrl))
            UserApp.showToast("视频封面为空");
        else if (com.alibaba.sdk.android.vod.upload.common.a.c.a(titleInput.getText().toString()))
            UserApp.showToast("请输入视频标题");
        else if (!com.alibaba.sdk.android.vod.upload.common.a.c.a(accessKeyId)
                && !com.alibaba.sdk.android.vod.upload.common.a.c.a(accessKeySecret)
                && !com.alibaba.sdk.android.vod.upload.common.a.c.a(securityToken)
                && !com.alibaba.sdk.android.vod.upload.common.a.c.a(expiration)) {
            a_2 vodHttpClientConfig = new a_2.a_3()
                    .a(2)
                    .b(15 * 1000)
                    .c(15 * 1000)
                    .a();
            //上传时携带的视频信息
            com.alibaba.sdk.android.vod.upload.model.c vodInfo = new com.alibaba.sdk.android.vod.upload.model.c();
            vodInfo.a(new File(videoPath).getName());
            vodInfo.b("");
            vodInfo.a(1);
            // The request carries the local cover path, the video path, the current credentials
            // and the null endpoint.
            com.alibaba.sdk.android.vod.upload.a.b request = new com.alibaba.sdk.android.vod.upload.a.b.a_2()
                    .b(coverUrl)
                    .a(videoPath)
                    .c(accessKeyId)
                    .d(accessKeySecret)
                    .e(securityToken)
                    .f(endpoint)
                    .g(expiration)
                    .a(true)
                    .a(vodInfo)
                    .a(vodHttpClientConfig)
                    .a();

            //显示上传进度
            progressText.setVisibility(View.VISIBLE);
            // Set just before the hand-off, so further upload commands are ignored until the
            // failure callback or the submit outcome clears it.
            uploading = true;
            //开始上传
            uploader.a(request, new com.alibaba.sdk.android.vod.upload.b() {
                @Override
                public void a(String videoId, String imageUrl) {
                    Log.d("VideoUploadActivity", "onUploadSucceedvideoId:" + videoId + "imageUrl" + imageUrl);
                    // The id and the server image URL are kept for the submit. submitVideoInfo
                    // reads the EditTexts and starts a loader, so it is posted to the UI thread,
                    // and uploading stays true until that submit ends.
                    VideoUploadActivity.this.videoId = videoId;
                    VideoUploadActivity.this.coverUrl = imageUrl;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitVideoInfo();//上传成功后提交资源信息至服务器
                        }
                    });
                }

                @Override
                public void b(String code, String message) {
                    Log.d("VideoUploadActivity", "onUploadFailedcode" + code + "message" + message);
                    // Cleared so that the user can start the upload again.
                    uploading = false;
                    //隐藏上传进度
                    progressText.setVisibility(View.GONE);
                }

                @Override
                public void a(long uploadedSize, long totalSize) {
                    Log.d("VideoUploadActivity", "onUploadProgress" + uploadedSize * 100 / totalSize);
                    // progressHandler was built on the main thread, so message 0 updates the text
                    // there. See the uploadProgress field for the arithmetic.
                    uploadProgress = uploadedSize * 100 / totalSize;
                    progressHandler.sendEmptyMessage(0);
                }

                @Override
                public void a() {
                    Log.d("VideoUploadActivity", "onSTSTokenExpried");
                    // Marks the expiry so that the response fetchStsToken gets next is passed back
                    // to the uploader.
                    stsExpired = true;
                    fetchStsToken();
                }
            });

        }

    }

    //上传进度UI处理
    Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 redraws the progress text from uploadProgress, and what 1, sent after
            // credentials arrive, does nothing. Returning false lets Handler.handleMessage run as
            // well.
            switch (msg.what) {
                case 0:
                    progressText.setText("正在上传" + uploadProgress + "%");
                    break;
                case 1:
                    break;
            }
            return false;
        }
    });

    private void initViews() {
        // Views are found through resource URLs resolved by AppUrlManager instead of R ids. The
        // progress text stays hidden until an upload starts.
        descriptionInput = (EditText) findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://id/publish_desc"));
        titleInput = (EditText) findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://id/publish_title"));
        typeView = (TextView) findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://id/publish_type"));
        progressText = (TextView) findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://id/progress_text"));
        progressText.setVisibility(View.GONE);
        coverView = (ImageView) findViewById(AppUrlManager.getAndroidResourceIdOfURL("res://id/iv_cover"));

        // 初始化上传实例
        uploader = new VODSVideoUploadClientImpl(getApplicationContext());
        uploader.a();
        networkWatcher = new b(this);
        // The two callbacks make the same uploader calls as onResume and onPause.
        networkWatcher.a(new b.b_2() {
            @Override
            public void a(boolean isWifiMode) {
                if (uploader != null) {
                    uploader.c();
                }
            }

            @Override
            public void a() {
                uploader.d();
            }
        });
        networkWatcher.a();
    }

    private void initListeners() {
        // Typing a category is not possible; it can only be set by choosing from the list in
        // showTypeDialog.
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
    }

    //弹出视频分类列表选择dialog
    private void showTypeDialog() {
        // Fetches the category list from the server each time the dialog is opened. Nothing is
        // shown unless the response has "colNameList" and at least one row.
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                if (ctDataLoader.dataMap.containsKey("colNameList")) {
                    List<Map<String, Object>> resList = DataConvertUtil.toRowList(ctDataLoader.dataMap, null, "itemList", "colNameList");
                    if (resList != null && resList.size() > 0) {
                        // The rows are copied into a final list so that the selection listener can
                        // index them by position.
                        final List<Map<String, Object>> list = new ArrayList<>();
                        list.addAll(resList);
                        ItemSelectDialog dialog = new ItemSelectDialog(VideoUploadActivity.this, list, "名称");
                        dialog.setOnItemSelectedListener(new ItemSelectDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int pos) {
                                // Concatenating with "" turns the cell into a string, so a row
                                // without an "ID" key gives the text "null".
                                typeId = list.get(pos).get("ID") + "";
                                typeView.setText(list.get(pos).get("名称") + "");
                            }
                        });
                        UserApp.showDialog(dialog);
                    }
                }
            }

            @Override
            public void onDataError(String s) {
                UserApp.showMessageDialog(VideoUploadActivity.this, "错误", s);
            }

            @Override
            public void onDataCanceled() {
                UserApp.showToast("获取数据操作中止");
            }

            @Override
            public void afterFetchData() {
            }
        });
        loader.showProgress = true;
        loader.custDataUrl = UserApp.getServerBaseUrl() + "ct/cvt.nx?cvtId=17624&isWM=1&isPub=1";
        loader.cacheExpireTm = 0;
        loader.init(this, 1);
        loader.loadData();
    }

    //获取阿里云临时令牌（STS），用于上传，令牌失效后会重新获取
    public void fetchStsToken() {
        // The query identifies the device by Build.MODEL and Build.ID and sends a fixed app
        // version.
        String url = UserApp.getServerBaseUrl() + "getstsuserinfo.nx?BusinessType=vodai&TerminalType=andorid&DeviceModel=" + Build.MODEL + "&UUID=" + Build.ID + "&AppVersion=1.0.0";
        Request request = new Request.Builder()
                .url(url)
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, so the error dialog is posted
        // to the UI thread, while the credential fields are written on that background thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserApp.showMessageDialog(VideoUploadActivity.this, "错误", "获取上传凭证失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody body = response.body();
                if (!response.isSuccessful()) {
                    // A non-2xx response closes the body and goes through onFailure, so the user
                    // sees the same error as for a network failure.
                    body.close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                } else {
                    Headers responseHeaders = response.headers();
                    // Every response header is printed to standard output.
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }
                }

                try {
                    // string() reads and closes the body. optString gives "" for a missing key,
                    // and a malformed body only prints the JSONException and leaves the old
                    // credentials in place.
                    JSONObject json = new JSONObject(body.string());
                    accessKeyId = json.optString("accessKeyId");
                    accessKeySecret = json.optString("accessKeySecret");
                    securityToken = json.optString("securityToken");
                    expiration = json.optString("expiration");
                    // Fresh credentials are pushed into the running uploader only after an expiry;
                    // the first fetch just fills the fields for startUpload.
                    if (stsExpired) {
                        uploader.a(
                                accessKeyId,
                                accessKeySecret,
                                securityToken,
                                expiration);
                    }

                    progressHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The uploader is created in initViews during onCreate, so it already exists when this and
        // the other lifecycle callbacks run.
        uploader.c();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uploader.d();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uploader.e();
    }

    //提交资源信息至服务器
    private void submitVideoInfo() {
        CtUrlDataLoader loader = new CtUrlDataLoader();
        loader.setCtDataEvt(new CtDataLoader.OnCtDataEvent() {
            @Override
            public void onDataLoaded(CtDataLoader ctDataLoader) {
                // Only resultCode "0" counts as success. Any other code is a failure, shown as an
                // error is.
                if (ctDataLoader.resultCode.equals("0")) {
                    // On success the flag is cleared and the progress hidden. The user's list data
                    // version is bumped so the list refreshes, then the main activity URL is
                    // opened without finishing this one.
                    uploading = false;
                    //隐藏上传进度
                    progressText.setVisibility(View.GONE);
                    UserApp.showToast(VideoUploadActivity.this, "上传成功！");
                    //更新当前用户资源列表
                    UserApp.getInstance().updateDataVersion("DARENLIST_" + UserApp.getInstance().getUserTag());
                    UserApp.openUrl(VideoUploadActivity.this, "act://cn.selritro.aisq.main.MainActivity/");

                } else {
                    // Goes through onDataError so that the flag is reset and the message is shown
                    // as a dialog.
                    onDataError("上传失败！");
                }
            }

            @Override
            public void onDataError(String s) {
                UserApp.showMessageDialog(VideoUploadActivity.this, "错误", s);
                uploading = false;
                //隐藏上传进度
                progressText.setVisibility(View.GONE);
            }

            @Override
            public void onDataCanceled() {
                // Clears the flag so that another upload can be started.
                uploading = false;
            }

            @Override
            public void afterFetchData() {

            }
        });
        // The title and description are trimmed. videoId and coverUrl come from the upload success
        // callback, which is the only caller of this method.
        loader.custDataUrl = UserApp.getServerBaseUrl() + "ct/utf8cv.nx?dataType=json&cvId=711126&ctAction=NewAndSave";
        Map<String, Object> params = new HashMap<>();
        params.put("main.视频名称", titleInput.getText().toString().trim());
        params.put("main.阿里云视频编号", videoId);
        params.put("main.视频封面链接", coverUrl);
        params.put("main.视频内容介绍", descriptionInput.getText().toString().trim());
        params.put("addparam_userId", UserApp.getInstance().getUserId());
        params.put("addparam_QID", CommunityInfo.getQid());
        params.put("addparam_SQID", CommunityInfo.getSqid());
        params.put("addparam_typeId", typeId);
        loader.postParams = params;

        loader.init(this, 1);
        loader.loadData();
    }

}

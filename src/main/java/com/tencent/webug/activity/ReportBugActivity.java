/*
 * Drives a bug-report screen. The user fills in a title, a description, a type, a grade, a scene
 * and a case. They may also attach one screenshot, up to six step images and one file, and
 * pressing the report button sends everything as a chain of three requests, each carrying
 * CookieManager.getCookie under the name Cookie. The chain runs onClick, then the image-upload
 * callback, then uploadLogFile, then submitBug, and each stage starts the next from inside its
 * network callback. Picked and edited images come back through photoCallback and onActivityResult,
 * which update selectedScreenshotPath and the static selectedImages list shown by the static
 * imageAdapter.
 */
package com.tencent.webug.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import b.aa;
import b.ab;
import b.ac;
import b.v;
import b.w;
import b.x;

import cn.finalteam.galleryfinal.e;
import cn.finalteam.galleryfinal.f;
import cn.finalteam.galleryfinal.i;
import cn.hzw.doodle.DoodleParams;

import com.a.a.e_2;
import com.b.a.b.a.g;
import com.b.a.b.d_2;
import com.tencent.cube.activity.UserCenterActivity;
import com.tencent.cube.application.WTApplication;
import com.tencent.cube.manager.CookieManager;
import com.tencent.cube.util.IconUtils;
import com.tencent.webug.adapter.ImageAdapter;
import com.tencent.webug.config.DefaultFunctionConfig;
import com.tencent.webug.config.DefaultThemeConfig;
import com.tencent.webug.data.CaseRepository;
import com.tencent.webug.helper.DialogHelper;
import com.tencent.webug.log.DebugLog;
import com.tencent.wefpmonitor.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.bartwell.exfilepicker.ExFilePicker;
import ru.bartwell.exfilepicker.data.ExFilePickerResult;

/**
 * Registers itself as the click listener for the report button, the file label, the screenshot,
 * the step-image tile and the remove icon, so one onClick dispatches on view id.
 */
public class ReportBugActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static and public, so it outlives this screen and other classes can reach it. It holds the
     * step images shown in the grid and sent as image4 onward. onCreate passes it to both picker
     * configs and the adapter, photoCallback appends to it, and a successful submit clears it.
     */
    public static List<cn.finalteam.galleryfinal.b.b_2> selectedImages = new ArrayList<>();
    /**
     * Index into selectedImages whose path is replaced when an edit result with request code 101
     * arrives. It must name an existing entry by then, or get() throws IndexOutOfBoundsException.
     */
    public static int selectedIndex;
    private android.support.v7.app.d activity;
    /**
     * Request code handed to the file picker and matched in onActivityResult to tell its result
     * apart from the image-edit results 101 and 111.
     */
    private final int filePickerRequestCode = 64001;
    /**
     * Folder of the last picked file. The picker opens there next time, or at the external storage
     * root while this is null or empty.
     */
    private String lastDirectory = null;
    /**
     * Passed with every image file, screenshot or step, whatever that file's real format. The
     * attached file uses TEXT_MEDIA_TYPE instead.
     */
    private static final v IMAGE_MEDIA_TYPE = v
            .a("image/jpg");
    private static final v TEXT_MEDIA_TYPE = v
            .a("text/plain");
    /**
     * Filled from the 'ret' arrays of the image and file upload replies and sent by submitBug as
     * imageList and fileList. They stay empty when nothing was uploaded.
     */
    private String uploadedImages = "", uploadedFiles = "";
    private RecyclerView stepsRecycler;
    public static ImageAdapter imageAdapter;
    /**
     * selectedFilePath is the single picked attachment and stays null until the picker returns.
     * selectedScreenshotPath is the screenshot to send and edit, and it becomes null again after
     * removal.
     */
    private String selectedFilePath, selectedScreenshotPath = null;
    /**
     * Filled in onCreate from the device info and the user preferences, and sent by submitBug as
     * model and creater.
     */
    private String phoneModel, nickName;

    //已选择重现图片的config列表
    private cn.finalteam.galleryfinal.b_2 reappearConfig;
    /**
     * Built like reappearConfig over the same selectedImages list, but with 1 where that one has
     * 6. It is used by the screenshot picker under request code 1.
     */
    private cn.finalteam.galleryfinal.b_2 screenshotConfig;

    private Spinner bugTypeSpinner, gradeSpinner, caseSpinner, sceneSpinner;
    private TextView uploadFileText, phoneTypeText, nickNameText;
    private EditText titleEdit, describeEdit;
    private Button reportButton;
    private ImageView screenshotImage, reappearImage;
    ImageView removeImage;

    /**
     * True while a screenshot is attached, either from CaseRepository at start or picked through
     * photoCallback. It decides whether tapping the screenshot opens the picker or the editor, and
     * ivRemove resets it.
     */
    private boolean hasScreenshot = false;
    a.a.a.a_2 headers;
    private ArrayList<String> gradeList;
    i imageLoader;
    private ProgressDialog progressDialog;
    private ArrayAdapter<String> bugTypeAdapter, gradeAdapter, caseAdapter, sceneAdapter;
    e themeConfig;
    /**
     * Replaced with a new instance on each report press. uploadLogFile and submitBug use whatever
     * this holds, so they rely on onClick having set it first.
     */
    x httpClient;

    /**
     * Reused for every editor launch. Its field a is set to the current screenshot path before
     * ImageEditActivity starts.
     */
    DoodleParams doodleParams = new DoodleParams();

    public ReportBugActivity() {

    }

    /**
     * Returns the text after the last slash, or null when there is none. For example,
     * '/sdcard/pic/a.jpg' gives 'a.jpg', 'a.jpg' gives null, and a path ending in '/' gives an
     * empty string.
     */
    private String getFileName(String pathandname) {

        String filename = null;
        int start = pathandname.lastIndexOf("/");
        if (start != -1) {
            DebugLog.log("image path:" + pathandname.substring(start + 1));
            filename = pathandname.substring(start + 1);
        }
        return filename;
    }

    /**
     * The order matters because submitBug sends the selected index as degree, so the first entry
     * goes as '0' and the fifth as '4'.
     */
    private void initGradeList() {
        gradeList.add("致命");
        gradeList.add("严重");
        gradeList.add("一般");
        gradeList.add("提示");
        gradeList.add("建议");
    }

    /**
     * Builds a configuration from fixed values through chained builder calls and installs it
     * through d_2.a(). The size argument works out to 50 × 1024 × 1024 = 52,428,800.
     */
    private void initImageLoader(Context context) {
        com.b.a.b.e_2.a_2 builder = new com.b.a.b.e_2.a_2(context);
        builder.a(3);
        builder.a();
        builder.a(new com.b.a.a.a.b.c_2());
        builder.b(50 * 1024 * 1024);
        builder.a(g.LIFO);
        builder.b();

        //初始化
        d_2.a().a(builder.c());

    }

    /**
     * @Declaration 上传所选文件
     */
    private void uploadLogFile() {
        // Sends the picked attachment under the part name file0 when there is one. Whether that
        // request succeeds or fails, or no file was picked, submitBug runs next, so a missing
        // attachment never stops the report.
        w.a_2 bugAllParams = new w.a_2()
                .a(w.e);

        if (selectedFilePath != null) {
            String fileName = getFileName(selectedFilePath);
            File file = new File(selectedFilePath);
            bugAllParams.a("file0", fileName, ab.a(TEXT_MEDIA_TYPE, file));
            w bugParamsBuilder = bugAllParams
                    .a();

            aa uploadFileRequest = new aa.a_2()
                    .a("Cookie", CookieManager.getCookie(WTApplication.getAppContext()))
                    .a("https://bugtracker.example/cloud/bug/upFile")
                    .a(bugParamsBuilder).a();

            //文件上传
            httpClient.a(uploadFileRequest).a(new b.f() {
                @Override
                public void a(b.e call, ac response) {
                    String strFile = response.g().f();

                    DebugLog.log("文件上传成功" + strFile);
                    try {
                        JSONObject fileObject = new JSONObject(strFile);
                        JSONArray fileArray = fileObject.getJSONArray("ret");

                        // Each 'ret' entry is appended with no separator, so ['f1','f2'] becomes
                        // 'f1f2'. A reply that is not JSON or has no 'ret' throws JSONException,
                        // leaves uploadedFiles as it was, and the report still goes out.
                        if (fileArray != null) {
                            for (int i = 0; i < fileArray.length(); i++)
                                if (i == 0)
                                    uploadedFiles = fileArray.get(i).toString();
                                else
                                    uploadedFiles = uploadedFiles + fileArray.get(i).toString();
                        }
                        DebugLog.log("fileList: " + uploadedFiles);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitBug();
                }

                @Override
                public void a(b.e call, IOException e) {
                    // On a network failure the report is still submitted with uploadedFiles
                    // unchanged. A toast, posted through runOnUiThread, tells the user the file
                    // did not go up.
                    DebugLog.log("文件上传失败：" + e);
                    submitBug();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WTApplication.getAppContext(), "文件上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else
            submitBug();
    }

    /**
     * @Declaration BUG上报
     */
    private void submitBug() {
        // Final stage of the chain, reached from uploadLogFile's callbacks or directly when no
        // file was picked. Both of its callbacks end by dismissing the progress dialog that
        // onClick showed.
        w.a_2 bugAllParams = new w.a_2()
                .a(w.e);
        // Type is sent one-based and degree zero-based, so the first bug type goes as '1' and the
        // first grade as '0'. Scene and case send the displayed text, which onClick checked was
        // non-null before starting the chain.
        bugAllParams.a("title", titleEdit.getText().toString().trim())
                .a("content", describeEdit.getText().toString().trim())
                .a("type", String.valueOf((bugTypeSpinner.getSelectedItemPosition()) + 1))
                .a("app", CaseRepository.getAppName())
                .a("app_version", CaseRepository.getAppVersion())
                .a("model", phoneModel)
                .a("degree", String.valueOf(gradeSpinner.getSelectedItemPosition()))
                .a("scene", sceneSpinner.getSelectedItem().toString())
                .a("example", caseSpinner.getSelectedItem().toString())
                .a("imageList", uploadedImages)
                .a("fileList", uploadedFiles)
                .a("creater", nickName);

        DebugLog.log("imageList: " + uploadedImages);
        DebugLog.log("bugAllParams  " + bugAllParams.toString());
        w bugParamsBuilder = bugAllParams
                .a();

        aa newBug = new aa.a_2()
                .a("Cookie", CookieManager.getCookie(WTApplication.getAppContext()))
                .a("https://bugtracker.example/cloud/bug/newabug")
                .a(bugParamsBuilder).a();

        //提交bug
        httpClient.a(newBug).a(new b.f() {
            @Override
            public void a(b.e call, ac response) {
                String strBug = response.g().f();
                DebugLog.log("BUG上报成功：" + strBug);
                try {
                    JSONObject jsonObjectReport = new JSONObject(strBug);
                    // The report counts as accepted only when 'flag' is true. A false flag keeps
                    // the screen open with no message, and a missing flag or a non-JSON reply is
                    // only printed.
                    boolean request = jsonObjectReport.getBoolean("flag");
                    if (request)
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WTApplication.getAppContext(), "上报成功", Toast.LENGTH_SHORT).show();
                                // Clearing the static selectedImages list is needed because it
                                // outlives this screen. Without it, the next report screen would
                                // start with these step images.
                                screenshotImage.setImageResource(0);
                                selectedImages.clear();
                                finish();
                            }
                        });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                progressDialog.dismiss();
            }

            @Override
            public void a(b.e call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WTApplication.getAppContext(), "BUG上报失败", Toast.LENGTH_SHORT).show();
                    }
                });
                DebugLog.log("BUG上报失败：" + e);
                progressDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only one attachment is kept, because each name overwrites selectedFilePath and the
        // label. Picking a.txt and then b.txt leaves b.txt. lastDirectory is updated so the next
        // pick starts in the same folder.
        if (requestCode == filePickerRequestCode) {
            ExFilePickerResult result = ExFilePickerResult.a(data);
            if (result != null && result.c() > 0) {
                String path = result.a();

                List<String> names = result.b();
                for (int i = 0; i < names.size(); i++) {
                    File f = new File(path, names.get(i));
                    Uri uri = null;
                    try {
                        uri = Uri.fromFile(f);
                        selectedFilePath = uri.getPath();
                        String fileName = selectedFilePath.substring(selectedFilePath.lastIndexOf("/") + 1);

                        DebugLog.log("这里获取了真实可用的文件资源: " + uri.getPath());
                        uploadFileText.setText(fileName);
                        lastDirectory = path;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 101) {
            // Result of editing a step image. On success, the entry at selectedIndex gets the new
            // path and the grid redraws. A result code of -111 shows a save-error toast instead.
            if (null != data) {
                if (resultCode == RESULT_OK) {
                    String path = data.getStringExtra("key_image_path");
                    if (!TextUtils.isEmpty(path)) {
                        selectedImages.get(selectedIndex).a(path);
                        imageAdapter.notifyDataSetChanged();
                    }

                } else if (resultCode == -111) {
                    Toast.makeText(getApplicationContext(),
                            "  PhotoEditSaveError  ",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 111) {
            // Result of editing the screenshot, started from onClick with code 111. The edited
            // file becomes the screenshot that is sent and is shown in place of the old one.
            if (resultCode == RESULT_OK) {
                String path = data.getStringExtra("key_image_path");
                if (!TextUtils.isEmpty(path)) {
                    selectedScreenshotPath = path;
                    e_2.a(this).a(selectedScreenshotPath).into(screenshotImage);
                    removeImage.setVisibility(View.VISIBLE);
                }
            } else if (resultCode == -111) {
                Toast.makeText(getApplicationContext(),
                        "  PhotoEditSaveError  ",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    f functionConfig;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReportBug:
                // These checks run before the progress dialog appears, so a rejected press shows
                // only a toast. A press is rejected for an empty title or description after
                // trimming, a scene or case with nothing selected, or more than six step images.
                String title = titleEdit.getText().toString().trim();
                String describe = describeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(describe)) {
                    Toast.makeText(WTApplication.getAppContext(), "  Bug标题或Bug描述不能为空  ", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (sceneSpinner.getSelectedItem() == null || caseSpinner.getSelectedItem() == null) {
                    Toast.makeText(WTApplication.getAppContext(), "  Bug用例或Bug场景不能为空 ", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (selectedImages.size() > 6) {
                    Toast.makeText(WTApplication.getAppContext(), "  重现步骤最多上传6张", Toast.LENGTH_SHORT).show();
                    break;
                }

                // From here on the dialog stays up until a later stage dismisses it. The fresh
                // client made next is also the one uploadLogFile and submitBug use for this
                // report.
                progressDialog.show();
                httpClient = new x();
                w.a_2 bugAllParams = new w.a_2()
                        .a(w.e);
                // Collects each attached image's name followed by a comma and is sent as
                // filesName. Below, whether it is empty decides if an image upload happens at all.
                String fileNames = "";
                // A screenshot chosen or edited on this screen takes priority. Otherwise, unless it
                // was removed, the one from CaseRepository is sent as image1.
                if (selectedScreenshotPath != null) {
                    fileNames = getFileName(selectedScreenshotPath) + ",";
                    File fileScreenShot = new File(selectedScreenshotPath);
                    bugAllParams.a("image0", getFileName(selectedScreenshotPath),
                            ab.a(IMAGE_MEDIA_TYPE, fileScreenShot));
                } else if (hasScreenshot && CaseRepository.getScreenshotPath() != null) {
                    fileNames = getFileName(CaseRepository.getScreenshotPath()) + ",";
                    File fileScreenShot = new File(CaseRepository.getScreenshotPath());
                    bugAllParams.a("image1", getFileName(CaseRepository.getScreenshotPath()),
                            ab.a(IMAGE_MEDIA_TYPE, fileScreenShot));
                }

                // The counter is raised before use, so the first step image goes as image4 and the
                // sixth as image9. With screenshot a.png and one step b.jpg, fileNames ends up
                // 'a.png,b.jpg,'.
                int i = 3;
                for (cn.finalteam.galleryfinal.b.b_2 photoInfo : selectedImages) {
                    i++;
                    // A failure on one image shows a toast and the loop moves on to the rest, so
                    // the report can still go out with the other images.
                    try {
                        String fileName = getFileName(photoInfo.a());
                        fileNames = fileNames + fileName + ",";

                        File file = new File(photoInfo.a());
                        bugAllParams.a("image" + i, fileName,
                                ab.a(IMAGE_MEDIA_TYPE, file));

                        DebugLog.log("getPhotoPath---------" + photoInfo.a());
                    } catch (Exception e) {
                        Toast.makeText(WTApplication.getAppContext(), "图片处理异常，请稍后再试", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
                bugAllParams.a("filesName", fileNames);

                w bugParamsBuilder = bugAllParams
                        .a();

                aa uploadImageRequest = new aa.a_2()
                        .a("Cookie", CookieManager.getCookie(WTApplication.getAppContext()))
                        .a("https://bugtracker.example/cloud/bug/upImg")
                        .a(bugParamsBuilder).a();

                //图片上传
                if (!fileNames.equals(""))
                    httpClient.a(uploadImageRequest).a(new b.f() {
                        @Override
                        public void a(b.e call, ac response) {
                            String strImg = response.g().f();
                            DebugLog.log("图片上传成功" + strImg);
                            try {
                                JSONObject fileObject = new JSONObject(strImg);
                                JSONArray imgArray = fileObject.getJSONArray("ret");

                                // Each 'ret' entry is followed by a comma, so ['u1','u2'] becomes
                                // 'u1,u2,'. An empty array leaves uploadedImages as it was.
                                for (int i = 0; i < imgArray.length(); i++)
                                    if (i == 0)
                                        uploadedImages = imgArray.get(i).toString() + ",";
                                    else
                                        uploadedImages = uploadedImages + imgArray.get(i).toString() + ",";

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that cannot be parsed stops the chain: the dialog closes
                                // and neither the file nor the report is sent.
                                progressDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(WTApplication.getAppContext(), "图片上传失败,请稍后再试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            }
                            // This runs only when the reply could be parsed.
                            uploadLogFile();
                        }

                        @Override
                        public void a(b.e call, IOException e) {
                            DebugLog.log("图片上传失败：" + e);
                            // A failed image request also ends the chain without sending the file
                            // or the report, so the user can press the button again.
                            progressDialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WTApplication.getAppContext(), "图片上传失败,请稍后再试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                else {
                    uploadLogFile();
                }
                break;
            case R.id.tvUploadFile:
                // Opens the picker for files only, starting in lastDirectory when it is known. The
                // choice comes back to onActivityResult under filePickerRequestCode.
                ExFilePicker exFilePicker = new ExFilePicker();
                exFilePicker.a(true);
                exFilePicker.b(true);
                if (TextUtils.isEmpty(lastDirectory)) {
                    exFilePicker.a(Environment.getExternalStorageDirectory().getPath());
                } else {
                    exFilePicker.a(lastDirectory);
                }
                exFilePicker.a(ExFilePicker.ChoiceType.FILES);
                exFilePicker.a(activity, filePickerRequestCode);
                break;
            case R.id.ivReappear:
                // The step-image picker opens under request code 2 only while fewer than six
                // images are chosen. Its picks arrive in photoCallback, which appends them to
                // selectedImages.
                if (selectedImages.size() < 6) {
                    cn.finalteam.galleryfinal.c_2.a(
                            new cn.finalteam.galleryfinal.a_2.a_3(this, themeConfig, imageLoader)
                                    .a(reappearConfig)
                                    .a(functionConfig)
                                    .a()
                    );
                    cn.finalteam.galleryfinal.c_2.a(2, reappearConfig, photoCallback);
                    imageAdapter.notifyDataSetChanged();
                } else
                    Toast.makeText(WTApplication.getAppContext(), "已达到6张，请删除后再选择", Toast.LENGTH_SHORT).show();
                break;

            case R.id.ivScreenshot:
                // Without a screenshot, this opens the picker under request code 1. With one, it
                // opens ImageEditActivity on the current path, and the edited result returns under
                // code 111.
                if (!hasScreenshot) {
                    cn.finalteam.galleryfinal.c_2.a(
                            new cn.finalteam.galleryfinal.a_2.a_3(this, themeConfig, imageLoader)
                                    .a(screenshotConfig)
                                    .a(functionConfig)
                                    .a()
                    );
                    cn.finalteam.galleryfinal.c_2.a(1, screenshotConfig, photoCallback);
                    imageAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(WTApplication.getAppContext(), "    进入图片编辑   ", Toast.LENGTH_SHORT).show();
                    doodleParams.a = selectedScreenshotPath;
                    ImageEditActivity.startForResult(this, doodleParams, 111);
                }
                break;
            case R.id.ivRemove:
                // Resets both the path and hasScreenshot, so a report sends no screenshot and the
                // next tap on the screenshot opens the picker again.
                removeImage.setVisibility(View.GONE);
                selectedScreenshotPath = null;
                screenshotImage.setImageResource(R.mipmap.icon_upload);
                hasScreenshot = false;
                break;
            default:

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance for the file-picker launch in onClick.
        activity = this;
        setContentView(R.layout.activity_report_bug);
        headers = new a.a.a.a_2();
        headers.a("Cookie", CookieManager.getCookie(WTApplication.getAppContext()));

        uploadFileText = (TextView) findViewById(R.id.tvUploadFile);
        phoneTypeText = (TextView) findViewById(R.id.tvPhoneType);
        nickNameText = (TextView) findViewById(R.id.tvNickName);
        titleEdit = (EditText) findViewById(R.id.etBugTitle);
        describeEdit = (EditText) findViewById(R.id.etDescribe);
        bugTypeSpinner = (Spinner) findViewById(R.id.spinnerBugType);
        gradeSpinner = (Spinner) findViewById(R.id.spinnerBugGrade);
        caseSpinner = (Spinner) findViewById(R.id.spinnerCase);
        sceneSpinner = (Spinner) findViewById(R.id.spinnerScene);
        reportButton = (Button) findViewById(R.id.btnReportBug);
        screenshotImage = (ImageView) findViewById(R.id.ivScreenshot);
        reappearImage = (ImageView) findViewById(R.id.ivReappear);
        removeImage = (ImageView) findViewById(R.id.ivRemove);

        reappearImage.setOnClickListener(this);
        uploadFileText.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        screenshotImage.setOnClickListener(this);
        removeImage.setOnClickListener(this);
        stepsRecycler = (RecyclerView) findViewById(R.id.recyclerReSteps);

        // Created once here and shown by onClick. The upload callbacks and onDestroy dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在上传...");

        // gradeList must exist before initGradeList adds the five grades to it.
        gradeList = new ArrayList<>();
        initGradeList();

        Toolbar taskDetailToolbar = (Toolbar) findViewById(R.id.taskDetailToolbar);
        taskDetailToolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        setSupportActionBar(taskDetailToolbar);
        if (getSupportActionBar() != null) {
            View view = findViewById(R.id.toolbar_title);
            ((TextView) view).setText("BUG上报");
        }
        //垂直方向自适应
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);

        // Lays out the step images in three columns, top to bottom.
        stepsRecycler.setLayoutManager(manager);
        // The static adapter is built over the static selectedImages list, and photoCallback and
        // onActivityResult notify it after changing that list.
        imageAdapter = new ImageAdapter(ReportBugActivity.this, selectedImages);
        stepsRecycler.setAdapter(imageAdapter);

        imageLoader = i.b;

        // Both picker configs are built over selectedImages, with 6 for the step-image picker and
        // 1 for the screenshot picker. The 6 matches the limit onClick checks.
        cn.finalteam.galleryfinal.b_2.a_2 builder = new cn.finalteam.galleryfinal.b_2.a_2();
        themeConfig = new DefaultThemeConfig();
        functionConfig = new DefaultFunctionConfig(false, true);

        builder.a(selectedImages);
        builder.a(6);
        reappearConfig = builder.a();

        cn.finalteam.galleryfinal.b_2.a_2 builder2 = new cn.finalteam.galleryfinal.b_2.a_2();
        builder2.a(selectedImages);
        builder2.a(1);
        screenshotConfig = builder2.a();

        initImageLoader(this);

        taskDetailToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The spinners show lists from CaseRepository and gradeList. caseSpinner starts on
        // caseList, which stays empty until a scene is selected.
        bugTypeAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_left, CaseRepository.getBugTypes());
        bugTypeAdapter
                .setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
        bugTypeSpinner.setAdapter(bugTypeAdapter);

        gradeAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_left, gradeList);
        gradeAdapter
                .setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
        gradeSpinner.setAdapter(gradeAdapter);

        sceneAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_left, CaseRepository.getScenes());
        sceneAdapter
                .setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
        sceneSpinner.setAdapter(sceneAdapter);

        caseAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_left, caseList);
        caseAdapter
                .setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
        caseSpinner.setAdapter(caseAdapter);

        // Restores the scene selection from DialogHelper after 300 ms and the case selection 200
        // ms later. Choosing the scene fires the listener registered further down, which refills
        // caseList, and a case index only means something once that list holds the chosen scene's
        // cases.
        Handler caseHandler = new Handler();
        caseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sceneSpinner.setSelection(DialogHelper.scenePosition, true);

                Handler caseHandler1 = new Handler();
                caseHandler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // DialogHelper.casePosition is one ahead of the spinner index, so 3
                        // selects entry 2, while 0 or less selects entry 0.
                        int trueCase = 0;
                        if (DialogHelper.casePosition > 0)
                            trueCase = DialogHelper.casePosition - 1;
                        caseSpinner.setSelection(trueCase, true);
                    }
                }, 200);

            }
        }, 300);

        // Both reads sit in one try, so if the device info has no 'model', the nickname is never
        // loaded and both texts keep their layout defaults.
        try {
            phoneModel = ((WTApplication) WTApplication.getInstance()).getDeviceInfo().getString("model");
            phoneTypeText.setText(phoneModel);

            nickName = ((WTApplication) WTApplication.getAppContext()).getUserPreferences().getString("nick", "");
            nickNameText.setText(nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A screenshot handed over through CaseRepository is shown and preselected, so a report
        // sends it unless the user removes or replaces it.
        if (CaseRepository.getScreenshotPath() != null) {
            File fileScreenShot = new File(CaseRepository.getScreenshotPath());
            e_2.a(this).a(fileScreenShot).into(screenshotImage);
            hasScreenshot = true;
            selectedScreenshotPath = CaseRepository.getScreenshotPath();
            removeImage.setVisibility(View.VISIBLE);
        }


        final JSONArray sceneCases = CaseRepository.getSceneCases();
        // 选项事件监听
        sceneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int currentScenePositionPosition, long id) {
                DebugLog.log("currentScenePositionPosition-" + currentScenePositionPosition);
                try {
                    // Row n of sceneCases supplies the cases for scene position n. Its element 0
                    // is skipped, so a row of three strings gives two cases, and a missing row
                    // leaves caseList empty.
                    caseList.clear();
                    JSONArray caseArray = sceneCases.getJSONArray(currentScenePositionPosition);
                    for (int i = 1; i < caseArray.length(); i++)
                        caseList.add(caseArray.getString(i));
                    caseAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // If no option is selected.
            }
        });
    }

    /**
     * As an instance field initializer, this list exists before onCreate hands it to caseAdapter.
     * The adapter shows this same list, so clearing it, refilling it and calling
     * notifyDataSetChanged updates the spinner.
     */
    final List<String> caseList = new ArrayList<>();
    //图片选择结果回调
    private cn.finalteam.galleryfinal.c_2.a_2 photoCallback = new cn.finalteam.galleryfinal.c_2.a_2() {
        @Override
        public void a(int reqeustCode, List<cn.finalteam.galleryfinal.b.b_2> resultList) {
            if (reqeustCode == 2) {
                if (null != resultList) {
                    selectedImages.addAll(resultList);
                    // imageAdapter is static and onDestroy may have set it to null, hence the
                    // check.
                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
            if (reqeustCode == 1) {
                if (null != resultList) {
                    // Only the first picked image is used as the screenshot. Setting hasScreenshot
                    // and doodleParams means the next tap opens it in ImageEditActivity.
                    selectedScreenshotPath = resultList.get(0).a();

                    e_2.a(ReportBugActivity.this).a(selectedScreenshotPath).into(screenshotImage);
                    hasScreenshot = true;
                    doodleParams.a = selectedScreenshotPath;
                    removeImage.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void a(int i, String s) {
            Toast.makeText(WTApplication.getAppContext(), s, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflates the user-center menu and, when its item exists, replaces the icon with the
        // user's bitmap from IconUtils.
        getMenuInflater().inflate(R.menu.user_center, menu);
        MenuItem menuItem = menu.findItem(R.id.user_center);
        if (menuItem != null) {
            Bitmap icon = IconUtils.getUserIcon();
            Drawable drawable = new BitmapDrawable(getResources(), icon);
            menuItem.setIcon(drawable);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog may still be up if the screen closes during an upload, so it is dismissed
        // here.
        if (progressDialog != null &&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The static adapter is cleared only if it still belongs to this screen's list. If another
        // instance has since installed its own adapter, that one is left in place.
        if (stepsRecycler != null && imageAdapter == stepsRecycler.getAdapter()) {
            imageAdapter = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.user_center) {
            Intent intentUserCenter = new Intent(this, UserCenterActivity.class);
            // REORDER_TO_FRONT brings an existing user-center screen forward instead of stacking a
            // new one, and this report screen then closes.
            intentUserCenter.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentUserCenter);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the type and grade spinners each time the screen returns to the foreground.
        // caseAdapter and sceneAdapter are not refreshed here.
        bugTypeAdapter.notifyDataSetChanged();
        gradeAdapter.notifyDataSetChanged();
    }
}

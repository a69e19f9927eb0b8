package com.telvolio.webapp.commons;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telvolio.klnivrb.R;

import java.io.File;

public class Constants {
    public final static int QRCODE_REQUEST_CODE = 1000;

    public final static String IS_FIRST_LOAD = "isFirstLoad";

    public final static String PUSH_MESSAGE = "pushMessage";

    /**
     * url 参数
     */
    public final static String URL_PARAM = "url";
    public final static String DESCRIPTOR = "com.umeng.login";

    /**
     * title text
     */
    public final static String TITLE_PARAM = "titleText";

    /**
     * 界面操作路由设置
     */
    public final static String INTERCEPT_URL = "http://local/";

    /**
     * 二维码接口操作路由操作
     */
    public final static String QRCODER_OPERATE = "http://local/qrcoder?";
    /**
     * 音频接口操作路由操作
     */
    public final static String AUDIO_OPERATE = "http://local/audio?";

    /**
     * 登陆接口操作路由操作
     */
    public final static String LOGIN_OPERATE = "http://local/login?";

    /**
     * 分享接口操作路由操作
     */
    public final static String SHARE_OPERATE = "http://local/share?";

    public final static String START_AD = "startad";

    public final static String AD = "ad";
    public final static String SIDE_AD = "sidead";
    public final static String ADV_NAME_KEY = "advName";
    public final static String ADV_TIME_KEY = "advTime";
    public final static String ADV_OBJECT = "advObject";


    private final static String TIPS = "请移步官方网站 ";
    private final static String END_TIPS = ", 查看相关说明.";
    /**
     * TIPS and END_TIPS are joined around an address to make a complete sentence for display.
     */
    public final static String PERMISSION_URL = TIPS + "http://wiki.connect.qq.com/openapi权限申请" + END_TIPS;
    public final static String TENCENT_OPEN_URL = TIPS + "http://wiki.connect.qq.com/android_sdk使用说明" +  END_TIPS;

    /**
     * Each share key includes its trailing '=', so a value can follow it directly.
     */
    public final static String SHARE_TITLE = "title=";
    public final static String SHARE_CONTENT= "content=";
    public final static String SHARE_IMAGEURL = "imageurl=";
    public final static String SHARE_TARGETURL = "targeturl=";

    public final static String SOCIAL_TITLE= "友盟社会化组件帮助应用快速整合分享功能";
    public final static String SOCIAL_IMAGE= "http://www.umeng.com/images/pic/banner_module_social.png";
    public final static String SOCIAL_CONTENT= "友盟社会化组件（SDK）让移动应用快速整合社交分享功能，我们简化了社交平台的接入，为开发者提供坚实的基础服务：（一）支持各大主流社交平台，（二）支持图片、文字、gif动图、音频、视频；@好友，关注官方微博等功能（三）提供详尽的后台用户社交行为分析。http://www.umeng.com/social";
    public final static String SOCIAL_LINK= "http://www.umeng.com/social";

    /**
     * Returns "" when external storage is not mounted. Otherwise the path is the storage root plus
     * the download_path string resource. When that resource is empty, it becomes <root>/<package
     * name>/DownLoad, so package com.x gives <root>/com.x/DownLoad.
     */
    public static String getDownloadDir(Context context) {
        String downloadDir = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String upath = context.getResources().getString(R.string.download_path);
            if (TextUtils.isEmpty(upath)) {
                downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + context.getPackageName() + File.separator + "DownLoad";
            } else {
                downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + upath;
            }
            File downloadFile = new File(downloadDir);
            if (!downloadFile.exists()) {
                // mkdirs also creates any missing parent folders. The path is returned whether or
                // not the folder already existed.
                downloadFile.mkdirs();
            }
        }
        return downloadDir;
    }
}

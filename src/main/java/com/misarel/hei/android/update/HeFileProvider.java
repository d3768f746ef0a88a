package com.misarel.hei.android.update;

import androidx.core.content.FileProvider;

/**
 * SDK 的 FileProvider，authority 为 &lt;包名&gt;.fileprovider（安装包、分享图片共用）。
 */
public class HeFileProvider extends FileProvider {
}
